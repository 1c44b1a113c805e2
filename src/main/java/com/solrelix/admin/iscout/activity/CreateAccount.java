/*
 * Runs a four-step sign-up wizard and then signs the user in with Firebase phone authentication
 * before opening the main screen. The steps are personal data and phone, then shirt number and
 * position, then weight and height, then the SMS code. Each forward button checks its panel,
 * copies the values into the shared Usuario and Perfil objects, and slides the next panel in; back
 * buttons only swap panels. The first step starts the SMS request, and the verification id it
 * later yields is needed before validateSms will try a code. After sign-in, the user node found by
 * phone number decides whether a new account is created or the existing one is refreshed, and
 * local preferences are then written.
 */
package com.solrelix.admin.iscout.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.config.DbConfig;
import com.solrelix.admin.iscout.helper.Preferencias;
import com.solrelix.admin.iscout.model.Atleta;
import com.solrelix.admin.iscout.model.Movimentacao;
import com.solrelix.admin.iscout.model.Perfil;
import com.solrelix.admin.iscout.model.Usuario;
import com.github.rtoshiro.util.format.SimpleMaskFormatter;
import com.github.rtoshiro.util.format.text.MaskTextWatcher;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Holds the wizard state between button presses: the input views, the user and profile being
 * filled in, and the SMS verification state. Nothing reaches the database until a code has signed
 * in.
 */
public class CreateAccount extends AppCompatActivity {

    //region Atributos
    private static final String NEW_USER_CREDIT_COUNT = "10";

    private EditText edtName;
    private EditText edtCountry;
    private EditText edtArea;
    private EditText edtNumber;
    private EditText edtFavNumber;
    private EditText edtHeight;
    private EditText edtWeight;
    private EditText edtValidationCode;
    private Spinner spnPosition;
    private CheckBox cbxTerms;
    private TextView txvTerms;
    private TextView txvDesigned;
    private TextView txvInternetError;
    private FloatingActionButton btnPersonalInfoNext;  //Botões padrão do app
    private FloatingActionButton btnPosNumNext;
    private FloatingActionButton btnPosNumPrevious;
    private FloatingActionButton btnWeiHeiNext;
    private FloatingActionButton btnWeiHeiPrevious;
    private FloatingActionButton btnSmsDone;
    private FloatingActionButton btnSMSPrevious;
    /**
     * Used only by slideToLeft, for its width when the panel being shown has not been measured
     * yet.
     */
    private LinearLayout lntMainLayout;
    private LinearLayout lntPersonalInfo; //Layouts divididos para apsentar em etapas.
    private LinearLayout lntPosNumInfo;
    private LinearLayout lntWeiHeiInfo;
    private LinearLayout lntSMSInfo;
    private DatabaseReference userReference;
    private Usuario user;
    private Perfil profile;
    private FirebaseAuth mAuth;
    private Preferencias prefs;
    /**
     * Null until onCodeSent delivers the id for the current number. It is reset to null each time
     * a new number's verification starts, and validateSms refuses every code while it is null.
     */
    private String mVerificationId;
    /**
     * Created once in onCreate and reused for every verifyPhoneNumber request, so all code-sent
     * and failure events come to the same handlers.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks phoneVerificationCallBacks;
    /**
     * True once a code request has started for the number stored in user. onVerificationFailed
     * clears it so the next valid press on the first step asks again.
     */
    private boolean smsSolicited = false;
    //endregion

    //region Métodos privados

    //método no botão de validar numero via SMS
    private View.OnClickListener validateSms(){
        // The returned listener checks the code locally first, then builds a credential from
        // mVerificationId and signs in. On success it reads the user node once to choose between
        // creating an account and updating the stored one.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String code = edtValidationCode.getText().toString();

                if (TextUtils.isEmpty(code)){
                    edtValidationCode.setError(getString(R.string.create_acc_code_empty));
                    return;
                }

                // Codes must be exactly six characters; for example "12345" is rejected here
                // without any network call.
                if (code.length() != 6){
                    edtValidationCode.setError(getString(R.string.create_acc_code_incomplete));
                    return;
                }

                // No code was sent for the number entered yet (its request is pending or failed),
                // so no code typed can be valid for it.
                if (mVerificationId == null){
                    edtValidationCode.setError(getString(R.string.create_acc_code_invalid));
                    return;
                }

                //Obtém as credenciais do usuário
                PhoneAuthCredential credential = PhoneAuthProvider.getCredential(mVerificationId, code);

                // Hiding the button stops a second sign-in from starting while this one is
                // pending; every failure path below shows it again so the user can retry.
                btnSmsDone.setVisibility(View.GONE);

                Toast.makeText(CreateAccount.this, getString(R.string.create_acc_code_validating), Toast.LENGTH_LONG).show();

                mAuth.signInWithCredential(credential)
                        .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthResult> task) {

                                //Caso o login seja bem sucedido
                                if(task.isSuccessful()){

                                    // The record is looked up by the phone number entered in the
                                    // first step, not by the Firebase uid.
                                    userReference = user.getById(user.getTelefone());
                                    userReference.addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {

                                            // No value means there is no record under this phone
                                            // number yet, so the full account is created.
                                            // Otherwise the stored email and smart coach setting
                                            // are carried over and the messaging token refreshed
                                            // before both logs are updated.
                                            if (dataSnapshot.getValue() == null)
                                                createAccount();

                                            else {
                                                user.setEmail(dataSnapshot.getValue(Usuario.class).getEmail());
                                                prefs.editSmartCoach((dataSnapshot.getValue(Usuario.class)).getSmartCoach());
                                                user.setFcmId(FirebaseInstanceId.getInstance().getToken());

                                                //Atualizando o perfil e o usuário.
                                                user.updateLog();
                                                profile.updateLog();
                                            }

                                            // Runs for new and returning users alike. The uid
                                            // comes from the sign-in result, and the last value is
                                            // "1" when the device language is English and "0"
                                            // otherwise, the same rule createAccount uses for the
                                            // unit of measure.
                                            prefs.editUser(user.getNome(), user.getTelefone(), task.getResult().getUser().getUid(), user.getEmail(), Locale.getDefault().getLanguage().equals("en") ? "1" : "0");
                                            // Seeds the default match settings in preferences
                                            // (team names from resources, blue and orange colors,
                                            // and the other starting values) on every successful
                                            // sign-in.
                                            prefs.salvarPartida(getString(R.string.pref_teamA_name), "blue", getString(R.string.pref_teamB_name), "orange", getString(R.string.pref_match_name), "floor2", "blue", "10", 0, null, "0");

                                            // Subscribes this device to the "AllUsers" messaging
                                            // topic, so messages sent to that topic reach it.
                                            FirebaseMessaging.getInstance().subscribeToTopic("AllUsers");

                                            // finish() removes the wizard from the back stack, so
                                            // pressing back in MainActivity does not return here.
                                            startActivity(new Intent(CreateAccount.this, MainActivity.class));
                                            Toast.makeText(getApplicationContext(), getString(R.string.create_acc_welcome), Toast.LENGTH_LONG).show();
                                            finish();
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {
                                            // A failed read leaves the user signed in but with
                                            // nothing saved or written to preferences; showing the
                                            // button again lets the same code be submitted again.
                                            btnSmsDone.setVisibility(View.VISIBLE);
                                            Toast.makeText(CreateAccount.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                    // Asks the Firebase client to keep this node synced locally;
                                    // it is set after the single read has been registered.
                                    userReference.keepSynced(true);
                                }

                                else {
                                    // Every sign-in failure shows the button again. Invalid codes
                                    // are marked on the field; any other error is shown as a toast
                                    // with its message.
                                    btnSmsDone.setVisibility(View.VISIBLE);
                                    //Código inválido
                                    if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                        edtValidationCode.setError(getString(R.string.create_acc_code_invalid));
                                    }

                                    //outro erro
                                    else
                                        Toast.makeText(CreateAccount.this, task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        };
    }//fim validarSms

    /**
     * Cria a conta do novo usuário com os créditos iniciais, o perfil, a movimentação e o atleta pessoal.
     */

    private void createAccount(){

        //Salvando as credênciais do usuário
        user.setCreditos(NEW_USER_CREDIT_COUNT);
        // Stores the device's current messaging token with the new user.
        user.setFcmId(FirebaseInstanceId.getInstance().getToken());
        // The uid comes from the currently signed-in Firebase user. It is present here because
        // createAccount is only called from the successful sign-in path.
        user.setUid(DbConfig.getFirebaseAuth().getCurrentUser().getUid());
        // Inserted after credits, token and uid are set, so the first write already holds them.
        user.insert();

        //Configurando o perfil e salvadno no perfil
        profile.setIsUltimaPartidaProfile("1");
        // The unit of measure is "1" on English-language devices and "0" on all others.
        profile.setUnidadeDeMedida(Locale.getDefault().getLanguage().equals("en") ? "1" : "0");
        profile.insert();

        //Salvando a movimentação de novo usuário no banco de dados
        Movimentacao movimentacao = new Movimentacao();
        // The first movement has type "1" and value "10", matching the ten starting credits set on
        // the user above. It is stored under the user's phone number.
        movimentacao.setTipo("1");
        movimentacao.setValor("10");
        movimentacao.insertToUser(user.getTelefone());

        //Salvando o atleta na lista de atletas pessoais
        Atleta atleta = new Atleta();
        // The new user also becomes the first athlete in their own personal list, keyed by the
        // same phone number.
        atleta.setNome(user.getNome());
        atleta.setTelefone(user.getTelefone());
        atleta.insertToUser(user.getTelefone());
    }
    //endregion

    //region Métodos protegidos
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below, or every lookup would return
        // null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_account);

        //region Definindo componentes
        edtName = (EditText) findViewById(R.id.edt_create_acc_name);
        edtCountry = (EditText) findViewById(R.id.edt_create_acc_country);
        edtArea = (EditText) findViewById(R.id.edt_create_acc_area);
        edtNumber = (EditText) findViewById(R.id.edt_create_acc_number);
        edtValidationCode = (EditText) findViewById(R.id.edt_create_acc_validation);
        edtFavNumber = (EditText) findViewById(R.id.edt_create_acc_fav_number);
        edtHeight = (EditText) findViewById(R.id.edt_create_acc_height);
        edtWeight = (EditText) findViewById(R.id.edt_create_acc_weight);
        spnPosition = (Spinner) findViewById(R.id.spn_new_acc_positions);
        cbxTerms = (CheckBox) findViewById(R.id.cbx_user_terms);
        txvTerms = (TextView) findViewById(R.id.txv_user_terms);
        txvDesigned = (TextView) findViewById(R.id.txv_designed_by);
        txvInternetError = (TextView) findViewById(R.id.txv_internet_error);
        btnPersonalInfoNext = (FloatingActionButton) findViewById(R.id.btn_personal_info_next);
        btnPosNumNext = (FloatingActionButton) findViewById(R.id.btn_info_play_next);
        btnPosNumPrevious = (FloatingActionButton) findViewById(R.id.btn_info_play_previous);
        btnWeiHeiNext = (FloatingActionButton) findViewById(R.id.btn_info_weight_height_next);
        btnWeiHeiPrevious = (FloatingActionButton) findViewById(R.id.btn_info_weight_height_previous);
        btnSmsDone = (FloatingActionButton) findViewById(R.id.btn_info_sms_done);
        btnSMSPrevious = (FloatingActionButton) findViewById(R.id.btn_info_sms_previous);
        lntMainLayout = (LinearLayout) findViewById(R.id.lnt_create_acc_main_layout);
        lntPersonalInfo = (LinearLayout) findViewById(R.id.lnt_create_acc_personal_info);
        lntPosNumInfo = (LinearLayout) findViewById(R.id.lnt_create_acc_athlete_info_play);
        lntWeiHeiInfo = (LinearLayout) findViewById(R.id.lnt_create_acc_wei_hei_info);
        lntSMSInfo = (LinearLayout) findViewById(R.id.lnt_create_acc_athlete_sms_info);

        // These collaborators are created here, before any click listener can run.
        // personalInfoNext relies on the callbacks, and every step writes into user and profile.
        prefs = new Preferencias(getApplicationContext());
        mAuth = DbConfig.getFirebaseAuth();
        phoneVerificationCallBacks = authenticateBySMS();
        user = new Usuario();
        profile = new Perfil();

        //Populando Spinner.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.create_ath_pos_array, R.layout.spi_dark_text_item);
        // The closed spinner uses the dark text layout and the open list uses the plain one.
        adapter.setDropDownViewResource(R.layout.spi_text_item);
        spnPosition.setAdapter(adapter);

        //Formatando o EditText
        edtHeight.addTextChangedListener(new MaskTextWatcher(edtHeight, new SimpleMaskFormatter("N.NN")));

        // The second part of the terms text is white and underlined so it reads as a link.
        // Html.fromHtml turns the markup into styled text.
        String strTerms = getString(R.string.terms) + "<font color='#ffffff'> <u>" + getString(R.string.terms_2) + "</u></font>";
        // Credit line whose underlined part opens an external page when tapped.
        String strDesigned = getString(R.string.app_developed) + " <font><u>Pedro Souza</u></font>";
        //Configurando o link dos termos
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The two-argument fromHtml exists only from API 24 (N); older devices fall back to
            // the one-argument form.
            txvTerms.setText(Html.fromHtml(strTerms, Html.FROM_HTML_MODE_LEGACY));
            txvDesigned.setText(Html.fromHtml(strDesigned, Html.FROM_HTML_MODE_LEGACY));
        } else {
            txvTerms.setText(Html.fromHtml(strTerms));
            txvDesigned.setText(Html.fromHtml(strDesigned));
        }

        txvTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The terms page depends on the device country: devices set to "BR" get one page
                // and every other country gets the other.
                String url = Locale.getDefault().getCountry().equals("BR") ? "http://www.appterms.example/termos" : "http://www.appterms.example/terms";
                Intent i = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
                startActivity(i);
            }
        });

        txvDesigned.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://www.designerportfolio.example"));
                startActivity(i);
            }
        });

                /* A informação do usuário será salva na tabela de usuário;
                 * e ele sera inserido coo o primeiro da lista de atletas.
                 * */

        btnPersonalInfoNext.setOnClickListener(personalInfoNext());
        // Each button gets a listener from a factory method. Forward listeners validate input and
        // store it; back listeners only hide the current panel and slide in the previous one.
        btnPosNumPrevious.setOnClickListener(posNumInfoPrevious());
        btnPosNumNext.setOnClickListener(posNumInfoNext());
        btnWeiHeiPrevious.setOnClickListener(weiHeiInfoPrevious());
        btnWeiHeiNext.setOnClickListener(weiHeiInfoNext());
        btnSMSPrevious.setOnClickListener(smsInfoPrevious());
        btnSmsDone.setOnClickListener(validateSms());
    }

    /**
     * onStart and onStop only call their super methods.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    //endregion

    //region Callbacks

    //Callback do botão que indica o numero de telefone
    private View.OnClickListener personalInfoNext(){
        // Nothing is validated or saved until the terms box is checked; otherwise only a toast is
        // shown.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Verificar nome e número de telefone;
                if (cbxTerms.isChecked()) {
                    String name = edtName.getText().toString();
                    // Country, area and number are joined and stripped of non-digits. For example
                    // "55", "(11)" and "9 1234-5678" give "5511912345678", and the next line makes
                    // "+5511912345678".
                    String phoneDigits = (edtCountry.getText().toString() + edtArea.getText().toString() + edtNumber.getText().toString()).replaceAll("[^0-9]", "");
                    String phoneNumber = "+" + phoneDigits;

                    if (name.length() < 3) {
                        edtName.setError(getString(R.string.create_acc_name_invalid));
                        return;
                    }

                    if (TextUtils.isEmpty(phoneNumber)) {
                        edtNumber.setError(getString(R.string.create_acc_phone_empty));
                        return;
                    }

                    // The length includes the "+", so "+1234567" (8 characters) passes while
                    // "+123456" is rejected.
                    if (phoneNumber.length() < 8) {
                        edtNumber.setError(getString(R.string.create_acc_phone_invalid));
                        return;
                    }

                    // A valid press starts phone verification for a number that has none yet: the
                    // first one, or another one entered after going back. The earlier number's
                    // verification id is dropped, so its code cannot sign in this number.
                    if (!smsSolicited || !phoneNumber.equals(user.getTelefone())){
                        smsSolicited = true;
                        mVerificationId = null;
                        startPhoneNumberVerification(phoneNumber);
                    }

                    //Salvando informações pessoais.
                    prefs.editPhoneInfo(edtCountry.getText().toString(), edtArea.getText().toString());
                    // The phone is stored only after the check above. That check therefore
                    // compares the new input with the number from the previous press, which is
                    // what lets a changed number start a fresh request.
                    user.setNome(name);
                    user.setTelefone(phoneNumber);
                    profile.setNome(name);
                    profile.setTelefone(user.getTelefone());

                    //Alterando layout
                    lntPersonalInfo.setVisibility(View.GONE);
                    // The personal panel is hidden first, then the position and number panel
                    // slides in.
                    slideToLeft(lntPosNumInfo);
                }//fim if

                else
                    Toast.makeText(CreateAccount.this, getString(R.string.terms_not_agreed), Toast.LENGTH_SHORT).show();
            }
        };
    }

    //Callback do botão que volta para as informações pessoais
    private View.OnClickListener posNumInfoPrevious(){

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lntPosNumInfo.setVisibility(View.GONE);
                slideToLeft(lntPersonalInfo);
            }
        };
    }

    //Callback do botão que confirma o número da camisa e a posição
    private View.OnClickListener posNumInfoNext(){

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String favNumber = edtFavNumber.getText().toString();
                int posicao = spnPosition.getSelectedItemPosition();

                // The shirt number is required; the position always has a spinner selection.
                if (favNumber == null || favNumber.equals("")){
                    edtFavNumber.setError(getString(R.string.create_acc_fav_number_empty));
                    return;
                }

                // The position is saved as the spinner index, not as the label text, so reordering
                // the array resource changes what stored values mean.
                profile.setNumeroPreferido(favNumber);
                profile.setPosicao(posicao);

                lntPosNumInfo.setVisibility(View.GONE);
                slideToLeft(lntWeiHeiInfo);
            }
        };
    }

    //Callback do botão que volta para o número da camisa e a posição
    private View.OnClickListener weiHeiInfoPrevious(){

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lntWeiHeiInfo.setVisibility(View.GONE);
                slideToLeft(lntPosNumInfo);
            }
        };
    }

    //Callback do botão que confirma o peso e a altura
    private View.OnClickListener weiHeiInfoNext(){

        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Weight and height are saved exactly as typed and may be empty. Height is typed
                // through the "N.NN" mask set in onCreate.
                String weight = edtWeight.getText().toString();
                String height = edtHeight.getText().toString();

                //O tamanho pode ser deixado em branco.
                profile.setPeso(weight);
                profile.setAltura(height);

                lntWeiHeiInfo.setVisibility(View.GONE);
                // From here the only forward action is validateSms on the SMS panel.
                slideToLeft(lntSMSInfo);
            }
        };
    }

    //Callback do botão que volta para o peso e a altura
    private View.OnClickListener smsInfoPrevious(){

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lntSMSInfo.setVisibility(View.GONE);
                slideToLeft(lntWeiHeiInfo);
            }
        };
    }
    //endregion

    //region Autenticação SMS

    //Inicia o processo de autenticação do usuário
    private void startPhoneNumberVerification(String phoneNumber){

        // Each call asks Firebase to send a new code to the number, waiting up to 120 seconds.
        // onCodeSent stores the id that validateSms needs, and onVerificationFailed allows a later
        // retry.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumber,       //Númeo de telefone do usuário.
                120,                //Tempo de resposta em segundos
                TimeUnit.SECONDS,  //Unidade de medida do tempo de resposta (segundos)
                this,               //Activity (Usada para o callback)
                phoneVerificationCallBacks);    //Objeto OnVerificationStateChangedCallbacks
    }

    //Método quando o SMS de autenticação é enviado
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks authenticateBySMS(){
        // The callbacks only record state and show messages; signing in happens in validateSms
        // once the user types the code.
        return new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                //A verificação automática não é tratada; o código é digitado pelo usuário.
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {

                //Alguns erros podem ser levantados neste evento, como o numero estar incorrteto.
                //Um erro bem comum é de que o número de telefone passou do limite de cota, alertar o usuário.

                // The next press on the first step may request a code again.
                smsSolicited = false;

                // Quota errors get a fixed localized message; every other failure shows the
                // exception's own message.
                if (e instanceof FirebaseTooManyRequestsException)
                    Toast.makeText(CreateAccount.this, getString(R.string.create_acc_code_quota_fail), Toast.LENGTH_LONG).show();

                else if (e instanceof FirebaseAuthInvalidCredentialsException)
                    Toast.makeText(CreateAccount.this,e.getMessage().toString(), Toast.LENGTH_LONG).show();

                else
                    Toast.makeText(CreateAccount.this, e.getMessage().toString(), Toast.LENGTH_LONG).show();
            }

            // The id replaces whatever was stored. Because the first step resets it to null before
            // each new request, a stale id cannot be used while a new number's code is pending.
            @Override
            public void onCodeSent(String verificationId,
                                   PhoneAuthProvider.ForceResendingToken token) {

                //SMS enviado -- salvar o verificationId.
                mVerificationId = verificationId;
                // Tells the user the SMS was sent, so they know a code is on its way.
                Toast.makeText(CreateAccount.this, getString(R.string.create_acc_code_send), Toast.LENGTH_LONG).show();
            }
        };
    }

    /**
     * Slides the view in from the right to its normal position over 500 ms and makes it visible.
     */
    public void slideToLeft(final View view) {

        TranslateAnimation animate;

        // A panel that has been GONE may not have been measured and reports a height of 0, so the
        // start offset uses half the main layout's width instead. For example, a 1080-pixel-wide
        // layout starts the panel 540 pixels to the right; a measured panel starts one full own
        // width away.
        if (view.getHeight() == 0) {
            int parentHeight = lntMainLayout.getHeight();
            int parentWidth = lntMainLayout.getWidth();
            animate = new TranslateAnimation((parentWidth / 2), 0, 0, 0);
        }
        else
            animate = new TranslateAnimation(view.getWidth(), 0, 0, 0);

        animate.setDuration(500);
        // Fill-after keeps the end position when the animation stops instead of snapping back to
        // the start offset.
        animate.setFillAfter(true);
        view.startAnimation(animate);
        // Visibility is set right after starting, so the panel is drawn while it moves in.
        view.setVisibility(View.VISIBLE);
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the finished animation drops the fill-after transform; since the end
                // offset is 0, the view stays where it is.
                view.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
    //endregion
}
