package com.veltaria.mo;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 旧版通用工具：日期格式化与比较、身份证号校验、进程检测、二维码生成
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
		if (date == null) {
			return true;
		}
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).parse(date));
			calendar.add(Calendar.MONTH, 1);
			return !calendar.getTime().after(new Date());
		} catch (ParseException e) {
			return true;
		}
	}

	/** 18位身份证号前17位的加权因子 */
	private static final int[] ID_WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	/** 加权和模11对应的校验码 */
	private static final String ID_CHECK_CODES = "10X98765432";

	/** 是否为身份证号：15位数字，或18位（出生日期有效且校验码正确） */
	public static boolean isID(String id) {
		if (id == null) {
			return false;
		}
		if (id.matches("\\d{15}")) {
			return true;
		}
		if (!id.matches("\\d{17}[0-9Xx]")) {
			return false;
		}
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
			format.setLenient(false);
			format.parse(id.substring(6, 14));
		} catch (ParseException e) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
		}
		return ID_CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
	}

	/** 名为processName的进程是否正在运行 */
	public static boolean isProessRunning(Context context, String processName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		if (processInfos == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo info : processInfos) {
			if (info.processName.equals(processName)) {
				return true;
			}
		}
		return false;
	}

	/** 生成text的二维码图片，withLogo时在中间画上logo；text为空或编码失败时返回null */
	public static Bitmap createQRImage(Drawable logo, int width, int height, String text, boolean withLogo) {
		if (text == null || text.length() == 0) {
			return null;
		}
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		// 高容错，中间被logo挡住后仍可识别
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix;
		try {
			matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		if (withLogo && logo != null) {
			int size = Math.min(width, height) / 5;
			int left = (width - size) / 2;
			int top = (height - size) / 2;
			logo.setBounds(left, top, left + size, top + size);
			logo.draw(new Canvas(bitmap));
		}
		return bitmap;
	}
}
