/*
 * Static helpers that read and write the app's local SQLite tables through the one database handle
 * returned by MoApplication.getInstance().getDb(). syncFloats and syncFeatureKeys copy server
 * configuration from a NoActionBean into two config tables. Each compares a stored sync time with
 * the bean's floatsSynTime to choose between a full rewrite and per-row updates. Other helpers
 * keep per-package action flags, usage records, dial entries, added apps and two name lists. Most
 * database methods lock on the shared db object, so their bodies run one at a time across threads.
 * Most also swallow exceptions and return their default instead: null, false or an empty list.
 */
package com.veltaria.mo.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.dto.bean.AddAppBean;
import com.veltaria.mo.dto.bean.DialBean;
import com.veltaria.mo.dto.bean.FeatureKey;
import com.veltaria.mo.dto.bean.FloatConfigBean;
import com.veltaria.mo.dto.bean.NewActionBean;
import com.veltaria.mo.dto.bean.NoActionBean;
import com.veltaria.mo.utils.CommonUtils;
import com.veltaria.mo.utils.DateUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Holds no state of its own. Every method is static and fetches the database from MoApplication on
 * each call, so each call depends on getDb() returning the shared open database.
 */
public class FeatureKeyProvider {



    /**
     * Builds the row for feature-key slot i (1 to 7) of the bean. Returns null when i is outside
     * that range or the chosen slot is null; syncFeatureKeys treats a null result as a cue to
     * delete that slot's row. Example: i = 3 with featureKey3 set gives a row whose FEATURE_KEY_ID
     * is "3" and whose update time is sycTime.
     */
    public static ContentValues buildFeatureValues(NoActionBean noActionBean, int i,String sycTime) {
        FeatureKey featureKey = null;
        ContentValues values = null;
        // Each case maps the slot number to the matching bean field; any other i falls through
        // with featureKey still null.
        switch (i) {
            case 1:
                featureKey = noActionBean.featureKey1;
                break;
            case 2:
                featureKey = noActionBean.featureKey2;
                break;
            case 3:
                featureKey = noActionBean.featureKey3;
                break;
            case 4:
                featureKey = noActionBean.featureKey4;
                break;
            case 5:
                featureKey = noActionBean.featureKey5;
                break;
            case 6:
                featureKey = noActionBean.featureKey6;
                break;
            case 7:
                featureKey = noActionBean.featureKey7;
                break;
        }
        if (featureKey != null) {
            values = new ContentValues();
            // The sync time is written on every row so syncFeatureKeys can read it back from
            // whichever row the query returns first.
            values.put(AppDbHelper.FEATURE_KEY_UPDATE_TIME, sycTime+"");
            // FEATURE_KEY_ID holds the slot number as text, which loadFeatureKey and the filters
            // in syncFeatureKeys match against. The feature key's own id goes separately into
            // FEATURE_KEY_APP_ID.
            values.put(AppDbHelper.FEATURE_KEY_ID, i + "");
            values.put(AppDbHelper.FEATURE_KEY_APP_ID, featureKey.id);
            values.put(AppDbHelper.FEATURE_KEY_NAME, featureKey.name);
            values.put(AppDbHelper.FEATURE_KEY_NAME_EN, featureKey.name_en);
            values.put(AppDbHelper.FEATURE_KEY_ICON, featureKey.icon);
            values.put(AppDbHelper.FEATURE_KEY_URL, featureKey.url);
            values.put(AppDbHelper.FEATURE_KEY_TYPE, featureKey.type);
            values.put(AppDbHelper.FEATURE_KEY_STATUS, featureKey.status);
            values.put(AppDbHelper.FEATURE_KEY_DATELINE, featureKey.dateline);
            values.put(AppDbHelper.FEATURE_KEY_PKN, featureKey.packname);
        }
        return values;
    }

    /**
     * Reads the row stored for slot index and copies its columns into a new FeatureKey. Returns
     * null when no row matches or the query throws. If several rows carry the same slot, the loop
     * overwrites featureKey on each pass, so the last row wins. Unlike most methods here, this one
     * does not lock on db.
     */
    public static FeatureKey loadFeatureKey(int index){
        SQLiteDatabase db = MoApplication.getInstance().getDb();
        List<FloatConfigBean> list = new ArrayList();
        FeatureKey featureKey = null;
        try {
            // The slot is compared as quoted text, matching the string form written by
            // buildFeatureValues.
            Cursor cursor = db.rawQuery("Select * from " + AppDbHelper.TABLE_FEATURE_KEY_CONFIG+" where "
                    +AppDbHelper.FEATURE_KEY_ID+"='"+index+"'", null);
            if (cursor != null) {
                // On an empty result the cursor ends up after the last row, so the loop body never
                // runs and featureKey stays null.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    featureKey = new FeatureKey();
                    featureKey.id = cursor.getString(cursor.getColumnIndex(AppDbHelper.FEATURE_KEY_APP_ID));
                    featureKey.name = cursor.getString(cursor.getColumnIndex(AppDbHelper.FEATURE_KEY_NAME));
                    featureKey.name_en = cursor.getString(cursor.getColumnIndex(AppDbHelper.FEATURE_KEY_NAME_EN));
                    featureKey.dateline = cursor.getString(cursor.getColumnIndex(AppDbHelper.FEATURE_KEY_DATELINE));
                    featureKey.icon = cursor.getString(cursor.getColumnIndex(AppDbHelper.FEATURE_KEY_ICON));
                    featureKey.packname = cursor.getString(cursor.getColumnIndex(AppDbHelper.FEATURE_KEY_PKN));
                    featureKey.url = cursor.getString(cursor.getColumnIndex(AppDbHelper.FEATURE_KEY_URL));
                    featureKey.type = cursor.getString(cursor.getColumnIndex(AppDbHelper.FEATURE_KEY_TYPE));
                    featureKey.status = cursor.getString(cursor.getColumnIndex(AppDbHelper.FEATURE_KEY_STATUS));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception e) {

        }
        return featureKey;
    }
    /**
     * Adds an app entry unless one with the same name already exists. The lookup and the insert
     * run inside one synchronized block on db, so two threads using these helpers cannot both pass
     * the check and insert the same name. getAddApp takes the same lock again, which Java allows
     * because monitors are reentrant.
     */
    public static void insertAddApp(AddAppBean addAppBean) {
        SQLiteDatabase db = MoApplication.getInstance().getDb();
        try {
            synchronized(db){
                AddAppBean bean = getAddApp(addAppBean.name);
                if(bean == null) {
                    ContentValues values = new ContentValues();
                    values.put(AppDbHelper.ADD_APP_NAME, addAppBean.name);
                    values.put(AppDbHelper.ADD_APP_DESC, "");
                    values.put(AppDbHelper.ADD_APP_ICON, addAppBean.icon);
                    values.put(AppDbHelper.ADD_APP_URL, addAppBean.url);
                    db.insert(AppDbHelper.TABLE_ADD_APP, null, values);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Inserts a dial entry with only name and number. The id is not set here; getDials later reads
     * the id the table holds, and deleteDial and updateDial use that id as the key.
     */
    public static void insertDial(DialBean dialBean) {
        SQLiteDatabase db = MoApplication.getInstance().getDb();

        try {
            synchronized(db){
                ContentValues values = new ContentValues(6);
                values.put(AppDbHelper.DIAL_NAME,dialBean.name);
                values.put(AppDbHelper.DIAL_NUMBER,dialBean.number);
                db.insert(AppDbHelper.TABLE_DIAL, AppDbHelper.DIAL_ID, values);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Copies the bean's floats list into the no-action config table. If the update time on the
     * first stored row differs from floatsSynTime, the table is emptied and every float
     * reinserted. Otherwise each float's row is updated only where its id matches and its dateline
     * has changed. Any exception stops the sync part way, with nothing reported to the caller.
     */
    public static void syncFloats(NoActionBean noActionBean) {
        SQLiteDatabase db = MoApplication.getInstance().getDb();
        List<FloatConfigBean> list = noActionBean.floats;
        long floatsSynTime = noActionBean.floatsSynTime;
        // Stays empty when the table has no rows. floatsSynTime + "" is never empty, so an empty
        // table always takes the full-rewrite branch.
        String sycTime = "";
        try {
            synchronized(db){
                Cursor cursor = db.rawQuery("Select * from " + AppDbHelper.TABLE_NO_ACTION_CONFIG, null);
                if (cursor != null) {
                    if(cursor.getCount() > 0){
                        cursor.moveToFirst();
                        // Only the first row's time is read, and it is taken to stand for the
                        // whole table.
                        sycTime = cursor.getString(cursor.getColumnIndex(AppDbHelper.NO_ACTION_UPDATE_TIME));
                    }
                    cursor.close();
                }

                /**
                 * 判断同步时间是否匹配，如果不一致则更新数据库
                 */
                if (!sycTime.endsWith(floatsSynTime +"")){
                    // Example: a stored time "1700" with floatsSynTime 1800 fails the suffix test,
                    // so every row is deleted and the list is rewritten with time "1800".
                    list = noActionBean.floats;
                    // Clearing the table first means floats dropped from the incoming list also
                    // disappear locally.
                    db.delete(AppDbHelper.TABLE_NO_ACTION_CONFIG, null, null);
                    for (int i = 0; i < list.size(); i++) {
                        ContentValues values = new ContentValues();
                        values.put(AppDbHelper.NO_ACTION_UPDATE_TIME, floatsSynTime+"");
                        values.put(AppDbHelper.NO_ACTION_APP_NAME, list.get(i).name);
                        values.put(AppDbHelper.NO_ACTION_APP_ID, list.get(i).id);
                        values.put(AppDbHelper.NO_ACTION_APP_PACKNAME, list.get(i).packname);
                        values.put(AppDbHelper.NO_ACTION_IMG_PATH, list.get(i).icon);
                        values.put(AppDbHelper.NO_ACTION_TYPE, list.get(i).type);
                        values.put(AppDbHelper.NO_ACTION_DATE_LINE, list.get(i).dateline);
                        values.put(AppDbHelper.NO_ACTION_USER_SETTING, list.get(i).usersetting);
                        db.insert(AppDbHelper.TABLE_NO_ACTION_CONFIG, null, values);
                    }
                } else {
                    // This branch never inserts or deletes. A float that is new to the list gets
                    // no row, and a float removed from the list keeps its row; only existing rows
                    // change.
                    list = noActionBean.floats;
                    for (int i = 0; i < list.size(); i++) {
                        ContentValues values = new ContentValues();
                        values.put(AppDbHelper.NO_ACTION_UPDATE_TIME, floatsSynTime+"");
                        values.put(AppDbHelper.NO_ACTION_APP_NAME, list.get(i).name);
                        values.put(AppDbHelper.NO_ACTION_APP_ID, list.get(i).id);
                        values.put(AppDbHelper.NO_ACTION_APP_PACKNAME, list.get(i).packname);
                        values.put(AppDbHelper.NO_ACTION_IMG_PATH, list.get(i).icon);
                        values.put(AppDbHelper.NO_ACTION_TYPE, list.get(i).type);
                        values.put(AppDbHelper.NO_ACTION_DATE_LINE, list.get(i).dateline);
                        values.put(AppDbHelper.NO_ACTION_USER_SETTING, list.get(i).usersetting);
                        // A row is updated only when its id matches and its stored dateline
                        // differs from the incoming one, so unchanged entries are left alone. An
                        // update also overwrites the stored user setting with the incoming
                        // usersetting.
                        db.update(AppDbHelper.TABLE_NO_ACTION_CONFIG, values, AppDbHelper.NO_ACTION_APP_ID + "=? and " +
                                AppDbHelper.NO_ACTION_DATE_LINE + "!=?",new String[]{list.get(i).id,list.get(i).dateline});
                    }
                }

            }
        } catch (Exception e) {
        }
    }


    /**
     * Removes the package's whole flag row, clearing all its action flags at once. The package
     * name is matched against the STATIC_DATE column, the same key used by the flag setters and
     * getActionLabels.
     */
    public static void deleteActionState(String packageName) {
        SQLiteDatabase db = MoApplication.getInstance().getDb();

        try {
            synchronized(db){
                int rowsAffected = db.delete(AppDbHelper.TABLE_STATIC, AppDbHelper.STATIC_DATE + "=? ", new String[] { packageName });
            }
        } catch (Exception e) {

        }
    }

    /**
     * Sets one action flag for a package. It updates the package's existing row, or creates one
     * when none exists. actionFlag picks the column: 1 STATIC_HEARTBEAT, 2 STATIC_ACTIVATION, 3
     * STATIC_APP, 4 STATIC_SHORTCUT, 5 STATIC_SUSPENDED_BALL, 6 STATIC_EXPRESS_CENTER. Any other
     * value changes nothing on an existing row, and on a new package inserts a row holding only
     * the package name.
     */
    public static void updateActionFlag(String packageName, int actionFlag) {
        SQLiteDatabase db = MoApplication.getInstance().getDb();

        try {
            synchronized(db){
                Cursor cursor = db.rawQuery("Select * from " + AppDbHelper.TABLE_STATIC + " where " +
                        AppDbHelper.STATIC_DATE + "=? ", new String[] { packageName });
                // The existence check and the helper's write run under the same lock, which the
                // helpers take again reentrantly. So no other locked method can insert this
                // package's row between the two steps.
                if (cursor != null && cursor.moveToFirst()) {
                    setActionFlagIfExists(packageName, actionFlag);
                } else {
                    insertActionFlag(packageName, actionFlag);
                }
                cursor.close();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Appends one usage record stamped with the current time, without locking on db.
     * getActionsJson later reads these rows and deleteExpiredRecords removes them.
     */
    public static void insertActionRecord(String type, String appName) {
        SQLiteDatabase db = MoApplication.getInstance().getDb();

        try {
            ContentValues values = buildActionValues(type, appName);
            db.insert(AppDbHelper.TABLE_NEW_STATISTICS, null, values);
        } catch (Exception e) {
        }
    }

    /**
     * The action time is stored as the decimal string of System.currentTimeMillis().
     * getActionsJson parses it back with Long.parseLong, and the cutoff queries compare against
     * it.
     */
    public static ContentValues buildActionValues(String type, String appName) {
        ContentValues values = new ContentValues();
        values.put(AppDbHelper.NEW_STAT_APP_NAME, appName);
        values.put(AppDbHelper.NEW_STAT_TYPE, type);
        values.put(AppDbHelper.NEW_STAT_ACTION_TIME, System.currentTimeMillis() + "");
        return values;
    }

    /**
     * Returns the package's set flags as one comma-separated string. Returns null when the package
     * has no row, no flag equals 1, or the query throws. Only the first matching row is read.
     */
    public static String getActionLabels(String packageName) {
        SQLiteDatabase db = MoApplication.getInstance().getDb();
        List<String> list = null;
        String labels = null;
        try {
            synchronized(db){
                Cursor cursor = db.rawQuery("Select * from " + AppDbHelper.TABLE_STATIC + " where "
                        + AppDbHelper.STATIC_DATE + "=? ", new String[] { packageName });
                if (cursor != null && cursor.getCount()>0) {
                    cursor.moveToFirst();
                    list = new ArrayList<>();
                    // Labels are added in this fixed column order, whatever order the flags were
                    // set in.
                    if(cursor.getInt(cursor.getColumnIndex(AppDbHelper.STATIC_ACTIVATION)) == 1)
                        list.add("激活");
                    if(cursor.getInt(cursor.getColumnIndex(AppDbHelper.STATIC_APP)) == 1)
                        list.add("APP");
                    if(cursor.getInt(cursor.getColumnIndex(AppDbHelper.STATIC_HEARTBEAT)) == 1)
                        list.add("心跳");
                    if(cursor.getInt(cursor.getColumnIndex(AppDbHelper.STATIC_SHORTCUT)) == 1)
                        list.add("快捷键");
                    if(cursor.getInt(cursor.getColumnIndex(AppDbHelper.STATIC_SUSPENDED_BALL)) == 1)
                        list.add("悬浮球");
                    if(cursor.getInt(cursor.getColumnIndex(AppDbHelper.STATIC_EXPRESS_CENTER)) == 1)
                        list.add("快捷中心");
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        // List.toString gives "[a, b]" and the substring drops the brackets. For example, with
        // activation and heartbeat set, the list prints as "[激活, 心跳]" and "激活, 心跳" is returned.
        if(list != null && list.size() > 0){
            labels  = list.toString();
            return labels.substring(1,labels.length()-1);
        } else {
            return labels;
        }
    }

    /**
     * Returns every dial entry in query order. An empty table or a failed query gives an empty
     * list, never null.
     */
    public static List<DialBean> getDials() {
        SQLiteDatabase db = MoApplication.getInstance().getDb();
        List<DialBean> list = new ArrayList();
        try {
            synchronized(db){
                Cursor cursor = db.rawQuery("Select * from " + AppDbHelper.TABLE_DIAL, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        DialBean dialBean = new DialBean();
                        dialBean.id = cursor.getInt(cursor.getColumnIndex(AppDbHelper.DIAL_ID));
                        dialBean.name = cursor.getString(cursor.getColumnIndex(AppDbHelper.DIAL_NAME));
                        dialBean.number = cursor.getString(cursor.getColumnIndex(AppDbHelper.DIAL_NUMBER));
                        list.add(dialBean);
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return list;
    }
    /**
     * Deletes the dial whose id matches, the id getDials read from the table; an unknown id
     * deletes nothing.
     */
    public static void deleteDial(int id) {
        SQLiteDatabase db = MoApplication.getInstance().getDb();

        try {
            synchronized(db){
                int rowsAffected = db.delete(AppDbHelper.TABLE_DIAL, AppDbHelper.DIAL_ID + "=? ", new String[] {id+ ""});
            }
        } catch (Exception e) {
        }
    }
    /**
     * Matches on name only, so the other fields of addAppBean play no part in choosing the row.
     */
    public static void deleteAddApp(AddAppBean addAppBean) {
        SQLiteDatabase db = MoApplication.getInstance().getDb();

        try {
            synchronized(db){
                int rowsAffected = db.delete(AppDbHelper.TABLE_ADD_APP, AppDbHelper.ADD_APP_NAME + "=? ", new String[] {addAppBean.name});
            }
        } catch (Exception e) {
        }
    }
    /**
     * Rewrites name and number on the row whose id equals dialBean.id. If no row has that id,
     * nothing changes and no error is raised.
     */
    public static void updateDial(DialBean dialBean) {
        SQLiteDatabase db = MoApplication.getInstance().getDb();

        try {
            synchronized(db){
                    ContentValues values = new ContentValues();
                values.put(AppDbHelper.DIAL_NAME,dialBean.name);
                values.put(AppDbHelper.DIAL_NUMBER,dialBean.number);
                db.update(AppDbHelper.TABLE_DIAL, values, AppDbHelper.DIAL_ID
                        + "=? ",new String[]{dialBean.id+""});
            }
        } catch (Exception e) {

        }
    }
    /**
     * Copies the bean's seven feature-key slots into the feature-key config table. It uses the
     * same sync-time test as syncFloats, applied to this table's stored time and the bean's
     * floatsSynTime. On a mismatch the table is cleared and each non-null slot inserted. On a
     * match each non-null slot's row is updated only if its dateline changed. In both branches a
     * null slot deletes any row for that slot number.
     */
    public static void syncFeatureKeys(NoActionBean noActionBean) {
        SQLiteDatabase db = MoApplication.getInstance().getDb();
        long floatsSynTime = noActionBean.floatsSynTime;
        String sycTime = "";
        try {
            synchronized(db){
                Cursor cursor = db.rawQuery("Select * from " + AppDbHelper.TABLE_FEATURE_KEY_CONFIG, null);
                if (cursor != null) {
                    if(cursor.getCount() > 0){
                        cursor.moveToFirst();
                        // An empty table leaves sycTime as "", so the full rewrite always runs on
                        // the first sync.
                        sycTime = cursor.getString(cursor.getColumnIndex(AppDbHelper.FEATURE_KEY_UPDATE_TIME));
                    }
                    cursor.close();
                }

                /**
                 * 判断同步时间是否匹配，如果不一致则更新数据库
                 */
                if (!sycTime.endsWith(floatsSynTime +"")){
                    // After this delete the table is empty, so the per-slot deletes in this branch
                    // find nothing and only the inserts have an effect.
                    db.delete(AppDbHelper.TABLE_FEATURE_KEY_CONFIG, null, null);

                    // Slots are handled one by one from 1 to 7, each with the same
                    // insert-or-delete step. Example: a null featureKey2 makes values2 null, and
                    // the delete for slot "2" runs.
                    ContentValues values1 = buildFeatureValues(noActionBean,1,floatsSynTime+"");
                        if(values1 != null)
                            db.insert(AppDbHelper.TABLE_FEATURE_KEY_CONFIG, null, values1);
                        else
                            db.delete(AppDbHelper.TABLE_FEATURE_KEY_CONFIG, AppDbHelper.FEATURE_KEY_ID
                                    + "=?", new String[]{"1"});

                    ContentValues values2 = buildFeatureValues(noActionBean,2,floatsSynTime+"");
                        if(values2 != null)
                            db.insert(AppDbHelper.TABLE_FEATURE_KEY_CONFIG, null, values2);
                        else
                            db.delete(AppDbHelper.TABLE_FEATURE_KEY_CONFIG, AppDbHelper.FEATURE_KEY_ID
                                    + "=?", new String[]{"2"});

                    ContentValues values3 = buildFeatureValues(noActionBean,3,floatsSynTime+"");
                        if(values3 != null)
                            db.insert(AppDbHelper.TABLE_FEATURE_KEY_CONFIG, null, values3);
                        else
                            db.delete(AppDbHelper.TABLE_FEATURE_KEY_CONFIG, AppDbHelper.FEATURE_KEY_ID
                                    + "=?", new String[]{"3"});

                    ContentValues values4 = buildFeatureValues(noActionBean,4,floatsSynTime+"");
                        if(values4 != null)
                            db.insert(AppDbHelper.TABLE_FEATURE_KEY_CONFIG, null, values4);
                        else
                            db.delete(AppDbHelper.TABLE_FEATURE_KEY_CONFIG, AppDbHelper.FEATURE_KEY_ID+ "=?", new String[]{"4"});

                    ContentValues values5 = buildFeatureValues(noActionBean,5,floatsSynTime+"");
                        if(values5 != null)
                            db.insert(AppDbHelper.TABLE_FEATURE_KEY_CONFIG, null, values5);
                        else
                            db.delete(AppDbHelper.TABLE_FEATURE_KEY_CONFIG, AppDbHelper.FEATURE_KEY_ID
                                    + "=?", new String[]{"5"});

                    ContentValues values6 = buildFeatureValues(noActionBean,6,floatsSynTime+"");
                        if(values6 != null)
                            db.insert(AppDbHelper.TABLE_FEATURE_KEY_CONFIG, null, values6);
                        else
                            db.delete(AppDbHelper.TABLE_FEATURE_KEY_CONFIG, AppDbHelper.FEATURE_KEY_ID+ "=?", new String[]{"6"});

                    ContentValues values7 = buildFeatureValues(noActionBean,7,floatsSynTime+"");
                        if(values7 != null)
                            db.insert(AppDbHelper.TABLE_FEATURE_KEY_CONFIG, null, values7);
                        else
                            db.delete(AppDbHelper.TABLE_FEATURE_KEY_CONFIG, AppDbHelper.FEATURE_KEY_ID+
                                    "=?", new String[]{"7"});
                    } else {
                    // A non-null values1 means featureKey1 is non-null, so reading its dateline
                    // for the filter cannot fail here. A slot that had no row before gets none in
                    // this branch, because update only changes existing rows.
                    ContentValues values1 = buildFeatureValues(noActionBean,1,floatsSynTime+"");
                        if(values1 != null)
                            db.update(AppDbHelper.TABLE_FEATURE_KEY_CONFIG, values1, AppDbHelper.FEATURE_KEY_ID + "=? and " +
                                    AppDbHelper.FEATURE_KEY_DATELINE + "!=?",new String[]{"1",noActionBean.featureKey1.dateline});
                        else
                            db.delete(AppDbHelper.TABLE_FEATURE_KEY_CONFIG, AppDbHelper.FEATURE_KEY_ID + "=?", new  String[]{"1"});

                    // Slots 2 to 7 repeat slot 1's update-or-delete step with their own slot
                    // number and dateline.
                    ContentValues values2 = buildFeatureValues(noActionBean,2,floatsSynTime+"");
                    if(values2 != null)
                        db.update(AppDbHelper.TABLE_FEATURE_KEY_CONFIG, values2, AppDbHelper.FEATURE_KEY_ID + "=? and " +
                                AppDbHelper.FEATURE_KEY_DATELINE + "!=?",new String[]{"2",noActionBean.featureKey2.dateline});
                    else
                        db.delete(AppDbHelper.TABLE_FEATURE_KEY_CONFIG, AppDbHelper.FEATURE_KEY_ID + "=?", new  String[]{"2"});

                    ContentValues values3 = buildFeatureValues(noActionBean,3,floatsSynTime+"");
                    if(values3 != null)
                        db.update(AppDbHelper.TABLE_FEATURE_KEY_CONFIG, values3, AppDbHelper.FEATURE_KEY_ID + "=? and " +
                                AppDbHelper.FEATURE_KEY_DATELINE + "!=?",new String[]{"3",noActionBean.featureKey3.dateline});
                    else
                        db.delete(AppDbHelper.TABLE_FEATURE_KEY_CONFIG, AppDbHelper.FEATURE_KEY_ID + "=?", new  String[]{"3"});

                    ContentValues values4 = buildFeatureValues(noActionBean,4,floatsSynTime+"");
                    if(values4 != null)
                        db.update(AppDbHelper.TABLE_FEATURE_KEY_CONFIG, values4, AppDbHelper.FEATURE_KEY_ID + "=? and " +
                                AppDbHelper.FEATURE_KEY_DATELINE + "!=?",new String[]{"4",noActionBean.featureKey4.dateline});
                    else
                        db.delete(AppDbHelper.TABLE_FEATURE_KEY_CONFIG, AppDbHelper.FEATURE_KEY_ID + "=?", new  String[]{"4"});

                    ContentValues values5 = buildFeatureValues(noActionBean,5,floatsSynTime+"");
                            if(values5 != null)
                                db.update(AppDbHelper.TABLE_FEATURE_KEY_CONFIG, values5, AppDbHelper.FEATURE_KEY_ID + "=? and " +
                                        AppDbHelper.FEATURE_KEY_DATELINE + "!=?",new String[]{"5",noActionBean.featureKey5.dateline});
                            else
                                db.delete(AppDbHelper.TABLE_FEATURE_KEY_CONFIG, AppDbHelper.FEATURE_KEY_ID + "=?", new  String[]{"5"});


                    ContentValues values6 = buildFeatureValues(noActionBean,6,floatsSynTime+"");
                            if(values6 != null)
                                db.update(AppDbHelper.TABLE_FEATURE_KEY_CONFIG, values6, AppDbHelper.FEATURE_KEY_ID + "=? and " +
                                        AppDbHelper.FEATURE_KEY_DATELINE + "!=?",new String[]{"6",noActionBean.featureKey6.dateline});
                            else
                                db.delete(AppDbHelper.TABLE_FEATURE_KEY_CONFIG, AppDbHelper.FEATURE_KEY_ID + "=?", new  String[]{"6"});

                    ContentValues values7 = buildFeatureValues(noActionBean,7,floatsSynTime+"");
                    if(values7 != null)
                        db.update(AppDbHelper.TABLE_FEATURE_KEY_CONFIG, values7, AppDbHelper.FEATURE_KEY_ID + "=? and " +
                                AppDbHelper.FEATURE_KEY_DATELINE + "!=?",new String[]{"7",noActionBean.featureKey7.dateline});
                    else
                        db.delete(AppDbHelper.TABLE_FEATURE_KEY_CONFIG, AppDbHelper.FEATURE_KEY_ID + "=?", new  String[]{"7"});

                    }

            }
        } catch (Exception e) {
        }
    }
    /**
     * Sets the column picked by actionFlag to 1 on the package's existing row and leaves the other
     * flags as they were, so flags add up across calls. An unknown flag matches no case and runs
     * no update. Returns false only when an exception is thrown; updateActionFlag ignores the
     * result.
     */
    private static boolean setActionFlagIfExists(String packageName, int actionFlag) {
        SQLiteDatabase db = MoApplication.getInstance().getDb();

        try {
            synchronized(db){
                ContentValues values = new ContentValues();
                switch (actionFlag) {
                    case 1:
                        values.put(AppDbHelper.STATIC_HEARTBEAT, 1);
                        db.update(AppDbHelper.TABLE_STATIC, values, AppDbHelper.STATIC_DATE + "=? ", new String[]{packageName});
                        break;
                    case 2:
                        values.put(AppDbHelper.STATIC_ACTIVATION, 1);
                        db.update(AppDbHelper.TABLE_STATIC, values, AppDbHelper.STATIC_DATE + "=? ", new String[]{packageName});
                        break;
                    case 3:
                        values.put(AppDbHelper.STATIC_APP, 1);
                        db.update(AppDbHelper.TABLE_STATIC, values, AppDbHelper.STATIC_DATE + "=? ", new String[]{packageName});
                        break;
                    case 4:
                        values.put(AppDbHelper.STATIC_SHORTCUT, 1);
                        db.update(AppDbHelper.TABLE_STATIC, values, AppDbHelper.STATIC_DATE + "=? ", new String[]{packageName});
                        break;
                    case 5:
                        values.put(AppDbHelper.STATIC_SUSPENDED_BALL, 1);
                        db.update(AppDbHelper.TABLE_STATIC, values, AppDbHelper.STATIC_DATE + "=? ", new String[]{packageName});
                        break;
                    case 6:
                        values.put(AppDbHelper.STATIC_EXPRESS_CENTER, 1);
                        db.update(AppDbHelper.TABLE_STATIC, values, AppDbHelper.STATIC_DATE + "=? ", new String[]{packageName});
                        break;
                }
            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Looks up an added app by exact name and returns its fields. Returns null when nothing
     * matches or the query throws; with several matches the last row read wins. insertAddApp
     * relies on the null result as its duplicate check.
     */
    public static AddAppBean getAddApp(String name) {
        SQLiteDatabase db = MoApplication.getInstance().getDb();
        AddAppBean bean = null;
        try {
            synchronized(db){
                Cursor cursor = db.rawQuery("Select * from " + AppDbHelper.TABLE_ADD_APP+" where "+
                        AppDbHelper.ADD_APP_NAME+"=? ",new String[]{name});
                if (cursor != null) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        bean = new AddAppBean();
                        bean.name = cursor.getString(cursor.getColumnIndex(AppDbHelper.ADD_APP_NAME));
                        bean.url = cursor.getString(cursor.getColumnIndex(AppDbHelper.ADD_APP_URL));
                        bean.icon = cursor.getString(cursor.getColumnIndex(AppDbHelper.ADD_APP_ICON));
                        bean.desc = cursor.getString(cursor.getColumnIndex(AppDbHelper.ADD_APP_DESC));
                        // The stored integer becomes a boolean: 1 gives true, and any other value,
                        // including 0, gives false.
                        bean.isAdd = cursor.getInt(cursor.getColumnIndex(AppDbHelper.ADD_APP_IS_ADD)) == 1;
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return bean;
    }

    /**
     * Returns all added apps in query order, as an empty list rather than null when there are no
     * rows or the query fails.
     */
    public static List<AddAppBean> getAddApps(){
        SQLiteDatabase db = MoApplication.getInstance().getDb();
        List<AddAppBean> list = new ArrayList();
        try {
            synchronized(db){
                Cursor cursor = db.rawQuery("Select * from " + AppDbHelper.TABLE_ADD_APP, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        AddAppBean bean = new AddAppBean();
                        bean.name = cursor.getString(cursor.getColumnIndex(AppDbHelper.ADD_APP_NAME));
                        bean.desc = cursor.getString(cursor.getColumnIndex(AppDbHelper.ADD_APP_DESC));
                        bean.icon = cursor.getString(cursor.getColumnIndex(AppDbHelper.ADD_APP_ICON));
                        bean.url = cursor.getString(cursor.getColumnIndex(AppDbHelper.ADD_APP_URL));
                        bean.isAdd = cursor.getInt(cursor.getColumnIndex(AppDbHelper.ADD_APP_IS_ADD)) == 1;
                        list.add(bean);
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * Creates the package's flag row with only the chosen column set to 1; the other flag columns
     * take whatever defaults the table defines. It is called only by updateActionFlag, after that
     * method found no row.
     */
    private static void insertActionFlag(String packageName, int actionFlag) {
        SQLiteDatabase db = MoApplication.getInstance().getDb();

        try {
            synchronized(db){
                ContentValues values = new ContentValues();
                values.put(AppDbHelper.STATIC_DATE, packageName);

                switch (actionFlag) {
                    case 1:
                        values.put(AppDbHelper.STATIC_HEARTBEAT, 1);
                        break;
                    case 2:
                        values.put(AppDbHelper.STATIC_ACTIVATION, 1);
                        break;
                    case 3:
                        values.put(AppDbHelper.STATIC_APP, 1);
                        break;
                    case 4:
                        values.put(AppDbHelper.STATIC_SHORTCUT, 1);
                        break;
                    case 5:
                        values.put(AppDbHelper.STATIC_SUSPENDED_BALL, 1);
                        break;
                    case 6:
                        values.put(AppDbHelper.STATIC_EXPRESS_CENTER, 1);
                        break;
                }

                db.insert(AppDbHelper.TABLE_STATIC, null, values);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Returns the start of the current day in the default time zone. The lenient Calendar rolls
     * the fields forward: called on day 10, it sets day 9 at hour 24, which becomes day 10 at
     * 00:00:00. On day 1 the day becomes 0, which reads as the previous month's last day, and hour
     * 24 again lands on day 1 at midnight.
     */
    public static long getCutoffMillis() {
        Calendar cal = Calendar.getInstance();
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH) - 1, 24, 0, 0);
        // the midnight value computed above is the cutoff
        return cal.getTimeInMillis();
    }

    /**
     * Deletes every usage record stamped before the start of today, the same set getActionsJson
     * reports. getActionsJson must therefore run first for those records to be included. This
     * method has no try block, so a database error reaches the caller.
     */
    public static void deleteExpiredRecords() {
        SQLiteDatabase db = MoApplication.getInstance().getDb();

        synchronized(db){
            String cutoffMillis = getCutoffMillis()+"";
            int rows = db.delete(AppDbHelper.TABLE_NEW_STATISTICS, AppDbHelper.NEW_STAT_ACTION_TIME+"<?",
                    new String[] { cutoffMillis+"" });
        }
    }

    /**
     * Adds a package name to the game list unless it is already present. The check and the insert
     * share one lock, which hasPackageName takes again reentrantly, so these helpers do not create
     * duplicates.
     */
    public static void addPackageName(String packageName) {
        SQLiteDatabase db = MoApplication.getInstance().getDb();

        try {
            synchronized(db){
                if(!hasPackageName(packageName)){
                    ContentValues values = new ContentValues();
                    values.put(AppDbHelper.GAME_PACKNAME, packageName);
                    db.insert(AppDbHelper.TABLE_GAME_LIST, null, values);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Removes every row holding this package name; a name that is absent changes nothing.
     */
    public static void deletePackageName(String packageName) {
        SQLiteDatabase db = MoApplication.getInstance().getDb();

        try {
            synchronized(db){
                db.delete(AppDbHelper.TABLE_GAME_LIST, AppDbHelper.GAME_PACKNAME+"=? ", new String[]{packageName});
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns all stored package names, as an empty list when there are no rows or the query
     * fails.
     */
    public static List<String> getPackageNames() {
        SQLiteDatabase db = MoApplication.getInstance().getDb();
        List<String> list = new ArrayList();

        try {
            synchronized(db){
                Cursor cursor = db.rawQuery("Select * from " + AppDbHelper.TABLE_GAME_LIST, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        list.add(cursor.getString(cursor.getColumnIndex(AppDbHelper.GAME_PACKNAME)));
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }


        } catch (Exception e) {

        }
        return list;
    }

    /**
     * Returns true when at least one row holds exactly this name, and false on no match or on any
     * exception.
     */
    public static boolean hasPackageName(String packageName) {
        SQLiteDatabase db = MoApplication.getInstance().getDb();
        boolean has = false;

        try {
            synchronized(db){
                Cursor cursor = db.rawQuery("Select * from " + AppDbHelper.TABLE_GAME_LIST + " where " +
                        AppDbHelper.GAME_PACKNAME + "=? ", new String[] { packageName });
                if (cursor != null) {
                    cursor.moveToFirst();
                    if(cursor.getCount() > 0)
                        has = true;
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return has;
    }

    /**
     * Reads every name from the black-list table, the table that addTagName fills. Returns an
     * empty list when there are no rows or the query fails.
     */
    public static List<String> getTagNames() {
        SQLiteDatabase db = MoApplication.getInstance().getDb();
        List<String> list = new ArrayList();

        try {
            synchronized(db){
                Cursor cursor = db.rawQuery("Select * from " + AppDbHelper.TABLE_GAME_BLACK_LIST, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        list.add(cursor.getString(cursor.getColumnIndex(AppDbHelper.GAME_BLACK_PACKNAME)));
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {

        }
        return list;
    }

    /**
     * Applies the same existence test as hasPackageName to the black-list table.
     */
    public static boolean hasTagName(String tagName) {
        SQLiteDatabase db = MoApplication.getInstance().getDb();
        boolean has = false;

        try {
            synchronized(db){
                Cursor cursor = db.rawQuery("Select * from " + AppDbHelper.TABLE_GAME_BLACK_LIST + " where " +
                        AppDbHelper.GAME_BLACK_PACKNAME + "=? ", new String[] { tagName });
                if (cursor != null) {
                    cursor.moveToFirst();
                    if(cursor.getCount() > 0)
                        has = true;
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return has;
    }

    /**
     * Inserts the name only if hasTagName finds none. The check and insert run under one reentrant
     * lock on db.
     */
    public static void addTagName(String tagName) {
        SQLiteDatabase db = MoApplication.getInstance().getDb();

        try {
            synchronized(db){
                if(!hasTagName(tagName)){
                    ContentValues values = new ContentValues();
                    values.put(AppDbHelper.GAME_BLACK_PACKNAME, tagName);
                    db.insert(AppDbHelper.TABLE_GAME_BLACK_LIST, null, values);
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Builds a JSON report of every usage record stamped before the start of today. Each record is
     * tagged with the same device fields, read once from MoApplication and CommonUtils. Returns
     * null when there are no such records or the query fails before any record is built; otherwise
     * Gson serialises the NewActionBean with its actionlist.
     */
    public static String getActionsJson() {
        SQLiteDatabase db = MoApplication.getInstance().getDb();
        NewActionBean bean = null;
        String rom = MoApplication.getInstance().getRom();
        String imei = MoApplication.getInstance().getIMEI();
        String model = MoApplication.getInstance().getModel();
        String version = CommonUtils.getVersionName(MoApplication.getInstance());
        String json = null;
        try {
            synchronized(db){
                Cursor cursor = db.rawQuery("Select * from " + AppDbHelper.TABLE_NEW_STATISTICS+" where "+
                        AppDbHelper.NEW_STAT_ACTION_TIME+"<?",new String[]{getCutoffMillis()+""});
                if (cursor != null && cursor.getCount()>0) {
                    cursor.moveToFirst();
                    bean = new NewActionBean();
                    ArrayList<NewActionBean.ActionlistBean> list = new ArrayList();
                    bean.actionlist = list;
                    while (!cursor.isAfterLast()) {
                        NewActionBean.ActionlistBean actionBean = new NewActionBean.ActionlistBean();
                        actionBean.appname = cursor.getString(cursor.getColumnIndex(AppDbHelper.NEW_STAT_APP_NAME));
                        actionBean.type = cursor.getString(cursor.getColumnIndex(AppDbHelper.NEW_STAT_TYPE));
                        // The stored millisecond string is parsed back and formatted by DateUtils.
                        // A value that does not parse throws, the catch absorbs it, and bean keeps
                        // the records built before it.
                        actionBean.actionTime = DateUtils.formatDashDateTime(Long.parseLong(cursor.getString(cursor.getColumnIndex(AppDbHelper.NEW_STAT_ACTION_TIME))));
                        actionBean.imei = imei;
                        actionBean.model = model;
                        actionBean.brand = rom;
                        actionBean.version = version;
                        list.add(actionBean);
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        // These checks make an absent or empty list return null instead of a JSON body with no
        // actions.
        if(bean != null && bean.actionlist != null && bean.actionlist.size() > 0){
            Gson gson = new Gson();
            json = gson.toJson(bean);
        }
        return json;
    }



}
