/*
 * Stores and reads app settings in SQLite through the shared database from MoApplication. It uses
 * three tables: a per-package float config table, a feature-key table with up to four numbered
 * slots, and a statistics table of user actions. Server data arrives as a NoActionBean;
 * insertConfig and insertConfigFeaturkey compare its sync time with the stored one, then either
 * rewrite the table or patch rows whose dateline changed. Action events are stamped with the
 * current time, reported as JSON by getStatistics and pruned by deteteStatistics, both using the
 * midnight cutoff from getYeasterDayTime. The bulk syncs, pruning and reporting lock on the
 * database object; single-row writes and the other readers do not.
 */
package com.veltaria.mo.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.TBase.TBean.ActionBean;
import com.veltaria.mo.TBase.TBean.FeatureKey;
import com.veltaria.mo.TBase.TBean.FloatConfigBean;
import com.veltaria.mo.TBase.TBean.NoActionBean;
import com.veltaria.mo.TBase.TBean.StatisticsBean;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * 数据库管理类，负责数据库的增删改查操作
 */
public class DbManager {

	/**
	 * Returns the type column of the first row whose package matches and whose user setting is
	 * '1'. An empty string comes back both when no such row exists and when the query throws, so
	 * callers cannot tell those cases apart.
	 */
	public static String selectByPkN(String pkgName) {
		SQLiteDatabase sqLiteDatabase = MoApplication.getInstance().getDb();
		try {
			Cursor cursor = sqLiteDatabase.rawQuery("Select * from "+DbHelper.TABLE_NAME+" where "+DbHelper.NOACTION_APP_USERSETTING+"='1'"+" and "+DbHelper.NOACTION_APP_PACKNAME+"=?", new String[]{pkgName});
			if (cursor!=null&&cursor.getCount()>0) {
				cursor.moveToFirst();
				String type = cursor.getString(cursor.getColumnIndex(DbHelper.NOACTION_APP_TYPE));
				cursor.close();
				return type;
			}
			if (cursor!=null) {
				cursor.close();
			}
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * Stores ischeck as '1' or '0' on the bean itself, then overwrites every column of the rows
	 * with that package using the bean's fields. The bean must therefore carry the full current
	 * row, not just the package. Returns false only when update throws; matching zero rows still
	 * returns true.
	 */
	public static boolean updateUserSetting(boolean ischeck,FloatConfigBean floatConfigBean) {
		boolean flag = true;
		String ischeckStr;
		if (ischeck) {
			ischeckStr = "1";
		}else {
			ischeckStr = "0";
		}
		floatConfigBean.usersetting = ischeckStr;
		SQLiteDatabase sqLiteDatabase = MoApplication.getInstance().getDb();
		try {
			ContentValues values = formatFloatConfig(floatConfigBean);
			String[] sd = {floatConfigBean.packname};
			sqLiteDatabase.update(DbHelper.TABLE_NAME, values, DbHelper.NOACTION_APP_PACKNAME+"=?", sd);
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}

	/**
	 * Builds a map from package name to config, taking only rows with user setting '1' when
	 * isUserAction is true and all rows otherwise. Rows sharing a package collapse to the last one
	 * read. An empty table gives an empty map; any exception gives null.
	 */
	public static HashMap<String,FloatConfigBean> getConifg(boolean isUserAction){
		SQLiteDatabase sqLiteDatabase = MoApplication.getInstance().getDb();
		HashMap<String,FloatConfigBean> tempmap = new HashMap<String,FloatConfigBean>();
		try {
		Cursor cursor;
		if (isUserAction) {
			cursor = sqLiteDatabase.rawQuery("Select * from "+DbHelper.TABLE_NAME+" where "+DbHelper.NOACTION_APP_USERSETTING+"='1'", null);
		}else {
			cursor = sqLiteDatabase.rawQuery("Select * from "+DbHelper.TABLE_NAME, null);
		}

		if (cursor!=null) {
			// On an empty cursor, moveToFirst leaves it after the last row, so the loop body never
			// runs.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				FloatConfigBean temp = new FloatConfigBean();
				temp.id = cursor.getString(cursor.getColumnIndex(DbHelper.NOACTION_APP_ID));
				temp.name = cursor.getString(cursor.getColumnIndex(DbHelper.NOACTION_APP_NAME));
				temp.icon = cursor.getString(cursor.getColumnIndex(DbHelper.NOACTION_APP_IMGPATH));
				temp.packname = cursor.getString(cursor.getColumnIndex(DbHelper.NOACTION_APP_PACKNAME));
				temp.dateline = cursor.getString(cursor.getColumnIndex(DbHelper.NOACTION_APP_DATELINE));
				temp.type = cursor.getString(cursor.getColumnIndex(DbHelper.NOACTION_APP_TYPE));
				temp.usersetting = cursor.getString(cursor.getColumnIndex(DbHelper.NOACTION_APP_USERSETTING));
				temp.updatetime = cursor.getString(cursor.getColumnIndex(DbHelper.NOACTION_UPDATE_TIME));
				tempmap.put(temp.packname, temp);
				cursor.moveToNext();
			}
		}
		cursor.close();
		} catch (Exception e) {
			tempmap = null;
		}

		return tempmap;
	}

	/**
	 * Uses the same query and row mapping as getConifg, but keeps every row in cursor order,
	 * duplicates included. It returns null instead of a list on any exception.
	 */
	public static ArrayList<FloatConfigBean> getConifgList(boolean isUserAction){
		SQLiteDatabase sqLiteDatabase = MoApplication.getInstance().getDb();
		ArrayList<FloatConfigBean> tempList = new ArrayList<FloatConfigBean>();
		try {
		Cursor cursor;
		if (isUserAction) {
			cursor = sqLiteDatabase.rawQuery("Select * from "+DbHelper.TABLE_NAME+" where "+DbHelper.NOACTION_APP_USERSETTING+"='1'", null);
		}else {
			cursor = sqLiteDatabase.rawQuery("Select * from "+DbHelper.TABLE_NAME, null);
		}

		if (cursor!=null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				FloatConfigBean temp = new FloatConfigBean();
				temp.id = cursor.getString(cursor.getColumnIndex(DbHelper.NOACTION_APP_ID));
				temp.name = cursor.getString(cursor.getColumnIndex(DbHelper.NOACTION_APP_NAME));
				temp.icon = cursor.getString(cursor.getColumnIndex(DbHelper.NOACTION_APP_IMGPATH));
				temp.packname = cursor.getString(cursor.getColumnIndex(DbHelper.NOACTION_APP_PACKNAME));
				temp.dateline = cursor.getString(cursor.getColumnIndex(DbHelper.NOACTION_APP_DATELINE));
				temp.type = cursor.getString(cursor.getColumnIndex(DbHelper.NOACTION_APP_TYPE));
				temp.usersetting = cursor.getString(cursor.getColumnIndex(DbHelper.NOACTION_APP_USERSETTING));
				temp.updatetime = cursor.getString(cursor.getColumnIndex(DbHelper.NOACTION_UPDATE_TIME));
				tempList.add(temp);
				cursor.moveToNext();
			}
		}
		cursor.close();
		} catch (Exception e) {
			tempList = null;
		}
		return tempList;
	}

	/**
	 * Empties the float config and feature-key tables, which leaves no stored time, so the next
	 * sync of each takes its full-rewrite branch. Statistics rows are kept.
	 */
	public static void deleteConfig(){
		SQLiteDatabase sqLiteDatabase = MoApplication.getInstance().getDb();
		synchronized (sqLiteDatabase) {
			sqLiteDatabase.delete(DbHelper.TABLE_NAME, null, null);
			sqLiteDatabase.delete(DbHelper.TABLE_FEATUREKEY_NAME, null, null);
		}
	}
	/**
	 * Syncs the float config table from a server bean keyed by its floatsSynTime. The stored time
	 * is read from the first row only, and the full-rewrite branch writes one time into every row.
	 * Any exception is swallowed, including the one raised when the stored time column is null.
	 */
	public static void insertConfig(NoActionBean noActionBean){
		SQLiteDatabase sqLiteDatabase = MoApplication.getInstance().getDb();
		long updatetime = noActionBean.floatsSynTime;
		String oldtime = "";

		try {


		synchronized (sqLiteDatabase) {
			Cursor cursor = sqLiteDatabase.rawQuery("Select * from "+DbHelper.TABLE_NAME, null);

			if (cursor!=null) {
				if (cursor.getCount()>0) {
					cursor.moveToFirst();
					oldtime = cursor.getString(cursor.getColumnIndex(DbHelper.NOACTION_UPDATE_TIME));

				}
				cursor.close();
			}

			// This is a suffix test, not equality: with sync time 1700, a stored '1700' or '21700'
			// both count as unchanged. An empty table leaves oldtime as '', and that never ends
			// with the non-empty decimal text of a long, so the first sync always rewrites.
			if (!oldtime.endsWith(updatetime+"")) {
				ArrayList<FloatConfigBean> tempList = noActionBean.floats;
				// Full rewrite: every row is dropped and each incoming entry is inserted with the
				// new time, so packages absent from the new list disappear.
				sqLiteDatabase.delete(DbHelper.TABLE_NAME, null, null);
				for (int i = 0; i < tempList.size(); i++) {
					ContentValues values = new ContentValues();
					values.put(DbHelper.NOACTION_UPDATE_TIME, updatetime+"");
					values.put(DbHelper.NOACTION_APP_NAME, tempList.get(i).name);
					values.put(DbHelper.NOACTION_APP_ID, tempList.get(i).id);
					values.put(DbHelper.NOACTION_APP_PACKNAME, tempList.get(i).packname);
					values.put(DbHelper.NOACTION_APP_IMGPATH, tempList.get(i).icon);
					values.put(DbHelper.NOACTION_APP_TYPE, tempList.get(i).type);
					values.put(DbHelper.NOACTION_APP_DATELINE, tempList.get(i).dateline);
					values.put(DbHelper.NOACTION_APP_USERSETTING, tempList.get(i).usersetting);
					sqLiteDatabase.insert(DbHelper.TABLE_NAME, null, values);

				}
			}else {
				// Same sync time: a row is patched only where its id matches and its stored
				// dateline differs. An entry whose id has no row is not added, and a row with an
				// unchanged dateline is left as it is.
				ArrayList<FloatConfigBean> tempList = noActionBean.floats;
				for (int i = 0; i < tempList.size(); i++) {
					ContentValues values = new ContentValues();
					values.put(DbHelper.NOACTION_UPDATE_TIME, updatetime+"");
					values.put(DbHelper.NOACTION_APP_NAME, tempList.get(i).name);
					values.put(DbHelper.NOACTION_APP_ID, tempList.get(i).id);
					values.put(DbHelper.NOACTION_APP_PACKNAME, tempList.get(i).packname);
					values.put(DbHelper.NOACTION_APP_IMGPATH, tempList.get(i).icon);
					values.put(DbHelper.NOACTION_APP_TYPE, tempList.get(i).type);
					values.put(DbHelper.NOACTION_APP_DATELINE, tempList.get(i).dateline);
					values.put(DbHelper.NOACTION_APP_USERSETTING, tempList.get(i).usersetting);
					sqLiteDatabase.update(DbHelper.TABLE_NAME, values, DbHelper.NOACTION_APP_ID+"=? and "+DbHelper.NOACTION_APP_DATELINE+"!=?", new String[]{tempList.get(i).id,tempList.get(i).dateline});
			}

		}
	}
} catch (Exception e) {}
	}

	/**
	 * Picks featureKey1 to featureKey4 by keynum, flattens it into feature-key columns and stores
	 * keynum as the row id. Any other keynum, or a null key, yields null, which the sync code
	 * treats as removing that slot.
	 */
	public static ContentValues formatCV(NoActionBean noActionBean,int keynum ,String updatetime){
		FeatureKey temp = null;
		switch (keynum) {
		case 1:
			temp = noActionBean.featureKey1;
			break;
		case 2:
			temp = noActionBean.featureKey2;
			break;
		case 3:
			temp = noActionBean.featureKey3;
			break;
		case 4:
			temp = noActionBean.featureKey4;
			break;
		default:
			break;
		}
		ContentValues values = null;
		if (temp!=null) {
			values = new ContentValues();
			values.put(DbHelper.FEATUREKEY_UPDATE_TIME, updatetime+"");
			values.put(DbHelper.FEATUREKEY_ID, keynum+"");
			values.put(DbHelper.FEATUREKEY_CONFIG_ID, temp.id);
			values.put(DbHelper.FEATUREKEY_CONFIG_NAME, temp.name);
			values.put(DbHelper.FEATUREKEY_CONFIG_NAME_EN, temp.name_en);
			values.put(DbHelper.FEATUREKEY_CONFIG_ICON, temp.icon);
			values.put(DbHelper.FEATUREKEY_CONFIG_URL, temp.url);
			values.put(DbHelper.FEATUREKEY_CONFIG_TYPE, temp.type);
			values.put(DbHelper.FEATUREKEY_CONFIG_STATUS, temp.status);
			values.put(DbHelper.FEATUREKEY_CONFIG_DATELINE, temp.dateline);
			values.put(DbHelper.FEATUREKEY_CONFIG_PACKNAME, temp.packname);
		}
		return values;
	}

	/**
	 * Reads slot num from the feature-key table. If several rows share that id, the last one read
	 * wins; no row, or any exception, gives null.
	 */
	public static FeatureKey getConfigFEaturekey(int num){
		SQLiteDatabase sqLiteDatabase = MoApplication.getInstance().getDb();
		FeatureKey temp = null;
		try {
		Cursor cursor;
			// num is an int, so the concatenated id is always plain digits.
			cursor = sqLiteDatabase.rawQuery("Select * from "+DbHelper.TABLE_FEATUREKEY_NAME+" where "+DbHelper.FEATUREKEY_ID+"='"+num+"'", null);
		if (cursor!=null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
			   temp = new FeatureKey();
               temp.id = cursor.getString(cursor.getColumnIndex(DbHelper.FEATUREKEY_CONFIG_ID));
               temp.name = cursor.getString(cursor.getColumnIndex(DbHelper.FEATUREKEY_CONFIG_NAME));
               temp.name_en = cursor.getString(cursor.getColumnIndex(DbHelper.FEATUREKEY_CONFIG_NAME_EN));
               temp.dateline = cursor.getString(cursor.getColumnIndex(DbHelper.FEATUREKEY_CONFIG_DATELINE));
               temp.icon = cursor.getString(cursor.getColumnIndex(DbHelper.FEATUREKEY_CONFIG_ICON));
               temp.packname = cursor.getString(cursor.getColumnIndex(DbHelper.FEATUREKEY_CONFIG_PACKNAME));
               temp.url = cursor.getString(cursor.getColumnIndex(DbHelper.FEATUREKEY_CONFIG_URL));
               temp.type = cursor.getString(cursor.getColumnIndex(DbHelper.FEATUREKEY_CONFIG_TYPE));
               temp.status = cursor.getString(cursor.getColumnIndex(DbHelper.FEATUREKEY_CONFIG_STATUS));
				cursor.moveToNext();
			}
		}
		cursor.close();
		} catch (Exception e) {}
		return temp;
	}
	/**
	 * Syncs the four feature-key slots the way insertConfig syncs floats, also keyed on
	 * floatsSynTime. It reads the stored time from the first row of its own table, and it swallows
	 * every exception.
	 */
	public static void insertConfigFeaturkey(NoActionBean noActionBean){
		SQLiteDatabase sqLiteDatabase = MoApplication.getInstance().getDb();
		long updatetime = noActionBean.floatsSynTime;
		String oldtime = "";
		try {


		synchronized (sqLiteDatabase) {
			Cursor cursor = sqLiteDatabase.rawQuery("Select * from "+DbHelper.TABLE_FEATUREKEY_NAME, null);

			if (cursor!=null) {
				if (cursor.getCount()>0) {
					cursor.moveToFirst();
					oldtime = cursor.getString(cursor.getColumnIndex(DbHelper.FEATUREKEY_UPDATE_TIME));

				}
				cursor.close();
			}

			// Same suffix test as in insertConfig; an empty table forces this full rewrite.
			if (!oldtime.endsWith(updatetime+"")) {
				// After the table is cleared, each present slot is inserted. The deletes for
				// missing slots then match nothing, because the table is already empty.
				sqLiteDatabase.delete(DbHelper.TABLE_FEATUREKEY_NAME, null, null);
				ContentValues cv = formatCV(noActionBean,1,updatetime+"");
				if (cv != null) {
					sqLiteDatabase.insert(DbHelper.TABLE_FEATUREKEY_NAME,null,cv);
				}else {
					sqLiteDatabase.delete(DbHelper.TABLE_FEATUREKEY_NAME, DbHelper.FEATUREKEY_ID+"=?", new String[]{"1"});
				}
				 cv = formatCV(noActionBean,2,updatetime+"");
				if (cv != null) {
					sqLiteDatabase.insert(DbHelper.TABLE_FEATUREKEY_NAME,null,cv);
				}else {
					sqLiteDatabase.delete(DbHelper.TABLE_FEATUREKEY_NAME, DbHelper.FEATUREKEY_ID+"=?", new String[]{"2"});
				}
				cv = formatCV(noActionBean,3,updatetime+"");
				if (cv != null) {
					sqLiteDatabase.insert(DbHelper.TABLE_FEATUREKEY_NAME,null,cv);
				}else {
					sqLiteDatabase.delete(DbHelper.TABLE_FEATUREKEY_NAME, DbHelper.FEATUREKEY_ID+"=?", new String[]{"3"});
				}
				cv = formatCV(noActionBean,4,updatetime+"");
				if (cv != null) {
					sqLiteDatabase.insert(DbHelper.TABLE_FEATUREKEY_NAME,null,cv);
				}else {
					sqLiteDatabase.delete(DbHelper.TABLE_FEATUREKEY_NAME, DbHelper.FEATUREKEY_ID+"=?", new String[]{"4"});
				}
			}else {
				// Same sync time: a present slot is rewritten only if its stored dateline differs,
				// and a missing slot is deleted. The table can shrink here, but a slot with no
				// existing row is not created. Each featureKeyN.dateline is read only after
				// formatCV returned non-null, which means that key is non-null.
				ContentValues cv = formatCV(noActionBean,1,updatetime+"");
				if (cv!=null) {
					sqLiteDatabase.update(DbHelper.TABLE_FEATUREKEY_NAME, cv, DbHelper.FEATUREKEY_ID+"=? and "+DbHelper.FEATUREKEY_CONFIG_DATELINE+"!=?", new String[]{"1",noActionBean.featureKey1.dateline});
				}else {
					sqLiteDatabase.delete(DbHelper.TABLE_FEATUREKEY_NAME, DbHelper.FEATUREKEY_ID+"=?", new String[]{"1"});

				}

				cv = formatCV(noActionBean,2,updatetime+"");
				if (cv!=null) {
					sqLiteDatabase.update(DbHelper.TABLE_FEATUREKEY_NAME, cv, DbHelper.FEATUREKEY_ID+"=? and "+DbHelper.FEATUREKEY_CONFIG_DATELINE+"!=?", new String[]{"2",noActionBean.featureKey2.dateline});
				}else {
					sqLiteDatabase.delete(DbHelper.TABLE_FEATUREKEY_NAME, DbHelper.FEATUREKEY_ID+"=?", new String[]{"2"});

				}
				 cv = formatCV(noActionBean,3,updatetime+"");
				if (cv!=null) {
					sqLiteDatabase.update(DbHelper.TABLE_FEATUREKEY_NAME, cv, DbHelper.FEATUREKEY_ID+"=? and "+DbHelper.FEATUREKEY_CONFIG_DATELINE+"!=?", new String[]{"3",noActionBean.featureKey3.dateline});
				}else {
					sqLiteDatabase.delete(DbHelper.TABLE_FEATUREKEY_NAME, DbHelper.FEATUREKEY_ID+"=?", new String[]{"3"});

				}
				 cv = formatCV(noActionBean,4,updatetime+"");
				if (cv!=null) {
					sqLiteDatabase.update(DbHelper.TABLE_FEATUREKEY_NAME, cv, DbHelper.FEATUREKEY_ID+"=? and "+DbHelper.FEATUREKEY_CONFIG_DATELINE+"!=?", new String[]{"4",noActionBean.featureKey4.dateline});
				}else {
					sqLiteDatabase.delete(DbHelper.TABLE_FEATUREKEY_NAME, DbHelper.FEATUREKEY_ID+"=?", new String[]{"4"});

				}
			}

		}
	}catch (Exception e) {

	}
	}
	/**
	 * Maps every float config field to its column for a full-row write. updatetime goes through
	 * string concatenation, so a null value is stored as the text 'null'.
	 */
	public static ContentValues formatFloatConfig(FloatConfigBean floatConfigBean){
		ContentValues values = new ContentValues();
		values.put(DbHelper.NOACTION_UPDATE_TIME, floatConfigBean.updatetime+"");
		values.put(DbHelper.NOACTION_APP_NAME, floatConfigBean.name);
		values.put(DbHelper.NOACTION_APP_ID, floatConfigBean.id);
		values.put(DbHelper.NOACTION_APP_PACKNAME, floatConfigBean.packname);
		values.put(DbHelper.NOACTION_APP_IMGPATH, floatConfigBean.icon);
		values.put(DbHelper.NOACTION_APP_TYPE, floatConfigBean.type);
		values.put(DbHelper.NOACTION_APP_DATELINE, floatConfigBean.dateline);
		values.put(DbHelper.NOACTION_APP_USERSETTING, floatConfigBean.usersetting);
		return values;
	}
	/**
	 * Time is stored as the decimal string of System.currentTimeMillis(). It is compared against
	 * today's midnight, the cutoff used in deteteStatistics and getStatistics.
	 */
	public static ContentValues formatStatistics(int category,String func,int position){
		ContentValues values = new ContentValues();
		values.put(DbHelper.STATISTICS_ACTION_CATEGORY, category);
		values.put(DbHelper.STATISTICS_ACTION_FUNC, func);
		values.put(DbHelper.STATISTICS_ACTION_POSITION, position);
		values.put(DbHelper.STATISTICS_ACTION_TIME, System.currentTimeMillis()+"");
		return values;
	}
	/**
	 * Category 1 marks an app open with no function and position 0. clickFunc writes 2, setfunc
	 * writes 3 and clickFuncLoacal writes 4, all through insertStatistics.
	 */
	public static void openAppS(){
		insertStatistics(1,"",0);
	}
	public static void clickFunc(String func,int position){
		insertStatistics(2,func,position);
	}
	public static void clickFuncLoacal(String func,int position){
		insertStatistics(4,func,position);
	}
	public static void setfunc(String func,int position){
		insertStatistics(3,func,position);
	}
	/**
	 * 插入运营数据
	 * @param category 分组
	 * @param func 功能
	 * @param position 点击的位置
	 */
	public static void insertStatistics(int category,String func,int position){
		// Writes one action row stamped with the current time and swallows any failure. The logged
		// value is the new row id, or -1 when insert reports an error.
		SQLiteDatabase sqLiteDatabase = MoApplication.getInstance().getDb();
		try {
			ContentValues cv = formatStatistics(category, func, position);
			long num = sqLiteDatabase.insert(DbHelper.TABLE_STATISTICS_NAME, null, cv);
			Log.i("  ",""+num);
		} catch (Exception e) {
		}
	}
	/**
	 * 获取统计截止时间的时间戳（今天零点）
	 * @return
	 */
	public static long getYeasterDayTime(){
		Calendar calendar = Calendar.getInstance();
		// calendar.DATE reads the static constant through the instance; it selects the day of the
		// month.
		int thisDay = calendar.get(calendar.DATE);
		int thisMonth = calendar.get(calendar.MONTH);
		int thisYear = calendar.get(calendar.YEAR);
		Log.i("titou",thisYear+"-"+thisMonth+"-"+thisDay);
		// Only year, month, day, hour, minute and second are set, so milliseconds keep the value
		// from getInstance. On 1 March, day 0 is read as the last day of February, and adding 24
		// hours lands on 1 March 00:00.
		calendar.set(thisYear, thisMonth, thisDay-1, 24, 0, 0);
		long time = calendar.getTimeInMillis();
		// Day minus 1 at hour 24 normalizes to today's midnight, which is the cutoff.
		return time;
	}
	/**
	 * 删除截止时间之前的统计数据
	 */
	public static void deteteStatistics(){
		SQLiteDatabase sqLiteDatabase = MoApplication.getInstance().getDb();

		// getStatistics takes this same lock, so pruning and reporting do not interleave.
		synchronized (sqLiteDatabase) {
			// This removes every statistic recorded before today's midnight.
			String time = getYeasterDayTime()+"";
			long delet = sqLiteDatabase.delete(DbHelper.TABLE_STATISTICS_NAME, DbHelper.STATISTICS_ACTION_TIME+"<?", new String[]{time});
			Log.i("titou_update","delete "+delet);
		}
	}

	/**
	 * Collects every action recorded before today's midnight into one StatisticsBean with device
	 * brand, IMEI and model, and returns it as Gson JSON. It returns null when there are no such
	 * rows or the query threw, and it removes no rows.
	 */
	public static  String  getStatistics(){
		SQLiteDatabase sqLiteDatabase = MoApplication.getInstance().getDb();
        String deviceband = MoApplication.getInstance().getBrands();
        String deviceimei = MoApplication.getInstance().getIMEI();
        String devicemodel = MoApplication.getInstance().getModel();
        StatisticsBean temp = null;
		try {

		synchronized (sqLiteDatabase) {
			// This uses the same cutoff as deteteStatistics, so calling getStatistics first and
			// then deteteStatistics drops the rows just reported.
			Cursor cursor = sqLiteDatabase.rawQuery("Select * from "+DbHelper.TABLE_STATISTICS_NAME+" where "+DbHelper.STATISTICS_ACTION_TIME+"<?", new String[]{getYeasterDayTime()+""});
			// temp is created only when rows exist; otherwise it stays null and the method returns
			// null.
			if (cursor!=null&&cursor.getCount()>0) {
				cursor.moveToFirst();
				temp = new StatisticsBean();
				temp.deviceModel = devicemodel;
				temp.deviceBand = deviceband;
				temp.deviceImei = deviceimei;
				temp.actionlist = new ArrayList<ActionBean>();
				while (!cursor.isAfterLast()) {
					ActionBean actionBean = new ActionBean();
					actionBean.actionCategory = cursor.getInt(cursor.getColumnIndex(DbHelper.STATISTICS_ACTION_CATEGORY));
					actionBean.actionFunc = cursor.getString(cursor.getColumnIndex(DbHelper.STATISTICS_ACTION_FUNC));
					actionBean.actionPosition = cursor.getInt(cursor.getColumnIndex(DbHelper.STATISTICS_ACTION_POSITION));
					actionBean.actionTime = cursor.getString(cursor.getColumnIndex(DbHelper.STATISTICS_ACTION_TIME));
					temp.actionlist.add(actionBean);
					cursor.moveToNext();
				}

			}
			cursor.close();
		}
		} catch (Exception e) {
			Log.i("titou_update",e.toString());
		}
		 String stastistics = null;

		if (temp!=null&&temp.actionlist!=null&&temp.actionlist.size()>0) {
			Log.i("titou_update",temp.actionlist.size()+"---------");
			Gson gson = new Gson();
			stastistics = gson.toJson(temp);
			Log.i("titou_satistics", stastistics);
		}else {
			Log.i("titou_update","-----null----");
		}
		return stastistics;
	}
}
