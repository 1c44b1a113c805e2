/*
 * Checks Partida's per-team totals. Each team's totals are summed only over its own list of Scout
 * periods, never the other team's. This covers points, field goals, free throws, twos and threes,
 * eight other counts, and the team part rating.
 */
package com.solrelix.admin.iscout.model;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class PartidaScoringTest {

    @Test
    public void eachTeamTotalsItsOwnPeriods() {
        Partida match = new Partida();
        match.setScoutEquipeA(new ArrayList<>(Arrays.asList(scout(1, 1, 0, 1, 1), scout(0, 0, 1, 1, 2))));
        match.setScoutEquipeB(new ArrayList<>(Arrays.asList(scout(3, 2, 1, 0, 4), new Scout())));

        // Team A has free throw 1, two 1, dunk 1 and threes 1 + 1: 1 + 2 + 2 + 6 = 11.
        assertEquals(1 + 2 + 2 + 2 * 3, match.getPontosEquipeA());
        // Team B's empty second Scout adds nothing: 3 free throws + 2 twos × 2 + 1 dunk × 2 = 9.
        assertEquals(3 + 2 * 2 + 2, match.getPontosEquipeB());
        // Field-goal makes (twos, dunks and threes), free throws apart.
        assertEquals(4, match.getArremessosEquipeA());
        // Team B has 2 twos plus 1 dunk, which is 3; team A has 1 two, 1 dunk and 2 threes, which
        // is 4.
        assertEquals(3, match.getArremessosEquipeB());
        assertEquals(1, match.getLancesLivresEquipeA());
        assertEquals(3, match.getLancesLivresEquipeB());
        // The two-pointer count covers plain twos only: team A's dunk is not in its 1.
        assertEquals(1, match.getDoisPontosEquipeA());
        assertEquals(2, match.getDoisPontosEquipeB());
        assertEquals(2, match.getTresPontosEquipeA());
        assertEquals(0, match.getTresPontosEquipeB());
        int[] a = {match.getRebotesEquipeA(), match.getAssistenciasEquipeA(), match.getRoubosEquipeA(),
                match.getBloqueiosEquipeA(), match.getTurnOversEquipeA(), match.getFaltasEquipeA(),
                match.getTemposEquipeA(), match.getMaiorLiderancaEquipeA()};
        int[] b = {match.getRebotesEquipeB(), match.getAssistenciasEquipeB(), match.getRoubosEquipeB(),
                match.getBloqueiosEquipeB(), match.getTurnOversEquipeB(), match.getFaltasEquipeB(),
                match.getTemposEquipeB(), match.getMaiorLiderancaEquipeB()};
        // Team A's other counts are 1 and 2, so every summed stat is 3, including timeouts and
        // biggest lead; team B's are 4 and 0, giving 4.
        assertEquals("[3, 3, 3, 3, 3, 3, 3, 3]", Arrays.toString(a));
        assertEquals("[4, 4, 4, 4, 4, 4, 4, 4]", Arrays.toString(b));
        assertEquals(match.getScoutEquipeA().get(0).getPartRating() + match.getScoutEquipeA().get(1).getPartRating(),
                match.getEquipeAPartRating(), 0.0001f);
        // Team B's rating equals its first period's alone, so the empty Scout contributes nothing.
        assertEquals(match.getScoutEquipeB().get(0).getPartRating(), match.getEquipeBPartRating(), 0.0001f);
    }

    /** Free throws, twos, dunks, threes, and every other count at others. */
    private static Scout scout(int ones, int twos, int dunks, int threes, int others) {
        // Every non-shot count gets the same value, so one array comparison can check all eight
        // team sums at once.
        Scout scout = new Scout();
        scout.setUmPt(ones);
        scout.setDoisPt(twos);
        scout.setDoisPtDunk(dunks);
        scout.setTresPt(threes);
        scout.setRebote(others);
        scout.setAssitencia(others);
        scout.setRoubo(others);
        scout.setBloqueio(others);
        scout.setTurnOver(others);
        scout.setFalta(others);
        scout.setTempo(others);
        scout.setMaiorLideranca(others);
        return scout;
    }
}
