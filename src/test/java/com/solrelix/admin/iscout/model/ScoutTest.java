/*
 * Checks Scout's counters through its JUnit tests: made shots score at their value (a dunk counts
 * as 2) while attempts add nothing, removals stop at zero, the part rating weighs each stat and
 * subtracts mistakes that the profile part rating leaves out, and the biggest lead only rises.
 */
package com.solrelix.admin.iscout.model;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ScoutTest {

    @Test
    public void pointsCountMadeShotsOnlyAtTheirValue() {
        Scout scout = new Scout();
        scout.add1pt();
        scout.add2pt();
        scout.add2pt();
        scout.addDunk();
        scout.add3pt();
        scout.add1ptTento();
        scout.add2ptTento();
        scout.addDunkTento();
        scout.add3ptTento();

        // 1 + 2 * 2 + 2 + 3 = 10, so each of the four attempt calls adds nothing to the points.
        assertEquals(1 + 2 * 2 + 2 + 3, scout.getPontos());
    }

    @Test
    public void undoingStopsAtZero() {
        Scout scout = new Scout();
        scout.add3pt();
        scout.rem3pt();
        // A second removal on a count already at 0 must leave it at 0, not -1.
        scout.rem3pt();
        // Removing a rebound that was never added also stays at 0.
        scout.remRebound();
        scout.addFalta();
        scout.remFalta();
        scout.remFalta();

        assertEquals(0, scout.getTresPt());
        assertEquals(0, scout.getRebote());
        assertEquals(0, scout.getFalta());
    }

    @Test
    public void thePartRatingWeighsTheStatsAndChargesMistakesWhichTheProfileRatingIgnores() {
        Scout scout = new Scout();
        for (int i = 0; i < 5; i++) scout.add2pt();
        for (int i = 0; i < 4; i++) scout.addRebound();
        scout.addAssist();
        scout.addAssist();
        scout.addSteal();
        scout.addBloqueio();
        scout.addTurnOver();
        scout.addFalta();
        scout.addFalta();
        scout.add1ptTento();
        scout.add2ptTento();
        scout.add3ptTento();

        // Five 2-pointers give 10 points, plus 4 * 1.05 for rebounds, 2 * 1.75 for assists, 1.5
        // for the steal and 1.3 for the block, which makes 20.5.
        float earned = 10 + 4 * 1.05f + 2 * 1.75f + 1.5f + 1.3f;
        // The part rating then subtracts 0.75 for the turnover, 0.65 for each foul and 0.33 for
        // each of the three attempts: 20.5 - 3.04 = 17.46.
        assertEquals(earned - (0.75f + 2 * 0.65f + 3 * 0.33f), scout.getPartRating(), 0.0001f);
        assertEquals(earned, scout.getProfilePartRating(), 0.0001f);
    }

    @Test
    public void theBiggestLeadOnlyGrows() {
        Scout team = new Scout();
        for (int i = 0; i < 10; i++) team.add2pt();

        // With 20 points of its own, the lead over 14 is 6; leads of 2 and -5 over 18 and 25 keep
        // it at 6, and 11 raises it to 9.
        team.addMaiorLiderancaFrom(14);
        assertEquals(6, team.getMaiorLideranca());
        team.addMaiorLiderancaFrom(18);
        assertEquals(6, team.getMaiorLideranca());
        team.addMaiorLiderancaFrom(25);
        assertEquals(6, team.getMaiorLideranca());
        team.addMaiorLiderancaFrom(11);
        assertEquals(9, team.getMaiorLideranca());
    }
}
