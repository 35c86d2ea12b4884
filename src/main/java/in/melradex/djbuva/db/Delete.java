/*
 * Runs deletes on the writable database that the constructor obtains from the shared DjBuvaDB
 * helper. Most methods empty whole tables with raw SQL, while delData removes only the rows
 * matching a where clause whose ? placeholders are bound from the given arguments.
 */
package in.melradex.djbuva.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class Delete {
	private DjBuvaDB dbaseHelper;
	private SQLiteDatabase currDbase;
	private Context context;

	public Delete(Context context) {
		this.context = context;
		this.dbaseHelper = DjBuvaDB.getInstance(this.context);
		this.currDbase = this.dbaseHelper.getWritableDatabase();
	}
	
	public void delAcc(){  
		currDbase.execSQL("DELETE FROM free_matches");
		currDbase.execSQL("DELETE FROM user");
		currDbase.execSQL("DELETE FROM jp");
		currDbase.execSQL("DELETE FROM jp_matches");
	}




	public void deleteOld(int num) {
		currDbase.execSQL("DELETE FROM media");

	}

	public void deleteL() {
		currDbase.execSQL("DELETE FROM lastsid");
	}
	public void deleteF() {
		currDbase.execSQL("DELETE FROM firstsid");
	}

	public void delData(String table,String whereClause, String[] whereArg){
		currDbase.delete(table,whereClause,whereArg);

	}


	
}
