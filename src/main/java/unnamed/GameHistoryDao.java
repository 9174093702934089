/*
 * Stores and reads game history entries through the content resolver at
 * DBContentProvider.historyUri, with rows keyed by gid. save inserts or updates an entry and then
 * broadcasts a history change. getAll and getRecent read rows newest first by savetime and turn
 * each row into an H5GameBean with readGame. toContentValues does the reverse mapping for writes.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.beldafen.mobile.client.beans.H5GameBean;
import com.beldafen.mobile.client.beans.H5GameListBean;
import com.beldafen.mobile.client.db.DBContentProvider;
import com.beldafen.mobile.client.receiver.StateReceiver;

public class GameHistoryDao {
	private Context context;

	public GameHistoryDao(Context context) {
		this.context = context;
	}

	/**
	 * Inserts the game into the history, or updates the entry with the same id.
	 */
	public synchronized boolean save(H5GameBean bean) {
		boolean result = false;
		if (bean != null) {
			// exists and update both match on gid, the same column that toContentValues fills from
			// bean.getId().
			if (exists(bean.getId())) {
				update(bean);
			} else {
				ContentValues values = toContentValues(bean);
				context.getContentResolver().insert(
						DBContentProvider.historyUri, values);
			}
			// The change notice is sent on both the insert and the update path, but not when bean
			// is null.
			result = true;
			StateReceiver.sendHistoryChange(context);
		}
		return result;
	}

	private void update(H5GameBean bean) {
		if (bean != null) {

			ContentValues values = toContentValues(bean);
			context.getContentResolver().update(DBContentProvider.historyUri,
					values, "gid=?",
					new String[] { bean.getId() });

		}
	}

	private synchronized boolean exists(String gid) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					DBContentProvider.historyUri,
					new String[] { "gid" },
					"gid= ?", new String[] { gid }, null);
			return (cursor.getCount() > 0);
		} finally {
			DeviceInfo.closeCursor(cursor);
		}
	}

	public H5GameListBean getAll() {
		H5GameListBean beans = null;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					DBContentProvider.historyUri, null, null, null,
					"savetime  desc");
			// Returns null, not an empty list, when the cursor is null or has no rows.
			if (cursor != null && cursor.getCount() > 0) {
				beans = new H5GameListBean();
				while (cursor.moveToNext()) {
					H5GameBean bean = readGame(cursor);
					beans.add(bean);
				}
			}
		} finally {
			DeviceInfo.closeCursor(cursor);
		}
		return beans;
	}

	public H5GameListBean getRecent() {
		H5GameListBean beans = null;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					DBContentProvider.historyUri, null, null, null,
					"savetime  desc");
			if (cursor != null && cursor.getCount() > 0) {
				beans = new H5GameListBean();
				// The size check runs before each add, so the loop stops at six beans: the sixth
				// is added while the size is still 5.
				while (cursor.moveToNext() && beans.size() <= 5) {
					H5GameBean bean = readGame(cursor);
					beans.add(bean);
				}
			}
		} finally {
			DeviceInfo.closeCursor(cursor);
		}
		return beans;
	}

	/**
	 * Columns are looked up with getColumnIndexOrThrow, so a projection missing any of them throws
	 * IllegalArgumentException. Both callers pass a null projection, which returns every column.
	 */
	private H5GameBean readGame(Cursor cursor) {
		H5GameBean bean = new H5GameBean();
		bean.setName(cursor.getString(cursor
				.getColumnIndexOrThrow("name")));
		bean.setImage(cursor.getString(cursor
				.getColumnIndexOrThrow("imageurl")));
		bean.setPlayUrl(cursor.getString(cursor
				.getColumnIndexOrThrow("playurl")));
		bean.setScore(cursor.getFloat(cursor
				.getColumnIndexOrThrow("score")));
		bean.setOrientation(cursor.getInt(cursor
				.getColumnIndexOrThrow("orientation")));
		bean.setId(cursor.getString(cursor
				.getColumnIndexOrThrow("gid")));
		bean.setDownloadUrl(cursor.getString(cursor
				.getColumnIndexOrThrow("downloadurl")));
		bean.setPlayNum(cursor.getString(cursor
				.getColumnIndexOrThrow("playnum")));
		bean.setFileSize(cursor.getString(cursor
				.getColumnIndexOrThrow("filesize")));
		bean.setIsCpGame(cursor.getInt(cursor
				.getColumnIndexOrThrow("iscpgame")));
		return bean;
	}

	private ContentValues toContentValues(H5GameBean bean) {
		ContentValues values = new ContentValues();
		values.put("name", bean.getName());
		values.put("imageurl", bean.getImage());
		values.put("playurl", bean.getPlayUrl());
		values.put("score", bean.getScore());
		values.put("orientation", bean.getOrientation());
		values.put("downloadurl", bean.getDownloadUrl());
		values.put("gid", bean.getId());
		// savetime is set to the current time on every save, so saving a game again moves it to
		// the front of the savetime desc order.
		values.put("savetime", System.currentTimeMillis());
		values.put("filesize", bean.getFileSize());
		values.put("playnum", bean.getPlayNum());
		values.put("iscpgame", bean.getIsCpGame());
		return values;
	}

	public synchronized int delete(String id) {
		// Returns the number of rows the resolver reports deleted, or 0 if the call throws.
		try {
			return context.getContentResolver().delete(
					DBContentProvider.historyUri, "gid= ?",
					new String[] { id });
		} catch (Exception e) {
			return 0;
		}
	}

}
