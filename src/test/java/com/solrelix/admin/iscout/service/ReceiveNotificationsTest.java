/*
 * Delivers Firebase messages to the ReceiveNotifications service under Robolectric and inspects
 * what it posts through the shadow NotificationManager. Each message follows a notificacao record
 * stored for the signed-up user. The tests check that the record is removed afterwards, that each
 * type opens the right screen with the right extra, and that the notification id depends on the
 * type. idle lets queued work finish before the checks.
 */
package com.solrelix.admin.iscout.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.solrelix.admin.iscout.AppTest;
import com.solrelix.admin.iscout.activity.MainActivity;
import com.solrelix.admin.iscout.activity.ViewMatch;
import com.solrelix.admin.iscout.activity.ViewProfile;
import com.solrelix.admin.iscout.config.DbConfig;
import com.solrelix.admin.iscout.model.Notificacao;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ReceiveNotificationsTest extends AppTest {

    /**
     * Profile id put in every test record; type 8 must open this profile.
     */
    private static final String VOTER = "+5521900000042";

    @Test
    public void eachTypePostsANotificationOpeningItsScreenAndTheRecordIsRemoved() {
        String phone = signUp("Ana Lima", "11", "987654321");
        ReceiveNotifications service = Robolectric.buildService(ReceiveNotifications.class).create().get();

        // Types 1, 2, 3, 4 and 7 post under their own number as the notification id. Type 1 opens
        // MainActivity, and the others open ViewMatch with the match id.
        opens(receive(service, phone, "1"), 1, MainActivity.class);
        assertEquals("m1", opens(receive(service, phone, "2"), 2, ViewMatch.class).getStringExtra("matchId"));
        assertEquals("m1", opens(receive(service, phone, "3"), 3, ViewMatch.class).getStringExtra("matchId"));
        assertEquals("m1", opens(receive(service, phone, "4"), 4, ViewMatch.class).getStringExtra("matchId"));
        assertEquals("m1", opens(receive(service, phone, "7"), 7, ViewMatch.class).getStringExtra("matchId"));
        // Type 8 is the exception: it posts under id 42 and opens ViewProfile with the voter's
        // profile id.
        assertEquals(VOTER, opens(receive(service, phone, "8"), 42, ViewProfile.class).getStringExtra("profileId"));
        // A systemOverall message has no record and no ids. It posts under id 4, replacing the
        // earlier type-4 notification, which now opens MainActivity.
        service.onMessageReceived(message(null, "systemOverall"));
        idle();
        opens(notifications(), 4, MainActivity.class);

        // After all these deliveries, no record is left under the user.
        assertNull(read(DbConfig.getDb().child("notificacao").child(phone)).getValue());
    }

    @Test
    public void personalConquestPostsNothingButTheRecordIsRemoved() {
        String phone = signUp("Ana Lima", "11", "987654321");
        ReceiveNotifications service = Robolectric.buildService(ReceiveNotifications.class).create().get();

        ShadowNotificationManager shown = receive(service, phone, "5");

        // Type 5 shows no notification, yet its stored record is still deleted.
        assertEquals(0, shown.size());
        assertNull(read(DbConfig.getDb().child("notificacao").child(phone)).getValue());
    }

    @Test
    public void eachMatchNotificationShownOpensItsOwnMatch() {
        String phone = signUp("Ana Lima", "11", "987654321");
        ReceiveNotifications service = Robolectric.buildService(ReceiveNotifications.class).create().get();

        receive(service, phone, "2", "m1");
        // Both type-2 messages share id 2, so the second replaces the first and must carry m2, not
        // the earlier m1.
        assertEquals("m2", opens(receive(service, phone, "2", "m2"), 2, ViewMatch.class).getStringExtra("matchId"));
        assertEquals("m3", opens(receive(service, phone, "7", "m3"), 7, ViewMatch.class).getStringExtra("matchId"));
        // Posting type 7 for m3 must leave the id-2 notification still opening m2, so each
        // notification's intent keeps its own extras.
        assertEquals("m2", opens(notifications(), 2, ViewMatch.class).getStringExtra("matchId"));
    }

    private static ShadowNotificationManager receive(ReceiveNotifications service, String phone, String type) {
        return receive(service, phone, type, "m1");
    }

    /** Stores a notificacao for the user as the app does, then delivers it as the server sends it. */
    private static ShadowNotificationManager receive(ReceiveNotifications service, String phone, String type, String match) {
        Notificacao record = new Notificacao();
        record.setTipo(type);
        record.setPerfilId(VOTER);
        record.setPerfilName("Bruno Dias");
        record.setPartidaId(match);
        record.setPartidaName("Friday Run");
        // The insert runs before the message is built, so the id sent is the one the stored record
        // carries.
        record.insert(phone);
        // The record's fields travel as string data under the keys the service reads.
        service.onMessageReceived(message(record, type));
        idle();
        return notifications();
    }

    private static RemoteMessage message(Notificacao record, String type) {
        Map<String, String> data = new HashMap<>();
        data.put("tipo", type);
        // With a null record only the type is sent, as for the systemOverall message.
        if (record != null) {
            data.put("id", record.getId());
            data.put("perfilId", record.getPerfilId());
            data.put("perfilName", record.getPerfilName());
            data.put("partidaId", record.getPartidaId());
            data.put("partidaName", record.getPartidaName());
        }
        // "to" is just the builder's destination argument; only the data map reaches the service.
        return new RemoteMessage.Builder("to").setData(data).build();
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The intent of notification id, which must open screen. */
    private static Intent opens(ShadowNotificationManager shown, int id, Class<?> screen) {
        Notification notification = shown.getNotification(id);
        // The pending intent's saved Intent shows which activity a tap would start.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        // Class names are compared because the component holds its target as a name.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
