package com.solrelix.admin.iscout;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.solrelix.admin.iscout.activity.CreateAccount;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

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

    protected static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.getVisibility() == View.VISIBLE;
    }
}
