/*
 * Builds a WebView in code instead of inflating a layout, makes it the whole content view, then
 * loads the policy address from Constants.
 */
package com.privilia.healthworks.activity;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.privilia.healthworks.utils.Constants;

/**
 * Shows the privacy policy page in a WebView.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(Constants.urlPrivacyPolicy);
    }
}
