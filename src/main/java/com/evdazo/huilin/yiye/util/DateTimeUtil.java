/*
 * Formats timestamps for display, choosing finer or coarser output by how close the time is to
 * now. Android DateUtils handles the same-day, same-year and other-year cases, and
 * SimpleDateFormat handles fixed patterns. getCompareTimeStr gives relative seconds, minutes or
 * hours for gaps under a day. The class is marked deprecated.
 */
package com.evdazo.huilin.yiye.util;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@Deprecated
public class DateTimeUtil {

	public static String getCompareDateStr(Context context, long when, boolean fullFormat) {
		// Picks flags by distance from now: another year shows year and date, another day of this
		// year shows the date, and the same day shows only the time. fullFormat then adds both
		// date and time regardless.
		int format_flags = DateUtils.FORMAT_NO_NOON_MIDNIGHT | DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_CAP_AMPM;
		android.text.format.Time then = new android.text.format.Time();
		then.set(when);
		Time now = new Time();
		now.setToNow();

		if (then.year != now.year) {
			format_flags |= DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE;
		} else if (then.yearDay != now.yearDay) {
			format_flags |= DateUtils.FORMAT_SHOW_DATE;
		} else {
			format_flags |= DateUtils.FORMAT_SHOW_TIME;
		}

		if (fullFormat) {
			format_flags |= DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME;
		}

		return DateUtils.formatDateTime(context, when, format_flags);
	}
	
	public static String getCompareDateStr(Context context, long dateTime) {
		String result;
		android.text.format.Time then = new android.text.format.Time();
		then.set(dateTime);
		Time now = new Time();
		now.setToNow();

		// isToday is checked first, so today's times show as 24-hour time. Other dates in the
		// current year show the date, and other years use the yyyy/MM/dd pattern.
		if (DateUtils.isToday(dateTime)) {
			int format_flags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_24HOUR;
			result = DateUtils.formatDateTime(context, dateTime, format_flags);
		} else if (then.year != now.year) {
			result = (String) DateFormat.format("yyyy/MM/dd", dateTime);
		} else {
			int format_flags = DateUtils.FORMAT_SHOW_DATE;
			result = DateUtils.formatDateTime(context, dateTime, format_flags);
		}

		return result;
	}
	
	/**
	 * @param format yyyy-MM-dd HH:mm:ss
	 * @param date
	 * @return
	 */
	public static String getTimeString(String format, long date) {
		Date dt = new Date(date);
		// A new formatter is built on each call with the default locale and time zone. An invalid
		// pattern makes construction throw.
		SimpleDateFormat myFmt = new SimpleDateFormat(format);
		return myFmt.format(dt);
	}
	
	/**
	 * 比较时间 返回
	 * @param date
	 * @return
	 */
	public static String getCompareTimeStr(Date date) {
		// 日期数据
		Date mNowDate = new Date();
		long iDiffer = mNowDate.getTime() - date.getTime();
		mNowDate.setHours(23);
		mNowDate.setMinutes(59);
		mNowDate.setSeconds(59);
		// Only whole 24-hour spans count, not calendar days, so 23 hours ago reads as 23小时前 even
		// if it was yesterday, and 90 seconds gives 1分前. A date slightly in the future gives a
		// negative seconds count.
		if (iDiffer / 86400000L == 0) {
			if (iDiffer < 60 * 1000) {
				return iDiffer / 1000 + "秒前";
			} else if (iDiffer < 60 * 60 * 1000) {
				return iDiffer / (1000 * 60) + "分前";
			} else {
				return iDiffer / (1000 * 60 * 60) + "小时前";
			}
		} else {
			// Gaps of a day or more, in either direction, use month-day and a 12-hour clock with
			// no AM/PM marker.
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd hh:mm", Locale.ENGLISH);
			return sdf.format(date);
		}
	}

	/**
	 * @param date
	 * @return
	 */
	public static String getCompareTimeStr(long date) {
		return getCompareTimeStr(new Date(date));
	}
	
	

}
