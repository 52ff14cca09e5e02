/*
 * Reads and writes the app's local SQLite tables (device info, shortcut package entries, intent
 * app entries and app statistics) and maps rows to and from bean objects. Each public method gets
 * its own database handle from the helper, runs one query or statement, and closes the cursor and
 * handle in a finally block, so no connection is held between calls. Errors are caught inside each
 * method and not rethrown, so callers see null, zero, an empty or partial list, or an unchanged
 * table instead of an exception. Shortcut rows move between states through the insert and
 * state-update methods, and the state value 0 marks rows picked up by the unuploaded query.
 */
package com.veltaria.mo;

import com.veltaria.mo.dto.bean.DeviceInfo;
import com.veltaria.mo.dto.bean.ShortPackageInfo;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only the context and the open helper; every method opens and closes its own handle, so
 * instances keep no open connection.
 */
public class DataBaseAdapter {

	private Context mContext;
	/**
	 * Shared by all methods as the source of readable and writable handles.
	 */
	private RDBOpenHelper mRDBOpenHelper = null;
	
	public DataBaseAdapter(Context context) {
		mContext=context;
		mRDBOpenHelper=new RDBOpenHelper(context);
		// Asks for a writable handle once at construction; the handle is not stored, because each
		// method fetches its own.
		mRDBOpenHelper.getWritableDatabase();
		
	}
	
	/**
	 * Turns a stored icon blob into a Drawable: a non-null array is decoded as a bitmap, and a
	 * null blob (no icon stored) falls back to a bundled resource drawable, so callers always
	 * receive a non-null Drawable object.
	 */
	private Drawable covertbytesToDrawable(byte[] bytes) {
		Drawable d=null;
		if(bytes!=null){
			Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			d=new BitmapDrawable(bitmap);
		}else{
			d=mContext.getResources().getDrawable(R.drawable.abc_ic_go_search_api_mtrl_alpha);
		}
		return d;
	}
	
	public void deletePackageInfo(ShortPackageInfo info){
		
	}
	/**
	 * Removes every appStatistics row whose state equals the argument; a state with no rows
	 * deletes nothing.
	 */
	public void deleteAppStatisticsByState(int state){
		SQLiteDatabase db = mRDBOpenHelper.getWritableDatabase();
		
		try{
			db.execSQL("delete from appStatistics  WHERE state=?", new Object[] {state });
		}catch(Exception e){
			e.fillInStackTrace();
		}finally{
			if(db!=null)
				db.close();
		}
	}
	
	/**
	 * Reads only the first deviceInfo row; returns null when the table is empty or any read fails.
	 */
	public DeviceInfo getDeviceInfo() {
		SQLiteDatabase db = mRDBOpenHelper.getReadableDatabase();
		DeviceInfo deviceInfo = new DeviceInfo();
		String sql="select deviceType,osType,devId,screenWidth,screenHeight,devModel,registerTime,activecode,activeid from deviceInfo";
		Cursor c=null;
		
		try{
			c=db.rawQuery(sql, null);
			if (c.moveToNext()){
			
				deviceInfo.setDeviceType(c.getString(c.getColumnIndex("deviceType")));
				deviceInfo.setOsType(c.getString(c.getColumnIndex("osType")));
				deviceInfo.setDevId(c.getString(c.getColumnIndex("devId")));
				deviceInfo.setScreenWidth(c.getInt(c.getColumnIndex("screenWidth")));
				deviceInfo.setScreenHeight(c.getInt(c.getColumnIndex("screenHeight")));
				deviceInfo.setDevModel(c.getString(c.getColumnIndex("devModel")));
				deviceInfo.setRegisterTime(c.getString(c.getColumnIndex("registerTime")));
				
				deviceInfo.setActiveCode(c.getString(c.getColumnIndex("activecode")));
				deviceInfo.setActiveId(c.getString(c.getColumnIndex("activeid")));
				// Returning here still runs the finally block, which closes the cursor and handle
				// before the caller gets the object.
				return deviceInfo;
				
			}
		}catch(Exception e){
			e.fillInStackTrace();
		}finally{
			if(c!=null){
				c.close();
			}
			if(db!=null){
				db.close();
			}
		}
		return null;
	}
	
	
	

	/**
	 * Returns the number of deviceInfo rows, or 0 if the query fails, since the count starts at 0
	 * and errors are ignored.
	 */
	public int getDeviceInfoCount(){
		SQLiteDatabase db = mRDBOpenHelper.getReadableDatabase();
		Cursor c=null;
		int count=0;
		try{
			c=db.rawQuery("select count(*) from deviceInfo", null);
			if(c.moveToNext()){
				count=c.getInt(0);
			}
		}catch(Exception e){
			
		}finally{
			if(c!=null){
				c.close();
			}
			if(db!=null){
				db.close();
			}
		}
		return count;
	}
	
	/**
	 * Looks up one intent app entry by id and returns null when no row matches or the query fails.
	 */
	public IntentAppInfo getIntentAppInfoById(int id){
		SQLiteDatabase db = mRDBOpenHelper.getReadableDatabase();
		String sql="select id,name,icon,action from intentAppInfo where id=?";
		Cursor c=null;
		
		try{
			c=db.rawQuery(sql, new String[]{String.valueOf(id)});
			// The loop returns on its first row, so it acts as a single-row check; column indexes
			// follow the select order id, name, icon, action.
			while (c.moveToNext()){
				IntentAppInfo intentAppInfo=new IntentAppInfo();
				intentAppInfo.setId(c.getInt(0));
				intentAppInfo.setName(c.getString(1));
				intentAppInfo.setIcon(covertbytesToDrawable(c.getBlob(2)));
				intentAppInfo.setAction(c.getString(3));
				return intentAppInfo;
			}
		}catch(Exception e){
			e.fillInStackTrace();
		}finally{
			if(c!=null){
				c.close();
			}
			if(db!=null){
				db.close();
			}
		}
		return null;
	}
	/**
	 * Returns entries ordered by id; if reading fails partway, the list holds the rows read before
	 * the failure.
	 */
	public List<IntentAppInfo> getAllIntentAppInfos(){
		List<IntentAppInfo> intentAppInfos = new ArrayList<IntentAppInfo>();
		SQLiteDatabase db = mRDBOpenHelper.getReadableDatabase();
		String sql="select id,name,icon,action from intentAppInfo order by id ";
		Cursor c=null;
		
		try{
			c=db.rawQuery(sql, null);
			while (c.moveToNext()){
				IntentAppInfo intentAppInfo=new IntentAppInfo();
				intentAppInfo.setId(c.getInt(0));
				intentAppInfo.setName(c.getString(1));
				intentAppInfo.setIcon(covertbytesToDrawable(c.getBlob(2)));
				intentAppInfo.setAction(c.getString(3));
				intentAppInfos.add(intentAppInfo);
			}
		}catch(Exception e){
			e.fillInStackTrace();
		}finally{
			if(c!=null){
				c.close();
			}
			if(db!=null){
				db.close();
			}
		}
		return intentAppInfos;
	}
	/**
	 * invoke_type is selected and copied into each record along with the other columns.
	 */
	public List<ShortPackageInfo> getAllShortPackageInfos() {
		List<ShortPackageInfo> shortPackageInfos = new ArrayList<ShortPackageInfo>();
		SQLiteDatabase db = mRDBOpenHelper.getReadableDatabase();
		String sql="select id,packageName,position,state,className, invoke_type from shortpackageinfo order by position ";
		Cursor c=null;
		
		try{
			c=db.rawQuery(sql, null);
			while (c.moveToNext()){
				ShortPackageInfo shortPackageInfo = new ShortPackageInfo();
				shortPackageInfo.setId(c.getInt(0));
				shortPackageInfo.setPackageName(c.getString(1));
				shortPackageInfo.setPosition(c.getInt(2));
				shortPackageInfo.setState(c.getInt(3));
				shortPackageInfo.setClassName(c.getString(4));
				shortPackageInfo.setInvoke_type(c.getInt(5));
				shortPackageInfos.add(shortPackageInfo);
			}
		}catch(Exception e){
			e.fillInStackTrace();
		}finally{
			if(c!=null){
				c.close();
			}
			if(db!=null){
				db.close();
			}
		}
		return shortPackageInfos;
	}
	
	/**
	 * Selects rows still in state 0 with a non-empty package name, ordered by position; these are
	 * the rows insertShortPackageInfo creates with state 0.
	 */
	public List<ShortPackageInfo> getAllUnuploadShortPackageInfos() {
		List<ShortPackageInfo> shortPackageInfos = new ArrayList<ShortPackageInfo>();
		SQLiteDatabase db = mRDBOpenHelper.getReadableDatabase();
		// invoke_type is not selected here, so it is never set on these records.
		String sql="select id,packageName,position,state,className from shortpackageinfo  where state=0 and packageName!='' order by position";
		Cursor c=null;
		
		try{
			c=db.rawQuery(sql, null);
			while (c.moveToNext()){
				ShortPackageInfo shortPackageInfo = new ShortPackageInfo();
				shortPackageInfo.setId(c.getInt(0));
				shortPackageInfo.setPackageName(c.getString(1));
				shortPackageInfo.setPosition(c.getInt(2));
				shortPackageInfo.setState(c.getInt(3));
				shortPackageInfo.setClassName(c.getString(4));
				shortPackageInfos.add(shortPackageInfo);
			}
		}catch(Exception e){
			e.fillInStackTrace();
		}finally{
			if(c!=null){
				c.close();
			}
			if(db!=null){
				db.close();
			}
		}
		return shortPackageInfos;
	}
	
	/**
	 * Collects all rows whose package name equals the argument; SQLite compares column names
	 * without regard to case, so packagename matches the packageName column.
	 */
	public List<ShortPackageInfo> getShortPackageInfoByName(String packageName) {
		List<ShortPackageInfo> shortPackageInfos = new ArrayList<ShortPackageInfo>();
		SQLiteDatabase db = mRDBOpenHelper.getReadableDatabase();
		String sql="select id,packageName,position,state,className from shortpackageinfo where packagename=? ";
		Cursor c=null;
		
		try{
			c=db.rawQuery(sql, new String[]{packageName});
			while (c.moveToNext()){
				ShortPackageInfo shortPackageInfo = new ShortPackageInfo();
				shortPackageInfo.setId(c.getInt(0));
				shortPackageInfo.setPackageName(c.getString(1));
				shortPackageInfo.setPosition(c.getInt(2));
				shortPackageInfo.setState(c.getInt(3));
				shortPackageInfo.setClassName(c.getString(4));
				shortPackageInfos.add(shortPackageInfo);
			}
		}catch(Exception e){
		}finally{
			if(c!=null){
				c.close();
			}
			if(db!=null){
				db.close();
			}
		}
		return shortPackageInfos;
	}

	/**
	 * Returns the first row at the given position regardless of invoke_type, or null when none
	 * matches or the read fails.
	 */
	public ShortPackageInfo getShortPackageInfoByPosition(int position) {
		SQLiteDatabase db = mRDBOpenHelper.getReadableDatabase();
		String sql="select id,packageName,position,state,className, invoke_type from shortpackageinfo where position=? ";
		Cursor c=null;
		
		try{
			c=db.rawQuery(sql, new String[]{String.valueOf(position)});
			while (c.moveToNext()){
				ShortPackageInfo shortPackageInfo=new ShortPackageInfo();
				shortPackageInfo.setId(c.getInt(0));
				shortPackageInfo.setPackageName(c.getString(1));
				// Position is copied from the argument rather than column 2; the WHERE clause
				// makes both the same value.
				shortPackageInfo.setPosition(position);
				shortPackageInfo.setState(c.getInt(3));
				shortPackageInfo.setClassName(c.getString(4));
				shortPackageInfo.setInvoke_type(c.getInt(5));
				return shortPackageInfo;
			}
		}catch(Exception e){
			e.fillInStackTrace();
		}finally{
			if(c!=null){
				c.close();
			}
			if(db!=null){
				db.close();
			}
		}
		return null;
	}
	
	/**
	 * Narrows the position lookup by invoke_type as well, so two rows at one position with
	 * different invoke types can be told apart; returns null if no row matches.
	 */
	public ShortPackageInfo getShortPackageInfoByPositionNInvokeType(int position, int invoke_type) {
		// Uses a writable handle even though the method only reads.
		SQLiteDatabase db = mRDBOpenHelper.getWritableDatabase();
		String sql="select id,packageName,position,state,className, invoke_type from shortpackageinfo where position=? and invoke_type=?";
		Cursor c=null;
		// A partly filled record is still returned if reading a column fails
		ShortPackageInfo shortPackageInfo=null;
		
		try{
			c=db.rawQuery(sql, new String[]{String.valueOf(position), String.valueOf(invoke_type)});
			if (c.moveToNext()){
				shortPackageInfo=new ShortPackageInfo();
				shortPackageInfo.setId(c.getInt(0));
				shortPackageInfo.setPackageName(c.getString(1));
				shortPackageInfo.setPosition(position);
				shortPackageInfo.setState(c.getInt(3));
				shortPackageInfo.setClassName(c.getString(4));
				shortPackageInfo.setInvoke_type(c.getInt(5));
			}
		}catch(Exception e){
			e.fillInStackTrace();
		}finally{
			if(c!=null){
				c.close();
			}
			if(db!=null){
				db.close();
			}
		}
		return shortPackageInfo;
	}

	/**
	 * Writes seven device columns; activecode and activeid are not set here and are filled later
	 * by updateActiveCode and updateActiveId.
	 */
	public void insertDeviceInfo(DeviceInfo deviceInfo) {
		SQLiteDatabase db = mRDBOpenHelper.getWritableDatabase();
		try{
			ContentValues cv=new ContentValues(7);
			cv.put("deviceType", deviceInfo.getDeviceType());
			cv.put("osType", deviceInfo.getOsType());
			cv.put("devId", deviceInfo.getDevId());
			cv.put("screenWidth", deviceInfo.getScreenWidth());
			cv.put("screenHeight", deviceInfo.getScreenHeight());
			cv.put("devModel", deviceInfo.getDevModel());
			cv.put("registerTime", deviceInfo.getRegisterTime());
			
			// The "id" argument is the null-column hack, used by SQLite only when the values are
			// empty.
			db.insert("deviceInfo", "id", cv);
			
		}catch(Exception e){
			// Any insert failure is logged and the row is skipped.
			e.printStackTrace();
		}finally{
			if(db!=null){
				db.close();
			}
		}
	}
	
	/**
	 * New shortcut rows always start with state 0, whatever state the bean holds, which makes them
	 * visible to getAllUnuploadShortPackageInfos.
	 */
	public void insertShortPackageInfo(ShortPackageInfo mShortPackageInfo){
		SQLiteDatabase db = mRDBOpenHelper.getWritableDatabase();
		try{
			ContentValues cv=new ContentValues(4);
			cv.put("packageName", mShortPackageInfo.getPackageName());
			cv.put("position", mShortPackageInfo.getPosition());
			cv.put("state", 0);
			cv.put("className", mShortPackageInfo.getClassName());
			cv.put("invoke_type", mShortPackageInfo.getInvoke_type());
			// The table name differs in case from other queries; SQLite treats table names without
			// regard to case.
			db.insert("ShortPackageInfo", "id", cv);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(db!=null){
				db.close();
			}
		}		
	}
	
	
	/**
	 * Moves every row in state to changeToState; the first bound value fills SET and the second
	 * fills WHERE, so updateShortPackageInfoState(0, 1) turns all state 0 rows into state 1.
	 */
	public void updateShortPackageInfoState(int state,int changeToState){
		SQLiteDatabase db = mRDBOpenHelper.getWritableDatabase();
		
		try{
			db.execSQL("UPDATE shortPackageInfo SET state=? WHERE state=?", new Object[] { changeToState,state });
		}catch(Exception e){
			e.fillInStackTrace();
		}finally{
			if(db!=null)
				db.close();
		}
	}
	
	/**
	 * Parameters come in the order (old, new), the reverse of updateShortPackageInfoState:
	 * updateAppStatisticsState(0, 1) changes all state 0 rows to 1.
	 */
	public void updateAppStatisticsState(int oldstate, int state){
		SQLiteDatabase db = mRDBOpenHelper.getWritableDatabase();
		
		try{
			db.execSQL("UPDATE appStatistics SET state=? WHERE state=?", new Object[] { state,oldstate });
		}catch(Exception e){
			e.fillInStackTrace();
		}finally{
			if(db!=null)
				db.close();
		}
	}
	/**
	 * Renames every shortcut row that has the old package name, not just one position.
	 */
	public void updatePackageName(String packageName, String newPackageName){
		SQLiteDatabase db = mRDBOpenHelper.getWritableDatabase();
		
		try{
			db.execSQL("UPDATE shortPackageInfo SET packageName=? WHERE packageName=?", new Object[] { newPackageName,packageName });
		}catch(Exception e){
			e.fillInStackTrace();
		}finally{
			if(db!=null)
				db.close();
		}
	}
	
	/**
	 * Finds the row by position and invoke_type and overwrites package name, state and class name;
	 * position and invoke_type themselves are never changed by this call.
	 */
	public void updatePackageInfo(ShortPackageInfo shortPackageInfo){
		SQLiteDatabase db = mRDBOpenHelper.getWritableDatabase();
		
		try{
			db.execSQL("UPDATE shortPackageInfo SET packageName=?,state=?,className=? WHERE position=? and invoke_type=?", 
					new Object[] { shortPackageInfo.getPackageName(), shortPackageInfo.getState(), shortPackageInfo.getClassName(), shortPackageInfo.getPosition(), shortPackageInfo.getInvoke_type() });
			// Observers of this content URI are notified only after the update ran without
			// throwing; a failed update skips the notification.
			Uri uri = Uri.parse("content://com.zmkj.quiclick");
			ContentResolver cr = mContext.getContentResolver();
			cr.notifyChange(uri, null);
		}catch(Exception e){
			e.fillInStackTrace();
		}finally{
			if(db!=null)
				db.close();
		}
	}
	
	/**
	 * With no WHERE clause, this sets devId on every deviceInfo row.
	 */
	public void updateDevId(String devId){
		SQLiteDatabase db = mRDBOpenHelper.getWritableDatabase();
		
		try{
			db.execSQL("update deviceInfo SET devId=?", new Object[] { devId});
		}catch(Exception e){
			e.fillInStackTrace();
		}finally{
			if(db!=null)
				db.close();
		}
	}
	/**
	 * Updates registerTime on every deviceInfo row, as the statement has no WHERE clause.
	 */
	public void updateDevRegisterTime(String registerTime){
		SQLiteDatabase db = mRDBOpenHelper.getWritableDatabase();
		
		try{
			db.execSQL("update deviceInfo SET registerTime=?", new Object[] {registerTime});
		}catch(Exception e){
			e.fillInStackTrace();
		}finally{
			if(db!=null)
				db.close();
		}
	}
	/**
	 * Sets both columns in one statement, so they change together instead of through two separate
	 * calls.
	 */
	public void updateDevIdAndRegisterTime(String devId, String registerTime){
		SQLiteDatabase db = mRDBOpenHelper.getWritableDatabase();
		
		try{
			db.execSQL("update deviceInfo SET devId=?, registerTime=?", new Object[] {devId, registerTime});
		}catch(Exception e){
			e.fillInStackTrace();
		}finally{
			if(db!=null)
				db.close();
		}
	}
	/**
	 * Column names are matched without regard to case, so activeId here is the same column read as
	 * activeid in getDeviceInfo.
	 */
	public void updateActiveId(String activeId){
		SQLiteDatabase db = mRDBOpenHelper.getWritableDatabase();
		
		try{
			db.execSQL("update deviceInfo SET activeId=?", new Object[] { activeId});
		}catch(Exception e){
			e.fillInStackTrace();
		}finally{
			if(db!=null)
				db.close();
		}
	}
	
	/**
	 * Sets activecode on all deviceInfo rows; an empty table is left unchanged.
	 */
	public void updateActiveCode(String activeCode){
		SQLiteDatabase db = mRDBOpenHelper.getWritableDatabase();
		
		try{
			db.execSQL("update deviceInfo SET activecode=?", new Object[] { activeCode});
		}catch(Exception e){
			e.fillInStackTrace();
		}finally{
			if(db!=null)
				db.close();
		}
	}
}
