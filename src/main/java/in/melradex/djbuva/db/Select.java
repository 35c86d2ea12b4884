/*
 * Reads media rows from the app's SQLite tables and turns them into Media objects or per-group
 * summary maps for the list screens. Each instance gets a writable database from the DjBuvaDB
 * singleton in its constructor. Every query method uses that one handle and closes the cursors it
 * opens. Queries built in getDBMedias, getFirstSid, getLastId and checkDBSize are stored in the
 * SQL field before they run, so the field holds the last of those queries. checkDBSize hands off
 * to Delete when the media table grows past 800 rows.
 */
package in.melradex.djbuva.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import in.melradex.djbuva.items.Media;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class Select {
	Context context;
    private SQLiteDatabase currDbase;
	private String SQL;
    private DjBuvaDB dbaseHelper;

	/**
	 * Tries up to three times to get the helper and open the database. If all three attempts
	 * throw, currDbase stays null.
	 */
	public Select(Context context) {
		this.context = context;
        try {
            dbaseHelper = DjBuvaDB.getInstance(context);
            currDbase = dbaseHelper.getWritableDatabase();
        } catch (Exception e) {
            try {
                dbaseHelper = DjBuvaDB.getInstance(context);
                currDbase = dbaseHelper.getWritableDatabase();
            } catch (Exception ee) {
                try {
                    dbaseHelper = DjBuvaDB.getInstance(context);
                    currDbase = dbaseHelper.getWritableDatabase();
                } catch (Exception ex) {
                }
            }
        }
	}

    /**
     * Returns every row of the given table, newest sid first. Each Media gets id = row position +
     * idOffset, so with offset 100 the third row gets id 102. The table name is concatenated into
     * the SQL, not bound. If any step throws, the rows collected before that point are returned.
     */
    public ArrayList<Media> getDBMedias(String table,int idOffset) {
		ArrayList<Media> medias = new ArrayList<Media>();
		  SQL="SELECT * FROM "+table+" ORDER BY sid DESC";
				
			try {
				
				Cursor c = currDbase.rawQuery(SQL, null);
				if (c!=null) {
					int i = 0;
					// On an empty cursor moveToFirst leaves isAfterLast true, so the loop is
					// skipped and an empty list is returned.
					c.moveToFirst();
					while (!c.isAfterLast()) {
						Media m =new Media(); 
						m.setAlbum(c.getString(c.getColumnIndex("album")));
						m.setApp_path(c.getString(c.getColumnIndex("app_path")));
						m.setArtist(c.getString(c.getColumnIndex("artist")));
						m.setGenre(c.getString(c.getColumnIndex("genre")));
						m.setName(c.getString(c.getColumnIndex("name")));
						m.setServer_url(c.getString(c.getColumnIndex("server_url")));
						m.setThumbnail_spath(c.getString(c
								.getColumnIndex("thumbnail_spath")));
						m.setThumbnail_apath(c.getString(c
								.getColumnIndex("thumbnail_apath")));
						m.setDateadded(c.getString(c.getColumnIndex("date_added")));
						m.setSid(c.getString(c.getColumnIndex("sid")));
						m.setHits(c.getString(c.getColumnIndex("hits")));
						m.setFav(c.getString(c.getColumnIndex("fav")));
						
						// For the mybox table the datedownloaded column overwrites the date_added
						// value set above.
						if(table.equals("mybox")){
						m.setDateadded(c.getString(c.getColumnIndex("datedownloaded")));
						}
						
						// i counts cursor rows from 0, so ids are consecutive in sid-descending
						// order.
						m.setId(i + idOffset);

						medias.add(m);
						i++;
						c.moveToNext();

					}

					c.close();
				}
			} catch (Exception e) {
			}
		

		return medias;
	}

	

	/**
	 * Returns the sid column of the first row in firstsid, or "0" when the table is empty.
	 * getLastId does the same with lastsid.
	 */
	public String getFirstSid() {
		String sid = "0";
		SQL = "SELECT * FROM firstsid";

		Cursor c = currDbase.rawQuery(SQL, null);
		if (c.getCount() != 0) {

			c.moveToFirst();
			sid = c.getString(c.getColumnIndex("sid"));
		}

		c.close();
		return sid;
	}

	public String getLastId() {
		String sid = "0";
		SQL = "SELECT * FROM lastsid";

		Cursor c = currDbase.rawQuery(SQL, null);
		if (c.getCount() != 0) {

			c.moveToFirst();
			sid = c.getString(c.getColumnIndex("sid"));
		}

		c.close();
		return sid;
	}

	/**
	 * Counts the rows in media. Above 800 rows it passes the excess to Delete.deleteOld, so 850
	 * rows passes 50.
	 */
	public void checkDBSize() {
		SQL = "SELECT sid FROM media";
		Cursor c = currDbase.rawQuery(SQL, null);
		int no_data = c.getCount();
		c.close();

		if (no_data > 800) {
			new Delete(context).deleteOld(no_data - 800);
		}
	}

	/**
	 * Builds one map per distinct value of the groupby column in media, ordered by sid descending.
	 * Each map holds the value under the groupby key, a thumbnail path under "thumb", a running
	 * index under "id", and the number of media rows with that value under "no_items".
	 */
	public ArrayList<HashMap<String, String>> getGroup(String groupby) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		String columns[] = { groupby };
		Cursor c = currDbase.query(true, "media", columns, null, null, null,
				null, "sid DESC", null, null);

		if (c != null) {
			c.moveToFirst();
			int i = 0;
			while (!c.isAfterLast()) {
				HashMap<String, String> hash = new HashMap<String, String>();
				String dat = c.getString(c.getColumnIndex(groupby));
				hash.put(groupby, dat);
				// A second query per group fetches the rows with that value. Its first row
				// supplies the thumbnail and its row count supplies no_items.
				String sqll = "SELECT * FROM media WHERE " + groupby + "=?";
				Cursor cc = currDbase.rawQuery(sqll, new String[] { dat });
				cc.moveToFirst();
				String ap = cc.getString(cc.getColumnIndex("thumbnail_apath"));
				String sp = cc.getString(cc.getColumnIndex("thumbnail_spath"));
				String le = sp;
				// Uses the app-side thumbnail only when that path is non-blank and the file exists
				// on disk. Otherwise it uses the server-side path.
				if (ap.trim().length() > 0) {
					File ff = new File(ap);
					if (ff.exists()) {
						le = ap;
					}
				} else {

					le = sp;
				}
				hash.put("thumb", le);
				hash.put("id", String.valueOf(i));
				hash.put("no_items", String.valueOf(cc.getCount()));
				cc.close();
				list.add(hash);
				i++;
				c.moveToNext();
			}
			c.close();

		}

		return list;
	}

	/**
	 * Filters media by whichever arguments are non-null. Conditions are appended with nothing
	 * between them, so the statement is well formed only when exactly one argument is non-null.
	 * Ids start at 0 with no offset.
	 */
	public ArrayList<Media> getGroupMedias(String album, String artist, String genre) {
		ArrayList<Media> medias = new ArrayList<Media>();
		String sql = "SELECT * FROM media WHERE ";
		ArrayList<String> args = new ArrayList<String>();
		if (album != null) {
			sql = sql + "album=?";
			args.add(album);
		}
		if (artist != null) {
			sql = sql + "artist=?";
			args.add(artist);
		}
		if (genre != null) {
			sql = sql + "genre=?";
			args.add(genre);
		}
		Cursor c = currDbase.rawQuery(sql, args.toArray(new String[0]));
		if (c != null) {
			c.moveToFirst();
			int i = 0;
			while (!c.isAfterLast()) {
				Media m = new Media();
				m.setAlbum(c.getString(c.getColumnIndex("album")));
				m.setApp_path(c.getString(c.getColumnIndex("app_path")));
				m.setArtist(c.getString(c.getColumnIndex("artist")));
				m.setGenre(c.getString(c.getColumnIndex("genre")));
				m.setSid(c.getString(c.getColumnIndex("sid")));
				m.setName(c.getString(c.getColumnIndex("name")));
				m.setServer_url(c.getString(c.getColumnIndex("server_url")));
				m.setThumbnail_spath(c.getString(c
						.getColumnIndex("thumbnail_spath")));
				m.setThumbnail_apath(c.getString(c
						.getColumnIndex("thumbnail_apath")));
				m.setDateadded(c.getString(c.getColumnIndex("date_added")));
				m.setHits(c.getString(c.getColumnIndex("hits")));
				m.setFav(c.getString(c.getColumnIndex("fav")));
				m.setId(i);

				medias.add(m);
				i++;

				c.moveToNext();

			}

			c.close();
		}

		return medias;
	}

	/**
	 * Returns how many rows of the named table have the given sid, so 0 means absent. The table
	 * name is concatenated into the SQL.
	 */
	public int doesExists(String playlist, String sid) {
		String sqk = "SELECT * FROM " + playlist + " WHERE sid=?";
		Cursor c = currDbase.rawQuery(sqk, new String[] { sid });
		int x = c.getCount();
		c.close();
		return x;
	}
}
