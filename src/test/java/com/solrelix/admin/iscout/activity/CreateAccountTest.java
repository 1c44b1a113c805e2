/*
 * Robolectric tests of the sign-up screen, driven through the shared AppTest helpers that type
 * into fields, tap buttons and read database nodes back. The screen moves through its steps in
 * order: personal data with the terms box, playing data, weight and height, then an SMS code. Each
 * test walks those steps and checks either the error set on the failing field or the records
 * written once the code matches. A completed sign-up writes the user, profile, welcome movement
 * and an athlete entry, keeps the phone in preferences and opens the main screen.
 */
package com.solrelix.admin.iscout.activity;

import android.widget.EditText;

import com.solrelix.admin.iscout.AppTest;
import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.config.DbConfig;
import com.solrelix.admin.iscout.helper.Preferencias;
import com.solrelix.admin.iscout.model.Atleta;
import com.solrelix.admin.iscout.model.Movimentacao;
import com.solrelix.admin.iscout.model.Perfil;
import com.solrelix.admin.iscout.model.Usuario;
import com.google.firebase.database.DataSnapshot;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CreateAccountTest extends AppTest {

    @Test
    public void signUpWritesTheAccountAndOpensTheMainScreen() {
        // signUp walks every step and returns the phone key that the user's records are stored
        // under.
        String phone = signUp("Ana Lima", "11", "987654321");

        assertEquals(phone, new Preferencias(RuntimeEnvironment.getApplication()).getUserPhone());
        Usuario user = read(new Usuario().getById(phone)).getValue(Usuario.class);
        assertEquals("Ana Lima", user.getNome());
        // A new account starts with 10 credits, the same amount as the welcome movement checked
        // below.
        assertEquals("10", user.getCreditos());
        // The user record keeps the uid of the signed-in auth account, which ties the database
        // user to that account.
        assertEquals(DbConfig.getFirebaseAuth().getUid(), user.getUid());
        Perfil profile = read(new Perfil().getById(phone)).getValue(Perfil.class);
        // The profile carries the shirt number and height typed in the later steps, with height
        // kept as a metres string.
        assertEquals("23", profile.getNumeroPreferido());
        assertEquals("1.85", profile.getAltura());
        DataSnapshot movements = read(new Movimentacao().getByUser(phone));
        // Exactly one movement exists after sign-up: the welcome credit, of type "1" and value
        // "10".
        assertEquals(1, movements.getChildrenCount());
        Movimentacao welcome = movements.getChildren().iterator().next().getValue(Movimentacao.class);
        assertEquals("1", welcome.getTipo());
        assertEquals("10", welcome.getValor());
        // The user's own athlete list holds an entry keyed by the user's own phone.
        assertEquals("Ana Lima", read(new Atleta().getByUser(phone, phone)).getValue(Atleta.class).getNome());
        // The main screen is checked as the next activity started after the code is accepted.
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void personalStepsRefuseUntickedTermsShortNameBadPhoneAndNoShirtNumber() {
        CreateAccount account = start(CreateAccount.class, null);
        // The two-character name is set up to fail later, but the terms box is still unticked, so
        // the first tap stops at the terms toast before any field is checked.
        type(account, R.id.edt_create_acc_name, "Al");
        type(account, R.id.edt_create_acc_country, "55");
        type(account, R.id.edt_create_acc_area, "11");
        type(account, R.id.edt_create_acc_number, "987654321");

        tap(account, R.id.btn_personal_info_next);
        assertEquals(account.getString(R.string.terms_not_agreed), ShadowToast.getTextOfLatestToast());

        // Once the terms are ticked, the name is the next rule to fail.
        account.findViewById(R.id.cbx_user_terms).performClick();
        tap(account, R.id.btn_personal_info_next);
        assertEquals(account.getString(R.string.create_acc_name_invalid), error(account, R.id.edt_create_acc_name));

        type(account, R.id.edt_create_acc_name, "Ana Lima");
        // With a valid name, a one-digit area and a one-digit number make the phone invalid, and
        // the error lands on the number field.
        type(account, R.id.edt_create_acc_area, "1");
        type(account, R.id.edt_create_acc_number, "2");
        tap(account, R.id.btn_personal_info_next);
        assertEquals(account.getString(R.string.create_acc_phone_invalid), error(account, R.id.edt_create_acc_number));
        assertTrue(ShadowLog.getLogsForTag("PhoneAuthStandIn").isEmpty());

        // With a valid phone restored, the first step passes, but the playing step refuses an
        // empty shirt number and keeps its panel on screen.
        type(account, R.id.edt_create_acc_number, "987654321");
        type(account, R.id.edt_create_acc_area, "11");
        tap(account, R.id.btn_personal_info_next);
        tap(account, R.id.btn_info_play_next);
        assertEquals(account.getString(R.string.create_acc_fav_number_empty), error(account, R.id.edt_create_acc_fav_number));
        assertTrue(shown(account, R.id.lnt_create_acc_athlete_info_play));
    }

    @Test
    public void smsStepRefusesEmptyShortAndWrongCodes() {
        // firstStep leaves the screen on the playing step; a shirt number and two taps reach the
        // SMS step, and weight and height are left blank.
        CreateAccount account = firstStep();
        type(account, R.id.edt_create_acc_fav_number, "23");
        tap(account, R.id.btn_info_play_next);
        tap(account, R.id.btn_info_weight_height_next);

        // An empty code and a three-digit code give two distinct errors: empty versus incomplete.
        tap(account, R.id.btn_info_sms_done);
        assertEquals(account.getString(R.string.create_acc_code_empty), error(account, R.id.edt_create_acc_validation));
        type(account, R.id.edt_create_acc_validation, "123");
        tap(account, R.id.btn_info_sms_done);
        assertEquals(account.getString(R.string.create_acc_code_incomplete), error(account, R.id.edt_create_acc_validation));
        // The code last sent is read back, and only its first digit is changed, so the length
        // stays right but the value is wrong. For example, "123456" becomes "023456" and "012345"
        // becomes "112345".
        String code = lastSmsCode();
        type(account, R.id.edt_create_acc_validation, (code.charAt(0) == '0' ? "1" : "0") + code.substring(1));
        tap(account, R.id.btn_info_sms_done);
        assertEquals(account.getString(R.string.create_acc_code_invalid), error(account, R.id.edt_create_acc_validation));

        // After three refused codes, nobody is signed in and no user record exists for the phone.
        assertNull(DbConfig.getFirebaseAuth().getCurrentUser());
        assertNull(read(new Usuario().getById("+5511987654321")).getValue());
    }

    @Test
    public void aNumberEnteredAfterGoingBackIsSignedInOnlyWithItsOwnCode() {
        // firstStep has already requested a code for 987654321, which is captured before going
        // back.
        CreateAccount account = firstStep();
        String firstCode = lastSmsCode();
        // Going back and changing only the number means the next tap requests a fresh code for the
        // new phone.
        tap(account, R.id.btn_info_play_previous);
        type(account, R.id.edt_create_acc_number, "912345678");
        tap(account, R.id.btn_personal_info_next);
        type(account, R.id.edt_create_acc_fav_number, "23");
        tap(account, R.id.btn_info_play_next);
        tap(account, R.id.btn_info_weight_height_next);

        // The old code is refused for the new number, and nothing is written under the new phone.
        type(account, R.id.edt_create_acc_validation, firstCode);
        tap(account, R.id.btn_info_sms_done);
        assertEquals(account.getString(R.string.create_acc_code_invalid), error(account, R.id.edt_create_acc_validation));
        assertNull(read(new Usuario().getById("+5511912345678")).getValue());

        // Only the code sent for the new number signs that phone in and writes its user record.
        type(account, R.id.edt_create_acc_validation, lastSmsCode());
        tap(account, R.id.btn_info_sms_done);
        assertEquals("+5511912345678", DbConfig.getFirebaseAuth().getCurrentUser().getPhoneNumber());
        assertEquals("Ana Lima", read(new Usuario().getById("+5511912345678")).getValue(Usuario.class).getNome());
    }

    /** Starts the screen and passes its first step as Ana Lima, +5511987654321. */
    private static CreateAccount firstStep() {
        CreateAccount account = start(CreateAccount.class, null);
        type(account, R.id.edt_create_acc_name, "Ana Lima");
        type(account, R.id.edt_create_acc_country, "55");
        type(account, R.id.edt_create_acc_area, "11");
        type(account, R.id.edt_create_acc_number, "987654321");
        // Without the ticked terms box, the next tap would stop at the terms toast.
        account.findViewById(R.id.cbx_user_terms).performClick();
        tap(account, R.id.btn_personal_info_next);
        return account;
    }

    /**
     * The error text is turned into a String, or null when no error is set, so it compares equal
     * to the resource strings.
     */
    private static String error(CreateAccount account, int id) {
        CharSequence error = ((EditText) account.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }
}
