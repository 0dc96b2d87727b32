/*
 * Formats the current moment with a caller-given SimpleDateFormat pattern in the default locale,
 * creating a fresh formatter each call.
 */
package com.syvitia.crm.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
	public static String formatDate(String pattern) {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat(pattern,
				Locale.getDefault());
		return formatter.format(currentTime);
	}

	public static String getCurrentTime() {
		// The pattern puts two spaces between date and time, and the output keeps that gap.
		return formatDate("yyyy-MM-dd  HH:mm:ss");
	}
}
