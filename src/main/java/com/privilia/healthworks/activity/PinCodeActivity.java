/*
 * Asks for a PIN and opens the main tabs only when the typed text equals the PIN stored in shared
 * preferences. Otherwise it shows a short error toast and stays on screen.
 */
package com.privilia.healthworks.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.privilia.healthworks.R;
import com.privilia.healthworks.utils.Constants;
import com.privilia.healthworks.utils.Global;
import com.privilia.healthworks.utils.SharedPrefHelper;

public class PinCodeActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText etPin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_code);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setStatusBarColor(getColor(R.color.appWhiteTrans1));

        initLayout();
    }

    private void initLayout() {
        etPin = findViewById(R.id.et_pincode);
        TextView tvSubmit = findViewById(R.id.tv_submit);
        int color = getColor(R.color.appOrange1);
        // The submit button gets a ripple background in the app's orange from Global, replacing
        // whatever background the layout gave it.
        tvSubmit.setBackground(Global.getRippleDrawable(color, 0));
        tvSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_submit :
                String pincode = etPin.getText().toString();
                // The match is exact with no trimming, so a leading or trailing space fails. An
                // empty stored PIN would match an empty entry, but SplashActivity only routes here
                // when a PIN is stored.
                if (pincode.equals(SharedPrefHelper.getPref(Constants.prefPinCode, ""))) {
                    Intent nextIntent = new Intent(this, MainTabActivity.class);
                    startActivity(nextIntent);
                } else {
                    Toast.makeText(this, "Invalid Pin Code.", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
