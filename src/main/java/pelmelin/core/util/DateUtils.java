package pelmelin.core.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     * 24*60*60*1000 = 86,400,000. This fits in an int before it is widened to long.
     */
    public final static long DAY_MILLIS = 24*60*60*1000;

    public static final DateFormat DATE_FORMAT_CLIENT = new SimpleDateFormat("dd-MM-yyyy");
    public static final DateFormat DATE_FORMAT_SERVER = new SimpleDateFormat("yyyy-MM-dd");

    public static String toString(int year, int month, int day) {
        return toString(getCalendarInstance(year, month, day));
    }

    /**
     * Month follows Calendar's zero-based MONTH field, so 0 is January. Time of day is left at the
     * current time.
     */
    public static Calendar getCalendarInstance(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);
        return c;
    }

    /**
     * Transform a Calendar instance to String (dd-MM-yyyy).
     * eg. Calendar for 2014, January, 23 will return "23-01-2014".
     */
    public static String toString(Calendar calendar) {
        return toString(calendar.getTimeInMillis());
    }

    /**
     * Transform an UNIX datetime long (milliseconds since 1970) to String (dd-MM-yyyy).
     * eg. Unix time for 2014, January, 23 will return "23-01-2014".
     */
    public static String toString(long unixTime) {
        return DATE_FORMAT_CLIENT.format(new Date(unixTime));
    }

    /**
     * Age is the year difference, minus one if today's month and day come before the birthday's. A
     * birthday on July 19 checked on May 30 gives the gap minus one.
     */
    public static int getAge(Calendar calendar) {
        Calendar now = Calendar.getInstance();
        int diff = now.get(Calendar.YEAR) - calendar.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < calendar.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < calendar.get(Calendar.DAY_OF_MONTH))) {
            diff--;
        }
        return diff;
    }

    /**
     * Unparsable input returns 0, the same value as a birthday less than a year ago.
     */
    public static int getAge(String birthdayDateStr, DateFormat dateFormat) {
        try {
            Date date = dateFormat.parse(birthdayDateStr);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            return getAge(calendar);
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * If parsing fails, date keeps its initial value, so the current time is returned.
     */
    public static long getTimestamp(String dateStr, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date = new Date();
        try {
            date = sdf.parse(dateStr);
        } catch (ParseException e) {
        }
        return date.getTime();
    }

    public static long getTimestamp(String dateStr) {
        return getTimestamp(dateStr, "yyyy-MM-dd");
    }

    public static int getDayDiff(String dateStr) {
        long dateTs = getTimestamp(dateStr, "yyyy-MM-dd HH:mm:ss");
        return getDayDiff(dateTs);
    }

    /**
     * Integer division truncates toward zero. 36 hours ago gives 1; a timestamp in the future
     * gives 0 or a negative number.
     */
    public static int getDayDiff(long dateTs) {
        long diff = new Date().getTime() - dateTs;
        return (int) (diff / DAY_MILLIS);
    }

    public static long getCurrentTimeStamp(){
        return new Date().getTime();
    }
}
