/*
 * Checks that Preferencias keeps the premium-offer, match-ad and profile-ad counters apart, so
 * each one only grows when its own add method is called. The Robolectric application serves as the
 * context.
 */
package com.solrelix.admin.iscout.helper;

import com.solrelix.admin.iscout.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class PreferenciasTest extends AppTest {

    @Test
    public void premiumOfferMatchAdAndProfileAdCountsAreSeparate() {
        Preferencias prefs = new Preferencias(RuntimeEnvironment.getApplication());

        prefs.addPermiumOfferIterator();
        prefs.addPermiumOfferIterator();
        prefs.addMatchAdIterator();
        prefs.addProfileAdInterator();
        prefs.addProfileAdInterator();
        prefs.addProfileAdInterator();

        assertEquals(2, prefs.getPremiumOfferInterator());
        // A fresh Preferencias reads back the match-ad count, so the value outlives the instance
        // that wrote it.
        assertEquals(1, new Preferencias(RuntimeEnvironment.getApplication()).getMatchAdIterator());
        assertEquals(3, prefs.getProfileAdIterator());
    }
}
