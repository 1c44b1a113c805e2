// Stand-in for Firebase Auth's PhoneAuthProvider: "sends" each 6-digit SMS code by writing it to the log (tag PhoneAuthStandIn).
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {

    private static final String TAG = "PhoneAuthStandIn";
    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();

    private final SecureRandom random = new SecureRandom();
    /** Phone number and code of each verification sent, by verification id. */
    private final Map<String, String[]> verifications = new HashMap<>();

    private PhoneAuthProvider() {
    }

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    /** Sends a new code for phoneNumber; it stays valid for the process, whatever the timeout. */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks) {
        final String verificationId = UUID.randomUUID().toString();
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        verifications.put(verificationId, new String[]{phoneNumber, code});
        Log.i(TAG, "SMS to " + phoneNumber + ": your verification code is " + code);
        new Handler(Looper.getMainLooper()).post(
                () -> callbacks.onCodeSent(verificationId, new ForceResendingToken()));
    }

    public static PhoneAuthCredential getCredential(String verificationId, String code) {
        return new PhoneAuthCredential(verificationId, code);
    }

    /** The phone number the credential's code was sent to, or null when the code is not the one sent. */
    String phoneNumberFor(PhoneAuthCredential credential) {
        String[] sent = verifications.get(credential.verificationId);
        return sent != null && sent[1].equals(credential.smsCode) ? sent[0] : null;
    }

    public abstract static class OnVerificationStateChangedCallbacks {

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    public static class ForceResendingToken {

        ForceResendingToken() {
        }
    }
}
