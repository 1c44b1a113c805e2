package com.solrelix.admin.iscout;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.solrelix.admin.iscout.activity.BuyProducts;
import com.solrelix.admin.iscout.activity.CreateAccount;
import com.solrelix.admin.iscout.helper.BillingManager;
import com.solrelix.admin.iscout.helper.ConquestGenerator;
import com.solrelix.admin.iscout.model.Rating;
import com.solrelix.admin.iscout.model.Scout;
import com.solrelix.admin.iscout.activity.CreateMatch;
import com.solrelix.admin.iscout.activity.ManageParticipants;
import com.solrelix.admin.iscout.helper.Preferencias;
import com.solrelix.admin.iscout.helper.SeasonHelper;
import com.solrelix.admin.iscout.model.Atleta;
import com.solrelix.admin.iscout.model.Movimentacao;
import com.solrelix.admin.iscout.model.Partida;
import com.solrelix.admin.iscout.model.Seguidor;

import org.json.JSONException;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: each starts on a new install (the database stand-in back at its
 * initial data with no listener left from an earlier test, nobody signed in) and signs users up
 * the way the app does, through CreateAccount and the sign-in stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void newInstall() throws Exception {
        Class<?> tree = Class.forName("com.google.firebase.database.LocalTree");
        ReflectionHelpers.setStaticField(tree, "root", ReflectionHelpers.callStaticMethod(tree, "load"));
        ((List<?>) ReflectionHelpers.getStaticField(tree, "registrations")).clear();
        ReflectionHelpers.setField(FirebaseAuth.getInstance(), "currentUser", null);
        // Each test has its own files dirs: FileProvider must not keep the roots of an earlier one.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
        T started = Robolectric.buildActivity(activity, intent).setup().get();
        idle();
        return started;
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Signs a new user up through CreateAccount's four steps and the SMS code that the sign-in
     * stand-in logs, and returns the phone ("+55" + area + number) the account is kept under.
     */
    protected static String signUp(String name, String area, String number) {
        CreateAccount account = start(CreateAccount.class, null);
        type(account, R.id.edt_create_acc_name, name);
        type(account, R.id.edt_create_acc_country, "55");
        type(account, R.id.edt_create_acc_area, area);
        type(account, R.id.edt_create_acc_number, number);
        account.findViewById(R.id.cbx_user_terms).performClick();
        tap(account, R.id.btn_personal_info_next);
        type(account, R.id.edt_create_acc_fav_number, "23");
        tap(account, R.id.btn_info_play_next);
        type(account, R.id.edt_create_acc_weight, "80");
        type(account, R.id.edt_create_acc_height, "185");
        tap(account, R.id.btn_info_weight_height_next);
        type(account, R.id.edt_create_acc_validation, lastSmsCode());
        tap(account, R.id.btn_info_sms_done);
        return "+55" + area + number;
    }

    protected static String lastSmsCode() {
        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("PhoneAuthStandIn");
        String message = sms.get(sms.size() - 1).msg;
        return message.substring(message.length() - 6);
    }

    /** What the database holds at ref now, read through the app's client. */
    protected static DataSnapshot read(Query ref) {
        final DataSnapshot[] read = new DataSnapshot[1];
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                read[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) { }
        });
        idle();
        return read[0];
    }

    /**
     * One finished match of an athlete, stored with the calls PerformMatch's finish makes: the
     * scouts, the rating and the conquests ConquestGenerator gives (a victory when won). The id
     * has the app's form, type + millis + phone.
     */
    protected static String played(String phone, long millis, float rating, boolean won, Scout scout) {
        String matchId = "1+" + millis + phone;
        Atleta athlete = new Atleta();
        athlete.setTelefone(phone);
        athlete.getPerfil().setTelefone(phone);
        athlete.getPerfil().insertMatchScouts(matchId, new ArrayList<>(Collections.singletonList(scout)));
        Rating value = new Rating();
        value.setPartidaId(matchId);
        value.setPerfilId(phone);
        value.setTemporada(Integer.valueOf(SeasonHelper.getSeasonByDate(SeasonHelper.getNowDateTime())));
        value.setValor(rating);
        value.insertMatch();
        athlete.setIsVencedor(won ? "1" : "0");
        new ConquestGenerator().generate(athlete, SeasonHelper.getNowDateTime());
        if (athlete.getPerfil().getConquistas().size() > 0) {
            athlete.getPerfil().insertMatchConquests(matchId);
        }
        return matchId;
    }

    /** A scout with these counts: two-pointers, threes, assists, rebounds, steals, blocks. */
    protected static Scout scout(int twos, int threes, int assists, int rebounds, int steals, int blocks) {
        Scout scout = new Scout();
        scout.setDoisPt(twos);
        scout.setTresPt(threes);
        scout.setAssitencia(assists);
        scout.setRebote(rebounds);
        scout.setRoubo(steals);
        scout.setBloqueio(blocks);
        return scout;
    }

    /**
     * Follows a new athlete for the signed-in user with the calls CreateAthlete makes for a phone
     * that has no profile yet: atleta, atletaSeguidor and perfil.
     */
    protected static void follow(String name, String phone, String number) {
        String user = new Preferencias(RuntimeEnvironment.getApplication()).getUserPhone();
        Atleta athlete = new Atleta();
        athlete.setNome(name);
        athlete.setTelefone(phone);
        athlete.insertToUser(user);
        Seguidor follower = new Seguidor();
        follower.setTelefone(phone);
        follower.setNotConquista(true);
        follower.setCadastradoEm(SeasonHelper.getNowDateTime());
        follower.insertUserAsFollower(user);
        athlete.getPerfil().setTelefone(phone);
        athlete.getPerfil().setNome(name);
        athlete.getPerfil().setNumeroPreferido(number);
        athlete.getPerfil().setIsUltimaPartidaProfile("1");
        athlete.getPerfil().insert();
        idle();
    }

    /**
     * Creates a 5x5 match (5 credits) through CreateMatch with every athlete the user follows and
     * no team, and returns the intent it opens ConfigMatch with (matchId, participationType).
     */
    protected static Intent createMatch() {
        CreateMatch create = start(CreateMatch.class, null);
        tap(create, R.id.lnt_create_5x5_match);
        tap(create, R.id.btn_create_match_choose_type);
        ListView athletes = create.findViewById(R.id.lsv_select_athletes);
        for (int i = 0; i < athletes.getAdapter().getCount(); i++) {
            athletes.performItemClick(athletes.getAdapter().getView(i, null, athletes), i, i);
        }
        tap(create, R.id.btn_create_match);
        return shadowOf(create).getNextStartedActivity();
    }

    /** The intent PerformMatch opens ManageParticipants with, for the stored match. */
    protected static Intent manageParticipants(String matchId, String participationType) {
        Partida match = read(new Partida().getById(matchId)).getValue(Partida.class);
        return new Intent(RuntimeEnvironment.getApplication(), ManageParticipants.class)
                .putExtra("matchId", matchId)
                .putExtra("participationType", participationType)
                .putExtra("matchName", match.getNome())
                .putExtra("teamAName", match.getNomeEquipeA())
                .putExtra("teamBName", match.getNomeEquipeB())
                .putExtra("teamAColor", match.getCorEquipeA())
                .putExtra("teamBColor", match.getCorEquipeB())
                .putExtra("matchCreateDate", match.getCadastradaEm())
                .putExtra("creatorId", match.getCriadorId())
                .putExtra("playersCount", match.getMaxParticipantesCount());
    }

    protected static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /**
     * Taps the view with id and answers the chooser it starts with a width x height PNG handed
     * over by a gallery app, as ImagePicker's callers receive a picked picture.
     */
    protected static void pickPicture(Activity activity, int id, int width, int height) throws IOException {
        pickPicture(activity, () -> tap(activity, id), width, height);
    }

    /**
     * Opens the activity's picture chooser with open (the way its screen offers it) and answers it
     * with a width x height PNG handed over by a gallery app. The gallery is there before open
     * runs, as ImagePicker builds the chooser from the apps found then.
     */
    protected static void pickPicture(Activity activity, Runnable open, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        File file = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.Pick";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), gallery);
        open.run();
        Intent chooser = shadowOf(activity).peekNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    /** The user's credit movements as stored, in key order. */
    protected static List<Movimentacao> movements(String phone) {
        List<Movimentacao> found = new ArrayList<>();
        for (DataSnapshot child : read(new Movimentacao().getByUser(phone)).getChildren()) {
            found.add(child.getValue(Movimentacao.class));
        }
        return found;
    }

    /**
     * A finger tap on a row, delivered to its list as the screen delivers it. The clock then
     * passes the double-tap timeout, as between a user's taps, so that a gesture detector never
     * takes the next tap for the second half of a double tap.
     */
    protected static void touch(View row) {
        View list = (View) row.getParent();
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50 + ViewConfiguration.getDoubleTapTimeout()));
    }

    /**
     * Taps the search icon in the screen's toolbar, types the query and waits until the list's
     * adapter, which filters on a worker thread and publishes on the main looper, shows another
     * count.
     */
    protected static void search(Activity screen, int listId, String query) throws InterruptedException {
        MenuItem item = ((Toolbar) screen.findViewById(R.id.tbr_base)).getMenu().findItem(R.id.action_search);
        item.expandActionView();
        SearchView search = (SearchView) item.getActionView();
        ListView list = screen.findViewById(listId);
        int before = list.getAdapter().getCount();
        search.setQuery(query, false);
        for (int i = 0; i < 200 && list.getAdapter().getCount() == before; i++) {
            Thread.sleep(10);
            idle();
        }
    }

    /**
     * Opens BuyProducts with the intent a screen started it with and hands its billing listener a
     * paid premium purchase built here (the billing stand-in never pays).
     */
    protected static void buyPremium(Intent buyProducts) throws JSONException {
        BuyProducts shop = start(BuyProducts.class, buyProducts);
        Purchase premium = new Purchase("{\"productId\":\"premium\",\"orderId\":\"o1\",\"purchaseToken\":\"t1\",\"purchaseTime\":"
                + System.currentTimeMillis() + ",\"autoRenewing\":true,\"purchaseState\":0}", "sig");
        BillingManager billing = ReflectionHelpers.getField(shop, "billingManager");
        billing.onPurchasesUpdated(BillingClient.BillingResponse.OK, Collections.singletonList(premium));
        idle();
    }
}
