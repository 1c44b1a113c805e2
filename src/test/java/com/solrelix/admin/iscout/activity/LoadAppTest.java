/*
 * Tests for LoadApp, the start-up screen, which routes to either account creation or the main
 * screen. The first case starts it with no user. The second signs up, then plants a stale premium
 * record, a true premium flag and an old messaging token, and checks that starting LoadApp resets
 * each one before MainActivity opens. nextScreen takes one recorded activity start off
 * Robolectric's list and returns its class name.
 */
package com.solrelix.admin.iscout.activity;

import com.solrelix.admin.iscout.AppTest;
import com.solrelix.admin.iscout.helper.Preferencias;
import com.solrelix.admin.iscout.model.Usuario;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LoadAppTest extends AppTest {

    @Test
    public void newInstallOpensTheAccountScreen() {
        start(LoadApp.class, null);

        // With no signed-in user, the next screen is CreateAccount.
        assertEquals(CreateAccount.class.getName(), nextScreen());
    }

    @Test
    public void signedInUserIsLoggedInLosesUnpaidPremiumAndOpensTheMainScreen() {
        String phone = signUp("Ana Lima", "11", "987654321");
        // Consumes the MainActivity start recorded by sign-up, so the later nextScreen call sees
        // the one LoadApp makes.
        nextScreen();
        // A premium bought earlier, recorded as BillingManager records it; billing holds it no more.
        Usuario.updatePremium(phone, "1500000000000", "o1", "t1");
        Preferencias prefs = new Preferencias(RuntimeEnvironment.getApplication());
        prefs.setPremium(true);
        Usuario.updateFCMID(phone, "old-token");

        start(LoadApp.class, null);

        Usuario user = read(new Usuario().getById(phone)).getValue(Usuario.class);
        // The old token is replaced by whatever FirebaseInstanceId reports now.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), user.getFcmId());
        // Billing holds no purchase, so both the record's premium token and the local premium flag
        // end up cleared.
        assertNull(user.getPremiumToken());
        assertFalse(prefs.isPremium());
        assertEquals(MainActivity.class.getName(), nextScreen());
    }

    private static String nextScreen() {
        // Throws a NullPointerException when no activity start was recorded, so a screen that
        // opens nothing fails here.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }
}
