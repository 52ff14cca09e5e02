/*
 * Defines the SQLite schema of the app database: public static table and column names used by DAOs
 * such as ShortCutDao, and the statements that create the tables. Opening the database through
 * this helper runs onCreate on a new file and onUpgrade when the stored version is below
 * DB_VERSION. onUpgrade drops a subset of the tables and rebuilds them through onCreate, while
 * onDowngrade keeps the schema as it is. Every CREATE uses IF NOT EXISTS, so running onCreate on a
 * database that already has some tables only adds the missing ones.
 */
package com.veltaria.mo.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 应用数据库帮助类
 *
 */
public class AppDbHelper extends SQLiteOpenHelper {

	/**
	 * File name in the app's database directory; the helper creates it on the first open.
	 */
	private static String DB_NAME = "Yaomo.db";
	/**
	 * Raising this makes the next open call onUpgrade with the stored and new numbers, for example
	 * 8 and 9.
	 */
	private static int DB_VERSION = 9;


	/**
	 * NOACTION_CONFIG columns are all NVARCHAR, which SQLite gives text affinity because the type
	 * name contains CHAR.
	 */
	public static String TABLE_NO_ACTION_CONFIG ="NOACTION_CONFIG";
	public static String NO_ACTION_UPDATE_TIME ="UPDATE_TIME";
	public static String NO_ACTION_APP_NAME ="APP_NAME";
	public static String NO_ACTION_IMG_PATH ="IMG_PATH";
	public static String NO_ACTION_DATE_LINE ="DATE_LINE";
	public static String NO_ACTION_APP_PACKNAME ="APP_PACKNAME";
	public static String NO_ACTION_TYPE ="ACTION_TYPE";
	public static String NO_ACTION_USER_SETTING ="USER_SETTING";
	public static String NO_ACTION_APP_ID ="APP_ID";

	/**
	 * UPDATE_TIME repeats the name used in NOACTION_CONFIG but lives in a different table. KEY_ID
	 * is an ordinary text column, not a key, so duplicate ids are accepted.
	 */
	public static String TABLE_FEATURE_KEY_CONFIG ="FEATUREKEY_CONFIG";
	public static String FEATURE_KEY_UPDATE_TIME ="UPDATE_TIME";
	public static String FEATURE_KEY_ID ="KEY_ID";
	public static String FEATURE_KEY_APP_ID ="APP_ID";
	public static String FEATURE_KEY_NAME ="FEATUREKEY_NAME";
	public static String FEATURE_KEY_NAME_EN ="FEATUREKEY_NAME_EN";
	public static String FEATURE_KEY_PKN ="FEATUREKEY_PKN";
	public static String FEATURE_KEY_ICON ="FEATUREKEY_ICON";
	public static String FEATURE_KEY_URL ="FEATUREKEY_URL";
	public static String FEATURE_KEY_TYPE ="FEATUREKEY_TYPE";
	public static String FEATURE_KEY_DATELINE ="FEATUREKEY_DATELINE";
	public static String FEATURE_KEY_SORT_ORDER ="FEATUREKEY_SORT_ORDER";
	public static String FEATURE_KEY_STATUS ="FEATUREKEY_STATUS";

	/**
	 * category and position are created as INT, so they get integer affinity; func and time are
	 * text.
	 */
	public static String TABLE_STATISTICS_CONFIG="Statistics_config";
	public static String STATISTICS_CATEGORY="action_category";
	public static String STATISTICS_POSITION="action_position";
	public static String STATISTICS_FUNC="action_func";
	public static String STATISTICS_TIME="action_time";

	/**
	 * A text date column plus six INT columns; the column order in the CREATE differs from the
	 * order of these fields.
	 */
	public static String TABLE_STATIC="static";
	public static String STATIC_DATE="date";
	public static String STATIC_HEARTBEAT="heartbeat";
	public static String STATIC_APP="app";
	public static String STATIC_ACTIVATION="activation";
	public static String STATIC_SHORTCUT="shortcut";
	public static String STATIC_SUSPENDED_BALL="suspended_ball";
	public static String STATIC_EXPRESS_CENTER="Express_Center";

	/**
	 * The table name is "dail". Its id is AUTOINCREMENT, so SQLite hands out increasing ids and
	 * does not reuse deleted ones.
	 */
	public static String TABLE_DIAL = "dail";
	public static String DIAL_ID ="id";
	public static String DIAL_NAME ="name";
	public static String DIAL_NUMBER ="number";

	/**
	 * ID_COLUMN is the autoincrement key of both contacts and addApp; DIAL_ID has the same value
	 * "id".
	 */
	public static String TABLE_CONTACTS = "contacts";
	public static String ID_COLUMN="id";
	public static String CONTACT_NAME ="name";
	public static String CONTACT_NUMBER ="number";

	/**
	 * isAdd is INT; the other addApp columns are text.
	 */
	public static String TABLE_ADD_APP = "addApp";
	public static String ADD_APP_NAME ="name";
	public static String ADD_APP_URL ="url";
	public static String ADD_APP_DESC ="desc";
	public static String ADD_APP_IS_ADD ="isAdd";
	public static String ADD_APP_ICON ="icon";

	/**
	 * Three text columns and no key, so identical rows can be stored more than once.
	 */
	public static String TABLE_NEW_STATISTICS = "new_statistics";
	public static String NEW_STAT_APP_NAME = "appname";
	public static String NEW_STAT_TYPE = "type";
	public static String NEW_STAT_ACTION_TIME = "actiontime";

	/**
	 * One text column with no key or uniqueness; game_black_list below has the same shape.
	 */
	public static String TABLE_GAME_LIST = "game_list";
	public static String GAME_PACKNAME = "packname";


	public static String TABLE_GAME_BLACK_LIST = "game_black_list";
	public static String GAME_BLACK_PACKNAME = "black_packname";

	// Key bindings and the recent-app black/white lists, read and written by ShortCutDao.
	public static String TABLE_SHORT_PACKAGE_INFO = "ShortPackageInfo";
	/**
	 * recentblack and recentwhite each hold a single packageName column with no uniqueness, so a
	 * package can be listed twice.
	 */
	public static String TABLE_RECENT_BLACK = "recentblack";
	public static String TABLE_RECENT_WHITE = "recentwhite";
	/**
	 * A null factory means default cursors; the file is not opened until getWritableDatabase or
	 * getReadableDatabase is called.
	 */
	public AppDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * 重写基类抽象方法
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Built by concatenation, this yields "CREATE TABLE IF NOT EXISTS NOACTION_CONFIG(
		// UPDATE_TIME NVARCHAR, APP_NAME NVARCHAR, ... APP_ID NVARCHAR)"; the spaces and commas in
		// the appended pieces are needed for valid SQL.
		db.execSQL(new StringBuffer()
				.append("CREATE TABLE IF NOT EXISTS ")
				.append(TABLE_NO_ACTION_CONFIG)
				.append("( "+NO_ACTION_UPDATE_TIME+" NVARCHAR, ")
				.append(NO_ACTION_APP_NAME+" NVARCHAR, ")
				.append(NO_ACTION_IMG_PATH+" NVARCHAR, ")
				.append(NO_ACTION_DATE_LINE+" NVARCHAR, ")
				.append(NO_ACTION_APP_PACKNAME+" NVARCHAR, ")
				.append(NO_ACTION_TYPE+" NVARCHAR, ")
				.append(NO_ACTION_USER_SETTING+" NVARCHAR, ")
				.append(NO_ACTION_APP_ID+" NVARCHAR)")
				.toString());
		// KEY_ID comes first and UPDATE_TIME second here; code that reads columns by position must
		// follow this order, not the field order.
		db.execSQL(new StringBuffer()
				.append("CREATE TABLE IF NOT EXISTS ")
				.append(TABLE_FEATURE_KEY_CONFIG)
				.append("( "+FEATURE_KEY_ID+" NVARCHAR, ")
				.append(FEATURE_KEY_UPDATE_TIME+" NVARCHAR, ")
				.append(FEATURE_KEY_APP_ID+" NVARCHAR, ")
				.append(FEATURE_KEY_NAME+" NVARCHAR, ")
				.append(FEATURE_KEY_NAME_EN+" NVARCHAR, ")
				.append(FEATURE_KEY_PKN+" NVARCHAR, ")
				.append(FEATURE_KEY_ICON+" NVARCHAR, ")
				.append(FEATURE_KEY_URL+" NVARCHAR, ")
				.append(FEATURE_KEY_TYPE+" NVARCHAR, ")
				.append(FEATURE_KEY_DATELINE+" NVARCHAR, ")
				.append(FEATURE_KEY_SORT_ORDER+" NVARCHAR, ")
				.append(FEATURE_KEY_STATUS+" NVARCHAR)")
				.toString());
		db.execSQL(new StringBuffer()
				.append("CREATE TABLE IF NOT EXISTS ")
				.append(TABLE_STATISTICS_CONFIG)
				.append("( "+STATISTICS_CATEGORY+" INT, ")
				.append(STATISTICS_POSITION+" INT, ")
				.append(STATISTICS_FUNC+" NVARCHAR, ")
				.append(STATISTICS_TIME+" NVARCHAR)")
				.toString());
		// activation is placed before app and heartbeat, unlike the field declarations, which
		// matters only for reads by column position.
		db.execSQL(new StringBuffer()
				.append("CREATE TABLE IF NOT EXISTS ")
				.append(TABLE_STATIC)
				.append("( "+STATIC_DATE+" NVARCHAR, ")
				.append(STATIC_ACTIVATION+" INT, ")
				.append(STATIC_APP+" INT, ")
				.append(STATIC_HEARTBEAT+" INT, ")
				.append(STATIC_SHORTCUT+" INT, ")
				.append(STATIC_SUSPENDED_BALL+" INT, ")
				.append(STATIC_EXPRESS_CENTER+" INT)")
				.toString());

		db.execSQL(new StringBuffer()
				.append("CREATE TABLE IF NOT EXISTS ")
				.append(TABLE_DIAL)
				.append("( "+ DIAL_ID +" INTEGER PRIMARY KEY AUTOINCREMENT, ")
				.append(DIAL_NAME+" NVARCHAR, ")
				.append(DIAL_NUMBER+" NVARCHAR)")
				.toString());

		db.execSQL(new StringBuffer()
				.append("CREATE TABLE IF NOT EXISTS ")
				.append(TABLE_CONTACTS)
				.append("( "+ ID_COLUMN +" INTEGER PRIMARY KEY AUTOINCREMENT, ")
				.append(CONTACT_NAME+" NVARCHAR, ")
				.append(CONTACT_NUMBER+" NVARCHAR)")
				.toString());
		db.execSQL(new StringBuffer()
				.append("CREATE TABLE IF NOT EXISTS ")
				.append(TABLE_ADD_APP)
				.append("( "+ ID_COLUMN +" INTEGER PRIMARY KEY AUTOINCREMENT, ")
				.append(ADD_APP_NAME +" NVARCHAR, ")
				.append(ADD_APP_DESC +" NVARCHAR, ")
				.append(ADD_APP_ICON +" NVARCHAR, ")
				.append(ADD_APP_URL +" NVARCHAR, ")
				.append(ADD_APP_IS_ADD +" INT)")
				.toString());
		db.execSQL(new StringBuffer()
				.append("CREATE TABLE IF NOT EXISTS ")
				.append(TABLE_NEW_STATISTICS)
				.append("( "+ NEW_STAT_APP_NAME +" NVARCHAR, ")
				.append(NEW_STAT_TYPE+" NVARCHAR, ")
				.append(NEW_STAT_ACTION_TIME+" NVARCHAR)")
				.toString());
		db.execSQL(new StringBuffer()
				.append("CREATE TABLE IF NOT EXISTS ")
				.append(TABLE_GAME_LIST)
				.append("( "+ GAME_PACKNAME +" NVARCHAR)")
				.toString());

		db.execSQL(new StringBuffer()
				.append("CREATE TABLE IF NOT EXISTS ")
				.append(TABLE_GAME_BLACK_LIST)
				.append("( "+ GAME_BLACK_PACKNAME +" NVARCHAR)")
				.toString());
		// id INTEGER PRIMARY KEY aliases the rowid, so an insert without id gets the next rowid.
		// The type "TINY INT" contains INT, which gives invoke_type integer affinity, and an
		// insert that omits it stores -1.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_SHORT_PACKAGE_INFO
				+ "(id INTEGER PRIMARY KEY, packageName TEXT, position TEXT, state INT, className TEXT, invoke_type TINY INT DEFAULT -1)");
		// No key, so inserting the same package twice leaves two rows.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_RECENT_BLACK + "(packageName TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_RECENT_WHITE + "(packageName TEXT)");

	}

	/**
	 * Overriding with an empty body replaces the base class default, which throws on a downgrade,
	 * so an older build opens the newer schema unchanged.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * dail, ShortPackageInfo, recentblack and recentwhite are not dropped, so their rows carry
	 * over; onCreate then recreates only the tables dropped here.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NO_ACTION_CONFIG);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FEATURE_KEY_CONFIG);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_STATISTICS_CONFIG);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_STATIC);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ADD_APP);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NEW_STATISTICS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_GAME_LIST);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_GAME_BLACK_LIST);
		// Must come after the drops; because every CREATE uses IF NOT EXISTS, creating first would
		// keep the old tables untouched.
		onCreate(db);
	}
}
