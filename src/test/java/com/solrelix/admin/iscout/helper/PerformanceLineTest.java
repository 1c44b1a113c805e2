package com.solrelix.admin.iscout.helper;

import com.solrelix.admin.iscout.model.Atleta;
import com.solrelix.admin.iscout.model.Scout;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

public class PerformanceLineTest {

    @Test
    public void roundGoesHalfUpOnTheDecimalText() {
        assertEquals(0.5f, PerformanceLine.round(0.45f, 1), 0f);
        assertEquals(2.35f, PerformanceLine.round(2.345f, 2), 0f);
        assertEquals(-1.3f, PerformanceLine.round(-1.25f, 1), 0f);
        assertEquals(4f, PerformanceLine.round(4.04f, 1), 0f);
        assertEquals(Float.NaN, PerformanceLine.round(Float.NaN, 1), 0f);
    }

    @Test
    public void theRatingIsTheShareOfTheMatchPlusTheResultsWeights() {
        // An average share (a twentieth of 200) that won as MVP: 5.0 + 5.0 * (0.4 + 0.2).
        Atleta mvp = athlete(10);
        mvp.setIsVencedor("1");
        mvp.setIsMvp("1");
        assertEquals(8f, PerformanceLine.getProfileRatingXp(mvp, 200), 0.0001f);

        // Twice the share, lost, with a personal conquest and double digits: 10 + 5 * 0.4.
        Atleta loser = athlete(20);
        loser.setIsVencedor("0");
        loser.setConquistasPessoais("100_points,");
        loser.setDigitosDuplos("2");
        assertEquals(12f, PerformanceLine.getProfileRatingXp(loser, 200), 0.0001f);

        // A negative part rating performs at 0; with nothing scouted it is a new profile's 4.3.
        assertEquals(1f, PerformanceLine.getProfileRatingXp(athlete(-1), 200), 0.0001f);
        assertEquals(4.3f + 1f, PerformanceLine.getProfileRatingXp(athlete(0), 0), 0.0001f);
    }

    /** An athlete with these free throws, or one turnover when negative. */
    private static Atleta athlete(int points) {
        Scout scout = new Scout();
        scout.setUmPt(Math.max(points, 0));
        scout.setTurnOver(points < 0 ? 1 : 0);
        Atleta athlete = new Atleta();
        athlete.setScouts(new ArrayList<>(Collections.singletonList(scout)));
        return athlete;
    }
}
