/*
 * Runs ProfileHelper under Robolectric. It checks the position label built from a profile's
 * position code and preferred number, and the victory share computed from the profile's conquest
 * list.
 */
package com.solrelix.admin.iscout.helper;

import com.solrelix.admin.iscout.model.Conquista;
import com.solrelix.admin.iscout.model.Perfil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ProfileHelperTest {

    @Test
    public void positionDescriptionLeadsWithTheNumberWhenThereIsOne() {
        Perfil profile = new Perfil();
        profile.setPosicao(4);

        // Position code 4 resolves to "Center" from resources; with no preferred number set, the
        // label is just that name.
        assertEquals("Center", ProfileHelper.getPositionDescription(profile, RuntimeEnvironment.getApplication()));
        profile.setNumeroPreferido("23");
        assertEquals("#23 Center", ProfileHelper.getPositionDescription(profile, RuntimeEnvironment.getApplication()));
    }

    @Test
    public void victoryPercentageCountsOnlyVictoriesInThousandths() {
        Perfil profile = new Perfil();
        // Only three of the four conquest types are "victory", so the "mvp" entry must not be
        // counted.
        for (String type : new String[] {"victory", "mvp", "victory", "victory"}) {
            Conquista conquest = new Conquista();
            conquest.setTipo(type);
            profile.getConquistas().add(conquest);
        }

        // Three victories out of 8 matches gives 375 in thousandths, returned as text rather than
        // a number.
        assertEquals("375", ProfileHelper.getVictoryPercentage(profile, 8));
        // With zero matches the result is 3000, the victory count times 1000, as if one match had
        // been played.
        assertEquals("3000", ProfileHelper.getVictoryPercentage(profile, 0));
    }
}
