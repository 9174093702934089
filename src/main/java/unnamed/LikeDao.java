/*
 * Keeps a like flag per game id in a content-provider table. addLike inserts a row with like set
 * to 1 only when isLiked finds none. Both methods are synchronized on the instance, so a check and
 * insert made through one LikeDao do not interleave.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.beldafen.mobile.client.db.DBContentProvider;

public class LikeDao {
	private Context context;

	public LikeDao(Context context) {
		this.context = context;
	}

	/**
	 * 新增游戏点赞标志
	 * 
	 * @return true for new insert
	 */
	public synchronized boolean addLike(String id) {
		// A null id is rejected before any query and counts as not inserted.
		if (id == null) {
			return false;
		} else if (!isLiked(id)) {
			ContentValues cv = new ContentValues();
			cv.put("id", id);
			cv.put("like", 1);
			context.getContentResolver().insert(DBContentProvider.likeStateUri, cv);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判断是否存在点赞标志
	 * 
	 * @return true if is like
	 */
	public synchronized boolean isLiked(String id) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(DBContentProvider.likeStateUri, new String[] { "id" }, "id= ?", new String[] { id }, null);
			// Any row with the id counts as liked. The like column is not read.
			if (cursor.getCount() > 0) {
				return true;
			}
		} finally {
			DeviceInfo.closeCursor(cursor);
		}
		return false;
	}

}
