/*
 * Collects email, phone and PIN for a sign-up whose personal details arrive as a serialized User
 * extra, then links that User to a server account. Text watchers and the biometric callbacks each
 * re-run validate(false) and pass the result to enableSubmit, so the submit button's look tracks
 * whether all three fields are filled. On submit, validate(true) and submit() check the input,
 * store the PIN in shared preferences and send a lookUpUser request. A returned user id is saved
 * on the User, a second lookUpUser request carrying the contact fields is sent without waiting for
 * it, and the main tab screen opens.
 */
package com.privilia.healthworks.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.privilia.healthworks.R;
import com.privilia.healthworks.model.RequestBody;
import com.privilia.healthworks.model.User;
import com.privilia.healthworks.service.APIClient;
import com.privilia.healthworks.utils.Constants;
import com.privilia.healthworks.utils.Global;
import com.privilia.healthworks.utils.SharedPrefHelper;
import com.privilia.healthworks.utils.maskedEditText.MaskedEditText;
import com.google.gson.JsonObject;

import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignUpEmailActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText etEmail;
    private MaskedEditText etPhone;
    private EditText etPin;

    private TextView tvSubmit;

    /**
     * Holds the User passed in by the previous screen; it stays null when the intent has no "user"
     * extra, and submit() then just closes this screen.
     */
    private User mUser;

    private Executor executor;
    private BiometricPrompt biometricPrompt;
    private BiometricPrompt.PromptInfo promptInfo;

    /**
     * Shown while the first lookup request is in flight and dismissed in both its response and
     * failure callbacks; onCreate makes it non-cancelable so the user cannot dismiss it early.
     */
    private ProgressDialog mDialog;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_email);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setStatusBarColor(getColor(R.color.appWhiteTrans1));

        if (getIntent().hasExtra("user")) {
            mUser = (User) getIntent().getSerializableExtra("user");
        }

        mDialog = new ProgressDialog(this);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);

        initLayout();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Global.applyLanguage(newBase));
    }

    private void initLayout(){
        etEmail = findViewById(R.id.et_email);
        etEmail.addTextChangedListener(textWatcher);

        etPhone = findViewById(R.id.et_phone);
        etPhone.addTextChangedListener(textWatcher);

        etPin = findViewById(R.id.et_pincode);
        etPin.addTextChangedListener(textWatcher);

        // Device credentials are allowed, so the prompt can fall back to the screen lock PIN,
        // pattern or password.
        promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle("Biometric login for my app")
                .setSubtitle("Log in using your biometric credential")
                .setDeviceCredentialAllowed(true)
                .build();

        // Running callbacks on the main executor lets them show toasts and change the submit
        // button directly.
        executor = ContextCompat.getMainExecutor(this);

        biometricPrompt = new BiometricPrompt(SignUpEmailActivity.this,
                executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode,
                                              @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                Toast.makeText(getApplicationContext(),
                        "Authentication error: " + errString + "\nPlease set the Screen lock type on settings.", Toast.LENGTH_LONG)
                        .show();
                // Neither an error nor a success changes what validate checks; both only refresh
                // the button from the three fields, while a failed attempt leaves it as it is.
                enableSubmit(validate(false));
            }

            @Override
            public void onAuthenticationSucceeded(
                    @NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                Toast.makeText(getApplicationContext(), "Authentication succeeded!", Toast.LENGTH_SHORT).show();
                enableSubmit(validate(false));
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                Toast.makeText(getApplicationContext(), "Authentication failed", Toast.LENGTH_SHORT)
                        .show();
            }
        });

        findViewById(R.id.ll_scan_photo).setOnClickListener(this);

        tvSubmit = findViewById(R.id.tv_submit);
        tvSubmit.setOnClickListener(this);
        // The button starts grey until the text watchers report that every field has content.
        enableSubmit(false);

        findViewById(R.id.tv_privacy_policy).setOnClickListener(this);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // An edit to any of the three fields re-checks all of them, without toasts.
            enableSubmit(validate(false));

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private boolean validate(boolean toast) {
        boolean ret = true;
        String err = null;

        if (TextUtils.isEmpty(etPhone.getRawText())) {
            err = "Enter your phone number.";
            ret = false;
        }

        if (TextUtils.isEmpty(etEmail.getText().toString())) {
            err = "Enter your email address.";
            ret = false;
        }

        if (TextUtils.isEmpty(etPin.getText().toString())) {
            err = "Enter your pin code.";
            ret = false;
        }

        if (toast && !TextUtils.isEmpty(err)) {
            Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
        }
        return ret;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void enableSubmit(boolean enabled) {
        // The selected state mirrors validity, though onClick validates again rather than reading
        // it.
        tvSubmit.setSelected(enabled);
        if (enabled)
            tvSubmit.setBackground(Global.getRippleDrawable(getColor(R.color.appOrange1), 0));
        else
            tvSubmit.setBackgroundColor(getColor(R.color.appGray3));
    }

    /**
     * Runs after validate(true) has passed. It stops at the first bad input with a toast, and
     * nothing is stored or sent until both the email and the phone pass.
     */
    private void submit(){
        if (mUser == null) {
            finish();
            return;
        }
        // The email is lowercased before validation, and the lowercased form is what gets stored
        // on the User.
        String email = etEmail.getText().toString().toLowerCase();
        boolean isValid = Global.validateEmail(email);
        if (!isValid) {
            Toast.makeText(this, getString(R.string.email_invalid), Toast.LENGTH_SHORT).show();
            return;
        }
        String phone = etPhone.getRawText();
        // Only 10 or 11 characters of raw phone text are accepted; for example, 9 characters shows
        // the phone error.
        if (phone.length() != 10 && phone.length() != 11) {
            Toast.makeText(this, getString(R.string.phone_invalid), Toast.LENGTH_SHORT).show();
            return;
        }
        // The PIN is written before the request is sent, so it stays stored even if the lookup
        // fails or finds no user.
        SharedPrefHelper.putPref(Constants.prefPinCode, etPin.getText().toString());

        mUser.setEmail(email);
        mUser.setPhone(etPhone.getRawText());

        // The first lookup carries only the identity fields gathered on the previous screen, not
        // the email or phone.
        RequestBody body = new RequestBody();
        body.firstname = mUser.getFirstName();
        body.lastname = mUser.getLastName();
        body.dob = mUser.getDob();
        body.ssn = mUser.getSsn();
        body.workloc = mUser.getLocationCode();

        mDialog.show();
        APIClient
                .appService()
                .lookUpUser(body)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        mDialog.dismiss();
                        // A non-200 response only dismisses the progress dialog; no message is
                        // shown.
                        if (response.code() == 200) {
                            JsonObject object = response.body();
                            if (object != null && object.get("userid") != null) {
                                String userID = object.get("userid").getAsString();
                                // An empty id or the literal "notfound" falls through to the
                                // not-found alert, as does a body without a "userid" key.
                                if (!TextUtils.isEmpty(userID) && !userID.equals("notfound")) {
                                    mUser.setId(userID);
                                    // The id is set and the User saved before the second request,
                                    // because sendUserInfo reads the id from mUser.
                                    mUser.save();

                                    sendUserInfo();
                                    // The main tab screen opens without waiting for the second
                                    // request, and this activity is not finished.
                                    presentMainTab();
                                    return;
                                }
                            }
                            new AlertDialog.Builder(SignUpEmailActivity.this)
                                    .setMessage(getString(R.string.user_not_found))
                                    .setNegativeButton("OK", (dialog, which) -> dialog.dismiss())
                                    .create()
                                    .show();
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        mDialog.dismiss();
                        Toast.makeText(SignUpEmailActivity.this, "Invalid API Key...", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Sends a second lookUpUser request with the user id, email and phone added to the identity
     * fields. Its result does not affect navigation: a "qrcode" string is only logged, and
     * failures are ignored.
     */
    private void sendUserInfo() {
        RequestBody body = new RequestBody();
        body.firstname = mUser.getFirstName();
        body.lastname = mUser.getLastName();
        body.dob = mUser.getDob();
        body.ssn = mUser.getSsn();
        body.workloc = mUser.getLocationCode();
        body.userid = mUser.getId();
        body.email = mUser.getEmail();
        body.phone = mUser.getPhone();

        APIClient
                .appService()
                .lookUpUser(body)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response.code() == 200) {
                            JsonObject object = response.body();
                            if (object != null && object.get("qrcode") != null) {
                                // Gson does not support getAsString on a JSON null, so a null
                                // qrcode returns before logging.
                                if (object.get("qrcode").isJsonNull()) {
                                    return;
                                }
                                Log.e("SendUserInfo", object.get("qrcode").getAsString());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {

                    }
                });
    }

    private void presentMainTab() {
        Intent intent = new Intent(this, MainTabActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.ll_scan_photo:
                // Shows the biometric prompt; its outcome arrives in the callback set up in
                // initLayout.
                biometricPrompt.authenticate(promptInfo);
                break;
            case R.id.tv_submit:
                // Validates with toasts on, so a tap on the grey button still explains which field
                // is missing.
                if (validate(true))
                    submit();
                break;
            case R.id.tv_privacy_policy:
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-docs.example/privacy"));
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
