/*
 * Checks how AppDate words a match date under two default locales: with English the month comes
 * before the day, and with Brazilian Portuguese set as default the day comes first, while the
 * words stay English in both.
 */
package com.solrelix.admin.iscout.helper;

import android.content.Context;

import com.solrelix.admin.iscout.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import static org.junit.Assert.assertEquals;

public class AppDateTest extends AppTest {

    private static final String MATCH_DATE = "15-03-2019-20:00:00"; // a Friday

    @Test
    public void englishPutsTheMonthFirst() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Friday, March 15 of 2019", AppDate.getFullDateText(MATCH_DATE, context));
        assertEquals("March 15", AppDate.getMinDateText(MATCH_DATE, context));
    }

    @Test
    public void otherLanguagesPutTheDayFirst() {
        Context context = RuntimeEnvironment.getApplication();
        Locale before = Locale.getDefault();
        // The default locale is shared by the whole process, so the finally block restores it for
        // later tests even when an assertion fails.
        Locale.setDefault(new Locale("pt", "BR"));
        try {
            assertEquals("Friday, 15 of March of 2019", AppDate.getFullDateText(MATCH_DATE, context));
            assertEquals("15 of March", AppDate.getMinDateText(MATCH_DATE, context));
        } finally {
            Locale.setDefault(before);
        }
    }
}
