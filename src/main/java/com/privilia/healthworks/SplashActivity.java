/*
 * Shows the splash layout for two seconds, then opens one of three screens based on stored data:
 * sign-up when the saved user has no id, the PIN screen when a PIN is saved, and the main tabs
 * otherwise. The handler posts the delayed step and onDestroy cancels it. next() finishes the
 * splash, so back never returns to it.
 */
package com.privilia.healthworks;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.privilia.healthworks.activity.MainTabActivity;
import com.privilia.healthworks.activity.PinCodeActivity;
import com.privilia.healthworks.activity.SignUpInfoActivity;
import com.privilia.healthworks.model.User;
import com.privilia.healthworks.utils.Constants;
import com.privilia.healthworks.utils.SharedPrefHelper;

public class SplashActivity extends AppCompatActivity {

    /**
     * Created on the main thread, so the delayed runnable also runs on the main thread, where
     * starting activities is allowed.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setStatusBarColor(getColor(R.color.appWhiteTrans1));

        initLayout();

        // The delayed runnable is removed in onDestroy, so closing the splash during the wait
        // opens nothing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                next();
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message on this handler at once.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void next() {
        if (TextUtils.isEmpty(User.load().getId())) {
            Intent nextIntent = new Intent(this, SignUpInfoActivity.class);
            startActivity(nextIntent);
        } else {
            if (!TextUtils.isEmpty(SharedPrefHelper.getPref(Constants.prefPinCode, ""))) {
                Intent nextIntent = new Intent(this, PinCodeActivity.class);
                startActivity(nextIntent);
            } else {
                Intent nextIntent = new Intent(this, MainTabActivity.class);
                startActivity(nextIntent);
            }
        }
        finish();
    }

    private void initLayout() {
    }
}
