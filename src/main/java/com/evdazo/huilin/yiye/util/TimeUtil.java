/*
 * Parses server time strings into Dates and turns Dates into display text: absolute formats,
 * today/yesterday labels, relative timeline text, remaining days and future weekday labels.
 * Calendar-day comparisons all go through getDaysBetween, which compares local midnights from
 * startOfDay, so results follow the device time zone. Relative texts come from string resources,
 * so those methods need a Context.
 */
package com.evdazo.huilin.yiye.util;

import android.content.Context;

import com.evdazo.huilin.yiye.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间的解析与显示。服务器的时间格式为 yyyy-MM-dd HH:mm:ss(也接受只到分钟或只有日期的)
 */
public class TimeUtil {
	private static final long MINUTE = 60 * 1000L;
	private static final long DAY = 24 * 60 * MINUTE;

	/** 服务器时间的格式，长的在前 */
	private static final String[] DATE_PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

	/**
	 * 解析服务器的时间字符串
	 * @return 不能解析(包括null和空串)时返回null
	 */
	public static Date getDateFromDateString(String dateString) {
		if (dateString == null || dateString.trim().length() == 0)
			return null;
		// Turns an ISO-style T separator and slash-separated dates into the space and dash forms
		// the patterns expect.
		String s = dateString.trim().replace('T', ' ').replace('/', '-');
		for (String pattern : DATE_PATTERNS) {
			try {
				// DateFormat.parse reads only a leading match and ignores trailing text, so the
				// longest pattern must be tried first. Trying the date-only pattern first would
				// silently drop the time of day.
				return new SimpleDateFormat(pattern).parse(s);
			} catch (ParseException e) {
				// 试下一种格式
			}
		}
		LogUtil.w("TimeUtil", "can not parse date: " + dateString);
		return null;
	}

	/**
	 * 按格式显示时间，date为null时返回空串
	 */
	public static String getDateString(Date date, String pattern) {
		if (date == null)
			return "";
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * 按 yyyy-MM-dd HH:mm:ss 显示时间
	 */
	public static String getDateString(Date date) {
		return getDateString(date, DATE_PATTERNS[0]);
	}

	/**
	 * 今天显示"今天 HH:mm"，昨天显示"昨天 HH:mm"，其他显示 yyyy-MM-dd HH:mm
	 */
	public static String getTimeString(Context context, Date date) {
		if (date == null)
			return "";
		String todayOrYesterday = getTodayOrYesterdayString(context, date, new Date());
		if (todayOrYesterday != null)
			return todayOrYesterday;
		return getDateString(date, "yyyy-MM-dd HH:mm");
	}

	/**
	 * 同 getTimeString(Context, Date)，时间为服务器的时间字符串
	 */
	public static String getTimeString(Context context, String dateString) {
		return getTimeString(context, getDateFromDateString(dateString));
	}

	/**
	 * 时间轴显示：一分钟内"刚刚"，一小时内"n分钟前"，今天"今天 HH:mm"，昨天"昨天 HH:mm"，
	 * 今年 MM-dd，更早 yyyy-MM-dd
	 */
	public static String getTimeLine(Context context, Date date) {
		if (date == null)
			return "";
		Date now = new Date();
		long diff = now.getTime() - date.getTime();
		// Future dates give a negative diff and skip both relative branches.
		if (diff >= 0 && diff < MINUTE)
			return context.getString(R.string.timeline_less_than_a_minute);
		if (diff >= 0 && diff < 60 * MINUTE)
			return context.getString(R.string.timeline_minutes_ago, (int) (diff / MINUTE));
		String todayOrYesterday = getTodayOrYesterdayString(context, date, now);
		if (todayOrYesterday != null)
			return todayOrYesterday;
		// Compares the years as formatted text in local time.
		if (getDateString(date, "yyyy").equals(getDateString(now, "yyyy")))
			return getDateString(date, "MM-dd");
		return getDateString(date, "yyyy-MM-dd");
	}

	/**
	 * 团购剩余时间：满一天显示"剩余n天"，不足一天显示"今天结束"，已结束返回空串
	 */
	public static String getLeftTimeString(Context context, Date endDate) {
		if (endDate == null)
			return "";
		long diff = endDate.getTime() - System.currentTimeMillis();
		if (diff <= 0)
			return "";
		// Any remaining time under 24 hours, even a few seconds, shows the ends-today text.
		if (diff < DAY)
			return context.getString(R.string.time_today_over);
		// Floors to whole days, so 47 hours left shows as 1 day.
		return context.getString(R.string.time_n_day_left, (int) (diff / DAY));
	}

	/**
	 * 有效期显示：今天显示"今天"，其他显示 yyyy-MM-dd
	 * @param dateString 服务器的时间字符串
	 */
	public static String getValidDateString(Context context, String dateString) {
		Date date = getDateFromDateString(dateString);
		if (date == null)
			return "";
		if (getDaysBetween(date, new Date()) == 0)
			return context.getString(R.string.today);
		return getDateString(date, "yyyy-MM-dd");
	}

	/**
	 * 距离结束日期还有几天(按日历日算)：结束日是今天为0，明天为1，已过去的为负数
	 */
	public static int getLeftDaysNumber(Date endDate) {
		if (endDate == null)
			return 0;
		return getDaysBetween(new Date(), endDate);
	}

	/**
	 * curTime之后第days天的日期和星期
	 * @param curTime 服务器时间 yyyy-MM-dd HH:mm:ss，不能解析时用本机时间
	 * @return [0]为 MM-dd，[1]为星期(格式"E")
	 */
	public static String[] getFultureDateAndWeek(String curTime, int days) {
		Date date = getDateFromDateString(curTime);
		// Calendar.getInstance starts at the current local time, which is kept when curTime cannot
		// be parsed.
		Calendar c = Calendar.getInstance();
		if (date != null)
			c.setTime(date);
		// Calendar.add rolls over month and year ends; a negative days value goes back in time.
		c.add(Calendar.DAY_OF_MONTH, days);
		// Pattern E gives the short weekday name in the default locale.
		return new String[] { getDateString(c.getTime(), "MM-dd"), getDateString(c.getTime(), "E") };
	}

	/**
	 * 今天为"今天 HH:mm"，昨天为"昨天 HH:mm"，其他日子返回null
	 */
	private static String getTodayOrYesterdayString(Context context, Date date, Date now) {
		// days is 1 when date falls on the calendar day before now. Future dates give negative
		// values and return null.
		int days = getDaysBetween(date, now);
		if (days == 0)
			return context.getString(R.string.timeline_today_time, getDateString(date, "HH:mm"));
		if (days == 1)
			return context.getString(R.string.timeline_yestoday_time, getDateString(date, "HH:mm"));
		return null;
	}

	/**
	 * from到to相差的日历天数
	 */
	private static int getDaysBetween(Date from, Date to) {
		// The division by a fixed 24 hours is rounded because a day that spans a daylight-saving
		// change lasts 23 or 25 hours. For example, 23/24 is about 0.96 and rounds to 1.
		return (int) Math.round((startOfDay(to) - startOfDay(from)) / (double) DAY);
	}

	/**
	 * Returns midnight of the date's day in the default time zone, as epoch milliseconds.
	 */
	private static long startOfDay(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}
}
