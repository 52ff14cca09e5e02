/*
 * Static helpers that format the current time or a millisecond timestamp as text in several fixed
 * patterns, turn dates into relative day labels, and render durations as clock-style text. Each
 * call creates its own SimpleDateFormat using the default locale and time zone, so the methods
 * share no state.
 */
package com.veltaria.mo.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 
 * 时间格式化工具类
 * 
 */
public class DateUtils {

	/**
	 * 格式 yyyy-MM-dd
	 * 
	 * @return
	 */
	public static String getCurrentDate() {
		long dateTaken = System.currentTimeMillis();
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date = sdf.format(new Date(dateTaken));
		
		return date;
	}
	
	/**
	 * 昨天的日期
	 * @return
	 */
	public static String getYesterdayDate() {

		Calendar cal = Calendar.getInstance();

		// Calendar arithmetic rolls month and year as needed, so on the first day of a month this
		// gives the last day of the previous month.
		cal.add(Calendar.DATE, -1);
		 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		 String dateYes=sdf.format(cal.getTime());
		return dateYes;
	}
	
	/**
	 * 格式 yyyy-MM-dd HH:mm:ss
	 * 
	 * @return
	 */
	public static String getCurrentDateTime() {
		long dateTaken = System.currentTimeMillis();
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = sdf.format(new Date(dateTaken));
		
		return date;
	}
	
	/**
	 * 当前时间
	 * 
	 * @return
	 */
	public static String getCurrentTime() {

		return new SimpleDateFormat("HH:mm:ss").format(new Date(System
				.currentTimeMillis()));
	}

	public static String formatSlashDateTime(long dateTaken) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String date = sdf.format(new Date(dateTaken));
		return date;
	}
	
	/**
	 * 将日期字符串与近几天对比，今天、昨天、2天前、3天前返回相对描述，否则去掉年份
	 * @param date
	 * @return
	 */
	public static String getRelativeDay(String date) {
		// Compares the input against today and the three previous days, all formatted as
		// yyyy年MM月dd日, so only input in exactly that pattern can match a relative label.
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");

		//当前日期
		String dateNow = sdf.format(cal.getTime());

		//减一天
		cal.add(Calendar.DATE, -1);
		String date1 = sdf.format(cal.getTime());

		//再减一天
		cal.add(Calendar.DATE, -1);
		String date2 = sdf.format(cal.getTime());

		//在减一天
		cal.add(Calendar.DATE, -1);

		String date3 = sdf.format(cal.getTime());
		
		
        
		if (dateNow.equals(date)) {
			date = "今天";
		} else if (date1.equals(date)) {
			date = "昨天";
		} else if (date2.equals(date)) {
			date = "2天前";
		} else if (date3.equals(date)) {
			date = "3天前";
		} else {
			//去掉年份
			if (date.split("年").length > 1) {
				date = date.split("年")[1];
			} else {
				date = date.split("年")[0];
			}
		}

		return date;
	}
	
	/**
	 * 当前的中文时间
	 * @return
	 */
	public static String getChineseDateTimeNow() {
		return new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss").format(new Date(
				System.currentTimeMillis()));
	}
    
	/**
	 * The pattern has no spaces or colons, which makes it fit inside a file name.
	 */
	public static String getCompactTimestamp() {
		long dateTaken = System.currentTimeMillis();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String date = sdf.format(new Date(dateTaken));
		return date;
	}

	public static String formatDashDateTime(long dateTaken) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(
				dateTaken));
	}

	public static String formatChineseDate(long dateTaken) {
		return new SimpleDateFormat("yyyy年MM月dd日").format(new Date(dateTaken));
	}
	
	/**
	 * yyyy年MM月dd日
	 * @param dateTaken
	 * @return
	 */
	public static String formatChineseDateOnly(long dateTaken) {
		return new SimpleDateFormat("yyyy年MM月dd日").format(new Date(dateTaken));
	}
	
	public static String formatChineseDateTime(long dateTaken) {
		return new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss").format(new Date(dateTaken));
	}
	
	/**
	 * Takes seconds. Example: 3725 gives minutes 62, so the hour branch runs with hours 1, minutes
	 * 62 % 60 = 2 and seconds 5, giving 01:02:05; 75 gives 00:01:15.
	 */
	public static String formatDuration(long duration) {
		String durationStr = "00:00:" + dd(duration);
		if (duration >= 60) {
			long seconds = duration % 60;
			long minutes = duration / 60;
			durationStr = "00:" + dd(minutes) + ":" + dd(seconds);
			if (minutes >= 60) {
				minutes = duration / 60 % 60;
				long hours = duration / 60 / 60;
				durationStr = dd(hours) + ":" + dd(minutes) + ":"
						+ dd(seconds);
			}
		}
		return durationStr;
	}

	/**
	 * Pads with a leading zero only below 10; larger values such as 120 are kept whole.
	 */
	public static String dd(long a) {
		return a < 10 ? "0" + a : a + "";
	}
	
	/**
	 * Splits milliseconds into hours, minutes and seconds and drops leftover milliseconds; the
	 * hour field appears only when it is nonzero. Example: 3725000 gives 01:02:05, and 65000 gives
	 * 01:05.
	 */
	public static String formatMillisDuration(long time) {
		  int ms = (int) (time % 60000 / 1000);
	        int hms = (int) (time % 3600000 / 60000);
	        int hs = (int) (time / 3600000);
	        
	        if (hs == 0) {
	            return String.format("%02d:%02d", hms, ms);
	        } else {
	            return String.format("%02d:%02d:%02d", hs, hms, ms);
	        }    
	}

}
