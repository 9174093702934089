/*
 * Creates and migrates an SQLite schema of eight tables through one shared SQLiteOpenHelper
 * instance. onCreate builds every table. onUpgrade rebuilds them all in one transaction: it
 * creates any missing table, records each table's columns, renames it to a _temp_ copy, creates
 * the current schema, copies the columns both versions share and drops the copies. The per-table
 * create, rename, restore and drop methods must run in that order, because each step relies on the
 * table names the previous step left behind. getColumnNames and join compute and spell out the
 * shared column list.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Single open helper for beldafen.db. Upgrades keep the data in columns that the old and new
 * schemas share.
 */
public class BeldaFenDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * SQLiteOpenHelper stores this number in the database. Raising it above the device's stored
	 * version makes the next open call onUpgrade with the old and new numbers.
	 */
	private static final int DB_VERSION = 4;
	private static final String DBNAME = "beldafen.db";

	private static final String TABS_TABLE = "tabs_table";
	private static final String DATACACHE_TABLE = "datacache_table";
	private static final String PUSH_TABLE = "push_table";
	private static final String HISTORY_TABLE = "history_table";
	private static final String SHORTCUT_TABLE = "shortcut_table";
	private static final String DUPLAYER_DOWNLOAD = "duplayer_download";
	private static final String CATALOG_TABLE = "catalog_table";
	private static final String LIKE_STATE_TABLE = "like_state_table";

	/**
	 * Created lazily. SQLiteOpenHelper gets the Context from the first getInstance call, and
	 * contexts passed to later calls are ignored.
	 */
	private static BeldaFenDatabaseHelper instance;

	private BeldaFenDatabaseHelper(Context context) {
		super(context, DBNAME, null, DB_VERSION);
	}

	public static BeldaFenDatabaseHelper getInstance(Context context) {
		// The check runs once without the lock for speed and again inside it, so two threads
		// racing on first use still build only one helper.
		if (instance == null) {
			synchronized (BeldaFenDatabaseHelper.class) {
				if (instance == null) {
					instance = new BeldaFenDatabaseHelper(context);
				}
			}
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	/**
	 * Each create uses CREATE TABLE IF NOT EXISTS, so on a database that already holds some tables
	 * this only adds the missing ones. onUpgrade relies on that behaviour twice.
	 */
	private void createTables(SQLiteDatabase db) {
		createTabsTable(db);
		createDataCacheTable(db);
		createPushTable(db);
		createHistoryTable(db);
		createShortcutTable(db);
		createDownloadTable(db);
		createCatalogTable(db);
		createLikeStateTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// All upgrade steps share one transaction, so the renames, copies and drops commit
		// together.
		db.beginTransaction();
		// Creating tables first ensures every table exists before its columns are read and it is
		// renamed. A table that is new in this version would otherwise make the column read and
		// the rename fail.
		createTables(db);
		// These lists describe each table as it was on the device before the upgrade.
		List<String> tabsTableCols = getColumnNames(db, TABS_TABLE);
		List<String> datacache_tableCols = getColumnNames(db, DATACACHE_TABLE);
		List<String> push_tableCols = getColumnNames(db, PUSH_TABLE);
		List<String> history_tableCols = getColumnNames(db, HISTORY_TABLE);
		List<String> shortcut_tableCols = getColumnNames(db, SHORTCUT_TABLE);
		List<String> duplayer_downloadCols = getColumnNames(db,
				DUPLAYER_DOWNLOAD);
		List<String> catalog_tableCols = getColumnNames(db, CATALOG_TABLE);
		List<String> like_state_tableCols = getColumnNames(db, LIKE_STATE_TABLE);
		// Renaming frees the real table names, so the next createTables builds each table with the
		// current columns instead of skipping it.
		renameTabsTable(db);
		renameDataCacheTable(db);
		renamePushTable(db);
		renameHistoryTable(db);
		renameShortcutTable(db);
		renameDownloadTable(db);
		renameCatalogTable(db);
		renameLikeStateTable(db);
		// This call now creates all eight tables fresh, because the IF NOT EXISTS check no longer
		// finds the old names.
		createTables(db);
		// Keeps only the columns found in both schemas. For example, if the old tabs_table had tag
		// and name and the new one has tag, name and orderk, the list becomes [tag, name] and
		// orderk is NULL in the copied rows.
		tabsTableCols.retainAll(getColumnNames(db, TABS_TABLE));
		datacache_tableCols.retainAll(getColumnNames(db, DATACACHE_TABLE));
		push_tableCols.retainAll(getColumnNames(db, PUSH_TABLE));
		history_tableCols.retainAll(getColumnNames(db, HISTORY_TABLE));
		shortcut_tableCols.retainAll(getColumnNames(db, SHORTCUT_TABLE));
		duplayer_downloadCols.retainAll(getColumnNames(db, DUPLAYER_DOWNLOAD));
		catalog_tableCols.retainAll(getColumnNames(db, CATALOG_TABLE));
		like_state_tableCols.retainAll(getColumnNames(db, LIKE_STATE_TABLE));
		// Copies each _temp_ table's rows into its new table over the shared columns. Values in
		// columns that the new schema lacks are discarded.
		restoreTabsTable(db, tabsTableCols);
		restoreDataCacheTable(db, datacache_tableCols);
		restorePushTable(db, push_tableCols);
		restoreHistoryTable(db, history_tableCols);
		restoreShortcutTable(db, shortcut_tableCols);
		restoreDownloadTable(db, duplayer_downloadCols);
		restoreCatalogTable(db, catalog_tableCols);
		restoreLikeStateTable(db, like_state_tableCols);
		// Temp tables are dropped only after all copies, because the restore statements read from
		// them.
		dropTempTabsTable(db);
		dropTempDataCacheTable(db);
		dropTempPushTable(db);
		dropTempHistoryTable(db);
		dropTempShortcutTable(db);
		dropTempDownloadTable(db);
		dropTempCatalogTable(db);
		dropTempLikeStateTable(db);
		// Without this mark, endTransaction would roll back the whole upgrade instead of
		// committing it.
		db.setTransactionSuccessful();
		db.endTransaction();
		
	}

	private void dropTempLikeStateTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE '" + "_temp_" + LIKE_STATE_TABLE + "'");
	}

	private void dropTempCatalogTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE '" + "_temp_" + CATALOG_TABLE + "'");
	}

	private void dropTempDownloadTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE '" + "_temp_" + DUPLAYER_DOWNLOAD + "'");
	}

	private void dropTempShortcutTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE '" + "_temp_" + SHORTCUT_TABLE + "'");
	}

	private void dropTempHistoryTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE '" + "_temp_" + HISTORY_TABLE + "'");
	}

	private void dropTempPushTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE '" + "_temp_" + PUSH_TABLE + "'");
	}

	private void dropTempDataCacheTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE '" + "_temp_" + DATACACHE_TABLE + "'");
	}

	private void dropTempTabsTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE '" + "_temp_" + TABS_TABLE + "'");
	}

	private void restoreLikeStateTable(SQLiteDatabase db,
			List<String> like_state_tableCols) {
		// The same list names both the target and the source columns, so values are matched by
		// column name, not by position.
		String cols = join(like_state_tableCols, ",");
		db.execSQL(String.format("INSERT INTO %s (%s) SELECT %s from _temp_%s",
				LIKE_STATE_TABLE, cols, cols, LIKE_STATE_TABLE));
	}

	private void restoreCatalogTable(SQLiteDatabase db,
			List<String> catalog_tableCols) {
		// For example, with cols set to "id,orderk" the statement is INSERT INTO catalog_table
		// (id,orderk) SELECT id,orderk from _temp_catalog_table.
		String cols = join(catalog_tableCols, ",");
		db.execSQL(String.format("INSERT INTO %s (%s) SELECT %s from _temp_%s",
				CATALOG_TABLE, cols, cols, CATALOG_TABLE));
	}

	private void restoreDownloadTable(SQLiteDatabase db,
			List<String> duplayer_downloadCols) {
		String cols = join(duplayer_downloadCols, ",");
		db.execSQL(String.format("INSERT INTO %s (%s) SELECT %s from _temp_%s",
				DUPLAYER_DOWNLOAD, cols, cols, DUPLAYER_DOWNLOAD));
	}

	private void restoreShortcutTable(SQLiteDatabase db,
			List<String> shortcut_tableCols) {
		String cols = join(shortcut_tableCols, ",");
		db.execSQL(String.format("INSERT INTO %s (%s) SELECT %s from _temp_%s",
				SHORTCUT_TABLE, cols, cols, SHORTCUT_TABLE));
	}

	private void restoreHistoryTable(SQLiteDatabase db,
			List<String> history_tableCols) {
		String cols = join(history_tableCols, ",");
		db.execSQL(String.format("INSERT INTO %s (%s) SELECT %s from _temp_%s",
				HISTORY_TABLE, cols, cols, HISTORY_TABLE));
	}

	private void restorePushTable(SQLiteDatabase db, List<String> push_tableCols) {
		String cols = join(push_tableCols, ",");
		db.execSQL(String.format("INSERT INTO %s (%s) SELECT %s from _temp_%s",
				PUSH_TABLE, cols, cols, PUSH_TABLE));
	}

	private void restoreDataCacheTable(SQLiteDatabase db,
			List<String> dataCache_tableCols) {
		String cols = join(dataCache_tableCols, ",");
		db.execSQL(String.format("INSERT INTO %s (%s) SELECT %s from _temp_%s",
				DATACACHE_TABLE, cols, cols, DATACACHE_TABLE));
	}

	private void restoreTabsTable(SQLiteDatabase db, List<String> tabs_tableCols) {
		String cols = join(tabs_tableCols, ",");
		db.execSQL(String.format("INSERT INTO %s (%s) SELECT %s from _temp_%s",
				TABS_TABLE, cols, cols, TABS_TABLE));

	}

	private void renameLikeStateTable(SQLiteDatabase db) {
		// ALTER TABLE ... RENAME keeps the rows, so the data survives under the _temp_ prefix
		// until it is copied back.
		db.execSQL("ALTER TABLE " + LIKE_STATE_TABLE + " RENAME TO " + "_temp_"
				+ LIKE_STATE_TABLE);
	}

	private void renameCatalogTable(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE " + CATALOG_TABLE + " RENAME TO " + "_temp_"
				+ CATALOG_TABLE);
	}

	private void renameDownloadTable(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE " + DUPLAYER_DOWNLOAD + " RENAME TO "
				+ "_temp_" + DUPLAYER_DOWNLOAD);
	}

	private void renameShortcutTable(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE " + SHORTCUT_TABLE + " RENAME TO " + "_temp_"
				+ SHORTCUT_TABLE);
	}

	private void renameHistoryTable(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE " + HISTORY_TABLE + " RENAME TO " + "_temp_"
				+ HISTORY_TABLE);
	}

	private void renamePushTable(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE " + PUSH_TABLE + " RENAME TO " + "_temp_"
				+ PUSH_TABLE);
	}

	private void renameDataCacheTable(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE " + DATACACHE_TABLE + " RENAME TO " + "_temp_"
				+ DATACACHE_TABLE);
	}

	private void renameTabsTable(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE " + TABS_TABLE + " RENAME TO " + "_temp_"
				+ TABS_TABLE);

	}

	private void createTabsTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABS_TABLE
				+ "(tag TEXT PRIMARY KEY,name TEXT,orderk INTEGER);");
	}

	private void createCatalogTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + CATALOG_TABLE
				+ "(id TEXT PRIMARY KEY,orderk INTEGER);");

	}

	private void createDataCacheTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + DATACACHE_TABLE
				+ "(cacheId TEXT PRIMARY KEY,assistkey TEXT,datakey TEXT,cachedata TEXT,cachetime INTEGER);");
	}

	private void createPushTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + PUSH_TABLE
				+ "(datakey TEXT PRIMARY KEY,gid TEXT,downloadUrl TEXT,tagId TEXT,tagName TEXT,image TEXT,showimage TEXT,score REAL,at INTEGER,title TEXT,msg TEXT,tickerText TEXT,url TEXT,orientation INTEGER,showtime INTEGER,savetime INTEGER, fileSize TEXT, playnum TEXT );");
	}

	private void createHistoryTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + HISTORY_TABLE
				+ "(gid TEXT PRIMARY KEY,name TEXT,imageurl TEXT,playurl TEXT,downloadurl TEXT,score REAL,orientation INTEGER,playnum TEXT,filesize TEXT,savetime INTEGER,iscpgame INTEGER);");
	}

	private void createShortcutTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + SHORTCUT_TABLE
				+ "(gid TEXT PRIMARY KEY,title TEXT,imageurl TEXT,playurl TEXT,downloadurl TEXT,score REAL,orientation INTEGER,orderk INTEGER);");
	}

	private void createDownloadTable(SQLiteDatabase db) {
		// createdTime and path are NOT NULL, so every insert into this table must supply both.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + DUPLAYER_DOWNLOAD
				+ "(taskId TEXT primary key, gid TEXT, name TEXT, imageurl TEXT,playurl TEXT,score REAL,orientation INTEGER,createdTime INTEGER not null, startTime INTEGER, usedTime INTEGER,downloaded TEXT,total TEXT,state INTEGER, downloadUrl TEXT, path TEXT not null, fileSize TEXT);");
	}

	private void createLikeStateTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + LIKE_STATE_TABLE
				+ "(id TEXT PRIMARY KEY,like INT);");
	}

	/**
	 * 获取表字段
	 */
	public static List<String> getColumnNames(SQLiteDatabase db,
			String tableName) {
		// Returns null when the query throws, for example for a table that does not exist. The
		// error is logged, not rethrown.
		List<String> names = null;
		Cursor cursor = null;
		try {
			// limit 1 keeps the read small. The cursor still reports the column names when the
			// table holds no rows.
			cursor = db.rawQuery("select * from " + tableName + " limit 1",
					null);
			if (cursor != null) {
				// The names are copied into an ArrayList because the list from Arrays.asList is
				// fixed-size, and onUpgrade calls retainAll on the result.
				names = new ArrayList<String>(Arrays.asList(cursor
						.getColumnNames()));
			}

		} catch (Exception e) {
			Log.v(tableName, e.getMessage(), e);
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return names;
	}

	/**
	 * Puts the delimiter only between items. For example, [tag, name] with "," gives "tag,name",
	 * and an empty list gives an empty string.
	 */
	public static String join(List<String> list, String delim) {
		StringBuilder buf = new StringBuilder();
		int num = list.size();
		for (int i = 0; i < num; i++) {
			if (i != 0)
				buf.append(delim);
			buf.append(list.get(i));
		}
		return buf.toString();
	}
}
