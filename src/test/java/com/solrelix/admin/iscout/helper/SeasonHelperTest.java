/*
 * Tests SeasonHelper's date handling. It maps a dd-MM-yyyy-HH:mm:ss date to its season year, maps
 * season names to picker labels, and counts whole days from a millisecond stamp to now.
 */
package com.solrelix.admin.iscout.helper;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;

public class SeasonHelperTest {

    @Test
    public void seasonsEndAtTheLastSecondOfAugust() {
        // A season takes the year in which its August closes: the last second of August 2018 is
        // still 2018, and the next second starts 2019.
        assertEquals("2018", SeasonHelper.getSeasonByDate("31-08-2018-23:59:59"));
        assertEquals("2019", SeasonHelper.getSeasonByDate("01-09-2018-00:00:00"));
        assertEquals("2019", SeasonHelper.getSeasonByDate("31-08-2019-23:59:59"));
        assertEquals("2020", SeasonHelper.getSeasonByDate("01-09-2019-00:00:00"));
        // Past the last season, and a date without its time, fall back to the first.
        assertEquals("2018", SeasonHelper.getSeasonByDate("01-09-2020-00:00:00"));
        // The date has no time part, so it does not match the full pattern and gets the fallback.
        assertEquals("2018", SeasonHelper.getSeasonByDate("15-03-2019"));
    }

    @Test
    public void pickerPositionsNameTheSeasonsTheyPick() {
        String[] picker = SeasonHelper.getSeasons();
        String[] picked = {"2018", "2019", "2020"};
        // The picker must offer exactly one label per known season, three here.
        assertEquals(picked.length, picker.length);
        for (int i = 0; i < picked.length; i++) {
            // getSeasonNameBySeason must return the label at the same index the picker shows for
            // that season.
            assertEquals(picker[i], SeasonHelper.getSeasonNameBySeason(picked[i]));
        }
    }

    /** The premium check's path: a purchase stamp in milliseconds, then whole days since. */
    @Test
    public void daysSinceAPurchaseStamp() {
        Calendar noon = Calendar.getInstance();
        noon.add(Calendar.DAY_OF_MONTH, -3);
        // Fixing the hour at noon keeps the stamp clear of a midnight boundary while it stays
        // three calendar days back.
        noon.set(Calendar.HOUR_OF_DAY, 12);

        assertEquals(3, SeasonHelper.getDaysDiffFromNow(SeasonHelper.getDateFromStamp(noon.getTimeInMillis())));
        assertEquals(0, SeasonHelper.getDaysDiffFromNow(SeasonHelper.getNowDate()));
    }
}
