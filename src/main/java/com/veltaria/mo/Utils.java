package com.veltaria.mo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 旧版通用工具：日期格式化与比较
 */
public class Utils {

	private static final String DATE_FORMAT = "yyyy-MM-dd";

	/** 毫秒时间格式化为 yyyy-MM-dd */
	public static String TFormatData(long time) {
		return new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).format(new Date(time));
	}

	/** 日期是否为今天 */
	public static boolean isToDay(String date) {
		return TFormatData(System.currentTimeMillis()).equals(date);
	}

	/** 距离该日期是否已满一个月（日期为空或无法解析时视为已满） */
	public static boolean isManth(String date) {
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).parse(date));
			calendar.add(Calendar.MONTH, 1);
			return !calendar.getTime().after(new Date());
		} catch (ParseException e) {
			return true;
		}
	}
}
