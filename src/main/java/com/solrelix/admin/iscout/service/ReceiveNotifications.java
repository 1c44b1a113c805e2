/*
 * Turns incoming Firebase Cloud Messaging data messages into Android status-bar notifications. The
 * "tipo" value in each payload decides the path: a system type posts a fixed notice, and any other
 * type is copied into a Notificacao, handed to the matching builder method, then removed using the
 * stored user phone. Four builders fetch an avatar image from Firebase Storage into a temporary
 * file and post from the download callbacks, with a circle-cropped large icon or a fallback
 * drawable; the added-in-match and system notices post at once with the app logo. Every notice
 * uses one channel whose id is the app_name string, created on API 26 and later. A separate method
 * posts a small JSON body over HTTP on a background thread.
 */
package com.solrelix.admin.iscout.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.activity.MainActivity;
import com.solrelix.admin.iscout.activity.ViewMatch;
import com.solrelix.admin.iscout.activity.ViewProfile;
import com.solrelix.admin.iscout.config.Constants;
import com.solrelix.admin.iscout.config.DbConfig;
import com.solrelix.admin.iscout.graphics.Animate;
import com.solrelix.admin.iscout.helper.Preferencias;
import com.solrelix.admin.iscout.model.Notificacao;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.storage.FileDownloadTask;

import java.io.DataOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Keeps no fields, so each message is handled on its own; the only state that outlives a call is
 * the notifications and the channel held by the system NotificationManager.
 */
public class ReceiveNotifications extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The branch is chosen by substring, so any "tipo" containing "system" takes the system
        // path, while the check there needs an exact match: a value such as "systemX" reaches the
        // else branch and posts nothing.
        if(!remoteMessage.getData().get("tipo").contains("system")){
            // Each field is copied straight from the payload map, so a key the sender left out
            // comes through as null.
            Notificacao notificacao=new Notificacao();
            notificacao.setId(remoteMessage.getData().get("id"));
            notificacao.setGeradaEm(remoteMessage.getData().get("geradaEm"));
            notificacao.setTipo(remoteMessage.getData().get("tipo"));
            notificacao.setPerfilId(remoteMessage.getData().get("perfilId"));
            notificacao.setPerfilName(remoteMessage.getData().get("perfilName"));
            notificacao.setPartidaId(remoteMessage.getData().get("partidaId"));
            notificacao.setPartidaName(remoteMessage.getData().get("partidaName"));

            // Types are matched with equals against the Constants values, so a type that matches
            // no branch posts nothing but still reaches the remove call below.
            if(notificacao.getTipo().equals(Constants.notTypeFollowSolicitation)){
                sendUserWasFollowedBy(notificacao);
            }else{
                if(notificacao.getTipo().equals(Constants.notTypeAddedInMatch)){
                    sendUserWasAddedInMatch(notificacao);
                }else if(notificacao.getTipo().equals(Constants.notTypeConquestMvp)){
                    sendProfileMVP(notificacao);
                }else if(notificacao.getTipo().equals(Constants.notTypeConquestVictory)){
                    sendProfileVictory(notificacao);
                }else if(notificacao.getTipo().equals(Constants.notTypeConquestPersonal) ||
                        notificacao.getTipo().equals(Constants.notTypeConquestDoubleDigits)){
                    // no notification is shown for these conquest types
                }else if(notificacao.getTipo().equals(Constants.notTypeMatchParticipation)){
                    sendProfileMatchParticipation(notificacao);
                }else if(notificacao.getTipo().equals(Constants.notTypeAllStarVote)){
                    sendUserWasAllStarVoted(notificacao);
                }
            }
            // Runs on this thread right after dispatch, before any avatar download started above
            // has finished. It is reached for every non-system type, including the silent conquest
            // types and unmatched ones, with the phone number stored by Preferencias.
            notificacao.remove(new Preferencias(getApplicationContext()).getUserPhone());
        }else{
            // Only the exact overall type posts a notice; any other system value is dropped
            // without effect.
            if(remoteMessage.getData().get("tipo").equals(Constants.notTypeSystemOverall)){
                sendSystemOverall();
            }
        }
    }
    /**
     * Posts right away with the app logo as large icon, so unlike the avatar methods it finishes
     * before onMessageReceived returns.
     */
    private void sendUserWasAddedInMatch(Notificacao notificacao){
        Intent it=new Intent(getApplicationContext(),ViewMatch.class);
        it.putExtra("fromActivity","notification");
        it.putExtra("matchId",notificacao.getPartidaId());
        it.putExtra("participationType","0");
        // With CLEAR_TOP, if ViewMatch is already in the task, the activities above it are closed
        // rather than a second copy being stacked on top.
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Extras are not part of PendingIntent identity, so the request code is the notification
        // id: a notification that replaces one of its id updates that one's extras, and
        // notifications shown side by side keep their own.
        PendingIntent contentIntent=PendingIntent.getActivity(getApplicationContext(),Integer.parseInt(Constants.notTypeAddedInMatch),it, PendingIntent.FLAG_ONE_SHOT|PendingIntent.FLAG_UPDATE_CURRENT);
        // All methods use this same id, so every notice from this service lands in one channel.
        String channelId=getString(R.string.app_name);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(),channelId)
                .setSmallIcon(R.drawable.ic_notification_match)
                .setContentTitle(getResources().getString(R.string.app_name)+" "+getString(R.string.notification_match_title))
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_logo_ball))
                .setContentText(getString(R.string.notification_match_desc))
                .setAutoCancel(true)
                .setVibrate(new long[]{500,500})
                .setChannelId(channelId)
                .setContentIntent(contentIntent);
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // NotificationChannel exists only from API 26, so older devices skip this block. Creating
        // a channel whose id already exists makes no second channel, and the importance set the
        // first time stays in force.
        if(Build.VERSION.SDK_INT >= 26) {
            NotificationChannel not = new NotificationChannel(channelId, getResources().getString(R.string.app_name)+" "+ getString(R.string.notification_match_title), NotificationManager.IMPORTANCE_DEFAULT);
            nm.createNotificationChannel(not);
        }
        // The id is the numeric value of the type constant, so the constant must be digits; a new
        // notice of this type replaces the one already shown.
        nm.notify(Integer.parseInt(Constants.notTypeAddedInMatch),builder.build());
    }
    /**
     * Tapping opens MainActivity; the payload only supplies the profile id used to look up the
     * avatar.
     */
    private void sendUserWasFollowedBy(Notificacao notificacao){
        Intent it=new Intent(getApplicationContext(),MainActivity.class);
        it.putExtra("fromActivity","notification");
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String channelId=getString(R.string.app_name);
        // Request code 0 without FLAG_UPDATE_CURRENT: since extras are not part of PendingIntent
        // identity, a matching PendingIntent that still exists keeps the extras it was first made
        // with. FLAG_ONE_SHOT lets it fire only once.
        PendingIntent contentIntent=PendingIntent.getActivity(getApplicationContext(),0,it, PendingIntent.FLAG_ONE_SHOT);
        // Declared final because the download callbacks capture it and set the large icon on it
        // before building.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(),getString(R.string.app_name))
                .setSmallIcon(R.drawable.ic_notification_match)
                .setContentTitle(getResources().getString(R.string.app_name)+" "+getString(R.string.notification_profile_added_title))
                .setContentText(getString(R.string.notification_profile_added_desc))
                .setAutoCancel(true)
                .setVibrate(new long[]{500,500})
                .setChannelId(channelId)
                .setContentIntent(contentIntent);
        // The try covers only temp-file creation and listener setup; if createTempFile throws, no
        // listener is registered and no notice is posted for this message.
        try{
            // The suffix has no leading dot, so the file name just ends in "png". The file exists
            // only as a target for the download; both callbacks delete it.
            final File file=File.createTempFile("Images","png");
            // Fetches avatars/<perfilId>.png asynchronously. Listeners added without an executor
            // run on the main thread, after onMessageReceived has returned.
            DbConfig.getStorageReference().child("avatars")
                    .child(notificacao.getPerfilId()+".png")
                    .getFile(file).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                    // Decoding must come before the delete, as the bitmap is read from that file;
                    // decodeFile yields null when the bytes are not an image.
                    Bitmap bmp= BitmapFactory.decodeFile(file.getAbsolutePath());
                    file.delete();
                    try{
                        // Wrapped so that a null or bad bitmap that makes the crop throw only
                        // skips the large icon; the notice is still posted below.
                        builder.setLargeIcon(Animate.getCircleBitmap(bmp));
                    }catch(Exception error){
                        Log.e("render",error.getMessage());
                    }
                    NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    if(android.os.Build.VERSION.SDK_INT >= 26) {
                        NotificationChannel not = new NotificationChannel(channelId, getString(R.string.notification_overall_updated), NotificationManager.IMPORTANCE_DEFAULT);
                        nm.createNotificationChannel(not);
                    }
                    // Both callbacks post under the same fixed id, so exactly one of them shows
                    // this notice.
                    nm.notify(Integer.parseInt(Constants.notTypeFollowSolicitation),builder.build());
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // On a failed download the temp file is deleted and the default athlete
                    // drawable, cropped the same way, takes the avatar's place.
                    file.delete();
                    builder.setLargeIcon(Animate.getCircleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_standard_athlete)));
                    NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    if(android.os.Build.VERSION.SDK_INT >= 26) {
                        NotificationChannel not = new NotificationChannel(channelId, getString(R.string.notification_overall_updated), NotificationManager.IMPORTANCE_DEFAULT);
                        nm.createNotificationChannel(not);
                    }
                    nm.notify(Integer.parseInt(Constants.notTypeFollowSolicitation),builder.build());
                }
            });
        }catch(Exception error){error.printStackTrace();}
    }
    /**
     * Tapping opens ViewProfile for the voted profile; the avatar comes from that profile's id.
     */
    private void sendUserWasAllStarVoted(final Notificacao notification){
        Intent it=new Intent(getApplicationContext(),ViewProfile.class);
        it.putExtra("fromActivity","notification");
        it.putExtra("profileId",notification.getPerfilId());
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String channelId=getString(R.string.app_name);
        // The request code is the last four characters of perfilId read as an int, e.g.
        // "5511987654321" gives "4321" and so 4321. perfilId needs at least four characters, and
        // those must parse as an int; profiles sharing the same last four digits share the code.
        PendingIntent contentIntent=PendingIntent.getActivity(getApplicationContext(),Integer.parseInt(notification.getPerfilId().substring(notification.getPerfilId().length()-4,notification.getPerfilId().length())),it, PendingIntent.FLAG_ONE_SHOT|PendingIntent.FLAG_UPDATE_CURRENT);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(),getString(R.string.app_name))
                .setSmallIcon(R.drawable.ic_notification_star)
                .setContentTitle(getResources().getString(R.string.app_name)+" "+getString(R.string.notification_all_star_voted))
                .setContentText(getString(R.string.notification_all_star_voted_desc))
                .setAutoCancel(true)
                .setChannelId(channelId)
                .setVibrate(new long[]{500,500})
                .setContentIntent(contentIntent);
        try{
            final File file=File.createTempFile("Images","png");
            DbConfig.getStorageReference().child("avatars")
                    .child(notification.getPerfilId()+".png")
                    .getFile(file).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                    Bitmap bmp= BitmapFactory.decodeFile(file.getAbsolutePath());
                    file.delete();
                    try{
                        builder.setLargeIcon(Animate.getCircleBitmap(bmp));
                    }catch(Exception error){
                        Log.e("render",error.getMessage());
                    }
                    NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    if(android.os.Build.VERSION.SDK_INT >= 26) {
                        NotificationChannel not = new NotificationChannel(channelId, getString(R.string.notification_overall_updated), NotificationManager.IMPORTANCE_DEFAULT);
                        nm.createNotificationChannel(not);
                    }
                    // The same four-character value is the notification id, so each profile ending
                    // keeps its own notice and a repeat vote for it replaces the earlier one.
                    nm.notify(Integer.parseInt(notification.getPerfilId().substring(notification.getPerfilId().length()-4,notification.getPerfilId().length())),builder.build());
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    file.delete();
                    builder.setLargeIcon(Animate.getCircleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_standard_athlete)));
                    NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    if(android.os.Build.VERSION.SDK_INT >= 26) {
                        NotificationChannel not = new NotificationChannel(channelId, getString(R.string.notification_overall_updated), NotificationManager.IMPORTANCE_DEFAULT);
                        nm.createNotificationChannel(not);
                    }
                    // Computed the same way as on the success path, so the fallback notice takes
                    // the same slot.
                    nm.notify(Integer.parseInt(notification.getPerfilId().substring(notification.getPerfilId().length()-4,notification.getPerfilId().length())),builder.build());
                }
            });
        }catch(Exception error){error.printStackTrace();}
    }
    /**
     * The text reads as profile name, the MVP phrase, then the match name; if either field was
     * missing from the payload, "null" appears in its place.
     */
    private void sendProfileMVP(final Notificacao notificacao){
        Intent it=new Intent(getApplicationContext(),ViewMatch.class);
        it.putExtra("fromActivity","notification");
        it.putExtra("matchId",notificacao.getPartidaId());
        it.putExtra("participationType","0");
        String channelId=getString(R.string.app_name);
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent=PendingIntent.getActivity(getApplicationContext(),Integer.parseInt(Constants.notTypeConquestMvp),it, PendingIntent.FLAG_ONE_SHOT|PendingIntent.FLAG_UPDATE_CURRENT);
        // The channel id given to this constructor is replaced by the setChannelId call below, so
        // the notice still goes to the app_name channel.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(),notificacao.getPerfilId())
                .setSmallIcon(R.drawable.ic_notification_mvp)
                .setContentTitle(getResources().getString(R.string.app_name)+" "+getString(R.string.notification_profile_mvp))
                .setContentText(notificacao.getPerfilName()+" "+getString(R.string.notification_profile_mvp_desc)+" "+notificacao.getPartidaName())
                .setAutoCancel(true)
                .setChannelId(channelId)
                .setVibrate(new long[]{500,500})
                .setContentIntent(contentIntent);
        try{
            final File file=File.createTempFile("Images","png");
            DbConfig.getStorageReference().child("avatars")
                    .child(notificacao.getPerfilId()+".png")
                    .getFile(file).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                    Bitmap bmp= BitmapFactory.decodeFile(file.getAbsolutePath());
                    file.delete();
                    try{
                        builder.setLargeIcon(Animate.getCircleBitmap(bmp));
                    }catch(Exception error){
                        Log.e("render",error.getMessage());
                    }
                    NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    if(android.os.Build.VERSION.SDK_INT >= 26) {
                        NotificationChannel not = new NotificationChannel(channelId, getString(R.string.notification_overall_updated), NotificationManager.IMPORTANCE_DEFAULT);
                        nm.createNotificationChannel(not);
                    }
                    nm.notify(Integer.parseInt(Constants.notTypeConquestMvp),builder.build());
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    file.delete();
                    builder.setLargeIcon(Animate.getCircleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_standard_athlete)));
                    NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    if(android.os.Build.VERSION.SDK_INT >= 26) {
                        NotificationChannel not = new NotificationChannel(channelId, getString(R.string.notification_overall_updated), NotificationManager.IMPORTANCE_DEFAULT);
                        nm.createNotificationChannel(not);
                    }
                    nm.notify(Integer.parseInt(Constants.notTypeConquestMvp),builder.build());
                }
            });
        }catch(Exception error){error.printStackTrace();}
    }
    /**
     * Opens the match like the MVP notice, but the image is fetched by match id rather than
     * profile id.
     */
    private void sendProfileVictory(final Notificacao notification){
        Intent it=new Intent(getApplicationContext(),ViewMatch.class);
        it.putExtra("fromActivity","notification");
        it.putExtra("matchId",notification.getPartidaId());
        it.putExtra("participationType","0");
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String channelId=getString(R.string.app_name);
        PendingIntent contentIntent=PendingIntent.getActivity(getApplicationContext(),Integer.parseInt(Constants.notTypeConquestVictory),it, PendingIntent.FLAG_ONE_SHOT|PendingIntent.FLAG_UPDATE_CURRENT);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(),notification.getPerfilId())
                .setSmallIcon(R.drawable.ic_notification_victory)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(notification.getPerfilName()+" "+getString(R.string.notification_victory_desc)+" "+notification.getPartidaName())
                .setAutoCancel(true)
                .setChannelId(channelId)
                .setVibrate(new long[]{500,500})
                .setContentIntent(contentIntent);
        try{
            final File file=File.createTempFile("Images","png");
            // Looks up avatars/<partidaId>.png, so the picture shown belongs to the match, not to
            // the profile named in the text.
            DbConfig.getStorageReference().child("avatars")
                    .child(notification.getPartidaId()+".png")
                    .getFile(file).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                    Bitmap bmp= BitmapFactory.decodeFile(file.getAbsolutePath());
                    file.delete();
                    try{
                        builder.setLargeIcon(Animate.getCircleBitmap(bmp));
                    }catch(Exception error){
                        Log.e("render",error.getMessage());
                    }
                    NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    if(android.os.Build.VERSION.SDK_INT >= 26) {
                        NotificationChannel not = new NotificationChannel(channelId, getString(R.string.notification_overall_updated), NotificationManager.IMPORTANCE_DEFAULT);
                        nm.createNotificationChannel(not);
                    }
                    nm.notify(Integer.parseInt(Constants.notTypeConquestVictory),builder.build());
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    file.delete();
                    // The fallback here is the default match drawable, matching the match-based
                    // image requested above.
                    builder.setLargeIcon(Animate.getCircleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_standard_match)));
                    NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    if(android.os.Build.VERSION.SDK_INT >= 26) {
                        NotificationChannel not = new NotificationChannel(channelId, getString(R.string.notification_overall_updated), NotificationManager.IMPORTANCE_DEFAULT);
                        nm.createNotificationChannel(not);
                    }
                    nm.notify(Integer.parseInt(Constants.notTypeConquestVictory),builder.build());
                }
            });
        }catch(Exception error){error.printStackTrace();}
    }
    /**
     * Built the same way as the victory notice; only the small icon, the text and the id constant
     * differ.
     */
    private void sendProfileMatchParticipation(final Notificacao notification){
        Intent it=new Intent(getApplicationContext(),ViewMatch.class);
        it.putExtra("fromActivity","notification");
        it.putExtra("matchId",notification.getPartidaId());
        it.putExtra("participationType","0");
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String channelId=getString(R.string.app_name);
        PendingIntent contentIntent=PendingIntent.getActivity(getApplicationContext(),Integer.parseInt(Constants.notTypeMatchParticipation),it, PendingIntent.FLAG_ONE_SHOT|PendingIntent.FLAG_UPDATE_CURRENT);
        // As with the MVP builder, the perfilId passed here gives way to setChannelId(channelId)
        // further down.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(),notification.getPerfilId())
                .setSmallIcon(R.drawable.ic_notification_match)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(notification.getPerfilName()+" "+getString(R.string.notification_participation_desc)+" "+notification.getPartidaName())
                .setAutoCancel(true)
                .setChannelId(channelId)
                .setVibrate(new long[]{500,500})
                .setContentIntent(contentIntent);
        try{
            final File file=File.createTempFile("Images","png");
            // As with victory, the image is taken from the match id.
            DbConfig.getStorageReference().child("avatars")
                    .child(notification.getPartidaId()+".png")
                    .getFile(file).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                    Bitmap bmp=BitmapFactory.decodeFile(file.getAbsolutePath());
                    file.delete();
                    try{
                        builder.setLargeIcon(Animate.getCircleBitmap(bmp));
                    }catch(Exception error){
                        Log.e("render",error.getMessage());
                    }
                    NotificationManager nm=(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    if(android.os.Build.VERSION.SDK_INT >= 26) {
                        NotificationChannel not = new NotificationChannel(channelId, getString(R.string.notification_overall_updated), NotificationManager.IMPORTANCE_DEFAULT);
                        nm.createNotificationChannel(not);
                    }
                    nm.notify(Integer.parseInt(Constants.notTypeMatchParticipation),builder.build());
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    file.delete();
                    // Falls back to the default match drawable, cropped to a circle like a
                    // downloaded image.
                    builder.setLargeIcon(Animate.getCircleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_standard_match)));
                    NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    if(android.os.Build.VERSION.SDK_INT >= 26) {
                        NotificationChannel not = new NotificationChannel(channelId, getString(R.string.notification_overall_updated), NotificationManager.IMPORTANCE_DEFAULT);
                        nm.createNotificationChannel(not);
                    }
                    nm.notify(Integer.parseInt(Constants.notTypeMatchParticipation),builder.build());
                }
            });
        }catch(Exception error){error.printStackTrace();}
    }
    private void sendSystemOverall(){
        //send a notification to alert user that an overall has been triggered
        Intent it=new Intent(getApplicationContext(),MainActivity.class);
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Uses request code 0 and the MainActivity target, as the follow notice does, so the two
        // can resolve to the same PendingIntent while one of them is still pending.
        PendingIntent contentIntent=PendingIntent.getActivity(getApplicationContext(),0,it,PendingIntent.FLAG_ONE_SHOT);
        String channelId=getString(R.string.app_name);
        // Uses no payload field; the title and text come only from string resources.
        NotificationCompat.Builder builder=new NotificationCompat.Builder(getApplicationContext(),channelId)
                .setSmallIcon(R.drawable.ic_notification_match)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(),R.drawable.ic_logo_ball))
                .setContentTitle(getString(R.string.notification_overall_updated))
                .setContentText(getString(R.string.notification_overall_updated_desc))
                .setAutoCancel(true)
                .setChannelId(channelId)
                .setVibrate(new long[]{500,500})
                .setContentIntent(contentIntent);
        NotificationManager nm=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        if(android.os.Build.VERSION.SDK_INT >= 26){
            NotificationChannel notificationChannel=new NotificationChannel(channelId,getString(R.string.notification_overall_updated),NotificationManager.IMPORTANCE_DEFAULT);
            nm.createNotificationChannel(notificationChannel);
        }
        // A fixed id, so each new overall notice replaces the previous one rather than stacking.
        nm.notify(4,builder.build());
    }
    /**
     * Returns at once; the request and all its errors are handled on the new thread, and the
     * caller gets no result back.
     */
    public void sendPost(){
        // Network calls on Android's main thread throw NetworkOnMainThreadException, so the
        // request runs on its own thread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    URL url = new URL("www.url.com");
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    //add request header
                    conn.setRequestProperty("Content-Type","application/json;charset=UTF-8");
                    conn.setRequestProperty("Accept","application/json");
                    // setDoOutput is required before getOutputStream can be used to send the body.
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("timestamp",1488873360);
                    Log.i("JSON", jsonParam.toString());
                    // writeBytes writes only the low byte of each char, which keeps the body
                    // intact as long as the JSON text is ASCII.
                    DataOutputStream os = new DataOutputStream(conn.getOutputStream());
                    os.writeBytes(jsonParam.toString());
                    os.flush();
                    // The body stream is closed before the status is read; getResponseCode
                    // completes the request and waits for the server reply.
                    os.close();
                    Log.i("STATUS", String.valueOf(conn.getResponseCode()));
                    Log.i("MSG" , conn.getResponseMessage());
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
