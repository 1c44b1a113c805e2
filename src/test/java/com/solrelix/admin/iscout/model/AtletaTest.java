/*
 * Checks that Atleta sums every stat over all of its Scout periods. Two periods are built through
 * Scout's add methods, so each total covers both lists.
 */
package com.solrelix.admin.iscout.model;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class AtletaTest {

    @Test
    public void matchTotalsAddUpEveryPeriod() {
        Scout first = new Scout();
        first.add2pt();
        first.add3pt();
        first.add3ptTento();
        first.add1pt();
        first.add1ptTento();
        first.addRebound();
        first.addTurnOver();
        Scout second = new Scout();
        second.addDunk();
        second.add2ptTento();
        second.add3pt();
        second.addAssist();
        second.addSteal();
        second.addBloqueio();
        second.addFalta();
        Atleta athlete = new Atleta();
        athlete.setScouts(new ArrayList<>(Arrays.asList(first, second)));

        // Makes are a two, a three, a free throw, a dunk worth 2 and another three: 2 + 3 + 1 + 2
        // + 3 = 11.
        assertEquals(2 + 3 + 1 + 2 + 3, athlete.getPartPontos());
        assertEquals(2, athlete.getPartTresPontos());
        assertEquals(1, athlete.getPartTresPontosErrados());
        assertEquals(1, athlete.getPartLancesLivres());
        assertEquals(1, athlete.getPartLancesLivresErrados());
        // Field-goal makes are the two, the dunk and both threes, which gives 4. Errors are the
        // missed three and the missed two, so the missed free throw is left out.
        assertEquals(4, athlete.getPartAcertos());
        assertEquals(2, athlete.getPartErros());
        // The field-goal rate is makes over attempts, 4 of 4 + 2 = 6, kept as a fraction and not a
        // percentage.
        assertEquals(4f / 6, athlete.getPartFieldGoals(), 0.0001f);
        assertEquals(1, athlete.getPartRebotes());
        assertEquals(1, athlete.getPartAssistencias());
        assertEquals(1, athlete.getPartRoubos());
        assertEquals(1, athlete.getPartBloqueios());
        assertEquals(1, athlete.getPartTurnOvers());
        assertEquals(1, athlete.getPartFouls());
        // Both ratings add up across periods, so the athlete's rating equals the sum of each
        // period's own rating.
        assertEquals(first.getPartRating() + second.getPartRating(), athlete.getPartRating(), 0.0001f);
        assertEquals(first.getProfilePartRating() + second.getProfilePartRating(), athlete.getProfileRating(), 0.0001f);
    }
}
