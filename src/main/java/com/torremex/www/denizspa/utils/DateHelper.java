/*
 * Turns server timestamps into display strings. All helpers first replace the T separator with a
 * space and parse the result with SimpleDateFormat in the user's locale. setCorrectDate and
 * setCorrectDateWithTime re-format to a slashed date, the second with hours and minutes.
 * setCorrectTimeZone and getDeliveryTime end in convertDate's clock time. A null input gives an
 * empty string throughout.
 */
package com.torremex.www.denizspa.utils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DateHelper {


    /**
     * Formats epoch milliseconds as a 12-hour clock time in the device's default time zone, so
     * 14:05 becomes "2:05" plus the locale's AM/PM marker.
     */
    public static String convertDate (long startDate) {
        Date date = new Date(startDate);
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("h:mm a", GlobalConstants.userLocale());
        return  simpleDateformat.format(date);
    }
    /**
     * Expects yyyy-MM-dd HH:mm:ss after the T swap and returns yyyy/MM/dd. Trailing text after the
     * seconds, such as fractions, is ignored by parse. If parsing fails, the input comes back with
     * only its T replaced.
     */
    public static String setCorrectDate (String incorrectDate) {
        String correctDate = "";


        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", GlobalConstants.userLocale());
        SimpleDateFormat fmtOut = new SimpleDateFormat("yyyy/MM/dd", GlobalConstants.userLocale());
        if (incorrectDate != null) {
            correctDate = incorrectDate.replace("T", " ");

            try {
                Date date = fmt.parse(correctDate.trim());
                correctDate = fmtOut.format(date);
            } catch (ParseException e) {
                Log.e("setCorrectDate", "ParseException"+e.getMessage());
            }
        }else {
            correctDate = "";
        }
        return correctDate;
    }
    /**
     * Same steps as setCorrectDate, with hours and minutes kept in the output. A failed parse
     * again returns the T-replaced input.
     */
    public static String setCorrectDateWithTime (String incorrectDate) {
        String correctDate = "";


        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", GlobalConstants.userLocale());
        SimpleDateFormat fmtOut = new SimpleDateFormat("yyyy/MM/dd HH:mm", GlobalConstants.userLocale());
        if (incorrectDate != null) {
            correctDate = incorrectDate.replace("T", " ");

            try {
                Date date = fmt.parse(correctDate.trim());
                correctDate = fmtOut.format(date);
            } catch (ParseException e) {
                Log.e("setCorrectDate", "ParseException"+e.getMessage());
            }
        }else {
            correctDate = "";
        }
        return correctDate;
    }

    /**
     * Parses the time as if it were in the device zone, adds that zone's current offset, and
     * formats it with convertDate. A failed parse shows the current time instead.
     */
    public static String setCorrectTimeZone(String incorrectDate) {
        String correctDate = "";


        long finaltimestamp;
        // kk reads hours 1 to 24, so an hour of 24 parses as midnight of the next day.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", GlobalConstants.userLocale());
        TimeZone timeZone = TimeZone.getDefault();
        Date currentTime = new Date();

        if (incorrectDate != null) {
            correctDate = incorrectDate.replace("T", " ");

            try {
                Date date = fmt.parse(correctDate.trim());
                long  timestampold = date.getTime();
                // shift by the device's current time zone offset, in whole hours
                long diff = timeZone.getOffset(currentTime.getTime());
                // The division is on whole milliseconds per hour and truncates. A +5:30 zone gives
                // 19,800,000 / 3,600,000 = 5, so half-hour offsets lose their 30 minutes.
                int diffhours = (int) ((diff / (1000 * 60 * 60)));
                long diffInMillis = TimeUnit.HOURS.toMillis(diffhours);
                finaltimestamp = timestampold + diffInMillis;

            } catch (ParseException e) {
                Log.e("setCorrectTimeZone", "ParseException"+e.getMessage());
                finaltimestamp = System.currentTimeMillis();
            }
            return convertDate(finaltimestamp);
        }else {

            return "";
        }
    }

    /**
     * Like setCorrectTimeZone, but without any zone shift, so the parsed time is shown as is. A
     * parse failure shows the current time.
     */
    public static String getDeliveryTime (String incorrectDate) {
        String correctDate = "";


        long finaltimestamp;
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", GlobalConstants.userLocale());


        if (incorrectDate != null) {
            correctDate = incorrectDate.replace("T", " ");

            try {
                Date date = fmt.parse(correctDate.trim());
                finaltimestamp = date.getTime();

            } catch (ParseException e) {
                Log.e("getDeliveryTime", "ParseException"+e.getMessage());
                finaltimestamp = System.currentTimeMillis();
            }
            return convertDate(finaltimestamp);
        }else {

            return "";
        }
    }
}
