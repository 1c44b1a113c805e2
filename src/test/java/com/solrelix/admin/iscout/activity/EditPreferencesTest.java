/*
 * Robolectric tests for EditPreferences, a screen that saves its fields when the user presses back
 * and stays open while any field is invalid. Each test signs a user up through the AppTest
 * helpers, starts the screen, types into its fields and then presses back. The first test reads
 * the saved match settings back from Preferencias, and the user record from the database. The
 * second makes one field invalid at a time, then checks that the screen stays open and that the
 * match name was not stored.
 */
package com.solrelix.admin.iscout.activity;

import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import com.solrelix.admin.iscout.AppTest;
import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.helper.Preferencias;
import com.solrelix.admin.iscout.model.Usuario;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class EditPreferencesTest extends AppTest {

    @Test
    public void editsTheEmailAndTheDefaultMatch() {
        // The phone returned by signUp is the key under which the user record is read back at the
        // end.
        String phone = signUp("Ana Lima", "11", "987654321");
        EditPreferences screen = start(EditPreferences.class, null);
        // Before any typing, the match name field holds the default string resource, and team B's
        // colour spinner starts on position 1.
        assertEquals(screen.getString(R.string.pref_match_name), text(screen, R.id.edt_prefs_match_name));
        assertEquals(1, ((Spinner) screen.findViewById(R.id.spi_color_teamB)).getSelectedItemPosition());

        type(screen, R.id.edt_prefs_user_mail, "ana@example.com");
        type(screen, R.id.edt_prefs_match_name, "Friday Run");
        type(screen, R.id.edit_prefs_match_teamA_name, "Lakers");
        type(screen, R.id.edit_prefs_match_teamB_name, "Celtics");
        ((Spinner) screen.findViewById(R.id.spi_color_teamA)).setSelection(2);
        ((Switch) screen.findViewById(R.id.swt_prefs_view_avatars)).setChecked(true);
        // Pressing back is what saves; idle lets the queued work run before the screen's state and
        // the stored values are checked.
        screen.onBackPressed();
        idle();

        assertTrue(screen.isFinishing());
        Preferencias prefs = new Preferencias(RuntimeEnvironment.getApplication());
        HashMap<String, String> match = prefs.getMatch();
        assertEquals("Friday Run", match.get(prefs.getMatchNameKey()));
        assertEquals("Lakers", match.get(prefs.getTeamAKey()));
        // Team A's spinner was set to position 2 above; the stored colour is the entry's text,
        // "red", not the position.
        assertEquals("red", match.get(prefs.getTeamAColor()));
        assertEquals("Celtics", match.get(prefs.getTeamBKey()));
        // The avatar switch, turned on, is stored as the string "1".
        assertEquals("1", match.get(prefs.getMatchViewAvatarKey()));
        assertEquals("ana@example.com", prefs.getUserEmail());
        // The email reaches both the local preferences and the user's database record, keyed by
        // phone.
        assertEquals("ana@example.com", read(new Usuario().getById(phone)).getValue(Usuario.class).getEmail());
    }

    @Test
    public void refusesABadEmailAndNamesOutOfLength() {
        signUp("Ana Lima", "11", "987654321");
        EditPreferences screen = start(EditPreferences.class, null);

        // Fields are fixed one at a time, so each refusal can only come from the field just made
        // invalid while every earlier field holds an accepted value.
        type(screen, R.id.edt_prefs_user_mail, "ana@");
        assertRefused(screen, R.id.edt_prefs_user_mail, R.string.edit_prefs_email_error);
        type(screen, R.id.edt_prefs_user_mail, "ana@example.com");
        type(screen, R.id.edt_prefs_match_name, "Fr");
        assertRefused(screen, R.id.edt_prefs_match_name, R.string.config_match_error_name_min);
        // This 25-character match name is accepted: the next refusal is for team A's 22-character
        // name, which is over the team maximum.
        type(screen, R.id.edt_prefs_match_name, "Friday Run At The Old Gym");
        type(screen, R.id.edit_prefs_match_teamA_name, "Los Angeles Lakers Two");
        assertRefused(screen, R.id.edit_prefs_match_teamA_name, R.string.config_match_error_team_max);
        type(screen, R.id.edit_prefs_match_teamA_name, "Lakers");
        type(screen, R.id.edit_prefs_match_teamB_name, "Ce");
        assertRefused(screen, R.id.edit_prefs_match_teamB_name, R.string.config_match_error_team_min);

        Preferencias prefs = new Preferencias(RuntimeEnvironment.getApplication());
        // No refused back press saved anything, so the stored match name is still the default.
        assertEquals(screen.getString(R.string.pref_match_name), prefs.getMatch().get(prefs.getMatchNameKey()));
    }

    /**
     * Presses back, lets the main looper run, then checks that the screen stayed open and that the
     * field's error equals the given string; String.valueOf turns a missing error into "null", so
     * the comparison fails instead of throwing.
     */
    private static void assertRefused(EditPreferences screen, int field, int error) {
        screen.onBackPressed();
        idle();
        assertFalse(screen.isFinishing());
        assertEquals(screen.getString(error), String.valueOf(((EditText) screen.findViewById(field)).getError()));
    }

    private static String text(EditPreferences screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }
}
