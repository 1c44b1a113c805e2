/*
 * Checks the athlete picker that CreateTeam shows once a team name is entered: its order, its
 * search by name or phone, and that a checked box survives filtering. Unlike the adapter tests,
 * rows are read as the ListView's laid-out children, so layOut forces a measure and layout pass
 * before each read.
 */
package com.solrelix.admin.iscout.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.solrelix.admin.iscout.AppTest;
import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.activity.CreateTeam;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ManageAthletesTest extends AppTest {

    @Test
    public void athletesAreListedByNameAndSearchedByNameOrPhone() throws Exception {
        signUp("Ana Lima", "11", "987654321");
        follow("Davi Rocha", "+5521911111111", "4");
        follow("Carla Souza", "+5521922222222", "11");
        follow("bruno Dias", "+5521933333333", "7");

        CreateTeam screen = start(CreateTeam.class, null);
        type(screen, R.id.edt_new_team_name, "Lobos");
        tap(screen, R.id.fab_team_data);
        // Names sort ignoring case, so the lowercase "bruno Dias" falls between "Ana Lima" and
        // "Carla Souza".
        assertEquals(Arrays.asList("Ana Lima", "bruno Dias", "Carla Souza", "Davi Rocha"), names(screen));

        search(screen, R.id.lsv_select_athletes, "CARLA");
        assertEquals(Arrays.asList("Carla Souza"), names(screen));
        // Checks the box while that athlete is the only row shown.
        row(screen, 0).findViewById(R.id.chb_athleteConfirm).performClick();

        search(screen, R.id.lsv_select_athletes, "zz");
        assertFalse(shown(screen, R.id.lsv_select_athletes));
        assertEquals(screen.getString(R.string.main_acc_no_athlete) + "'zz'",
                ((TextView) screen.findViewById(R.id.txv_no_athletes_found)).getText().toString());

        // "2193" appears only inside the third followed athlete's number.
        search(screen, R.id.lsv_select_athletes, "2193");
        assertEquals(Arrays.asList("bruno Dias"), names(screen));

        search(screen, R.id.lsv_select_athletes, "");
        assertTrue(shown(screen, R.id.lsv_select_athletes));
        assertFalse(shown(screen, R.id.txv_no_athletes_found));
        assertEquals(4, names(screen).size());
        // Back in the full list the checked athlete is row 2 and still checked, so the choice
        // outlived the filter.
        assertTrue(((CheckBox) row(screen, 2).findViewById(R.id.chb_athleteConfirm)).isChecked());
    }

    private static List<String> names(CreateTeam screen) {
        ListView list = layOut(screen);
        List<String> names = new ArrayList<>();
        // Only children the ListView has laid out are counted; at 1080 x 1920 all four rows fit.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.txv_athlete_name)).getText().toString());
        }
        return names;
    }

    private static View row(CreateTeam screen, int position) {
        return layOut(screen).getChildAt(position);
    }

    private static ListView layOut(CreateTeam screen) {
        ListView list = screen.findViewById(R.id.lsv_select_athletes);
        // Measures and places the list on a 1080 x 1920 area so that it creates child views for
        // the current adapter contents.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }
}
