/*
 * Checks the overall-ranking rebuild behind the about screen's logo and its once-a-day guard.
 * Tapping the logo a set number of times rebuilds one ranking per threshold for the current
 * season. The first test seeds ratings, a victory and an all-star vote through the models' own
 * insert calls. It then taps 10, 15 and 20 times in total and reads each ranking entry back as a
 * "position value second" string. The second test stamps today as the last update first, then
 * expects a toast and no ranking data.
 */
package com.solrelix.admin.iscout.activity;

import com.solrelix.admin.iscout.AppTest;
import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.config.DbConfig;
import com.solrelix.admin.iscout.helper.SeasonHelper;
import com.solrelix.admin.iscout.model.AllStarVote;
import com.solrelix.admin.iscout.model.Aplicacao;
import com.solrelix.admin.iscout.model.Conquista;
import com.solrelix.admin.iscout.model.OverAll;
import com.solrelix.admin.iscout.model.Perfil;
import com.solrelix.admin.iscout.model.Rating;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.Query;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ViewAboutTest extends AppTest {

    /**
     * Computed once per test instance, so every seeded record and every ranking read share the
     * same season key.
     */
    private final String season = SeasonHelper.getSeasonByDate(SeasonHelper.getNowDateTime());

    @Test
    public void logoTappedTenFifteenAndTwentyTimesRebuildsTheOverallRankings() {
        String ana = signUp("Ana Lima", "11", "987654321");
        String bruno = signUp("Bruno Dias", "21", "911111111");
        // Ana won m1 and played m2; Bruno played m1 and got Ana's all-star vote.
        rating(ana, "m1", 8f);
        rating(ana, "m2", 6f);
        rating(bruno, "m1", 5f);
        Conquista victory = new Conquista();
        victory.setTipo("victory");
        victory.setTemporada(season);
        victory.setPartidaId("m1");
        Perfil winner = new Perfil();
        winner.setTelefone(ana);
        winner.setConquistas(new ArrayList<>(Collections.singletonList(victory)));
        winner.insertMatchConquests("m1");
        AllStarVote vote = new AllStarVote();
        vote.setEleitorId(ana);
        vote.setCandidatoId(bruno);
        vote.insert(season);
        ViewAbout about = start(ViewAbout.class, null);

        tapLogo(about, 10);
        // Ten taps build only the victory ranking: Ana is at position 0 with 1 victory and a
        // second value of "500", and Bruno is at 1 with "0" and "0".
        assertEquals(entry(0, "1", "500"), entry(OverAll.getUserVictoryPosition(season, ana)));
        assertEquals(entry(1, "0", "0"), entry(OverAll.getUserVictoryPosition(season, bruno)));
        // This node under the season must still be empty after only ten taps.
        assertNull(read(DbConfig.getDb().child("overAll").child(season).child("8")).getValue());

        // Five more taps, fifteen in all, build the rating ranking.
        tapLogo(about, 5);
        // Ana's ratings of 8 and 6 average (8+6)/2 = 7.0 over 2 matches; Bruno, with only one
        // rating, gets no entry.
        assertEquals(entry(0, "7.0", "2"), entry(OverAll.getUserRatingPosition(season, ana)));
        assertNull(read(OverAll.getUserRatingPosition(season, bruno)).getValue());

        // Twenty taps in all build the all-star ranking: Bruno's one vote puts him first and Ana
        // second with 0; this ranking stores no second value.
        tapLogo(about, 5);
        assertEquals(entry(0, "1", null), entry(OverAll.getUserAllStarPosition(season, bruno)));
        assertEquals(entry(1, "0", null), entry(OverAll.getUserAllStarPosition(season, ana)));
        // The rebuild stamps the application's last overall update with the current date, which is
        // the stamp the second test uses to block a repeat.
        assertTrue(read(Aplicacao.get()).getValue(Aplicacao.class).getOverallAtualizacao().startsWith(SeasonHelper.getNowDate()));
    }

    @Test
    public void overallAlreadyUpdatedTodayIsNotRebuilt() {
        signUp("Ana Lima", "11", "987654321"); // a profile a rebuild would rank
        // Stamping the update time before the screen opens makes the ten taps hit the
        // already-updated branch.
        new Aplicacao().updateOverallAtualizacao(SeasonHelper.getNowDateTime());
        ViewAbout about = start(ViewAbout.class, null);

        tapLogo(about, 10);

        // The refusal is reported only through a toast with this fixed text.
        assertEquals("Overall Already Updated Today", ShadowToast.getTextOfLatestToast());
        // Nothing at all is written under the rankings root.
        assertNull(read(DbConfig.getDb().child("overAll")).getValue());
    }

    /** A match rating as PerformMatch records it. */
    private void rating(String phone, String match, float value) {
        Rating rating = new Rating();
        rating.setPerfilId(phone);
        rating.setPartidaId(match);
        // The season is stored as an integer here, while the other records take it as text.
        rating.setTemporada(Integer.valueOf(season));
        rating.setGeradoEm(SeasonHelper.getNowDateTime());
        rating.setValor(value);
        rating.insertMatch();
    }

    private static void tapLogo(ViewAbout about, int times) {
        // Each tap goes through the same click path a user would, so the count alone reaches the
        // screen's tap thresholds.
        for (int i = 0; i < times; i++) tap(about, R.id.img_logo);
    }

    private static String entry(int position, String value, String second) {
        // Joins the three values so that one assertEquals compares them all, and a mismatch shows
        // them side by side.
        return position + " " + value + " " + second;
    }

    private static String entry(Query ref) {
        DataSnapshot snapshot = read(ref);
        OverAll overAll = snapshot.getValue(OverAll.class);
        // A missing entry maps to a null OverAll and returns null rather than throwing, so absence
        // can be asserted through this helper too.
        return overAll == null ? null : entry(overAll.getPosition(), overAll.getValor(), overAll.getValorSecundario());
    }
}
