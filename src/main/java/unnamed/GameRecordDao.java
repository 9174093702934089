/*
 * Stores game download tasks as rows of a content-provider table keyed by taskId. insertRecord
 * writes every column through fillValues and broadcasts a download change. updateRecord rewrites
 * the row without taskId or fileSize and sends no broadcast. removeTask deletes by taskId and
 * broadcasts only if a row was removed. The queries split rows into finished and not finished,
 * ordered by createdTime, and parseCursor rebuilds each row as a GameDownloadTask with its own new
 * DownloadEventHandler. Most errors are printed or swallowed instead of being thrown.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.beldafen.mobile.client.beans.H5GameBean;
import com.beldafen.mobile.client.beans.H5GameListBean;
import com.beldafen.mobile.client.db.DBContentProvider;
import com.beldafen.mobile.client.receiver.StateReceiver;

import java.util.ArrayList;

public class GameRecordDao {
	private Context context;

	public GameRecordDao(Context context) {
		this.context = context;
	}

	/**
	 * It returns false only when nothing matched. An exception leaves result true. A null taskId
	 * becomes the string "null" in the selection.
	 */
	public boolean removeTask(String taskId) {
		boolean result = true;
		try {
			int count = context.getContentResolver().delete(DBContentProvider.duplayerDownloadUri, "taskId=?", new String[]{"" + taskId});
			if (count == 0) {
				result = false;
			} else {
				// Listeners are told only when a row actually disappeared.
				StateReceiver.sendDownloadChange(context);
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * The row is matched by the task's taskId. taskId itself and fileSize are not written, so
	 * those columns keep their inserted values.
	 */
	public void updateRecord(GameDownloadTask dbBean) {
		try {
			ContentValues values = new ContentValues();
			values.put("gid", dbBean.getGameBean().getId());
			values.put("name", dbBean.getGameBean().getName());
			values.put("orientation", dbBean.getGameBean().getOrientation());
			values.put("score", dbBean.getGameBean().getScore());
			values.put("imageurl", dbBean.getGameBean().getImage());
			values.put("playurl", dbBean.getGameBean().getPlayUrl());
			values.put("createdTime", dbBean.getInfo().getCreateTime());
			values.put("startTime", dbBean.getInfo().getStartTime());
			values.put("usedTime", dbBean.getInfo().getUsedTime());
			values.put("downloaded", dbBean.getInfo().getDownloaded());
			values.put("total", dbBean.getInfo().getTotal());
			values.put("state", dbBean.getInfo().getState().getValue());
			values.put("downloadUrl", dbBean.getUri());
			values.put("path", dbBean.getPath());
			context.getContentResolver().update(DBContentProvider.duplayerDownloadUri, values, "taskId=?", new String[]{dbBean.getInfo().getTaskId()});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * It returns null only if the query throws. A null cursor or no rows gives an empty list.
	 */
	public ArrayList<GameDownloadTask> getRecords() {
		ArrayList<GameDownloadTask> result = null;
		try {
			Cursor c = context.getContentResolver().query(DBContentProvider.duplayerDownloadUri, null, "state=?", new String[]{"" + TaskInfo.TaskState.FINISHED.getValue()}, "createdTime");
			result = parseCursor(c);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Finished rows become a list of their game beans in creation order. Any failure returns null
	 * instead of a partial list.
	 */
	public H5GameListBean getFinishedGameList(){
		H5GameListBean result = null;
		try {
			Cursor c = context.getContentResolver().query(DBContentProvider.duplayerDownloadUri, null, "state=?", new String[]{"" + TaskInfo.TaskState.FINISHED.getValue()}, "createdTime");
			ArrayList<GameDownloadTask> dbBeans = parseCursor(c);
			result = new H5GameListBean();
			for (GameDownloadTask bean : dbBeans) {
				result.add(bean.getGameBean());
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}
	
	public ArrayList<GameDownloadTask> getUnfinishedRecords() {
		ArrayList<GameDownloadTask> result = null;
		try {
			// "<>" selects every state except FINISHED, so pending, running and failed tasks all
			// come back.
			Cursor c = context.getContentResolver().query(DBContentProvider.duplayerDownloadUri, null, "state<>?", new String[]{"" + TaskInfo.TaskState.FINISHED.getValue()}, "createdTime");
			result = parseCursor(c);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public void insertRecord(GameDownloadTask dbBean) {
		try {
			ContentValues values = new ContentValues();
			fillValues(values, dbBean);
			context.getContentResolver().insert(DBContentProvider.duplayerDownloadUri, values);
			StateReceiver.sendDownloadChange(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Numeric columns are read as strings and parsed. A missing column or unparsable value ends
	 * the loop quietly, and the rows parsed so far are returned. The cursor is always closed in
	 * finally.
	 */
	private ArrayList<GameDownloadTask> parseCursor(Cursor c) {
		ArrayList<GameDownloadTask> result = new ArrayList<GameDownloadTask>();
		if (c == null) {
			return result;
		}
		try {
			if (c.getCount() <= 0) {
				c.close();
				return result;
			}
			c.moveToFirst();
			while (!c.isAfterLast()) {
				// Only the game columns stored by fillValues are restored into the bean.
				H5GameBean gmeBean=new H5GameBean();
				gmeBean.setId(c.getString(c.getColumnIndex("gid")));
				gmeBean.setName(c.getString(c.getColumnIndex("name")));
				gmeBean.setOrientation(c.getInt(c.getColumnIndex("orientation")));
				gmeBean.setScore(c.getFloat(c.getColumnIndex("score")));
				gmeBean.setImage(c.getString(c.getColumnIndex("imageurl")));
				gmeBean.setPlayUrl(c.getString(c.getColumnIndex("playurl")));
				gmeBean.setFileSize(c.getString(c.getColumnIndex("fileSize")));
				String id = c.getString(c.getColumnIndex("taskId"));
				String filePath = c.getString(c.getColumnIndex("path"));
				// The timestamps and sizes must hold decimal text that Long.parseLong accepts, or
				// the row and all rows after it are dropped.
				long createTime = Long.parseLong(c.getString(c.getColumnIndex("createdTime")));
				long startTime = Long.parseLong(c.getString(c.getColumnIndex("startTime")));
				long usedTime = Long.parseLong(c.getString(c.getColumnIndex("usedTime")));
				long downloaded = Long.parseLong(c.getString(c.getColumnIndex("downloaded")));
				long total = Long.parseLong(c.getString(c.getColumnIndex("total")));
				int stateValue = Integer.parseInt(c.getString(c.getColumnIndex("state")));
				String url = c.getString(c.getColumnIndex("downloadUrl"));
				TaskInfo info = new TaskInfo(id, createTime, startTime, usedTime, downloaded, total, TaskInfo.TaskState.fromValue(stateValue));
				// Each rebuilt task gets a new event handler bound to this DAO's context.
				GameDownloadTask dbBean = new GameDownloadTask(url, filePath, info, new DownloadEventHandler(context),gmeBean);
				result.add(dbBean);
				c.moveToNext();
			}
		} catch (Exception e) {
		} finally {
			c.close();
		}
		return result;
	}

	/**
	 * Writes the same columns as updateRecord, plus taskId and fileSize, which only an insert
	 * sets.
	 */
	private static void fillValues(ContentValues values, GameDownloadTask dbBean) {
		values.put("taskId", dbBean.getInfo().getTaskId());
		values.put("gid", dbBean.getGameBean().getId());
		values.put("name", dbBean.getGameBean().getName());
		values.put("orientation", dbBean.getGameBean().getOrientation());
		values.put("score", dbBean.getGameBean().getScore());
		values.put("imageurl", dbBean.getGameBean().getImage());
		values.put("playurl", dbBean.getGameBean().getPlayUrl());
		values.put("createdTime", dbBean.getInfo().getCreateTime());
		values.put("startTime", dbBean.getInfo().getStartTime());
		values.put("usedTime", dbBean.getInfo().getUsedTime());
		values.put("downloaded", dbBean.getInfo().getDownloaded());
		values.put("total", dbBean.getInfo().getTotal());
		values.put("state", dbBean.getInfo().getState().getValue());
		values.put("downloadUrl", dbBean.getUri());
		values.put("path", dbBean.getPath());
		values.put("fileSize", dbBean.getGameBean().getFileSize());
	}
}
