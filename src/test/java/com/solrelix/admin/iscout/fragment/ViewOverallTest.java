/*
 * Drives the overall tab of the main screen: each test writes ranking entries for the current
 * season, starts MainActivity on pager page 2 and reads the rows of its list under each sort. rank
 * writes the entries the screen reads, openOverall fills the shared fields main, overall and rows,
 * and row and sort work on those fields, so openOverall must run before them.
 */
package com.solrelix.admin.iscout.fragment;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrelix.admin.iscout.AppTest;
import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.activity.MainActivity;
import com.solrelix.admin.iscout.helper.AppDate;
import com.solrelix.admin.iscout.helper.SeasonHelper;
import com.solrelix.admin.iscout.model.AllStarVote;
import com.solrelix.admin.iscout.model.OverAll;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ViewOverallTest extends AppTest {

    private static final String BIA = "+5511911110001", CAIO = "+5511911110002";
    /**
     * Computed once from the current date, the season whose entries the screen is expected to
     * load.
     */
    private static final String SEASON = SeasonHelper.getSeasonByDate(SeasonHelper.getNowDateTime());

    private MainActivity main;
    private View overall;
    private RecyclerView rows;

    /** Writes an entry of a ranking list as ViewAbout's rebuild does: overAll/<season>/<list>/<id>. */
    private static void rank(String list, String id, int position, String value, String second) {
        OverAll entry = new OverAll();
        entry.setPerfilId(id);
        entry.setPosition(position);
        entry.setValor(value);
        entry.setValorSecundario(second);
        entry.insert(SEASON, list);
    }

    private void openOverall() {
        main = start(MainActivity.class, null);
        ((ViewPager) main.findViewById(R.id.vp_pager)).setCurrentItem(2);
        idle();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ViewOverall) overall = fragment.getView();
        }
        rows = overall.findViewById(R.id.rcv_athletes);
    }

    /** The texts of these views of a row, scrolled into sight. */
    private String row(int position, int... ids) {
        // Scrolling first makes the list bind a holder for that position, since
        // findViewHolderForAdapterPosition returns null for positions not laid out, such as
        // position 10 of eleven rows.
        rows.scrollToPosition(position);
        idle();
        StringBuilder text = new StringBuilder();
        for (int id : ids) {
            View view = rows.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
            // Texts are joined by single spaces, so ids for rank and name read like 1º Bia Souza.
            text.append(text.length() > 0 ? " " : "").append(((TextView) view).getText());
        }
        return text.toString();
    }

    private void sort(int id) {
        overall.findViewById(id).performClick();
        idle();
    }

    @Test
    public void overallShowsTheThreeListsWithTheUsersOwnEntry() {
        String ana = signUp("Ana Lima", "11", "987654321");
        follow("Bia Souza", BIA, "7");
        follow("Caio Reis", CAIO, "9");
        // List 1 gets eleven entries: Bia and Caio at positions 0 and 1, eight players at 2 to 9
        // and Ana at 10, whom the list shows as 11º.
        rank("1", BIA, 0, "5", "833");
        rank("1", CAIO, 1, "3", "500");
        for (int i = 2; i < 10; i++) {
            follow("Player " + i, "+551190000000" + i, "1");
            rank("1", "+551190000000" + i, i, "2", "400");
        }
        rank("1", ana, 10, "1", "250");
        rank("8", CAIO, 0, "8.7", "4");
        rank("10", BIA, 0, "2", "01-03-2018-20:00:00");
        AllStarVote vote = new AllStarVote();
        vote.setCandidatoId(BIA);
        vote.setEleitorId(ana);
        vote.insert(SEASON);
        openOverall();

        // The secondary value 833 is shown as .833 beside the count 5.
        assertEquals("1º Bia Souza 5 .833", row(0, R.id.txv_ranking, R.id.txv_athlete_name, R.id.txv_victories_count, R.id.txv_victories_percent));
        assertEquals("2º Caio Reis", row(1, R.id.txv_ranking, R.id.txv_athlete_name));
        assertEquals(11, rows.getAdapter().getItemCount());
        assertEquals("11º Ana Lima", row(10, R.id.txv_ranking, R.id.txv_athlete_name));
        // A second of looper time lets pending loads finish before the loading panel is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, overall.findViewById(R.id.lnt_content_load).getVisibility());

        sort(R.id.lnt_sort_rating);
        assertEquals("1º Caio Reis 8.7", row(0, R.id.txv_ranking, R.id.txv_athlete_name, R.id.txv_rating));
        // The rating is drawn in tenths on a bar of 90, so 8.7 becomes a progress of 87.
        ProgressBar bar = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.pgb_rating);
        assertEquals(90, bar.getMax());
        assertEquals(87, bar.getProgress());
        assertTrue(shown(main, R.id.txv_overall_warning));

        sort(R.id.lnt_sort_all_star);
        // The count shown is the list entry's value 2, not the single vote written above, and the
        // icon is checked by the drawable resource it was created from.
        assertEquals("1º Bia Souza 2", row(0, R.id.txv_ranking, R.id.txv_athlete_name, R.id.txv_all_star_count));
        assertEquals(R.drawable.ic_conquest_star, shadowOf(rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_all_star_icon).getBackground()).getCreatedFromResId());

        overall.findViewById(R.id.txv_sort_type).performClick();
        idle();
        // Tapping the sort title opens a dialog whose message joins the sort's description, a
        // blank line, and the last-update label followed by the date as AppDate words it.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(main.getString(R.string.all_star_overall_desc) + "\n\n" + main.getString(R.string.overall_last_update)
                + AppDate.getFullDateText("01-01-2018-00:00:00", main), message.getText().toString());
    }

    @Test
    public void aRatingListWithoutEntriesStillStopsLoading() {
        // Only lists 1 and 10 get entries and the rating list none, yet the loading panel must
        // hide and the warning still show.
        signUp("Ana Lima", "11", "987654321");
        follow("Bia Souza", BIA, "7");
        rank("1", BIA, 0, "5", "833");
        rank("10", BIA, 0, "2", "01-03-2018-20:00:00");
        openOverall();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, overall.findViewById(R.id.lnt_content_load).getVisibility());
        assertTrue(shown(main, R.id.txv_overall_warning));
    }

    @Test
    public void aSeasonWithoutRankingShowsNoRowsAndStopsLoading() {
        signUp("Ana Lima", "11", "987654321");
        // With nothing written for the season the list stays empty and the loading panel must
        // still be hidden.
        openOverall();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, rows.getAdapter().getItemCount());
        assertEquals(View.GONE, overall.findViewById(R.id.lnt_content_load).getVisibility());
    }
}
