/*
 * Checks the smart coach panel on the user's own profile: tests seed three matches, start
 * ViewProfile with the user's id and find the coach fragment's view. The unpaid test follows the
 * buy button to the purchase screen; the premium test completes that purchase through the started
 * intent, reopens the profile so the fragment is built again in the unlocked state, and checks
 * best, worst, average, deviation and the per-match graph against the seeded matches.
 */
package com.solrelix.admin.iscout.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.solrelix.admin.iscout.AppTest;
import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.activity.BuyProducts;
import com.solrelix.admin.iscout.activity.ViewProfile;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ViewSmartCoachTest extends AppTest {

    private ViewProfile profile;
    private View coach;

    /** Ana opens her own profile, as MainActivity's avatar does. */
    private void openOwnProfile(String ana) {
        // The profile id travels as the profileId extra; coach keeps its earlier value if no
        // ViewSmartCoach fragment is attached.
        profile = start(ViewProfile.class, new Intent().putExtra("profileId", ana));
        for (Fragment fragment : profile.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ViewSmartCoach) coach = fragment.getView();
        }
    }

    private String text(int id) {
        return ((TextView) coach.findViewById(id)).getText().toString();
    }

    /** Three matches a day apart, the first won. */
    private static void play(String ana) {
        // The timestamps are 86,400,000 ms, one day, apart; the true flag marks the first match as
        // won, which the graph shows with its victory icon.
        played(ana, 1700000000000L, 8f, true, scout(10, 0, 2, 3, 1, 0));
        played(ana, 1700086400000L, 5f, false, scout(4, 0, 1, 2, 0, 1));
        played(ana, 1700172800000L, 6.5f, false, scout(7, 0, 5, 1, 2, 0));
    }

    @Test
    public void unpaidSeesTheLockedCoachAndTheOffer() {
        String ana = signUp("Ana Lima", "11", "987654321");
        play(ana);
        openOwnProfile(ana);

        assertTrue(coach.findViewById(R.id.lnt_smart_coach_empty).getVisibility() == View.VISIBLE);
        assertFalse(coach.findViewById(R.id.lnt_smart_coach).getVisibility() == View.VISIBLE);
        // Tapping the offer area and then the buy button must start BuyProducts asking for a
        // subscription.
        coach.findViewById(R.id.lnt_buy_smart_coach).performClick();
        coach.findViewById(R.id.btn_buy_smart_coach).performClick();
        Intent offer = shadowOf(profile).getNextStartedActivity();
        assertEquals(BuyProducts.class.getName(), offer.getComponent().getClassName());
        assertEquals("subs", offer.getStringExtra("purchaseType"));
    }

    @Test
    public void premiumSeesEachStatsGraphBestAndWorstMatchAverageAndDeviation() throws Exception {
        String ana = signUp("Ana Lima", "11", "987654321");
        play(ana);
        openOwnProfile(ana);
        coach.findViewById(R.id.btn_buy_smart_coach).performClick();
        buyPremium(shadowOf(profile).getNextStartedActivity());
        openOwnProfile(ana);

        assertTrue(coach.findViewById(R.id.lnt_smart_coach).getVisibility() == View.VISIBLE);
        // Rating: best 8 and worst 5 of 8, 5 and 6.5; average 6.5; sample deviation 1.5.
        assertEquals("8.0 5.0", text(R.id.txv_profile_best_match_ratting) + " " + text(R.id.txv_profile_worst_match_ratting));
        // Deviation: the squared differences from 6.5 are 2.25, 2.25 and 0, summing to 4.5;
        // divided by n - 1 = 2 that is 2.25, whose root is 1.5.
        assertEquals("6.5 1.5", text(R.id.txv_profile_averages) + " " + text(R.id.txv_profile_oscillation));
        RecyclerView graph = coach.findViewById(R.id.rcv_performance);
        // One graph entry per match in play order, so child 0 is the first, won match with its
        // rating 8.0 and the victory icon.
        assertEquals(3, graph.getAdapter().getItemCount());
        assertEquals("8.0", ((TextView) graph.getChildAt(0).findViewById(R.id.txv_performance_value)).getText().toString());
        assertTrue(graph.getChildAt(0).findViewById(R.id.img_performance_victory).getVisibility() == View.VISIBLE);
        assertFalse(graph.getChildAt(1).findViewById(R.id.img_performance_victory).getVisibility() == View.VISIBLE);

        // Points: 20, 8 and 14; average 14; sample deviation 6.
        ((Spinner) coach.findViewById(R.id.spn_smart_coach_filter)).setSelection(1);
        // Idling applies filter entry 1, which switches every figure to points; the squared
        // differences from 14 are 36, 36 and 0, so 72 over 2 is 36 and the deviation is 6.
        idle();
        assertEquals("20 8", text(R.id.txv_profile_best_match_points) + " " + text(R.id.txv_profile_worst_match_points));
        assertEquals("14.0 6.0", text(R.id.txv_profile_averages) + " " + text(R.id.txv_profile_oscillation));
        assertEquals("20", ((TextView) graph.getChildAt(0).findViewById(R.id.txv_performance_value)).getText().toString());
        assertEquals("14", ((TextView) graph.getChildAt(2).findViewById(R.id.txv_performance_value)).getText().toString());
    }
}
