/*
 * Drives the feedback screen with Robolectric and checks what reaches the database. Each test
 * signs a user up, opens the screen, sets a rating and an opinion, taps send, and reads the stored
 * data back. One test sends a complete opinion, then checks the stored record and the user's
 * satisfaction, and that a reopened screen shows the same rating. One sends before the screen has
 * loaded its user. One checks that an empty opinion, and then a zero rating, are refused and
 * nothing is stored.
 */
package com.solrelix.admin.iscout.activity;

import android.widget.EditText;
import android.widget.RatingBar;

import com.solrelix.admin.iscout.AppTest;
import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.config.DbConfig;
import com.solrelix.admin.iscout.model.Opiniao;
import com.solrelix.admin.iscout.model.Usuario;
import com.google.firebase.database.DataSnapshot;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SendFeedbackTest extends AppTest {

    @Test
    public void sendsTheOpinionAndKeepsTheRating() {
        // The returned phone is the key for both the opinions and the user record read back below.
        String phone = signUp("Ana Lima", "11", "987654321");
        SendFeedback screen = start(SendFeedback.class, null);

        ((RatingBar) screen.findViewById(R.id.rtb_evaluate)).setRating(4f);
        type(screen, R.id.edt_feedback_opinion, "Great for our Friday games");
        tap(screen, R.id.btn_send_feedback);

        assertTrue(screen.isFinishing());
        // A successful send closes the screen and reports through a toast rather than on the
        // field.
        assertEquals(screen.getString(R.string.send_feedback_send_opinion_success), ShadowToast.getTextOfLatestToast());
        // Opinions are grouped under the author's phone, so a count of one means a single send
        // produced a single record.
        DataSnapshot opinions = read(DbConfig.getDb().child("opiniao").child(phone));
        assertEquals(1, opinions.getChildrenCount());
        Opiniao opinion = opinions.getChildren().iterator().next().getValue(Opiniao.class);
        assertEquals("Great for our Friday games", opinion.getTexto());
        // The test expects type 2 for an opinion sent from this screen.
        assertEquals(2, opinion.getTipo());
        // The rating is saved on the user as text, so the 4f set on the bar reads back as "4.0".
        assertEquals("4.0", read(new Usuario().getById(phone)).getValue(Usuario.class).getSatisfacao());
        // A fresh screen must load the stored satisfaction into its bar, so "4.0" comes back as
        // 4f, compared with zero tolerance.
        SendFeedback again = start(SendFeedback.class, null);
        assertEquals(4f, ((RatingBar) again.findViewById(R.id.rtb_evaluate)).getRating(), 0f);
    }

    @Test
    public void sendsBeforeTheUserIsRead() {
        String phone = signUp("Ana Lima", "11", "987654321");
        // Not made visible, so the main looper has not yet run the screen's read of the user.
        SendFeedback screen = Robolectric.buildActivity(SendFeedback.class).create().start().resume().get();

        ((RatingBar) screen.findViewById(R.id.rtb_evaluate)).setRating(3f);
        type(screen, R.id.edt_feedback_opinion, "Great for our Friday games");
        tap(screen, R.id.btn_send_feedback);

        assertTrue(screen.isFinishing());
        // The satisfaction must still be written even though sending came before the screen's own
        // read of the user; 3f is stored as "3.0".
        assertEquals("3.0", read(new Usuario().getById(phone)).getValue(Usuario.class).getSatisfacao());
    }

    @Test
    public void refusesAnEmptyOpinionAndAMissingRating() {
        String phone = signUp("Ana Lima", "11", "987654321");
        SendFeedback screen = start(SendFeedback.class, null);

        // The empty opinion is checked first and is reported as an error on the text field, not as
        // a toast.
        tap(screen, R.id.btn_send_feedback);
        assertEquals(screen.getString(R.string.send_feedback_send_opinion_error),
                String.valueOf(((EditText) screen.findViewById(R.id.edt_feedback_opinion)).getError()));
        type(screen, R.id.edt_feedback_opinion, "Great for our Friday games");
        // With text present but the bar left at zero, the rating check fails next and reports
        // through a toast.
        tap(screen, R.id.btn_send_feedback);
        assertEquals(screen.getString(R.string.send_feedback_send_opinion_error_rating), ShadowToast.getTextOfLatestToast());

        // Neither refusal closes the screen, and nothing is written under the user's phone.
        assertFalse(screen.isFinishing());
        assertNull(read(DbConfig.getDb().child("opiniao").child(phone)).getValue());
    }
}
