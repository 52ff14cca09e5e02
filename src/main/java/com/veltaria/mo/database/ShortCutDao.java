/*
 * Reads and writes the ShortPackageInfo table and the recentblack and recentwhite package lists
 * through its own AppDbHelper. Each method opens the database, runs one statement and closes the
 * database in finally, so no connection is held between calls. Exceptions are caught, not thrown:
 * a failed write leaves the table as it was, and a failed read returns null or the rows gathered
 * so far. After its update, updateShortPackageInfo notifies a fixed content URI so observers can
 * reload.
 */
package com.veltaria.mo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.veltaria.mo.dto.bean.ShortPackageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 *  shortcut data dao layer
 *
 */
public class ShortCutDao {
	
	/**
	 * Closing the database in each method closes this helper's cached instance; the next
	 * getWritableDatabase or getReadableDatabase call opens it again.
	 */
	private AppDbHelper dbHelper = null;
	/**
	 * Used only for the content resolver that updateShortPackageInfo notifies.
	 */
	private Context context;
	
	/**
	 * Opening the database here makes AppDbHelper run onCreate or onUpgrade during construction,
	 * before any DAO call.
	 */
	public ShortCutDao(Context context) {
		this.context = context;
		// An own helper, not the application's shared one: every method here closes its database.
		dbHelper = new AppDbHelper(context);
		// check whether database exists.
		dbHelper.getWritableDatabase();
	}
	
	/**
    *
    * insert data
    */
	public void insertShortPackageInfo(ShortPackageInfo shortPackageInfo) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			ContentValues cv=new ContentValues(4);
			cv.put("packageName", shortPackageInfo.getPackageName());
			cv.put("position", shortPackageInfo.getPosition());
			// state is always stored as 0, whatever the bean holds; updateShortPackageInfo is
			// where a state value gets written.
			cv.put("state", 0);
			cv.put("className", shortPackageInfo.getClassName());
			cv.put("invoke_type",shortPackageInfo.getInvoke_type());
			// "id" is the null-column hack, used only when the values are empty, which they never
			// are here; the id itself comes from the rowid.
			db.insert("ShortPackageInfo", "id", cv);
		} catch (Exception e) {
			// Any failure on insert is logged and the row is skipped.
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * insert data
	 */
	public void insertRecentBlack(String packname) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			ContentValues cv=new ContentValues();
			cv.put("packageName", packname);
			// Existing entries are not checked, so calling this twice for one package adds two
			// rows.
			db.insert("recentblack", "packageName", cv);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	
	/**
	 * insert data
	 */
	public void insertRecentWhite(String packname) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			ContentValues cv=new ContentValues();
			cv.put("packageName", packname);
			db.insert("recentwhite", "packageName", cv);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * update data
	 */
	public void updateShortPackageInfo(ShortPackageInfo shortPackageInfo) {
		// The order must match the placeholders: the first three fill packageName, state and
		// className in SET, and position and invoke_type fill WHERE. For example, position 2 and
		// invoke_type 1 update every row keyed (2, 1), and nothing is inserted when no row
		// matches.
		Object args[]={shortPackageInfo.getPackageName(),
				shortPackageInfo.getState(),shortPackageInfo.getClassName(), shortPackageInfo.getPosition(),
				shortPackageInfo.getInvoke_type()};
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			// "shortPackageInfo" reaches the ShortPackageInfo table because SQLite table names are
			// case-insensitive.
			db.execSQL("UPDATE shortPackageInfo SET packageName=?,state=?,className=? WHERE position=? and invoke_type=?", args);
			
			// Runs whenever the UPDATE did not throw, even if it matched no rows.
			Uri uri = Uri.parse("content://com.zmkj.quiclick");
			context.getContentResolver().notifyChange(uri, null);
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * delete data
	 */
	public void deleteRecentBlack(String packname) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			ContentValues cv=new ContentValues();
			cv.put("packageName", packname);
			// Removes every row with this name, so duplicates inserted earlier are all deleted
			// together.
			db.delete("recentblack", "packageName=?", new String[]{packname});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * delete data
	 */
	public void deleteRecentWhite(String packname) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			ContentValues cv=new ContentValues();
			cv.put("packageName", packname);
			db.delete("recentwhite", "packageName=?", new String[]{packname});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * query data
	 */
	public ShortPackageInfo getShortPackageInfo(int position, int invoke_type) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = null;
		ShortPackageInfo shortPackageInfo = null;
		try {
			// Both keys are bound as strings, so position 3 and invoke_type -1 are sent as "3" and
			// "-1"; only the first matching row is read.
			cursor = db.rawQuery("select id,packageName,position,state,className, invoke_type from shortpackageinfo where position=? and invoke_type=?",
					new String[]{position + "", invoke_type + ""});
			if (cursor.moveToNext()) {
				shortPackageInfo = new ShortPackageInfo();
				
				shortPackageInfo.setId(cursor.getInt(0));
				shortPackageInfo.setPackageName(cursor.getString(1));
				// Taken from the argument, not from column 2 of the row.
				shortPackageInfo.setPosition(position);
				shortPackageInfo.setState(cursor.getInt(3));
				shortPackageInfo.setClassName(cursor.getString(4));
				shortPackageInfo.setInvoke_type(cursor.getInt(5));
			} 
		} catch (Exception e) {
			e.fillInStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		// null when no row matches or the query threw.
		return shortPackageInfo;
	}

	/**
	 * query data
	 */
	public List<String> getRecentBlackPackages() {
		List<String> packages = new ArrayList<String>();
	
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = null;
		try {
			// On an exception the cursor and database are still closed and the rows read so far are
			// still returned.
			c = db.rawQuery("select packageName from recentblack", null);
			while (c.moveToNext()) {
				// The column index is looked up again on each row; duplicate rows in the table
				// show up as duplicate entries in the list.
				packages.add(c.getString(c.getColumnIndex("packageName")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			db.close();
		}
		return packages;
	}
	
	/**
	 * query data
	 */
	public List<String> getRecentWhitePackages() {
		List<String> packages = new ArrayList<String>();
	
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = null;
		try {
			c = db.rawQuery("select packageName from recentwhite", null);
			while (c.moveToNext()) {
				// Same read as the black list; on an exception the rows gathered so far are still
				// returned.
				packages.add(c.getString(c.getColumnIndex("packageName")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			db.close();
		}
		return packages;
	}
}
