/*
 * Inserts one row into a named table through the shared DjBuvaDB helper's writable database;
 * insertData returns the new row id, or -1 when the insert fails.
 */
package in.melradex.djbuva.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class Insert {
	private DjBuvaDB dbaseHelper;
	private SQLiteDatabase currDbase;
	private Context context;

	public Insert(Context context) {
		this.context = context;
		this.dbaseHelper = DjBuvaDB.getInstance(this.context);
		this.currDbase = this.dbaseHelper.getWritableDatabase();
	}

	public long insertData(String table, ContentValues column) {
		return currDbase.insert(table, null, column);

	}
	}
