/*
 * Formats and parses dates with SimpleDateFormat, computes an age in whole years from a birth
 * date, and reports the device's UTC offset in hours. Each call builds its own formatter. On
 * failure, formatting returns "" or null, parsing returns null, age returns 18 and the offset
 * returns 0.
 */
package com.pritatix.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日期工具
 * 
 */
public class DateUtil {

	public static String getDateStrCompact(Date date) {
		if (null == date) {
			return "";
		}
		// The pattern uses digits only, so the locale does not change the output.
		SimpleDateFormat simpDate = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		return simpDate.format(date);
	}

	/**
	 * 字符串转换成日期	
	 * @param dateStr
	 * @param strFormat
	 * @return Date 为空的话返回null
	 */
	public static Date getDateFromString(String dateStr, String strFormat) {
		SimpleDateFormat sdf = new SimpleDateFormat(strFormat);
		try {
			if (dateStr != null && !"".equals(dateStr)) {
				return sdf.parse(dateStr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * 将Date类型转换成特定格式的String 类型.
	 * @param date
	 * @return String
	 */
	public static String getTimeFormat(Date date, String strFormat) {
		SimpleDateFormat dateformat = new SimpleDateFormat(strFormat, Locale.CHINA);
		try {
			if (date != null) {
				return dateformat.format(date);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * 根据日期获取年龄
	 * @param date 出生日期 格式：yyyyMMdd
	 * @return
	 */
	public static int getAge(String date){
		try {
			// An empty or unparseable string gives null here; getAge(Date) then throws inside
			// before(null), and its catch returns 18.
			return getAge(getDateFromString(date,"yyyyMMdd"));
		} catch (Exception e) {
			e.printStackTrace();
			return 18;
		}
	}


	/**
	 * 根据日期获取年龄
	 * @param date 出生日期
	 * @return
	 */
	public static int getAge(Date date){
		try {
			int age = 0, iMonth = 0, iDay = 0, iCurrYear = 0, iCurrMonth = 0, iCurrDay = 0;

			Calendar cal = Calendar.getInstance();
			// 出生日期晚于当前时间，无法计算
			if (cal.getTime().before(date)) {
				// A birth date after now returns 0, never a negative age.
				return age;
			}
			// 当前时间
			iCurrYear = cal.get(Calendar.YEAR);
			iCurrMonth = cal.get(Calendar.MONTH);
			iCurrDay = cal.get(Calendar.DAY_OF_MONTH);

			// 出生信息
			cal.setTime(date);
			int iYear = cal.get(Calendar.YEAR);
			iMonth = cal.get(Calendar.MONTH);
			iDay = cal.get(Calendar.DAY_OF_MONTH);
			// 计算整岁数
			age = iCurrYear - iYear;
			// Example: birth month 5 day 10, today month 5 day 3, year difference 24; the months
			// are equal and 3 < 10, so the age becomes 23.
			if (iCurrMonth < iMonth) {
				age--;
			} else if (iCurrMonth == iMonth) {
				if (iCurrDay < iDay) {
					age--;
				}
			}
			System.out.println("age:" + age);
			return age;
		} catch (Exception e) {
			e.printStackTrace();
			return 18;
		}
	}


	/**
	 * 获取设备的时区，用UTC+时间表示，如北京时间UTC+8
	 * @return
	 */
	public static int getZoneOffset(){
		try {
			// 该国家是否启用夏令时
			boolean isDaylight = TimeZone.getTimeZone(TimeZone.getDefault()
					.getID()).inDaylightTime(new Date());
			Calendar calendar = Calendar.getInstance();
			// 时区偏移
			int zoneOffset = calendar.get(Calendar.ZONE_OFFSET);
			// 夏令时偏移
			int dstOffset = calendar.get(Calendar.DST_OFFSET);
			// 如果启用夏令时 需要加上夏令时偏移时间
			if (isDaylight) {
				// During daylight time the DST offset is added to the raw zone offset.
				zoneOffset += dstOffset;
			}
			// 时区 时区+小时（毫秒转成小时）
			return zoneOffset / (60 * 60 * 1000);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

}
