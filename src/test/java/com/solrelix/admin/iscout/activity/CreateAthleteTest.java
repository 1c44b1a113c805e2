/*
 * Robolectric tests of the screen that adds an athlete to the signed-in user's list by phone. The
 * phone must first be looked up with the check icon. A found profile pre-fills and locks its data,
 * while an unknown phone unlocks the fields for a new profile. Saving writes the athlete entry
 * under the user and a follower record on the profile, and for a new phone it also writes the
 * profile and uploads a scaled avatar, then closes the screen. Native graphics mode gives real
 * bitmaps that can be scaled and decoded.
 */
package com.solrelix.admin.iscout.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.EditText;

import com.google.firebase.storage.FirebaseStorage;
import com.solrelix.admin.iscout.AppTest;
import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.model.Atleta;
import com.solrelix.admin.iscout.model.Perfil;
import com.solrelix.admin.iscout.model.Seguidor;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateAthleteTest extends AppTest {

    @Test
    public void aNewPhoneGetsAProfileWithItsAvatarAndIsFollowed() throws Exception {
        // The signed-up user is the one the screen acts for; the looked-up phone has no profile
        // yet.
        String owner = signUp("Ana Lima", "11", "987654321");
        String phone = "+5521933334444";

        CreateAthlete screen = start(CreateAthlete.class, null);
        lookUp(screen, "21", "933334444");
        type(screen, R.id.edt_new_athlete_name, "Carla Souza");
        type(screen, R.id.edt_new_athlete_fav_number, "11");
        type(screen, R.id.edt_new_athlete_weight, "62");
        // Height is typed in centimetres: "178" is stored on the profile as "1.78".
        type(screen, R.id.edt_new_athlete_height, "178");
        // A 300x200 picture is scaled to 96 pixels wide and keeps its aspect ratio: 200 × 96 / 300
        // = 64 pixels high.
        pickPicture(screen, R.id.img_new_athlete_avatar, 300, 200);
        tap(screen, R.id.btn_create_athlete);

        assertEquals("Carla Souza", read(new Atleta().getByUser(owner, phone)).getValue(Atleta.class).getNome());
        Seguidor follower = read(Seguidor.getByProfileId(phone).child(owner)).getValue(Seguidor.class);
        // The follower record stored on the new profile for the user has this flag set to true.
        assertTrue(follower.getNotConquista());
        Perfil profile = read(new Perfil().getById(phone)).getValue(Perfil.class);
        assertEquals("Carla Souza", profile.getNome());
        assertEquals("11", profile.getNumeroPreferido());
        assertEquals("62", profile.getPeso());
        assertEquals("1.78", profile.getAltura());
        assertNotNull(profile.getAvatar());
        // The uploaded avatar is read back from avatars/<phone>.png in full and decoded to check
        // its size.
        byte[] avatar = FirebaseStorage.getInstance().getReference()
                .child("avatars/" + phone + ".png").getBytes(Long.MAX_VALUE).getResult();
        Bitmap uploaded = BitmapFactory.decodeByteArray(avatar, 0, avatar.length);
        assertEquals(96, uploaded.getWidth());
        assertEquals(64, uploaded.getHeight());
        // The screen closes itself after a successful save.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anExistingProfileIsFollowedUnderTheUsersNameForItAndKeptAsItIs() {
        // Of the two sign-ups, the later one is the user whose list receives the entries below;
        // the earlier one leaves a complete profile to find.
        String bruno = signUp("Bruno Dias", "21", "912345678");
        String owner = signUp("Ana Lima", "11", "987654321");

        CreateAthlete screen = start(CreateAthlete.class, null);
        lookUp(screen, "21", "912345678");
        EditText name = screen.findViewById(R.id.edt_new_athlete_name);
        // The look-up copies the name and shirt number from the stored profile and locks the
        // number field.
        assertEquals("Bruno Dias", name.getText().toString());
        assertEquals("23", ((EditText) screen.findViewById(R.id.edt_new_athlete_fav_number)).getText().toString());
        assertFalse(screen.findViewById(R.id.edt_new_athlete_fav_number).isEnabled());
        // The name stays editable, but the new name goes only into the user's athlete entry.
        type(screen, R.id.edt_new_athlete_name, "Bruninho");
        tap(screen, R.id.btn_create_athlete);

        assertEquals("Bruninho", read(new Atleta().getByUser(owner, bruno)).getValue(Atleta.class).getNome());
        assertNotNull(read(Seguidor.getByProfileId(bruno).child(owner)).getValue());
        Perfil profile = read(new Perfil().getById(bruno)).getValue(Perfil.class);
        // The stored profile keeps its own name and number.
        assertEquals("Bruno Dias", profile.getNome());
        assertEquals("23", profile.getNumeroPreferido());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aProfileWhoseAvatarWontLoadIsCheckedAllTheSame() throws InterruptedException {
        signUp("Ana Lima", "11", "987654321");
        // A profile is written directly, with an avatar value for which the test uploaded no file.
        Perfil stored = new Perfil();
        stored.setTelefone("+5521912345678");
        stored.setNome("Bruno Dias");
        stored.setAvatar("1500000000000");
        stored.insert();

        CreateAthlete screen = start(CreateAthlete.class, null);
        lookUp(screen, "21", "912345678");
        // The check icon is polled up to 200 times, 10 ms apart (about 2 seconds), running pending
        // main-thread work each round, instead of being expected at once.
        for (int i = 0; i < 200 && !shown(screen, R.id.img_create_ath_checked); i++) {
            Thread.sleep(10);
            idle();
        }
        // The look-up still completes: the spinner is hidden and the fields are unlocked.
        assertFalse(shown(screen, R.id.pgr_create_ath_check));
        assertTrue(screen.findViewById(R.id.edt_new_athlete_name).isEnabled());
    }

    @Test
    public void anUncheckedPhoneAShortPhoneAShortNameAndNoNumberAreRefused() {
        String owner = signUp("Ana Lima", "11", "987654321");
        CreateAthlete screen = start(CreateAthlete.class, null);

        // A number typed without the look-up is refused at save with a toast.
        type(screen, R.id.edt_new_athlete_area, "21");
        type(screen, R.id.edt_new_athlete_phone, "933334444");
        tap(screen, R.id.btn_create_athlete);
        assertEquals(screen.getString(R.string.create_ath_not_checked), ShadowToast.getTextOfLatestToast());

        // Area "2" and number "9333" are too short: the phone field shows the error and the name
        // stays locked.
        lookUp(screen, "2", "9333");
        assertEquals(screen.getString(R.string.create_acc_phone_invalid),
                ((EditText) screen.findViewById(R.id.edt_new_athlete_phone)).getError());
        assertFalse(screen.findViewById(R.id.edt_new_athlete_name).isEnabled());

        lookUp(screen, "21", "933334444");
        // A two-character name is refused with the name error, even though the resource is named
        // for an empty name.
        type(screen, R.id.edt_new_athlete_name, "Cy");
        type(screen, R.id.edt_new_athlete_fav_number, "11");
        tap(screen, R.id.btn_create_athlete);
        assertEquals(screen.getString(R.string.create_ath_name_empty),
                ((EditText) screen.findViewById(R.id.edt_new_athlete_name)).getError());

        type(screen, R.id.edt_new_athlete_name, "Carla Souza");
        // Once the name passes, a blank shirt number is the next rule to fail.
        type(screen, R.id.edt_new_athlete_fav_number, "");
        tap(screen, R.id.btn_create_athlete);
        assertEquals(screen.getString(R.string.create_ath_fav_number_empty),
                ((EditText) screen.findViewById(R.id.edt_new_athlete_fav_number)).getError());

        // None of the refusals wrote an athlete entry or a profile, and the screen stays open.
        assertNull(read(new Atleta().getByUser(owner, "+5521933334444")).getValue());
        assertNull(read(new Perfil().getById("+5521933334444")).getValue());
        assertFalse(screen.isFinishing());
    }

    /** Types the number (country 55) and taps the look-up icon. */
    private static void lookUp(CreateAthlete screen, String area, String number) {
        // The country is always 55, so area "21" with "933334444" is the phone "+5521933334444".
        type(screen, R.id.edt_new_athlete_country, "55");
        type(screen, R.id.edt_new_athlete_area, area);
        type(screen, R.id.edt_new_athlete_phone, number);
        tap(screen, R.id.img_create_ath_check);
    }
}
