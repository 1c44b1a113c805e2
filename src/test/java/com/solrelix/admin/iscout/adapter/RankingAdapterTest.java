/*
 * Tests RankingAdapter directly, with athletes built in memory instead of read from the database.
 * Each athlete gets one scout per match. Rows are produced by creating a view holder inside a
 * throwaway FrameLayout of a plain activity and then binding it. Filtering runs on Android's
 * filter worker, so filter waits for its completion callback before the test checks any counts.
 */
package com.solrelix.admin.iscout.adapter;

import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.solrelix.admin.iscout.AppTest;
import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.helper.SeasonHelper;
import com.solrelix.admin.iscout.model.Atleta;
import com.solrelix.admin.iscout.model.Conquista;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RankingAdapterTest extends AppTest {

    /**
     * Gives the adapter and the row parents a real context; JUnit builds a new one for each test.
     */
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    /** An athlete with one scout a match, each with this many two-pointers. */
    private static Atleta athlete(String name, String phone, int... twosByMatch) {
        Atleta athlete = new Atleta();
        athlete.setNome(name);
        athlete.setTelefone(phone);
        for (int twos : twosByMatch) {
            // Each match becomes its own list holding a single scout.
            athlete.getPerfil().getScouts().add(new ArrayList<>(Arrays.asList(scout(twos, 0, 0, 0, 0, 0))));
        }
        return athlete;
    }

    private RankingAdapter.ViewHolder bind(RankingAdapter adapter, int position) {
        RankingAdapter.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(row, position);
        return row;
    }

    private static void filter(RankingAdapter adapter, String query) throws InterruptedException {
        final boolean[] done = {false};
        // The one-element array lets the lambda flag completion; the callback arrives on the main
        // looper, which idle runs.
        adapter.getFilter().filter(query, count -> done[0] = true);
        // Polls for at most 250 x 20 ms, about five seconds, then goes on regardless.
        for (int i = 0; i < 250 && !done[0]; i++) {
            Thread.sleep(20);
            idle();
        }
    }

    @Test
    public void searchMatchesAnyPartOfTheNameAndRowsKeepTheirRank() throws Exception {
        RankingAdapter adapter = new RankingAdapter(new ArrayList<>(Arrays.asList(
                athlete("Ana Lima", "+1", 10), athlete("Juliano Reis", "+2", 8), athlete("Bia Souza", "+3", 6))),
                activity, 3);

        // "an" occurs inside "Ana Lima" and "Juliano Reis" but not inside "Bia Souza".
        filter(adapter, "an");
        assertEquals(2, adapter.getItemCount());
        assertEquals("Juliano Reis", adapter.getAthlete(1).getNome());
        assertEquals("2º", bind(adapter, 1).ranking.getText().toString());
        filter(adapter, "bia");
        // Alone after this filter, the third athlete sits at position 0 yet gets the third-place
        // icon of its rank in the full list.
        assertEquals(R.drawable.ic_conquest_points_third, shadowOf(bind(adapter, 0).sortIcon.getBackground()).getCreatedFromResId());

        // A query with no match empties the adapter, and an empty query restores all three.
        filter(adapter, "zz");
        assertEquals(0, adapter.getItemCount());
        filter(adapter, "");
        assertEquals(3, adapter.getItemCount());
    }

    @Test
    public void descriptionsShowTheAverageAMatchOrTheVictories() {
        // 10 + 7 + 6 = 23 two-pointers make 46 points over 3 matches, shown as 15.3 PPG.
        Atleta winner = athlete("Ana Lima", "+1", 10, 7, 6);
        Conquista victory = new Conquista();
        victory.setTipo("victory");
        victory.setTemporada(SeasonHelper.season2018);
        winner.getPerfil().getConquistas().add(victory);
        // The second athlete has no scouts, and its description stays empty.
        RankingAdapter adapter = new RankingAdapter(new ArrayList<>(Arrays.asList(winner, athlete("Bia Souza", "+2"))), activity, 3);

        assertEquals("15.3 PPG", bind(adapter, 0).desc.getText().toString());
        assertEquals("", bind(adapter, 1).desc.getText().toString());
        // Sort type 2 switches the descriptions to the count of victory conquests.
        adapter.setSortType(2);
        assertEquals("1 victories", bind(adapter, 0).desc.getText().toString());
        assertEquals("", bind(adapter, 1).desc.getText().toString());
    }
}
