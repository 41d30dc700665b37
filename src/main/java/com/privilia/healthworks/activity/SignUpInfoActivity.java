/*
 * Collects name, birth date, SSN or ID and location code, and passes them as a serialized User to
 * SignUpEmailActivity. A shared text watcher, plus a separate watcher on the birth field, re-runs
 * validate(false) on every edit and colours the next button through enableNext. The birth field's
 * watcher rewrites its own text into an MM/DD/YYYY mask with letter placeholders, which validate
 * relies on to tell a complete date from a partial one. Choosing a language stores it in shared
 * preferences and restarts the activity so attachBaseContext applies it.
 */
package com.privilia.healthworks.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.privilia.healthworks.R;
import com.privilia.healthworks.model.User;
import com.privilia.healthworks.utils.Constants;
import com.privilia.healthworks.utils.Global;
import com.privilia.healthworks.utils.SharedPrefHelper;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SignUpInfoActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText etFirstName;
    private EditText etLastName;
    private EditText etBirth;
    private EditText etSSN;
    private EditText etLocation;

    private ImageView ivSsnVisible;
    private TextView tvLanguage;
    private TextView tvNext;

    /**
     * Index 0 maps to the stored preference value true and index 1 to false, both when displaying
     * and when saving the choice.
     */
    private final List<String> languages = Arrays.asList("English", "Spanish");

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_info);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setStatusBarColor(getColor(R.color.appWhiteTrans1));

        initLayout();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Global.applyLanguage(newBase));
    }

    private void initLayout(){
        etFirstName = findViewById(R.id.et_first_name);
        etFirstName.addTextChangedListener(textWatcher);

        etLastName = findViewById(R.id.et_last_name);
        etLastName.addTextChangedListener(textWatcher);

        etBirth = findViewById(R.id.et_birth);
        etBirth.addTextChangedListener(new DateTextWatcher(etBirth));

        etSSN = findViewById(R.id.et_ssn);
        etSSN.addTextChangedListener(textWatcher);

        etLocation = findViewById(R.id.et_location_code);
        etLocation.addTextChangedListener(textWatcher);

        tvNext = findViewById(R.id.tv_next);
        tvNext.setOnClickListener(this);
        enableNext(false);

        ivSsnVisible = findViewById(R.id.iv_ssn_visible);
        ivSsnVisible.setOnClickListener(this);
        // The SSN starts masked; the eye icon's selected state records the current visibility, and
        // onClick toggles it.
        visibleSSN(false);

        tvLanguage = findViewById(R.id.tv_language);
        tvLanguage.setOnClickListener(this);

        // A missing preference defaults to true, which shows English.
        if (SharedPrefHelper.getPref(Constants.prefLanguage, true))
            tvLanguage.setText(languages.get(0));
        else
            tvLanguage.setText(languages.get(1));

        findViewById(R.id.tv_privacy_policy).setOnClickListener(this);
    }

    private void presentDatePicker(){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        new DatePickerDialog(this, R.style.DialogTheme, (datePicker, year, month, day) -> {
            calendar.set(year, month, day, 12, 0);

            etBirth.setText(DateFormat.format("yyyy-MM-dd", calendar.getTime()));
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void presentSignUpEmail(){

        // The fields are copied as typed, so the date goes in its masked MM/DD/YYYY form.
        User user = new User();
        user.setFirstName(etFirstName.getText().toString());
        user.setLastName(etLastName.getText().toString());
        user.setDob(etBirth.getText().toString());
        user.setSsn(etSSN.getText().toString());
        user.setLocationCode(etLocation.getText().toString());

        Intent intent = new Intent(this, SignUpEmailActivity.class);
        intent.putExtra("user", user);
        startActivity(intent);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void visibleSSN(boolean visible) {
        ivSsnVisible.setSelected(visible);
        if (visible) {
            ivSsnVisible.setImageResource(R.drawable.visible);
            etSSN.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        else {
            ivSsnVisible.setImageResource(R.drawable.invisible);
            etSSN.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void enableNext(boolean enabled) {
        tvNext.setSelected(enabled);
        if (enabled)
            tvNext.setBackground(Global.getRippleDrawable(getColor(R.color.appOrange1), 0));
        else
            tvNext.setBackgroundColor(getColor(R.color.appGray3));
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private boolean validate(boolean toast) {
        boolean ret = true;
        String err = null;

        if (TextUtils.isEmpty(etLocation.getText().toString())) {
            err = "Enter the location code.";
            ret = false;
        }

        if (TextUtils.isEmpty(etSSN.getText().toString())) {
            err = "Enter the ID or last 4 digits of SSN.";
            ret = false;
        }

        // DateTextWatcher shows missing digits as letters of MMDDYYYY, so only a whole date matches.
        if (!etBirth.getText().toString().matches("\\d{2}/\\d{2}/\\d{4}")) {
            err = "Enter the birth date.";
            ret = false;
        }

        if (TextUtils.isEmpty(etLastName.getText().toString())) {
            err = "Enter the last name.";
            ret = false;
        }

        if (TextUtils.isEmpty(etFirstName.getText().toString())) {
            err = "Enter the first name.";
            ret = false;
        }

        if (toast && !TextUtils.isEmpty(err)) {
            Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
        }
        return ret;
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The birth field does not use this watcher; its own watcher calls enableNext.
            enableNext(validate(false));

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    // Formats the typed digits as MM/DD/YYYY while the user types
    private class DateTextWatcher implements TextWatcher {
        private EditText edtSelf;

        private String current = "";
        private Calendar cal = Calendar.getInstance();

        DateTextWatcher(EditText edt) {
            edtSelf = edt;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // current holds the last text this watcher wrote, because setText below fires
            // onTextChanged again; this equality check stops that loop.
            if (s.toString().equals(current)) {
                return;
            }

            String clean = unformattedText(s.toString());
            String cleanC = unformattedText(current);

            int cl = clean.length();
            // The cursor goes after the typed digits plus one slash for each completed pair among
            // the first four digits: with 4 digits, sel is 6, which places it after "03/15/".
            int sel = cl;
            for (int i = 2; i <= cl && i < 6; i += 2) {
                sel++;
            }
            //Fix for pressing delete next to a forward slash
            if (clean.equals(cleanC)) sel--;

            if (clean.length() < 8){
                // Missing positions are padded with placeholder letters: "0315" becomes
                // "0315YYYY", later shown as "03/15/YYYY".
                clean = clean + "MMDDYYYY".substring(clean.length());
            }else{
                //This part makes sure that when we finish entering numbers
                //the date is correct, fixing it otherwise
                int day  = Integer.parseInt(clean.substring(2,4));
                int mon  = Integer.parseInt(clean.substring(0,2));
                int year = Integer.parseInt(clean.substring(4,8));

                // Month clamps to 1..12, year to 1900..2100, and day to the length of that month
                // in that year; for example, "13452020" becomes month 12, day 31, year 2020,
                // giving "12/31/2020". Day of month is set to 1 first so that a larger current day
                // cannot roll the calendar into the next month before getActualMaximum is read.
                mon = mon < 1 ? 1 : Math.min(mon, 12);
                cal.set(Calendar.DAY_OF_MONTH, 1);
                cal.set(Calendar.MONTH, mon - 1);
                year = (year < 1900) ? 1900 : Math.min(year, 2100);
                cal.set(Calendar.YEAR, year);
                day = Math.min(day, cal.getActualMaximum(Calendar.DATE));

                // %02d on a four-digit year still prints all four digits, so clean stays eight
                // characters for the substring calls below.
                clean = String.format(Locale.US,"%02d%02d%02d",mon, day, year);
            }

            clean = String.format("%s/%s/%s", clean.substring(0, 2),
                    clean.substring(2, 4),
                    clean.substring(4, 8));

            sel = sel < 0 ? 0 : sel;
            current = clean;
            edtSelf.setText(current);
            // sel grows with the digit count and can pass the 10-character result when more than
            // eight digits are present, hence the clamp.
            edtSelf.setSelection(Math.min(sel, current.length()));

            // This watcher replaces the shared one on the birth field, so it refreshes the next
            // button itself.
            enableNext(validate(false));
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

        private String unformattedText(String strInput) {
            // Drops everything except digits, dots included, which also strips the slashes and
            // placeholder letters from previously formatted text.
            return strInput.replaceAll("[^\\d.]|\\.", "");
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void presentLanguagePicker() {
        String[] items = new String[languages.size()];
        new AlertDialog.Builder(this)
                .setItems( languages.toArray(items), (dialog, which) -> {
                    tvLanguage.setText(languages.get(which));
                    // Stores true only for English, at index 0.
                    SharedPrefHelper.putPref(Constants.prefLanguage, which == 0);

                    // Finishing and restarting with the same intent builds a new instance, whose
                    // attachBaseContext passes the context through Global.applyLanguage again with
                    // the new setting.
                    finish();
                    startActivity(getIntent());
                })
                .show();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_next:
                if (validate(true))
                    presentSignUpEmail();
                break;
            case R.id.iv_ssn_visible:
                // Flips visibility by reading the icon's selected state, which visibleSSN keeps in
                // sync.
                visibleSSN(!ivSsnVisible.isSelected());
                break;
            case R.id.tv_language:
                presentLanguagePicker();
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
