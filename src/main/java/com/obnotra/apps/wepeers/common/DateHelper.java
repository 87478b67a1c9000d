/*
 * Static helpers that build a seven-day label list starting today, download a URL into a small
 * thumbnail, and reformat dash-separated date strings.
 */
package com.obnotra.apps.wepeers.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateHelper {

	/**
	 * Both arrays are indexed alike starting with Saturday, so a match in the English array gives
	 * the Chinese label at the same index.
	 */
	public final static String[] weekDayInChinese = { "周六", "星期天", "周一", "周二",
			"周三", "星期四", "星期五" };
	public final static String[] weekDayInEng = { "Sat", "Sun", "Mon", "Tue",
			"Wed", "Thu", "Fri" };

	public static String[] getDate() {
		String[] result = new String[7];
		SimpleDateFormat dateFormat = new SimpleDateFormat("E");
		Date dt = new Date();
		dateFormat.format(dt);
		String dates = dt.toString();
		// Date.toString() starts with the English three-letter weekday, which is compared against
		// weekDayInEng; with no match all seven entries stay null.
		dates = dates.substring(0, 3);
		for (int i = 0; weekDayInEng.length > i; i++) {
			if (dates.equals(weekDayInEng[i])) {
				result[0] = "今天" + "  " + weekDayInChinese[i];
				// Each later day uses (i + k) % 7; for Monday i is 2, so result[1] is 周二 and
				// result[6] takes index 8 % 7 = 1, 星期天.
				result[1] = "明天"
						+ "  "
						+ weekDayInChinese[i + 1 > 6 ? (i + 1) % 7 : (i + 1)];
				result[2] = "后天"
						+ "  "
						+ weekDayInChinese[i + 2 > 6 ? (i + 2) % 7 : (i + 2)];
				result[3] = weekDayInChinese[i + 3 > 6 ? (i + 3) % 7
						: (i + 3)];
				result[4] = weekDayInChinese[i + 4 > 6 ? (i + 4) % 7
						: (i + 4)];
				result[5] = weekDayInChinese[i + 5 > 6 ? (i + 5) % 7
						: (i + 5)];
				result[6] = weekDayInChinese[i + 6 > 6 ? (i + 6) % 7
						: (i + 6)];
				break;
			}
		}
		return result;
	}

	/**
	 * Downloads and decodes an image, then scales it to 100 by 100 pixels without filtering.
	 * Returns null when decoding fails or an IOException occurs, and the nested finally blocks
	 * close the stream before disconnecting.
	 */
	public static Bitmap getBitmapFromURL(String src) {
		try {
			System.out.printf("src", src);
			URL url = new URL(src);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			try {
				connection.setDoInput(true);
				connection.connect();
				InputStream input = connection.getInputStream();
				try {
					Bitmap myBitmap = BitmapFactory.decodeStream(input);
					System.out.printf("Bitmap", "returned");
					if (myBitmap != null) {
						return Bitmap.createScaledBitmap(myBitmap, 100, 100, false);
					} else {
						return null;
					}
				} finally {
					try {
						input.close();
					} catch (IOException ignored) {
					}
				}
			} finally {
				connection.disconnect();
			}

		} catch (IOException e) {
			e.printStackTrace();
			System.out.printf("Exception", e.getMessage());
			return null;
		}
	}
	
	/**
	 * Reads fixed positions: year at 0-3, month at 5-6 and day at 8-9. A month field 03 and day
	 * field 07 give "7 三月, " plus the year. Any failure, such as a short string or a month outside
	 * 1-12, is caught and the input is returned unchanged.
	 */
	public static String editDateTime(String date){
		String[] dateStr = new String[]{"一月", "二月", "三月", "四月", "五月", "六月","七月", "八月", "九月", "十月", "十一月", "十二月"};
		try {
			String years = date.substring(0, 4);
			System.out.println("year " + years);
			int mouths = Integer.parseInt(date.substring(5, 7));
			System.out.println("mouth " + date.substring(5, 7));
			int days = Integer.parseInt(date.substring(8, 10));
			System.out.println("days " + date.substring(8, 10));
			
			date = days + " " + dateStr[mouths - 1] + ", " + years;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return date;
	}
}
