/*
 * Converts date-time text between the app's patterns, mostly "MM-dd-yyyy HH:mm", and epoch millis,
 * and builds elapsed-time labels. Each method makes its own SimpleDateFormat, so no formatter is
 * shared between calls or threads. All parsing and formatting use the device's default time zone,
 * except getCurrentUTCDate. Most methods pass ParseException on to the caller, while the check-in
 * and difference helpers catch it and return an empty string or zero. SimpleDateFormat is lenient
 * by default, so a string written day-first but parsed month-first does not fail: a month of 13
 * rolls into January of the next year.
 */
package in.garrolia.tier3app.util;

import android.content.Context;

import in.garrolia.tier3app.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CommonUtils {

    /**
     * Keeps only the two-digit day and the locale's short month name, so the year and time of day
     * are dropped.
     */
    public static String getDateOnly(String fullDate) throws ParseException {
        SimpleDateFormat df = new SimpleDateFormat("MM-dd-yyyy HH:mm");
        Date dt = df.parse(fullDate);
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM");

        return formatter.format(dt);
    }

    /**
     * Parses and formats exactly as getDateOnly, so both give the same string for the same input.
     */
    public static String getDateOnly2(String fullDate) throws ParseException {
        SimpleDateFormat df = new SimpleDateFormat("MM-dd-yyyy HH:mm");
        Date dt = df.parse(fullDate);
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM");

        return formatter.format(dt);
    }

    /**
     * Round-trips through Date, so the result is always zero-padded 24-hour time, whatever padding
     * the input had.
     */
    public static String getTimeOnly(String fullDate) throws ParseException {
        SimpleDateFormat df = new SimpleDateFormat("MM-dd-yyyy HH:mm");
        Date dt = df.parse(fullDate);
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");

        return formatter.format(dt);
    }

    public static String getYearOnly(String fullDate) throws ParseException {
        SimpleDateFormat df = new SimpleDateFormat("MM-dd-yyyy HH:mm");
        Date dt = df.parse(fullDate);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy");

        return formatter.format(dt);
    }

    /**
     * Builds the month-first form by hand with no zero padding, so a minute of 5 prints as "5",
     * not "05".
     */
    public static String getLongToDate(long timestamp) {
        Date dt = new Date(timestamp);
        Calendar c = Calendar.getInstance();
        c.setTime(dt);
        // Concatenation runs left to right, so MONTH + 1 is added as integers before any string
        // joins; the zero-based month 2 prints as 3.
        return c.get(Calendar.MONTH) + 1 + "-" + c.get(Calendar.DAY_OF_MONTH) + "-" + c.get(Calendar.YEAR) + " " + c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE);
    }

    /**
     * Reorders a day-first string into month-first order by reusing one formatter.
     */
    public static String getStringToDate(String dateCheck) throws ParseException {
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        Date dt = df.parse(dateCheck);
        Calendar c = Calendar.getInstance();
        c.setTime(dt);
        String nedate = "MM-dd-yyyy HH:mm";
        // The pattern is switched only after parse has finished, so parsing still uses the
        // day-first pattern.
        df.applyPattern(nedate);
        return df.format(dt);
    }

    /**
     * Current time in UTC, with every field padded by hand to two digits; a minute of 7 becomes
     * "07".
     */
    public static String getCurrentUTCDate() {

        // The calendar is created in UTC so it reports UTC fields; the default zone is untouched.
        TimeZone utcZone = TimeZone.getTimeZone("UTC");
        Date currentDate = new Date(System.currentTimeMillis());

        Calendar c = Calendar.getInstance(utcZone);
        c.setTime(currentDate);
        String time = c.get(Calendar.MINUTE) + "";
        if (c.get(Calendar.MINUTE) < 10) {
            time = "0" + c.get(Calendar.MINUTE);
        }

        String month = c.get(Calendar.MONTH) + 1 + "";
        if (c.get(Calendar.MONTH) + 1 < 10) {
            month = "0" + (c.get(Calendar.MONTH) + 1);
        }

        String fDate = c.get(Calendar.DAY_OF_MONTH) + "";
        if (c.get(Calendar.DAY_OF_MONTH) < 10) {
            fDate = "0" + c.get(Calendar.DAY_OF_MONTH);
        }

        String year = c.get(Calendar.YEAR) + "";
        // Only years below 10 get a leading zero, so four-digit years pass through unchanged.
        if (c.get(Calendar.YEAR) < 10) {
            year = "0" + c.get(Calendar.YEAR);
        }

        String fTime = c.get(Calendar.HOUR_OF_DAY) + "";
        if (c.get(Calendar.HOUR_OF_DAY) < 10) {
            fTime = "0" + c.get(Calendar.HOUR_OF_DAY);
        }

        // "%20" is a URL-encoded space, so the result can go into a URL query as it is.
        String formattedDate = month + "-" + fDate + "-" + year + "%20" + fTime + ":" + time;

        return formattedDate;
    }


    /**
     * Reads a "yyyy-MM-dd'T'HH:mm:ss" string in the default zone and drops the seconds; parse
     * ignores any text after the seconds, such as a zone suffix.
     */
    public static String dateFormatter(String strDate) throws ParseException {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date dt = df.parse(strDate);
        Calendar c = Calendar.getInstance();
        c.setTime(dt);
        String nedate = "MM-dd-yyyy HH:mm";
        df.applyPattern(nedate);
        return df.format(dt);
    }

    /**
     * Epoch millis for a month-first string, read in the default zone.
     */
    public static long dateStrToLongMMddYY(String strDate) throws ParseException {
        SimpleDateFormat df = new SimpleDateFormat("MM-dd-yyyy HH:mm");
        Date dt = df.parse(strDate);
        Calendar c = Calendar.getInstance();
        c.setTime(dt);

        return c.getTimeInMillis();
    }

    /**
     * Day-first counterpart of dateStrToLong2; when both day and month are 12 or less, calling the
     * wrong one silently swaps them.
     */
    public static long dateStrToLong(String strDate) throws ParseException {
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        Date dt = df.parse(strDate);
        Calendar c = Calendar.getInstance();
        c.setTime(dt);

        return c.getTimeInMillis();
    }

    public static long dateStrToLong2(String strDate) throws ParseException {
        SimpleDateFormat df = new SimpleDateFormat("MM-dd-yyyy HH:mm");
        Date dt = df.parse(strDate);
        Calendar c = Calendar.getInstance();
        c.setTime(dt);

        return c.getTimeInMillis();
    }

    /**
     * Divides by scaledDensity and truncates toward zero: 45 px at 3.0 gives 15, and 44 px gives
     * 14.
     */
    public static int pixelsToSp(Context context, float px) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (px / scaledDensity);
    }

    /**
     * The "yyyy-MM" result sorts by text in the same order as by time.
     */
    public static String getYearMonth(String fullDate) throws ParseException {
        SimpleDateFormat df = new SimpleDateFormat("MM-dd-yyyy HH:mm");
        Date dt = df.parse(fullDate);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");

        return formatter.format(dt);
    }


    /**
     * On a parse failure this prints the stack trace and returns "", so callers get an empty label
     * instead of an exception.
     */
    public static String getCheckinDateFormatted(String fullDate) {
        SimpleDateFormat df = new SimpleDateFormat("MM-dd-yyyy HH:mm");
        Date dt = null;
        try {
            dt = df.parse(fullDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM, yyyy");

        return formatter.format(dt);
    }

    /**
     * Same failure rule as getCheckinDateFormatted: a bad input gives "".
     */
    public static String getCheckinTimeFormatted(String fullDate) {
        SimpleDateFormat df = new SimpleDateFormat("MM-dd-yyyy HH:mm");
        Date dt = null;
        try {
            dt = df.parse(fullDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");

        return formatter.format(dt);
    }


    /**
     * Counts whole calendar days from dateReach to dateDepart; the result is negative when depart
     * comes first.
     */
    public static long getDateDiffInDays(Context context, String dateReach, String dateDepart) {
        // The cut at the first space runs outside the try, so an input with no space makes
        // substring(0, -1) throw instead of returning 0.
        String s = dateReach.substring(0, dateReach.indexOf(" "));
        String s1 = dateDepart.substring(0, dateDepart.indexOf(" "));

        // Both times are set to midnight, so 23:50 on one day and 00:10 on the next still count as
        // 1 day.
        s += " 00:00";
        s1 += " 00:00";

        SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy HH:mm");

        try {
            Date d1 = format.parse(s);
            Date d2 = format.parse(s1);

            //in milliseconds
            long diff = d2.getTime() - d1.getTime();

            long diffDays = diff / (24 * 60 * 60 * 1000);

            return diffDays;

        } catch (Exception e) {
            e.printStackTrace();
            return 0L;
        }
    }


    /**
     * Splits the gap into days, hours mod 24 and minutes mod 60, and picks the string for the
     * largest non-zero unit. For example, 95,400,000 ms gives 1 day, 2 hours and 30 minutes, which
     * selects date_diff_days.
     */
    public static String getDateDiff(Context context, String dateReach, String dateDepart) {
        String dateDiff = "";
        SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy HH:mm");

        try {
            Date d1 = format.parse(dateReach);
            Date d2 = format.parse(dateDepart);

            //in milliseconds
            long diff = d2.getTime() - d1.getTime();

            long diffMinutes = diff / (60 * 1000) % 60;
            long diffHours = diff / (60 * 60 * 1000) % 24;
            long diffDays = diff / (24 * 60 * 60 * 1000);

            if (diffDays > 0) {
                dateDiff = context.getString(R.string.date_diff_days, diffDays, diffHours, diffMinutes);
            } else if (diffHours > 0) {
                dateDiff = context.getString(R.string.date_diff_hr, diffHours, diffMinutes);
            } else {
                // A negative gap, with depart before reach, makes every unit negative, so it lands
                // here with negative minutes.
                dateDiff = context.getString(R.string.date_diff_min, diffMinutes);
            }


        } catch (Exception e) {
            // After a parse failure dateDiff is still "", which is what callers get back.
            e.printStackTrace();
        }

        return dateDiff;
    }

}
