/*
 * Turns timestamp strings of the form dd-MM-yyyy-HH:mm:ss into readable dates, taking day and
 * month names from localized string arrays. The month comes before the day only when the device
 * language is English. Both methods return null when the string fails to parse.
 */
package com.solrelix.admin.iscout.helper;

import android.content.Context;

import com.solrelix.admin.iscout.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AppDate {
    public static String getFullDateText(String date, Context context){
        // Splitting on hyphens gives day, month, year and time in that order, e.g.
        // "05-03-2018-10:00:00" yields "05", "03", "2018", "10:00:00"; the year is used as
        // written.
        String[] dateAttr = date.split("-");
        String finalString = null;
        String[] daysOfWeek = context.getResources().getStringArray(R.array.days);
        String[] months = context.getResources().getStringArray(R.array.months);
        SimpleDateFormat dt = new SimpleDateFormat("dd-MM-yyyy-HH:mm:ss");
        try {
            Date myDate = dt.parse(date);
            Calendar cal = Calendar.getInstance();cal.setTime(myDate);
            // DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting one indexes the days array,
            // which must therefore start on Sunday.
            int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

            if(Locale.getDefault().getLanguage().equals("en")){
                // The month index is the numeric month minus one, e.g. month "03" selects
                // months[2].
                finalString = daysOfWeek[dayOfWeek - 1] + ", " + months[new Integer(dateAttr[1]) - 1] + " " + dateAttr[0] + " " + context.getString(R.string.of) + " " + dateAttr[2];
            }else{
                finalString = daysOfWeek[dayOfWeek - 1] + ", " + dateAttr[0] + " " + context.getString(R.string.of) + " " + months[new Integer(dateAttr[1]) - 1] + " " + context.getString(R.string.of) + " " + dateAttr[2];
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return finalString;
    }

    /**
     * Short form with only day and month; parsing only decides whether a result is built, since a
     * parse failure leaves null.
     */
    public static String getMinDateText(String date, Context context){
        String[] dateAttr = date.split("-");
        String finalString = null;
        String[] months = context.getResources().getStringArray(R.array.months);
        SimpleDateFormat dt = new SimpleDateFormat("dd-MM-yyyy-HH:mm:ss");
        try {
            Date myDate = dt.parse(date);
            Calendar cal = Calendar.getInstance();cal.setTime(myDate);
            if(Locale.getDefault().getLanguage().equals("en")){
                finalString = months[new Integer(dateAttr[1]) - 1] + " " + dateAttr[0];
            }else{
                // Non-English order is day, the localized "of" word, then month name.
                finalString = dateAttr[0] + " " + context.getString(R.string.of) + " " + months[new Integer(dateAttr[1]) - 1];
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return finalString;
    }
}
