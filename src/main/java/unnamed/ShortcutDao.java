/*
 * Loads the saved shortcuts from DBContentProvider.shortcutUri, sorted ascending by orderk, into
 * an H5GameListBean of H5GameBean items.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

import com.beldafen.mobile.client.beans.H5GameBean;
import com.beldafen.mobile.client.beans.H5GameListBean;
import com.beldafen.mobile.client.db.DBContentProvider;

public class ShortcutDao {

	private Context context;

	public ShortcutDao(Context context) {
		this.context = context;
	}

	public H5GameListBean getShortcuts() {
		H5GameListBean beans = null;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					DBContentProvider.shortcutUri, null, null, null,
					"orderk");
			// Returns null rather than an empty list when the cursor is null or has no rows.
			if (cursor != null && cursor.getCount() > 0) {
				beans = new H5GameListBean();
				while (cursor.moveToNext()) {
					H5GameBean bean = new H5GameBean();
					// The shortcut row's title column becomes the bean's name.
					bean.setName(cursor.getString(cursor
							.getColumnIndexOrThrow("title")));
					bean.setImage(cursor.getString(cursor
							.getColumnIndexOrThrow("imageurl")));
					bean.setScore(cursor.getFloat(cursor
							.getColumnIndexOrThrow("score")));
					bean.setOrientation(cursor
							.getInt(cursor
									.getColumnIndexOrThrow("orientation")));
					bean.setPlayUrl(cursor.getString(cursor
							.getColumnIndexOrThrow("playurl")));
					bean.setId(cursor.getString(cursor
							.getColumnIndexOrThrow("gid")));
					bean.setDownloadUrl(cursor.getString(cursor
							.getColumnIndexOrThrow("downloadurl")));
					beans.add(bean);
				}
			}
		} finally {
			DeviceInfo.closeCursor(cursor);
		}
		return beans;
	}
}
