/*
 * Verifies ScoutLeader, which keeps each stat's highest value over the athletes passed to
 * setFundamentalsHighs. It also checks getValueByName, which maps a localized stat label to that
 * high. Each athlete carries one Scout period, so its totals are that period's counts. Feeding
 * athletes in any order must leave the largest value per stat, with some stats starting from a
 * floor of 1 and points starting from 0.
 */
package com.solrelix.admin.iscout.helper;

import android.content.Context;

import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.model.Atleta;
import com.solrelix.admin.iscout.model.Scout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ScoutLeaderTest {

    @Test
    public void theLeaderHoldsEachStatsHighestValueFromItsFloor() {
        ScoutLeader team = new ScoutLeader();
        team.setFundamentalsHighs(athlete(5, 0, 3, 0, 2, 0));
        team.setFundamentalsHighs(athlete(2, 3, 7, 0, 1, 1));

        // Points here come from twos and threes: 5 twos make 10, and 2 twos plus 3 threes make 4 +
        // 9 = 13, so the high is 13.
        assertEquals(13, team.getPontos());
        assertEquals(3, team.getTresPt());
        assertEquals(7, team.getRebote());
        // Steals are 2, then 1: the later, smaller value must not overwrite the earlier high.
        assertEquals(2, team.getRoubo());
        assertEquals(1, team.getBloqueio());
        // Nobody assisted: the high stays at its floor of 1, so no one is marked for 0.
        assertEquals(1, team.getAssitencia());

        // Points have no floor: a team that scored nothing has a high of 0.
        ScoutLeader scoreless = new ScoutLeader();
        scoreless.setFundamentalsHighs(athlete(0, 0, 1, 0, 0, 0));
        // The only athlete scored no points, so the points high is 0 rather than 1.
        assertEquals(0, scoreless.getPontos());
    }

    @Test
    public void aStatsLabelNamesItsHigh() {
        Context context = RuntimeEnvironment.getApplication();
        ScoutLeader team = new ScoutLeader();
        team.setFundamentalsHighs(athlete(1, 3, 4, 5, 6, 7));

        // Points are compared through getPontos, not a literal: 1 two and 3 threes make 2 + 9 =
        // 11.
        assertEquals(team.getPontos(), team.getValueByName(context.getString(R.string.pts), context));
        // Each label comes from the same Context's resources, so the lookup matches the localized
        // string the screen would pass.
        assertEquals(5, team.getValueByName(context.getString(R.string.ass), context));
        assertEquals(4, team.getValueByName(context.getString(R.string.reb), context));
        assertEquals(6, team.getValueByName(context.getString(R.string.stl), context));
        assertEquals(7, team.getValueByName(context.getString(R.string.blo), context));
        assertEquals(3, team.getValueByName(context.getString(R.string.pt3), context));
    }

    /** Two-pointers, threes, rebounds, assists, steals, blocks. */
    private static Atleta athlete(int twos, int threes, int rebounds, int assists, int steals, int blocks) {
        // Each athlete gets a single period, so the athlete's sums equal exactly these counts.
        Scout scout = new Scout();
        scout.setDoisPt(twos);
        scout.setTresPt(threes);
        scout.setRebote(rebounds);
        scout.setAssitencia(assists);
        scout.setRoubo(steals);
        scout.setBloqueio(blocks);
        Atleta athlete = new Atleta();
        athlete.setScouts(new ArrayList<>(Collections.singletonList(scout)));
        return athlete;
    }
}
