/*
 * Defines the SQLite schema of the app database: a per-app config table, a feature-key table and a
 * statistics table, with every table and column name kept in a public static string so other code
 * can build queries with the same names. SQLiteOpenHelper calls onCreate when the database file is
 * first created and onUpgrade when the stored version is lower than Db_Version. The upgrade drops
 * all three tables and builds them again, so every stored row is lost on each version raise.
 */
package com.veltaria.mo.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库类 负责创建和升级数据库表
 */
public class DbHelper extends SQLiteOpenHelper {
	/** 数据库名称 */
	private static String Db_Name = "Yaomo.db";
	/** 数据库版本 */
	private static int Db_Version = 3;
	/** noaction表名 */
	public static String TABLE_NAME = "NOACTION_CONFIG";
	/** 更新时间列 */
	public static String NOACTION_UPDATE_TIME = "UPDATE_TIME";
	/** APP名称列 */
	public static String NOACTION_APP_NAME = "APP_NAME";
	/** APP 图标列 */
	public static String NOACTION_APP_IMGPATH = "IMG_PATH";
	/** 日期线列 */
	public static String NOACTION_APP_DATELINE = "DATE_LINE";
	/** 包名列 */
	public static String NOACTION_APP_PACKNAME = "APP_PACKNAME";
	/** 动作类型列 */
	public static String NOACTION_APP_TYPE = "ACTION_TYPE";
	/** 用户设置列 */
	public static String NOACTION_APP_USERSETTING = "USER_SETTING";
	/** 自定义封装APP_ID组 */
	public static String NOACTION_APP_ID = "APP_ID";
	
	
	//标签表
	/** featurekey表名 */
	public static String TABLE_FEATUREKEY_NAME = "FEATUREKEY_CONFIG";
	/** 更新时间列 */
	public static String FEATUREKEY_UPDATE_TIME = "UPDATE_TIME";	
	/** 关键字ID */
	public static String FEATUREKEY_ID = "KEY_ID";
	/** APP ID 列 */
	public static String FEATUREKEY_CONFIG_ID = "APP_ID";
	/** 中文名称列 */
	public static String FEATUREKEY_CONFIG_NAME = "FEATUREKEY_NAME";
	/** 英文名称列 */
	public static String FEATUREKEY_CONFIG_NAME_EN = "FEATUREKEY_NAME_EN";
	/** 包名列 */
	public static String FEATUREKEY_CONFIG_PACKNAME = "FEATUREKEY_PKN";
	/** 关键字ico列 */
	public static String FEATUREKEY_CONFIG_ICON = "FEATUREKEY_ICON";
	/** 跳转URL */
	public static String FEATUREKEY_CONFIG_URL = "FEATUREKEY_URL";
	/** 关键字类型 */
	public static String FEATUREKEY_CONFIG_TYPE = "FEATUREKEY_TYPE";
	/** 按照日期线排序列 */
	public static String FEATUREKEY_CONFIG_DATELINE = "FEATUREKEY_DATELINE";
	/** 排序列 */
	public static String FEATUREKEY_CONFIG_SORT_ORDER = "FEATUREKEY_SORT_ORDER";
	/** 标识列 */
	public static String FEATUREKEY_CONFIG_STATUS = "FEATUREKEY_STATUS";
	
	//统计模块
	/** 统计表名 */
	public static String TABLE_STATISTICS_NAME = "Statistics_config";
	/** 动作分类 */
	public static String STATISTICS_ACTION_CATEGORY = "action_category";
	/** 动作位置 */
	public static String STATISTICS_ACTION_POSITION = "action_position";
	/** 动作功能 */
	public static String STATISTICS_ACTION_FUNC = "action_func";
	/** 统计时间 */
	public static String STATISTICS_ACTION_TIME = "action_time";
	
	
	/**
	 * 构造函数
	 */
	public DbHelper(Context context) {
		// Db_Version is passed to the framework here; raising it makes onUpgrade run on existing
		// installs, which empties all tables.
		super(context, Db_Name, null, Db_Version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Every column of this table is NVARCHAR, which SQLite gives TEXT affinity, so times,
		// types and IDs are stored as text; IF NOT EXISTS turns the statement into a no-op when
		// the table is already there.
		StringBuffer sql1 = new StringBuffer();
		sql1.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME);
		sql1.append("( " + NOACTION_UPDATE_TIME + " NVARCHAR, ");
		sql1.append(NOACTION_APP_NAME + " NVARCHAR, ");
		sql1.append(NOACTION_APP_IMGPATH + " NVARCHAR, ");
		sql1.append(NOACTION_APP_DATELINE + " NVARCHAR, ");
		sql1.append(NOACTION_APP_PACKNAME + " NVARCHAR, ");
		sql1.append(NOACTION_APP_TYPE + " NVARCHAR, ");
		sql1.append(NOACTION_APP_USERSETTING + " NVARCHAR, ");
		sql1.append(NOACTION_APP_ID + " NVARCHAR)");
		db.execSQL(sql1.toString());

		// UPDATE_TIME and APP_ID are also column names in the first table, so a query joining the
		// two tables must qualify them with the table name.
		StringBuffer sql2 = new StringBuffer();
		sql2.append("CREATE TABLE IF NOT EXISTS ").append(
				TABLE_FEATUREKEY_NAME);
		sql2.append("( " + FEATUREKEY_ID + " NVARCHAR, ");
		sql2.append(FEATUREKEY_UPDATE_TIME + " NVARCHAR, ");
		sql2.append(FEATUREKEY_CONFIG_ID + " NVARCHAR, ");
		sql2.append(FEATUREKEY_CONFIG_NAME + " NVARCHAR, ");
		sql2.append(FEATUREKEY_CONFIG_NAME_EN + " NVARCHAR, ");
		sql2.append(FEATUREKEY_CONFIG_PACKNAME + " NVARCHAR, ");
		sql2.append(FEATUREKEY_CONFIG_ICON + " NVARCHAR, ");
		sql2.append(FEATUREKEY_CONFIG_URL + " NVARCHAR, ");
		sql2.append(FEATUREKEY_CONFIG_TYPE + " NVARCHAR, ");
		sql2.append(FEATUREKEY_CONFIG_DATELINE + " NVARCHAR, ");
		// The sort order column is text like the rest, so SQLite compares its values as strings
		// when sorting.
		sql2.append(FEATUREKEY_CONFIG_SORT_ORDER + " NVARCHAR, ");
		sql2.append(FEATUREKEY_CONFIG_STATUS + " NVARCHAR)");
		db.execSQL(sql2.toString());
		
		// Unlike the other two tables, category and position are INT (integer affinity), while the
		// function and time columns stay text.
		StringBuffer sql3 = new StringBuffer();
		sql3.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_STATISTICS_NAME);
		sql3.append("( " + STATISTICS_ACTION_CATEGORY + " INT, ");
		sql3.append(STATISTICS_ACTION_POSITION + " INT, ");
		sql3.append(STATISTICS_ACTION_FUNC + " NVARCHAR, ");
		sql3.append(STATISTICS_ACTION_TIME + " NVARCHAR)");
		db.execSQL(sql3.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// The tables are dropped whatever the old and new versions are; onCreate then rebuilds
		// them empty.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FEATUREKEY_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_STATISTICS_NAME);
		onCreate(db);
	}
}
