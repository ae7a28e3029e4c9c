package de.cyrilin.mwssales.Common.Time;

import android.content.SharedPreferences;

import de.cyrilin.mwssales.Amazon.Client.MwsUtl;
import de.cyrilin.mwssales.MWSSalesApplication;

import it.tidalwave.android.javax.xml.datatype.DatatypeFactory;
import it.tidalwave.android.javax.xml.datatype.XMLGregorianCalendar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * @desc Class for gaining time and date information from different sources
 *
 */
public class TimeTools {
	public static void savePreferencesTimezone(String selectedId) {
		SharedPreferences pref = MWSSalesApplication.getSharedInstance()
				.getPreferences();
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("SelectedTimeZone", selectedId);
		// commit() writes synchronously, so a following loadPreferencesTimezone sees the new
		// value.
		editor.commit();
	}

	/**
	 * @desc Loads the time zone from the app preferences. If not set yet, using the default time zone
	 * @return TimeZone
	 */
	public static TimeZone loadPreferencesTimezone() {
		SharedPreferences pref = MWSSalesApplication.getSharedInstance()
				.getPreferences();
		// Falls back to the device zone ID when the user has never chosen a zone.
		String timezoneID = pref.getString("SelectedTimeZone",
				getDefaultTimeZone());
		// An unknown ID yields GMT rather than an error.
		return TimeZone.getTimeZone(timezoneID);
	}

	/**
	 * @desc Format a date to the MWS dateformat. Time set to UTC
	 * @param date
	 * @return String
	 */
	public static String getFormattedTimeForXML(Date date) {
		SimpleDateFormat df = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		// The literal 'Z' is only correct because the formatter is forced to UTC. Changing the
		// zone without changing the pattern would emit local times labelled as UTC.
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		return df.format(date);
	}

	/**
	 * @desc Default time zone of the system
	 * @return String
	 */
	public static String getDefaultTimeZone() {
		return TimeZone.getDefault().getID();
	}

	/**
	 * @desc Converts a amazon time format (XML Gregorian) to the local system
	 *       time format
	 * @param xmlDate
	 * @return String
	 */
	public static String XMLGregorianCalendarToString(
			XMLGregorianCalendar xmlDate) {
		Date myDate = toRawDate(xmlDate);
		return dateAndTimeFormat(myDate);
	}

	/**
	 * @desc Parses a String with XML Gregorian date format to a XML Gregorian
	 *       object
	 * @param dateString
	 * @return XMLGregorianCalendar
	 */
	public static XMLGregorianCalendar stringToXMLGregorianCalendarRaw(
			String dateString) {
		XMLGregorianCalendar calendar = null;
		if (dateString != null)
			try {
				// Any parse failure is swallowed, so a malformed string gives null, the same as a
				// null input.
				calendar = DatatypeFactory.newInstance()
						.newXMLGregorianCalendar(dateString);
			} catch (Exception e) {
			}
		return calendar;
	}

	/**
	 * @desc Generate a new XML Gregorian object and adds the time zone offset
	 * @param xmlDate
	 * @return XMLGregorianCalendar
	 */
	public static XMLGregorianCalendar XMLGregorianWithTimezoneOffset(
			XMLGregorianCalendar xmlDate) {
		XMLGregorianCalendar calendar = null;
		try {
			// The instant is unchanged. Only the zone attached to the result changes to the
			// preferred one.
			TimeZone myTimeZone = loadPreferencesTimezone();
			Date myDate = toRawDate(xmlDate);
			GregorianCalendar gregorianCalendar = new GregorianCalendar(
					myTimeZone);
			gregorianCalendar.setTime(myDate);
			calendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(
					gregorianCalendar);
		} catch (Exception e) {
		}
		// Null when xmlDate is null or conversion fails, because toRawDate(null) returns null and
		// setTime(null) then throws.
		return calendar;
	}

	/**
	 * @desc Calculates the time different in seconds
	 * @param first
	 * @param second
	 * @return long diff in seconds
	 */
	public static long getTimeDifferentsInSeconds(Date first, Date second) {
		long result = 0;
		// Equal dates make both helpers return null, so the result stays 0. A null argument throws
		// from Date.compareTo.
		Date nearest = getNearestDate(first, second);
		if (nearest != null) {
			Date upperBound = getLatestDate(first, second);
			if (upperBound != null)
				result = ((nearest.getTime() - upperBound.getTime()) / (1000)) % 60;
		}
		return result;
	}

	/**
	 * @desc Calculates the time different in minutes
	 * @param first
	 * @param second
	 * @return long difference of both dates in minutes
	 */
	public static long getTimeDifferentsInMinutes(Date first, Date second) {
		long result = 0;
		Date nearest = getNearestDate(first, second);
		if (nearest != null) {
			Date upperBound = getLatestDate(first, second);
			if (upperBound != null)
				result = ((nearest.getTime() - upperBound.getTime()) / (1000 * 60)) % 60;
		}
		return result;
	}

	/**
	 * @desc Calculates the time different in hours
	 * @param first
	 * @param second
	 * @return long difference of both dates in hours
	 */
	public static long getTimeDifferentsInHours(Date first, Date second) {
		long result = 0;
		Date nearest = getNearestDate(first, second);
		if (nearest != null) {
			Date upperBound = getLatestDate(first, second);
			if (upperBound != null)
				result = ((nearest.getTime() - upperBound.getTime()) / (1000 * 60 * 60)) % 24;
		}
		return result;
	}

	/**
	 * @desc Calculates the time different in days
	 * @param first
	 * @param second
	 * @return long difference of both dates in days
	 */
	public static long getTimeDifferentsInDays(Date first, Date second) {
		long result = 0;
		Date nearest = getNearestDate(first, second);
		if (nearest != null) {
			Date upperBound = getLatestDate(first, second);
			if (upperBound != null)
				result = ((nearest.getTime() - upperBound.getTime()) / (1000 * 60 * 60 * 24));
		}
		return result;
	}

	/**
	 * @desc Gives the earliest day of both given dates, null if both are equal
	 * @param first
	 * @param second
	 * @return Date
	 */
	public static Date getNearestDate(Date first, Date second) {
		Date retVal = null;
		// Returns null for equal dates, so callers must check for null before using the result.
		if (first.compareTo(second) <= 0) {
			if (first.compareTo(second) < 0)
				retVal = first;
		} else
			retVal = second;
		return retVal;
	}

	/**
	 * @desc Gives the latest day of both given dates, null if both are equal
	 * @param first
	 * @param second
	 * @return Date
	 */
	public static Date getLatestDate(Date first, Date second) {
		Date retVal = null;
		// Mirrors getNearestDate: the later date, or null when both are equal.
		if (first.compareTo(second) <= 0) {
			if (first.compareTo(second) < 0)
				retVal = second;
		} else
			retVal = first;
		return retVal;
	}

	/**
	 * @desc Convert XML Gregorian date to java gregorian date
	 * @param calendar
	 * @return Date
	 */
	public static Date toRawDate(XMLGregorianCalendar calendar) {
		if (calendar == null)
			return null;
		GregorianCalendar c = calendar.toGregorianCalendar();
		return c.getTime();
	}

	/**
	 * 
	 * @param date
	 * @param hourOfDay
	 * @param minute
	 * @param second
	 * @param ms
	 * @return Date
	 */
	public static Date setTime(Date date, int hourOfDay, int minute,
			int second, int ms) {
		// The fields are interpreted in the preferred zone, not the device zone. The same Date can
		// therefore land on a different calendar day.
		GregorianCalendar gc = new GregorianCalendar(loadPreferencesTimezone());
		gc.setTime(date);
		gc.set(Calendar.HOUR_OF_DAY, hourOfDay);
		gc.set(Calendar.MINUTE, minute);
		gc.set(Calendar.SECOND, second);
		gc.set(Calendar.MILLISECOND, ms);
		return gc.getTime();
	}

	/**
	 * @desc Convert java gregorian date to XML Gregorian date
	 * @param date
	 * @return XMLGregorianCalendar
	 */
	public static XMLGregorianCalendar toXMLGregorianCalendar(Date date) {
		if (date == null)
			return null;
		XMLGregorianCalendar result = null;
		GregorianCalendar gCalendar = new GregorianCalendar(
				loadPreferencesTimezone());
		gCalendar.setTime(date);
		try {
			// Uses the shared factory from MwsUtl. A failure is swallowed and yields null.
			result = MwsUtl.getDTF().newXMLGregorianCalendar(gCalendar);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 
	 * @param mydate
	 * @param days
	 * @return Date
	 */
	public static Date addDays(Date mydate, int days) {
		if (mydate == null)
			return null;
		// Adds calendar days in the preferred zone, so across a DST change a day may be 23 or 25
		// hours long.
		Calendar calendar = new GregorianCalendar(loadPreferencesTimezone());
		calendar.setTime(mydate);
		calendar.add(Calendar.DATE, days);
		return calendar.getTime();
	}

	/**
	 * 
	 * @param mydate
	 * @param minutes
	 * @return Date
	 */
	public static Date addMinutes(Date mydate, int minutes) {
		if (mydate == null)
			return null;
		Calendar calendar = new GregorianCalendar(loadPreferencesTimezone());
		calendar.setTime(mydate);
		calendar.add(Calendar.MINUTE, minutes);
		return calendar.getTime();
	}

	/**
	 * 
	 * @return Date
	 */
	public static Date getToday() {
		Calendar calendar = new GregorianCalendar(loadPreferencesTimezone());
		calendar.setTime(new Date());
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		// The start of today is 00:00:01.001 in the preferred zone, not exact midnight. Range
		// queries relying on this exclude the first second.
		calendar.set(Calendar.SECOND, 1);
		calendar.set(Calendar.MILLISECOND, 1);
		return calendar.getTime();
	}

	/**
	 * 
	 * @return Date
	 */
	public static Date getYesterday() {
		Calendar calendar = new GregorianCalendar(loadPreferencesTimezone());
		calendar.setTime(new Date());
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		// The milliseconds are not reset here, so they keep the current clock value, unlike
		// getToday.
		calendar.set(Calendar.SECOND, 1);
		calendar.add(Calendar.DATE, -1);
		// Setting the fields first and then subtracting a day keeps the result at the start of
		// yesterday even across month boundaries.
		return calendar.getTime();
	}

	/**
	 * 
	 * @param date
	 * @return String
	 */
	public static String dateAndTimeFormat(Date date) {
		return dateFormat(date) + "  " + timeFormat(date);
	}

	/**
	 * 
	 * @param date
	 * @return String
	 */
	public static String dateFormat(Date date) {
		java.text.DateFormat amazonDateFormat = android.text.format.DateFormat
				.getDateFormat(MWSSalesApplication.getSharedInstance()
						.getApplicationContext());
		// Both date and time are shown in the preferred zone, using the device's locale format.
		amazonDateFormat.setTimeZone(loadPreferencesTimezone());
		return amazonDateFormat.format(date);
	}

	/**
	 * 
	 * @param date
	 * @return String
	 */
	public static String timeFormat(Date date) {
		java.text.DateFormat amazonTimeFormat = android.text.format.DateFormat
				.getTimeFormat(MWSSalesApplication.getSharedInstance()
						.getApplicationContext());
		amazonTimeFormat.setTimeZone(loadPreferencesTimezone());
		return amazonTimeFormat.format(date);
	}

}
