/*
 * Checks TeamColor's two-way mapping between positions in the team-colour spinner array and colour
 * names. It also checks that every colour yields distinct dark and light shades.
 */
package com.solrelix.admin.iscout.helper;

import android.content.Context;

import com.solrelix.admin.iscout.AppTest;
import com.solrelix.admin.iscout.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class TeamColorTest extends AppTest {

    /** ConfigMatch and EditPreferences save a spinner position as a colour and select it back. */
    @Test
    public void everySpinnerColourMapsBackToItsPositionAndHasItsShades() {
        Context context = RuntimeEnvironment.getApplication();
        int positions = context.getResources().getStringArray(R.array.config_match_team_colors).length;
        for (int i = 0; i < positions; i++) {
            String color = TeamColor.getColorBySpinIndex(i);
            // The colour is the assertion message, so a failure names the colour that did not map
            // back.
            assertEquals(color, i, TeamColor.getSpinIndexByColor(color));
            TeamColor shades = new TeamColor(color, context);
            assertNotEquals(color, shades.getDarkColor(), shades.getLigthColor());
        }
        // Seven entries means positions 0 to 6 were all round-tripped.
        assertEquals(7, positions);
        // A position past the array's end falls back to "blue", and an unknown name such as
        // "purple" falls back to position 0.
        assertEquals("blue", TeamColor.getColorBySpinIndex(positions));
        assertEquals(0, TeamColor.getSpinIndexByColor("purple"));
    }
}
