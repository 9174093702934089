/*
 * Keeps push messages behind DBContentProvider.pushUri, keyed by datakey. save inserts a new row,
 * or passes a bean with a known key to update. getNextPush reads the row with the lowest showtime
 * into a PushBean without removing it, and deleteByKey removes one row by key.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.beldafen.mobile.client.beans.PushBean;
import com.beldafen.mobile.client.db.DBContentProvider;

public class PushDao {

	private Context context;

	public PushDao(Context context) {
		this.context = context;
	}

	public void save(PushBean pushBean) {
		// A null or empty datakey skips the write entirely, since datakey is the key that exists,
		// update and deleteByKey look up.
		if (!TextUtils.isEmpty(pushBean.getDataKey())) {
			if (!exists(pushBean.getDataKey())) {
				ContentValues contentValues = new ContentValues();
				contentValues.put("datakey",
						pushBean.getDataKey());
				contentValues.put("at",
						pushBean.getAt());
				contentValues.put("tagId",
						pushBean.getTagId());
				contentValues.put("tagName",
						pushBean.getTagName());
				contentValues.put("image",
						pushBean.getImage());
				contentValues.put("score",
						pushBean.getScore());
				contentValues.put("title",
						pushBean.getTitle());
				contentValues.put("msg", pushBean.getMsg());
				contentValues.put("tickerText",
						pushBean.getTicker());
				contentValues.put("showtime",
						pushBean.getShowTime());
				// savetime records the time of the write. It is set from the clock on both insert
				// and update.
				contentValues.put("savetime",
						System.currentTimeMillis());
				contentValues.put("url",
						pushBean.getPlayUrl());
				contentValues.put("showimage",
						pushBean.getShowImage());
				contentValues.put("orientation",
						pushBean.getOrientation());
				// gid is written only on insert. update leaves an existing row's gid unchanged.
				contentValues.put("gid",
						pushBean.getId());
				contentValues.put("downloadUrl",
						pushBean.getDownloadUrl());
				contentValues.put("fileSize",
						pushBean.getFileSize());
				contentValues.put("playnum",
						pushBean.getPlayNum());

				context.getContentResolver().insert(
						DBContentProvider.pushUri, contentValues);
			} else {
				// A known key is rewritten in place, matched on datakey, so save never adds a
				// second row for it.
				update(pushBean);
			}
		}

	}

	/**
	 * Overwrites the row whose datakey equals the bean's key with the bean's current values and a
	 * fresh savetime.
	 */
	public void update(PushBean pushBean) {

		ContentValues contentValues = new ContentValues();
		contentValues
				.put("datakey", pushBean.getDataKey());
		contentValues
				.put("at", pushBean.getAt());
		contentValues.put("tagId", pushBean.getTagId());
		contentValues.put("tagName",
				pushBean.getTagName());
		contentValues.put("image", pushBean.getImage());
		contentValues.put("score", pushBean.getScore());
		contentValues.put("title", pushBean.getTitle());
		contentValues.put("msg", pushBean.getMsg());
		contentValues.put("tickerText", pushBean.getTicker());
		contentValues.put("showtime",
				pushBean.getShowTime());
		contentValues.put("savetime",
				System.currentTimeMillis());
		contentValues.put("url", pushBean.getPlayUrl());
		contentValues.put("showimage",
				pushBean.getShowImage());
		contentValues.put("orientation",
				pushBean.getOrientation());
		contentValues.put("downloadUrl",
				pushBean.getDownloadUrl());
		contentValues.put("fileSize", pushBean.getFileSize());
		contentValues.put("playnum", pushBean.getPlayNum());
		context.getContentResolver().update(DBContentProvider.pushUri,
				contentValues, "datakey=?",
				new String[] { pushBean.getDataKey() });
	}

	public PushBean getNextPush() {
		PushBean pushBean = null;
		Cursor cursor = null;
		try {
			// Sorting ascending by showtime makes the first row the push with the earliest show
			// time.
			cursor = context.getContentResolver().query(
					DBContentProvider.pushUri, null, null, null,
					"showtime");
			// Returns null when the cursor is null or has no rows.
			if (null == cursor || cursor.getCount() <= 0) {
				return pushBean;
			}
			// Only the first row is read, and reading it does not delete it.
			cursor.moveToFirst();
			pushBean = new PushBean();
			pushBean.setDataKey(cursor.getString(cursor
					.getColumnIndexOrThrow("datakey")));
			pushBean.setTagId(cursor.getString(cursor
					.getColumnIndexOrThrow("tagId")));
			pushBean.setTagName(cursor.getString(cursor
					.getColumnIndexOrThrow("tagName")));
			pushBean.setImage(cursor.getString(cursor
					.getColumnIndexOrThrow("image")));
			pushBean.setScore(cursor.getFloat(cursor
					.getColumnIndexOrThrow("score")));
			pushBean.setAt(cursor.getInt(cursor
					.getColumnIndexOrThrow("at")));
			pushBean.setTitle(cursor.getString(cursor
					.getColumnIndexOrThrow("title")));
			pushBean.setMsg(cursor.getString(cursor
					.getColumnIndexOrThrow("msg")));
			pushBean.setTicker(cursor.getString(cursor
					.getColumnIndexOrThrow("tickerText")));
			pushBean.setShowTime(cursor.getLong(cursor
					.getColumnIndexOrThrow("showtime")));
			pushBean.setPlayUrl(cursor.getString(cursor
					.getColumnIndexOrThrow("url")));
			pushBean.setShowImage(cursor.getString(cursor
					.getColumnIndexOrThrow("showimage")));
			pushBean.setOrientation(cursor.getInt(cursor
					.getColumnIndexOrThrow("orientation")));
			pushBean.setId(cursor.getString(cursor
					.getColumnIndexOrThrow("gid")));
			pushBean.setDownloadUrl(cursor.getString(cursor
					.getColumnIndexOrThrow("downloadUrl")));
			pushBean.setFileSize(cursor.getString(cursor
					.getColumnIndexOrThrow("fileSize")));
			pushBean.setPlayNum(cursor.getString(cursor
					.getColumnIndexOrThrow("playnum")));
		} finally {
			DeviceInfo.closeCursor(cursor);
		}
		return pushBean;

	}

	public void deleteByKey(String pushKey) {
		// A null or empty key is ignored rather than passed to the delete.
		if (!TextUtils.isEmpty(pushKey)) {
			context.getContentResolver().delete(DBContentProvider.pushUri,
					"datakey=?", new String[] { pushKey });
		}

	}

	public boolean exists(String dataKey) {
		Cursor cursor = null;
		try {
			// Concatenating with "" turns a null key into the text "null" instead of a null
			// selection argument.
			cursor = context.getContentResolver().query(
					DBContentProvider.pushUri, null,
					"datakey=?", new String[] { "" + dataKey },
					null);
			return cursor.getCount() > 0;
		} finally {
			DeviceInfo.closeCursor(cursor);
		}
	}
}
