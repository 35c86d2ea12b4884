/*
 * Opens the writable database through the DjBuvaDB singleton and applies ContentValues updates to
 * the rows of a table matched by a where clause and its arguments.
 */
package in.melradex.djbuva.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class Update {

	private SQLiteDatabase currDbase;
	private Context context;
    private DjBuvaDB dbaseHelper;

	public Update(Context con) {
		context = con;
        dbaseHelper = DjBuvaDB.getInstance(context);
        currDbase = dbaseHelper.getWritableDatabase();
	}

	public void updateData(String db, ContentValues cv, String clause,
			String[] args) {
		currDbase.update(db, cv, clause, args);
	}
}
