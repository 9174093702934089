/*
 * Exposes eight SQLite tables through a ContentProvider, each reached by its own content URI. A
 * static UriMatcher turns an incoming URI into a code from 101 to 108, and getTableName and
 * getTableUri turn that code into the table name and base URI used by insert, delete, update and
 * query. The database helper is obtained in onCreate, so every operation depends on onCreate
 * having run first. Writes notify observers of the URI, and query registers its cursor on that URI
 * so those notifications reach it.
 */
package com.beldafen.mobile.client.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import unnamed.BeldaFenDatabaseHelper;

public class DBContentProvider extends ContentProvider{

	public final static Uri datacacheUri = Uri.parse("content://com.dugame.mobile.app.provider/datacache_table");
	public final static Uri tabsUri = Uri.parse("content://com.dugame.mobile.app.provider/tabs_table");
	public final static Uri catalogUri = Uri.parse("content://com.dugame.mobile.app.provider/catalog_table");
	public final static Uri pushUri = Uri.parse("content://com.dugame.mobile.app.provider/push_table");
	public final static Uri historyUri = Uri.parse("content://com.dugame.mobile.app.provider/history_table");
	public final static Uri shortcutUri = Uri.parse("content://com.dugame.mobile.app.provider/shortcut_table");
	public final static Uri duplayerDownloadUri = Uri.parse("content://com.dugame.mobile.app.provider/duplayer_download");
	public final static Uri likeStateUri = Uri.parse("content://com.dugame.mobile.app.provider/like_state_table");
	
	/**
	 * Set once in onCreate; both the readable and the writable database come from it.
	 */
	private BeldaFenDatabaseHelper dbHelper;
	
	
	/**
	 * Any URI not registered below, including one with a row id appended, matches as NO_MATCH
	 * (-1).
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	
	static {
		// These codes must stay in step with both getTableName and getTableUri; adding a table
		// means changing all three places.
		uriMatcher.addURI("com.dugame.mobile.app.provider", "datacache_table", 101);
		uriMatcher.addURI("com.dugame.mobile.app.provider", "tabs_table", 102);
		uriMatcher.addURI("com.dugame.mobile.app.provider", "push_table", 103);
		uriMatcher.addURI("com.dugame.mobile.app.provider", "history_table", 104);
		uriMatcher.addURI("com.dugame.mobile.app.provider", "shortcut_table", 105);
		uriMatcher.addURI("com.dugame.mobile.app.provider", "duplayer_download", 106);
		uriMatcher.addURI("com.dugame.mobile.app.provider", "catalog_table", 107);
		uriMatcher.addURI("com.dugame.mobile.app.provider", "like_state_table", 108);
	}

	@Override
	public boolean onCreate() {
		dbHelper  = BeldaFenDatabaseHelper.getInstance(getContext());
		// Returning true tells the platform the provider loaded successfully.
		return true;
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Example: a new row with id 7 in history_table gives historyUri with 7 appended. An
		// unmatched URI or a failed insert, where the row id is -1, gives null and sends no change
		// notification.
		Uri newUri = null;
		int match = uriMatcher.match(uri);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String tName = getTableName(match);
		Uri table_uri = getTableUri(match);

		if (!TextUtils.isEmpty(tName)) {
			long rowid = db.insert(tName, null, values);
			if (rowid > 0) {
				newUri = ContentUris.withAppendedId(table_uri, rowid);
			}
		}
		if(newUri != null){
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return newUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Returns the number of deleted rows, or 0 when the URI matches no table.
		int result = 0;
		int match = uriMatcher.match(uri);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String tName = getTableName(match);
		if (!TextUtils.isEmpty(tName)) {
			result = db.delete(tName, selection, selectionArgs);
		}
		// Observers are notified even when nothing was deleted or the URI matched no table.
		getContext().getContentResolver().notifyChange(uri, null);
		return result;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Returns the number of updated rows, or 0 when the URI matches no table.
		int result = 0;
		int match = uriMatcher.match(uri);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String tName = getTableName(match);
		if (!TextUtils.isEmpty(tName)) {
			result = db.update(tName, values, selection, selectionArgs);
		}
		// As with delete, the notification is sent whatever the result.
		getContext().getContentResolver().notifyChange(uri, null);
		return result;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		int match = uriMatcher.match(uri);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String tName = getTableName(match);
		
		if (!TextUtils.isEmpty(tName)) {
			// The projection argument is ignored; passing null for the columns returns every
			// column of the table.
			cursor = db.query(tName, null, selection, selectionArgs, null,null, sortOrder);
			// Lets this cursor learn of later writes that notify the same URI, so loaders can
			// reload.
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		}
		
		// Null when the URI matched no table.
		return cursor;
	}
	
	/**
	 * Maps a matcher code to its table name; any other code, including NO_MATCH, gives null, and
	 * each caller then skips the database call.
	 */
	private String getTableName(int match) {
		String tableName = null;
		if (match == 101) {
			tableName = "datacache_table";
		} else if (match == 102) {
			tableName = "tabs_table";
		} else if (match == 103) {
			tableName = "push_table";
		} else if (match == 104) {
			tableName = "history_table";
		} else if (match == 105) {
			tableName = "shortcut_table";
		} else if(match == 106){
		    tableName = "duplayer_download";
        } else if(match == 107){
            tableName = "catalog_table";
        } else if(match ==108){
			tableName = "like_state_table";
		}
		
		return tableName;
	}
	/**
	 * Same mapping as getTableName but to the base content URI, which only insert uses to build
	 * the new row's URI; unknown codes give null.
	 */
	private Uri getTableUri(int match) {
		Uri table_uri = null;
		if (match == 101) {
			table_uri = datacacheUri;
		} else if (match == 102) {
			table_uri = tabsUri;
		} else if (match == 103) {
			table_uri = pushUri;
		} else if (match == 104) {
			table_uri = historyUri;
		} else if (match == 105) {
			table_uri = shortcutUri;
		} else if(match == 106){
			table_uri = duplayerDownloadUri;
		} else if(match == 107){
            table_uri = catalogUri;
        } else if(match == 108){
			table_uri = likeStateUri;
		}
		
		return table_uri;
	}
}
