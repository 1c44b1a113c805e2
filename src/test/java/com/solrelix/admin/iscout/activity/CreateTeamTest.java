/*
 * Robolectric tests of the two-step team screen: team data (name, city, colour and avatar) first,
 * then athletes ticked from the user's list. Finishing writes the team with its members, links it
 * under the creator and each member, notifies the added members and uploads a scaled avatar that
 * is then marked on the team. Native graphics mode gives real bitmaps, so the tests can check
 * scaling, the EXIF rotation of a camera shot and a picture that cannot be read.
 */
package com.solrelix.admin.iscout.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.solrelix.admin.iscout.AppTest;
import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.config.DbConfig;
import com.solrelix.admin.iscout.model.Atleta;
import com.solrelix.admin.iscout.model.Equipe;
import com.solrelix.admin.iscout.model.Notificacao;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateTeamTest extends AppTest {

    @Test
    public void createTeamWritesTheTeamItsMembersAndTheirNotifications() {
        String owner = signUp("Ana Lima", "11", "987654321");
        String bruno = "+5521912345678";
        follow("Bruno Dias", bruno, "7");
        // Caio is followed but has no profile record: listed and saved all the same.
        String caio = "+5521933334444";
        // Caio is inserted only into the owner's athlete list, with no profile written.
        Atleta followed = new Atleta();
        followed.setNome("Caio Reis");
        followed.setTelefone(caio);
        followed.insertToUser(owner);

        CreateTeam screen = start(CreateTeam.class, null);
        type(screen, R.id.edt_new_team_name, "Lobos");
        type(screen, R.id.edt_new_team_city, "Santos");
        ((Spinner) screen.findViewById(R.id.spn_new_main_team_colors)).setSelection(2);
        // The first button checks the data step and moves to the athletes; the second one saves.
        tap(screen, R.id.fab_team_data);
        check(screen, owner);
        check(screen, bruno);
        check(screen, caio);
        tap(screen, R.id.fab_team_athletes);

        // Exactly one team is linked under Bruno, and its key is the team id.
        DataSnapshot teamIds = read(Equipe.getByUser(bruno));
        assertEquals(1, teamIds.getChildrenCount());
        String teamId = teamIds.getChildren().iterator().next().getKey();
        assertNotNull(read(Equipe.getByUser(owner).child(teamId)).getValue());
        DataSnapshot team = read(Equipe.getById(teamId));
        Equipe equipe = team.getValue(Equipe.class);
        assertEquals("Lobos", equipe.getNome());
        assertEquals("Santos", equipe.getCidade());
        assertEquals("red", equipe.getCorPrincipal());
        assertEquals(owner, equipe.getCriadorId());
        Atleta ownerMember = team.child("atletas").child(owner).getValue(Atleta.class);
        Atleta brunoMember = team.child("atletas").child(bruno).getValue(Atleta.class);
        // The creator is stored with participation type "10" and other members with "0".
        assertEquals("10", ownerMember.getTipoParticipacao());
        assertEquals("0", brunoMember.getTipoParticipacao());
        // Each member's shirt number is the selected athlete's preferred number (issue 8, slip 8).
        assertEquals("23", ownerMember.getNumero());
        assertEquals("7", brunoMember.getNumero());
        assertNotNull(team.child("atletas").child(caio).getValue());

        DataSnapshot notifications = read(DbConfig.getDb().child("notificacao").child(bruno));
        assertEquals(1, notifications.getChildrenCount());
        Notificacao added = notifications.getChildren().iterator().next().getValue(Notificacao.class);
        // An added member gets a type "9" notification carrying the team id and the creator's
        // name; the creator gets none.
        assertEquals("9", added.getTipo());
        assertEquals(teamId, added.getEquipeId());
        assertEquals("Ana Lima", added.getPerfilName());
        assertNull(read(DbConfig.getDb().child("notificacao").child(owner)).getValue());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aPickedAvatarIsUploadedScaledAndMarkedOnTheTeam() throws Exception {
        String owner = signUp("Ana Lima", "11", "987654321");

        CreateTeam screen = start(CreateTeam.class, null);
        type(screen, R.id.edt_new_team_name, "Lobos");
        // A 400x200 picture is scaled to 96 pixels wide: 200 × 96 / 400 = 48 pixels high.
        pickPicture(screen, R.id.img_new_team_avatar, 400, 200);
        tap(screen, R.id.fab_team_data);
        check(screen, owner);
        tap(screen, R.id.fab_team_athletes);

        String teamId = read(Equipe.getByUser(owner)).getChildren().iterator().next().getKey();
        // The avatar value marked on the team starts with the team's name.
        assertTrue(read(Equipe.getById(teamId)).getValue(Equipe.class).getAvatar().startsWith("Lobos"));
        // Marking the avatar rewrites the team, members included, whole.
        assertEquals("23", read(Equipe.getById(teamId).child("atletas").child(owner)).getValue(Atleta.class).getNumero());
        byte[] avatar = FirebaseStorage.getInstance().getReference()
                .child("teamAvatars/" + teamId + ".png").getBytes(Long.MAX_VALUE).getResult();
        Bitmap uploaded = BitmapFactory.decodeByteArray(avatar, 0, avatar.length);
        assertEquals(96, uploaded.getWidth());
        assertEquals(48, uploaded.getHeight());
    }

    @Test
    public void aCameraShotIsTurnedUprightAndAPictureThatCannotBeReadGivesNoAvatar() throws Exception {
        String owner = signUp("Ana Lima", "11", "987654321");
        // The camera writes its shot, taken sideways, to the picker's temp file and returns no data.
        File shot = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "tempImage");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(shot.getPath());
        // The orientation tag is set to rotate 90°, so the shown bitmap's 400x200 becomes 200x400.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        CreateTeam screen = start(CreateTeam.class, null);
        pickPicture(screen, R.id.img_new_team_avatar, 400, 200);
        // Answering with null data takes the camera path, which reads the temp file.
        answerPicker(screen, null);
        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.img_new_team_avatar)).getDrawable()).getBitmap();
        assertEquals(200, shown.getWidth());
        assertEquals(400, shown.getHeight());

        // This URI points to a file that was never written, so the picture cannot be read.
        answerPicker(screen, new Intent().setData(Uri.fromFile(new File(screen.getCacheDir(), "gone.png"))));
        type(screen, R.id.edt_new_team_name, "Lobos");
        tap(screen, R.id.fab_team_data);
        // No athletes are ticked, yet the team is still linked under the creator.
        tap(screen, R.id.fab_team_athletes);

        String teamId = read(Equipe.getByUser(owner)).getChildren().iterator().next().getKey();
        // The unreadable answer leaves the team with no avatar, even though the camera shot was
        // shown before it.
        assertNull(read(Equipe.getById(teamId)).getValue(Equipe.class).getAvatar());
    }

    @Test
    public void anEmptyNameIsRefused() {
        signUp("Ana Lima", "11", "987654321");

        CreateTeam screen = start(CreateTeam.class, null);
        // With an empty name, the field shows an error and the screen stays on the data step.
        tap(screen, R.id.fab_team_data);

        assertNotNull(((TextView) screen.findViewById(R.id.edt_new_team_name)).getError());
        assertTrue(shown(screen, R.id.lnt_team_data));
        assertFalse(shown(screen, R.id.lnt_team_athletes));
    }

    /** Opens the avatar chooser again and answers it with data. */
    private static void answerPicker(CreateTeam screen, Intent data) {
        tap(screen, R.id.img_new_team_avatar);
        // The intent started for a result is peeked and answered with RESULT_OK and the given
        // data, as the chooser would answer.
        shadowOf(screen).receiveResult(shadowOf(screen).peekNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
        idle();
    }

    /** Ticks the row of this phone in the athletes' list. */
    private static void check(CreateTeam screen, String phone) {
        ListView list = screen.findViewById(R.id.lsv_select_athletes);
        // A ListView creates its row views only on layout, so it is laid out at 1080x1920 before
        // the rows are searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The row is matched by its phone text, and its checkbox is clicked.
            if (phone.equals(((TextView) row.findViewById(R.id.txv_athlete_phone)).getText().toString())) {
                row.findViewById(R.id.chb_athleteConfirm).performClick();
                return;
            }
        }
        // The test fails if no laid-out row shows the phone.
        throw new AssertionError("no row for " + phone);
    }
}
