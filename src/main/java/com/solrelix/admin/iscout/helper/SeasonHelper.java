/*
 * Converts between timestamps, formatted date strings and season identifiers. Each season runs up
 * to the end of August, and a date belongs to the first season whose end it does not pass. Dates
 * past the last known season, and strings that fail to parse, map to the first season. All
 * formatting uses the device's default time zone with day, month, year order.
 */
package com.solrelix.admin.iscout.helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class SeasonHelper {
    public static final String season2018 = "2018";
    private static final String season2018Name = "2017-18";
    private static final String season2018end = "31-08-2018-23:59:59"; //ends 31-08
    public static final String season2019 = "2019";
    private static final String season2019Name = "2018-19";
    private static final String season2019end = "31-08-2019-23:59:59"; //ends 31-08
    public static final String season2020 = "2020";
    private static final String season2020Name = "2019-20";
    private static final String season2020end = "31-08-2020-23:59:59"; //ends 31-08
    /**
     * Season names are listed oldest first. getSeasons hands out this same array, so a caller that
     * changes it changes it for every later caller.
     */
    private static final String[] seasons = {season2018Name,season2019Name,season2020Name};

    //get datetime of current time
    public static String getNowDateTime() {

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy-HH:mm:ss");
        // get current date time with Calendar()
        Calendar cal = Calendar.getInstance();
        return dateFormat.format(cal.getTime());
    }

    //get date of current time
    public static String getNowDate() {

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        // get current date time with Calendar()
        Calendar cal = Calendar.getInstance();
        return dateFormat.format(cal.getTime());
    }

    //get season by a date
    public static String getSeasonByDate(String date) {

        // Example: a mid-September date lies after season2018end but before season2019end, so the
        // result is season2019.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy-HH:mm:ss");

        Date dEvento = null;
        Date dEnd2018 = null;
        Date dEnd2019 = null;
        Date dEnd2020 = null;
        try {
            dEvento = dateFormat.parse(date);
            dEnd2018 = dateFormat.parse(season2018end);
            dEnd2019 = dateFormat.parse(season2019end);
            dEnd2020 = dateFormat.parse(season2020end);
            long dt1 = dEvento.getTime();

            if (dt1 <= dEnd2018.getTime()) return season2018;
            else if (dt1 <= dEnd2019.getTime()) return season2019;
            else if (dt1 <= dEnd2020.getTime()) return season2020;
            else return season2018;

        } catch (ParseException e) {
            return season2018;
        }


    }

    public static long getDaysDiffFromNow(String eventDate) {
        // Only the day part is read, because parse stops after the year. The time in
        // getNowDateTime's string is dropped, and both dates become midnight.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");

        Date dEvento = null;
        long diffInMillies = 0;
        try {
            dEvento = dateFormat.parse(getNowDateTime());
            Date dEnd = dateFormat.parse(eventDate);
            long dt1 = dEvento.getTime();
            long dt2 = dEnd.getTime();
            diffInMillies =  dt1 - dt2;
            // The result is positive when eventDate is in the past. DAYS.convert truncates, so 3
            // days and 5 hours gives 3.
            return TimeUnit.DAYS.convert(diffInMillies, TimeUnit.MILLISECONDS);

        } catch (ParseException e) {
            // diffInMillies is still 0 here, because both parses come before it is set, so a bad
            // date yields 0 days.
            return diffInMillies;
        }


    }

    //get season name by a season
    public static String getSeasonNameBySeason(String season) {

        // String.valueOf on a String returns it unchanged, so these are plain comparisons. An
        // unknown season yields the value of season2018, and a null season throws.
        if (season.equals(String.valueOf(season2018))) return season2018Name;
        else if (season.equals(String.valueOf(season2019))) return season2019Name;
        else if (season.equals(String.valueOf(season2020))) return season2020Name;
        else return season2018;
    }

    //format a timestamp as datetime
    public static String getDateFromStamp(float stamp) {

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy-HH:mm:ss");

        // DateFormat.format accepts the boxed Float as a Number and reads it as milliseconds since
        // the epoch.
        return dateFormat.format(stamp);
    }

    public static String[] getSeasons() {
        return seasons;
    }


}
