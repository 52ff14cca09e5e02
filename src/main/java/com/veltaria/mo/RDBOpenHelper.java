/*
 * Creates and upgrades the SQLite database mo.db at version 6. onCreate builds five tables from
 * column maps through createTable and seeds ShortPackageInfo with four shortcut rows. onUpgrade,
 * inside one transaction, swaps a stored icon for databases at version 4 or below, and adds the
 * className column and rewrites shortcut rows for those below 6. Helpers open nested transactions
 * inside the caller's, so their changes commit only when the outermost transaction ends
 * successfully.
 */
package com.veltaria.mo;

import com.veltaria.mo.dto.bean.ShortPackageInfo;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RDBOpenHelper extends SQLiteOpenHelper {

    /**
     * createTable appends these type strings verbatim after each column name; INTEGER PRIMARY KEY
     * makes Id an alias of SQLite's rowid, so inserts fill it in automatically.
     */
    private static final String COL_TYPE_AUTO_ID = "INTEGER PRIMARY KEY";
    private static final String COL_TYPE_TEXT = "TEXT";
    private static final String COL_TYPE_INT = "INT";
    private static final String COL_TYPE_BLOB = "BLOB";
    /**
     * 数据库名称
     * */
    private static final String DB_NAME = "mo.db";
    /**
     * 数据库版本
     * */
    private static final int DB_VERSION = 6;

    /**
     * 上下文
     * */
    private Context mContext;
    
    /**
     * Shared by isTableExists and isdeviceInfoExists; count and result keep their last values
     * between calls.
     */
    private Cursor cursor;
	private int count;
	boolean result;
    
	public RDBOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        return super.getWritableDatabase();
    }
    
    public boolean isTableExists(SQLiteDatabase db){
		// result is a field that is never reset, so once true it stays true. The cursor is closed
		// before returning.
		cursor = db.rawQuery("select count(*) as c from sqlite_master where type ='table' and name ='DeviceInfo';", null);
		if(cursor.moveToNext()){
			int count = cursor.getInt(0);
		
			if(count>0){
				result = true;
			}
		}
		cursor.close();
		return result;
	}
    /**
     * Returns the row count of DeviceInfo; the lower-case deviceInfo name reaches that table
     * because SQLite matches table names regardless of case.
     */
    public int isdeviceInfoExists(SQLiteDatabase db){
		cursor = db.rawQuery("select count(*) from deviceInfo",null);
		if(cursor.moveToNext()){
			 count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}
   
    @Override
    public void onCreate(SQLiteDatabase db) {
    	ArrayList<ShortPackageInfo> list = null;
    	// Tables are built only when DeviceInfo is absent from sqlite_master; the four default
    	// shortcuts get positions 0 to 3, state 0 and an empty className.
    	if(!isTableExists(db)){
    		this.createShortPackageInfo(db);
            this.createDeviceInfo(db);
            this.createAppStatistics(db);
            this.createWebSiteInfo(db);
            this.createIntentAppInfo(db);     
            list = new ArrayList<ShortPackageInfo>();
            ShortPackageInfo settings = new ShortPackageInfo();
            settings.setPackageName("com.android.settings");
            settings.setClassName("");
            settings.setPosition(0);
            settings.setState(0);
            list.add(settings);
            
            ShortPackageInfo contacts = new ShortPackageInfo();
            contacts.setPackageName("com.android.contacts");
            contacts.setClassName("");
            contacts.setPosition(1);
            contacts.setState(0);
            list.add(contacts);
            
            ShortPackageInfo mms = new ShortPackageInfo();
            mms.setPackageName("com.android.mms");
            mms.setClassName("");
            mms.setPosition(2);
            mms.setState(0);
            list.add(mms);
            
            ShortPackageInfo browser = new ShortPackageInfo();
            browser.setPackageName("com.android.browser");
            browser.setClassName("");
            browser.setPosition(3);
            browser.setState(0);
            list.add(browser);
    	}
      
    	//初始化ShortPackageInfo表中的内容
		for (int i = 0; i < 4; i++) {
			ShortPackageInfo snsPackageInfo = list.get(i);
			ContentValues values = new ContentValues(4);
			values.put("packageName", snsPackageInfo.getPackageName());
			values.put("position", snsPackageInfo.getPosition());
			values.put("state", 0);
			values.put("className", snsPackageInfo.getClassName());
			db.insert("ShortPackageInfo", "id", values);
		}
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	// One transaction wraps all upgrade steps, and each helper's own begin and end nest inside
    	// it; for example, upgrading from version 3 runs both blocks, while upgrading from 5 runs
    	// only the column and data updates.
    	db.beginTransaction();
    	
    	//旧版本替换默认APP的icon
    	if(oldVersion <= 4) {
    		this.updateIntentAppInfoThumb(db);
    	}
    	
    	if(oldVersion < 6) {
    		//添加表格字段
        	this.updateTableShortcutInfo(db);
        	//更新已有的快捷数据
        	this.updateShortPackageInfo(db);
    	}
    	
    	db.setTransactionSuccessful();
    	db.endTransaction();
    	
    }
    
    /**
     * WEB功能库中的默认热门网站以及功能
     * @param db
     */
    private void createWebSiteInfo(SQLiteDatabase db) {
    	// HashMap iteration order, not the order of the put calls, decides the column order in the
    	// created table.
    	Map<String, String> columnsMap = new HashMap<String, String>();
        columnsMap.put("Id", COL_TYPE_AUTO_ID);
        columnsMap.put("webName", COL_TYPE_TEXT);
        columnsMap.put("webSite", COL_TYPE_TEXT);
        columnsMap.put("position", COL_TYPE_TEXT);
        columnsMap.put("state", COL_TYPE_INT);
        this.createTable(db, columnsMap, "webSiteInfo");	
    }
    
    /**
     * APP功能库中的默认热门APP以及功能
     * @param db
     */
    private void createIntentAppInfo(SQLiteDatabase db) {
    	Map<String, String> columnsMap = new HashMap<String, String>();
        columnsMap.put("Id", COL_TYPE_AUTO_ID);
        columnsMap.put("name", COL_TYPE_TEXT);
        columnsMap.put("icon", COL_TYPE_BLOB);
        columnsMap.put("action", COL_TYPE_TEXT);
        this.createTable(db, columnsMap, "intentAppInfo");
    }
    
    /**
     * 创建应用统计表
     * @param db
     */
    private void createAppStatistics(SQLiteDatabase db) {
    	Map<String, String> columnsMap = new HashMap<String, String>();
        columnsMap.put("Id", COL_TYPE_AUTO_ID);
        columnsMap.put("appId", COL_TYPE_TEXT);
        columnsMap.put("appVersion", COL_TYPE_TEXT);
        columnsMap.put("appTitle", COL_TYPE_TEXT);
        columnsMap.put("startTime", COL_TYPE_INT);
        columnsMap.put("state", COL_TYPE_INT);
        this.createTable(db, columnsMap, "AppStatistics");
    }
    
    /**
     * 创建the table for the device information
     * @param db
     */
    private void createDeviceInfo(SQLiteDatabase db) {
    	Map<String, String> columnsMap = new HashMap<String, String>();
        columnsMap.put("Id", COL_TYPE_AUTO_ID);
        columnsMap.put("deviceType", COL_TYPE_TEXT);
        columnsMap.put("osType", COL_TYPE_TEXT);
        columnsMap.put("devId", COL_TYPE_TEXT);
        columnsMap.put("screenWidth", COL_TYPE_INT);
        columnsMap.put("screenHeight", COL_TYPE_INT);
        columnsMap.put("devModel", COL_TYPE_TEXT);
        columnsMap.put("registerTime", COL_TYPE_TEXT);
        columnsMap.put("activeid", COL_TYPE_TEXT);
        columnsMap.put("activecode",COL_TYPE_TEXT);
        this.createTable(db, columnsMap, "DeviceInfo");
    }
    
    /**
     * 初始化快捷信息的操作
     * @param db
     */
    private void createShortPackageInfo(SQLiteDatabase db) {
    	Map<String, String> columnsMap = new HashMap<String, String>();
        columnsMap.put("Id", COL_TYPE_AUTO_ID);
        columnsMap.put("packageName", COL_TYPE_TEXT);
        columnsMap.put("position", COL_TYPE_TEXT);
        columnsMap.put("state", COL_TYPE_INT);
        columnsMap.put("className", COL_TYPE_TEXT);
        // A type string can carry a default: invoke_type becomes a TINY INT column that defaults
        // to -1 in new databases.
        columnsMap.put("invoke_type", "TINY INT DEFAULT -1");
        this.createTable(db, columnsMap, "ShortPackageInfo");
    }
    
    /**
     * 字段操作时候，需要连同以前的数据样式改写一遍
     */
    private void updateShortPackageInfo(SQLiteDatabase db) {
    	db.beginTransaction();
    	
    	// The first statement fills className for rows of one fixed package; the second moves rows
    	// stored under packagename IntentAppInfo3 to that same package with a different activity
    	// class.
    	db.execSQL("update shortpackageInfo set className='com.zmkj.quiclick.activity.AppManagerActivity' where packagename='com.zmkj.quiclick'");
    	db.execSQL("update shortpackageInfo set packagename='com.zmkj.quiclick',className='com.zmkj.quiclick.activity.LightActivity' where packagename='IntentAppInfo3'");
    	
    	db.setTransactionSuccessful();
    	db.endTransaction();
    }
    
    /**
     * 表格字段的添加操作
     * @param db
     */
    private void updateTableShortcutInfo(SQLiteDatabase db) {
    	db.beginTransaction();
    	
    	// className is added only when absent, so tables that already have it, as those built by
    	// createShortPackageInfo do, do not fail on a duplicate column.
    	if (!checkColumnExist(db, "ShortPackageInfo", "className")) {
			db.execSQL("ALTER TABLE ShortPackageInfo ADD className Text ");
		}
    	
    	db.setTransactionSuccessful();
    	db.endTransaction();
    }
    
    /**
     * 将bitmap转化成字节数组
     * @param b
     * @return
     */
    private byte[] convertBitmapToByteArray(Bitmap b) {
		// A null bitmap yields null. PNG is lossless, so the quality value 100 does not change the
		// bytes.
		if (b == null) {
			return null;
		}
		byte[] bByte = null;
		if (b != null) {
			ByteArrayOutputStream byte_out = new ByteArrayOutputStream();
			try {
				b.compress(Bitmap.CompressFormat.PNG, 100, byte_out);
				bByte = byte_out.toByteArray();
				byte_out.close();
			} catch (IOException e) {
			}
		}
		return bByte;
	}
    
    /**
     * 默认APP的后台icon替换
     * @param db
     */
    private void updateIntentAppInfoThumb(SQLiteDatabase db){
    	db.beginTransaction();
    	
    	// Binds the PNG bytes of a bundled drawable as the icon of the intentAppInfo row with id
    	// 3; if decoding returns null, the icon becomes NULL.
    	db.execSQL("update intentAppInfo set icon=? where id=3", new Object[]{
    		convertBitmapToByteArray(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.abc_ic_menu_paste_mtrl_am_alpha))
		});
    	
    	db.setTransactionSuccessful();
    	db.endTransaction();
    }
    
    /**
     * 创建表格
     * @param db
     * @param map
     * @param tbName
     */
    private void createTable(SQLiteDatabase db, Map<String, String> map, String tbName){
    	StringBuilder builder = new StringBuilder();
    	// Each column is appended with a trailing comma and the last comma is then removed. For
    	// example, {Id: INTEGER PRIMARY KEY, name: TEXT} gives "CREATE TABLE t (Id INTEGER PRIMARY
    	// KEY,name TEXT)" in map order. With an empty map no comma ends the text, which becomes
    	// "CREATE TABLE t ()".
    	builder.append("CREATE TABLE "+tbName+" (");
    	for(Map.Entry<String, String> entity : map.entrySet()){
    		String key = entity.getKey();
    		String types = entity.getValue();
    		builder.append(key+" "+types+",");
    	}
    	if (builder.lastIndexOf(",") == builder.length() - 1) {
			// 去掉最后一个","号
			builder.deleteCharAt(builder.length() - 1);
		}

		builder.append(")");
		
		System.out.println("sql========"+builder.toString());
    	
		db.execSQL(builder.toString());
    }
    
    /**
	 *  检测给定的字段名称是否存在
	 * @return 给定的字段名称是否存在
	 */
    private boolean checkColumnExist(SQLiteDatabase db, String TableName,
			String columnName) {
		// Runs as a nested transaction; if the query throws, it ends without being marked
		// successful, which on Android rolls back the enclosing upgrade transaction when that one
		// ends.
		db.beginTransaction();
		boolean retval = false;
		Cursor cursor = null;  

		try {
			// LIMIT 0 returns no rows, but the cursor still carries the table's column names,
			// which getColumnIndex searches, returning -1 for an absent name.
			cursor = db.rawQuery("SELECT * FROM " + TableName
					+ " LIMIT 0", null);
			
			if (cursor != null) {  
				if(cursor.getColumnIndex(columnName)!=-1)
			retval= true;
				else 
			retval = false;
				}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			

		} finally {
			db.endTransaction();

			if (cursor != null && !cursor.isClosed()) {  
				cursor.close();  
			}
		}
		return retval;
	}
}
