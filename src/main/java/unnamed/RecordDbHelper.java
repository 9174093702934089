/*
 * Opens or creates the SQLite file toolbox_ts.db at version 1. On first creation it builds the
 * srecord table with an autoincrement id, an integer ts, text columns ls and child, and a blob
 * content; onUpgrade is empty.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLiteOpenHelper calls onCreate only when the database file does not exist yet.
 */
class RecordDbHelper extends SQLiteOpenHelper {
	/**
	 * 关于本地SQL数据库的初始化
	 * @param context : 传入一个Context类的对象
	 */
	public RecordDbHelper(Context context) {
		// 使用父类SQLiteOpenHelper的构造方法
		// 使用的数据库名称为toolbox_ts.db
		// 数据库版本为1
		super(context, "toolbox_ts.db", null, 1);
	}

	/**
	 * 创建数据库SQL表时调用该方法
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建SQL表
		db.execSQL("CREATE TABLE IF NOT EXISTS srecord(_id INTEGER primary key autoincrement," +
				"ts INTEGER," +
				"ls TEXT," +
				"child TEXT," +
				"content BLOB);");
		
	}

	/**
	 * 升级数据库SQL表时调用该方法
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
}
