/*
 * Fills in the ConfigMatch form for a match made by createMatch and checks what saving writes to
 * the match record and to storage. It also checks that names of the wrong length are refused and
 * that finished or deleted matches redirect or close. Native graphics makes bitmaps real, so the
 * uploaded avatar can be decoded and its size read. Each test signs up first; the intent
 * createMatch returns opens ConfigMatch and carries the match id.
 */
package com.solrelix.admin.iscout.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.firebase.storage.FirebaseStorage;
import com.solrelix.admin.iscout.AppTest;
import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.model.Partida;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConfigMatchTest extends AppTest {

    @Test
    public void savingWritesTheFormAndTheScaledAvatarAndOpensPerformMatch() throws Exception {
        signUp("Ana Lima", "11", "987654321");
        Intent configure = createMatch();
        String id = configure.getStringExtra("matchId");
        ConfigMatch config = start(ConfigMatch.class, configure);

        type(config, R.id.edt_config_match_name, "Sunday final");
        type(config, R.id.edt_config_match_teamA, "Lions");
        type(config, R.id.edt_config_match_teamB, "Bears");
        ((Spinner) config.findViewById(R.id.spi_color_teamA)).setSelection(2);
        ((Spinner) config.findViewById(R.id.spi_color_teamB)).setSelection(3);
        ((Spinner) config.findViewById(R.id.spi_config_match_lines)).setSelection(4);
        ((Spinner) config.findViewById(R.id.spi_config_match_floor)).setSelection(1);
        ((Spinner) config.findViewById(R.id.spi_config_match_cast_type)).setSelection(2);
        // Spinner positions map to stored values: colours 2 and 3 become "red" and "black", line
        // colour 4 becomes "green", the floor keeps its index 1, and cast type 2 is stored as "2".
        tap(config, R.id.txv_config_match_date);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 2 is stored as 3; the stored value is
        // day-month-year followed by hours, minutes and seconds, with minute 7 padded to "07".
        date.updateDate(2027, 2, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tap(config, R.id.txv_config_match_time);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(15, 7);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Supplies a 400x300 picture as the avatar chosen from the image view.
        pickPicture(config, R.id.img_config_match_avatar, 400, 300);
        tap(config, R.id.btn_config_match);

        Partida saved = read(new Partida().getById(id)).getValue(Partida.class);
        assertEquals("Sunday final", saved.getNome());
        assertEquals("Lions", saved.getNomeEquipeA());
        assertEquals("red", saved.getCorEquipeA());
        assertEquals("Bears", saved.getNomeEquipeB());
        assertEquals("black", saved.getCorEquipeB());
        assertEquals("green", saved.getLinhas());
        assertEquals(1, saved.getFloorSpinIndex());
        assertEquals("2", saved.getTipoRodizio());
        assertEquals("5-3-2027-15:07:00", saved.getOcorridaEm());
        assertNotNull(saved.getAvatar());
        // Slip 7: the upload is the picture scaled to 96x96 at most, not the 400x300 original.
        byte[] avatar = FirebaseStorage.getInstance().getReference()
                .child("avatars/" + id + ".png").getBytes(Long.MAX_VALUE).getResult();
        Bitmap uploaded = BitmapFactory.decodeByteArray(avatar, 0, avatar.length);
        // The longer side is cut to 96 and the other kept in proportion: 300 × 96 / 400 = 72.
        assertEquals(96, uploaded.getWidth());
        assertEquals(72, uploaded.getHeight());

        Intent next = shadowOf(config).getNextStartedActivity();
        assertEquals(PerformMatch.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getStringExtra("matchId"));
        // PerformMatch is opened with participation type "10" next to the match id.
        assertEquals("10", next.getStringExtra("participationType"));
    }

    @Test
    public void theDateAndTimePickersWaitForTheMatch() {
        signUp("Ana Lima", "11", "987654321");
        // Only create runs before the taps, so they land before start and resume; the test needs
        // them to throw nothing and a later tap to still open the date picker.
        ActivityController<ConfigMatch> controller = Robolectric.buildActivity(ConfigMatch.class, createMatch()).create();
        ConfigMatch config = controller.get();
        // Tapped while the match is still being read.
        config.findViewById(R.id.txv_config_match_date).performClick();
        config.findViewById(R.id.img_config_match_pick_time).performClick();
        controller.start().resume();
        idle();

        tap(config, R.id.txv_config_match_date);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
    }

    @Test
    public void aShortTeamNameIsRefused() {
        signUp("Ana Lima", "11", "987654321");
        Intent configure = createMatch();
        ConfigMatch config = start(ConfigMatch.class, configure);
        type(config, R.id.edt_config_match_name, "Sunday final");
        // "Li" is two characters and is refused with a field error; the name stays the "Pickup
        // game" that createMatch stored, and the form stays open.
        type(config, R.id.edt_config_match_teamA, "Li");
        tap(config, R.id.btn_config_match);

        assertNotNull(((EditText) config.findViewById(R.id.edt_config_match_teamA)).getError());
        assertEquals("Pickup game", read(new Partida().getById(configure.getStringExtra("matchId")))
                .getValue(Partida.class).getNome());
        assertFalse(config.isFinishing());
    }

    @Test
    public void namesOverTheirLimitsAreRefused() {
        signUp("Ana Lima", "11", "987654321");
        ConfigMatch config = start(ConfigMatch.class, createMatch());
        // The match name takes 25 characters but not 26, and team B takes 20 but not 21; each
        // refusal sets an error and keeps the form open.
        type(config, R.id.edt_config_match_name, "A name of twenty-six chars");
        tap(config, R.id.btn_config_match);
        assertNotNull(((EditText) config.findViewById(R.id.edt_config_match_name)).getError());

        type(config, R.id.edt_config_match_name, "A name of 25 characters..");
        type(config, R.id.edt_config_match_teamB, "Twenty-one characters");
        tap(config, R.id.btn_config_match);
        assertNotNull(((EditText) config.findViewById(R.id.edt_config_match_teamB)).getError());
        assertFalse(config.isFinishing());

        type(config, R.id.edt_config_match_teamB, "Twenty characters...");
        tap(config, R.id.btn_config_match);
        // With every name in range, saving finishes the form.
        assertTrue(config.isFinishing());
    }

    @Test
    public void aFinishedMatchOpensItsViewAndADeletedOneClosesTheForm() {
        signUp("Ana Lima", "11", "987654321");
        Intent configure = createMatch();
        String id = configure.getStringExtra("matchId");
        // Once the match is marked finished, opening the form starts ViewMatch for it, shows the
        // finished toast and closes.
        new Partida().updateFinalizada(id);
        idle();
        ConfigMatch finished = start(ConfigMatch.class, configure);
        Intent next = shadowOf(finished).getNextStartedActivity();
        assertEquals(ViewMatch.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getStringExtra("matchId"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.perform_mat_finished),
                ShadowToast.getTextOfLatestToast());
        assertTrue(finished.isFinishing());

        Partida match = new Partida();
        match.setId(id);
        // Once the match record is removed, opening the form with the same intent closes it
        // straight away.
        match.remove();
        idle();
        ConfigMatch deleted = start(ConfigMatch.class, configure);
        assertTrue(deleted.isFinishing());
    }
}
