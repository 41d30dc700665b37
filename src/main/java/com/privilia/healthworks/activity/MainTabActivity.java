/*
 * Hosts four tab screens in one container and switches between them from the bottom bar and from
 * callbacks the fragments raise. Each present method resets the bar, highlights its own tab,
 * creates its fragment on first use and reuses it after that, replaces the container with it under
 * a fixed tag, and then records it in fragmentList. fragmentList is a hand-kept history in which
 * each tag appears once, and onBackPressed pops it to step back through tabs. On creation a
 * blocking progress dialog stays up while the QR code is looked up, and the QR button opens a
 * dialog only for a user whose code is present and valid.
 */
package com.privilia.healthworks.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.privilia.healthworks.R;
import com.privilia.healthworks.dialog.QRCodeDialog;
import com.privilia.healthworks.fragment.HRInfoFragment;
import com.privilia.healthworks.fragment.HelpFragment;
import com.privilia.healthworks.fragment.HomeFragment;
import com.privilia.healthworks.fragment.QuestionsFragment;
import com.privilia.healthworks.interfaces.LookUpQRCodeListener;
import com.privilia.healthworks.model.User;
import com.privilia.healthworks.utils.Global;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MainTabActivity extends AppCompatActivity implements View.OnClickListener, HomeFragment.HomeFragmentListener, QuestionsFragment.QuestionsFragmentListener, HelpFragment.HelpFragmentListener {

    /**
     * These tags name fragments in the container, and addFragmentToStack compares them to keep one
     * history entry per tab.
     */
    private static final String TAG_HOME = "home";
    private static final String TAG_HEALTH = "health";
    private static final String TAG_HELP = "help";
    private static final String TAG_HR_INFO = "hr info";

    private HomeFragment homeFragment;
    private QuestionsFragment healthFragment;
    private HelpFragment helpFragment;
    private HRInfoFragment hrInfoFragment;

    /**
     * Created on first use in addFragmentToStack. It is ordered oldest to newest, and its last
     * entry is the fragment on screen.
     */
    private List<Fragment> fragmentList;

    private TextView tvHome;
    private TextView tvHealth;
    private TextView tvHelp;
    private TextView tvHRInfo;
    private TextView tvQRCode;
    private ImageView ivHome;
    private ImageView ivHealth;
    private ImageView ivHelp;
    private ImageView ivHRInfo;

    private ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setStatusBarColor(getColor(R.color.appWhiteTrans1));

        mDialog = new ProgressDialog(this);
        // Neither back nor outside taps close it, so it stays until a lookup callback dismisses
        // it.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);

        initLayout();

        presentHomeFragment();

        getQRCode();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Swapping the base context here, before any resources load, makes the strings and layouts
        // in this activity use the context that Global.applyLanguage returns.
        super.attachBaseContext(Global.applyLanguage(newBase));
    }

    @Override
    public void onBackPressed() {
        // With one entry or none, back does nothing: super is never called, so the activity is not
        // closed from its first screen.
        if (fragmentList == null || fragmentList.size() <= 1) {
            return;
        }
        // Drops the current tab and shows the one before it. For example, [home, health, help]
        // becomes [home, health], and health is highlighted and shown again under its own tag.
        fragmentList.remove(fragmentList.size() - 1);
        Fragment frag =  fragmentList.get(fragmentList.size() - 1);
        initTabbar();
        String tag = "";
        if (frag instanceof HomeFragment) {
            tvHome.setTextColor(getColor(R.color.appOrange1));
            ivHome.setImageResource(R.drawable.tab_home_select);
            tag = TAG_HOME;
        } else if (frag instanceof QuestionsFragment) {
            tvHealth.setTextColor(getColor(R.color.appOrange1));
            ivHealth.setImageResource(R.drawable.tab_health_select);
            tag = TAG_HEALTH;
        } else if (frag instanceof HelpFragment) {
            tvHelp.setTextColor(getColor(R.color.appOrange1));
            ivHelp.setImageResource(R.drawable.tab_help_select);
            tag = TAG_HELP;
        } else if (frag instanceof HRInfoFragment) {
            tvHRInfo.setTextColor(getColor(R.color.appOrange1));
            ivHRInfo.setImageResource(R.drawable.tab_info_select);
            tag = TAG_HR_INFO;
        }
        // The fragment already exists, so it is put back as it is rather than created again, and
        // no entry is added to fragmentList here.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, frag, tag).commit();
    }

    private void initLayout() {
        findViewById(R.id.ll_home).setOnClickListener(this);
        ivHome = findViewById(R.id.iv_home);
        tvHome = findViewById(R.id.tv_home);
        findViewById(R.id.ll_health).setOnClickListener(this);
        ivHealth = findViewById(R.id.iv_health);
        tvHealth = findViewById(R.id.tv_health);
        findViewById(R.id.iv_qr_code).setOnClickListener(this);
        tvQRCode = findViewById(R.id.tv_qr_code);
        findViewById(R.id.ll_help).setOnClickListener(this);
        ivHelp = findViewById(R.id.iv_help);
        tvHelp = findViewById(R.id.tv_help);
        findViewById(R.id.ll_hr_info).setOnClickListener(this);
        ivHRInfo = findViewById(R.id.iv_hr_info);
        tvHRInfo = findViewById(R.id.tv_hr_info);
    }

    private void initTabbar() {
        // All four tabs and the QR label go grey with deselected icons. Callers then highlight a
        // single tab, so one tab is marked after each switch.
        tvHome.setTextColor(getColor(R.color.appGray3));
        ivHome.setImageResource(R.drawable.tab_home_deselect);
        tvHealth.setTextColor(getColor(R.color.appGray3));
        ivHealth.setImageResource(R.drawable.tab_health_deselect);
        tvHelp.setTextColor(getColor(R.color.appGray3));
        ivHelp.setImageResource(R.drawable.tab_help_deselect);
        tvHRInfo.setTextColor(getColor(R.color.appGray3));
        ivHRInfo.setImageResource(R.drawable.tab_info_deselect);
        tvQRCode.setTextColor(getColor(R.color.appGray3));
    }

    private void addFragmentToStack(Fragment fragment) {
        if (fragmentList == null) {
            fragmentList = new ArrayList<>();
        }

        // Tapping the tab already on top leads to a direct onResume call on that fragment.
        if (fragmentList.size() > 0 && fragment.getTag() != null && fragment.getTag().equals(fragmentList.get(fragmentList.size() - 1).getTag())) {
            fragment.onResume();
        }

        // Removes any earlier entry with this tag before appending, so tapping a tab moves it to
        // the end instead of adding a copy: [home, help, health] plus help gives [home, health,
        // help]. Entries without a tag are never removed here.
        for (Iterator<Fragment> iterator = fragmentList.iterator(); iterator.hasNext();) {
            String tag1 = iterator.next().getTag();
            String tag2 = fragment.getTag();

            if (tag1 != null && tag1.equals(tag2)) {
                iterator.remove();
            }
        }

        fragmentList.add(fragment);
    }

    private void presentHomeFragment() {
        initTabbar();
        tvHome.setTextColor(getColor(R.color.appOrange1));
        ivHome.setImageResource(R.drawable.tab_home_select);

        // Each fragment is created once and kept in its field, so switching back to a tab reuses
        // the same instance.
        if (homeFragment == null) {
            homeFragment = new HomeFragment();
        }
        // The container is replaced before addFragmentToStack runs, and that method compares the
        // tags given in this replace call.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, homeFragment, TAG_HOME).commit();

        addFragmentToStack(homeFragment);
    }

    private void presentHealthFragment() {
        initTabbar();
        tvHealth.setTextColor(getColor(R.color.appOrange1));
        ivHealth.setImageResource(R.drawable.tab_health_select);

        if (healthFragment == null) {
            healthFragment = new QuestionsFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, healthFragment, TAG_HEALTH).commit();

        addFragmentToStack(healthFragment);
    }

    private void presentHelpFragment() {
        initTabbar();
        tvHelp.setTextColor(getColor(R.color.appOrange1));
        ivHelp.setImageResource(R.drawable.tab_help_select);

        if (helpFragment == null) {
            helpFragment = new HelpFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, helpFragment, TAG_HELP).commit();

        addFragmentToStack(helpFragment);
    }

    private void presentHRInfoFragment() {
        initTabbar();
        tvHRInfo.setTextColor(getColor(R.color.appOrange1));
        ivHRInfo.setImageResource(R.drawable.tab_info_select);

        if (hrInfoFragment == null) {
            hrInfoFragment = new HRInfoFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, hrInfoFragment, TAG_HR_INFO).commit();

        addFragmentToStack(hrInfoFragment);
    }

    private void presentQRCodeDialog() {
        QRCodeDialog dialog = new QRCodeDialog(this);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null) {
            // A clear window background means only the dialog's own content is drawn over the
            // activity.
            dialog.getWindow().setBackgroundDrawableResource(R.color.appClear);
        }
        dialog.show();
    }

    private void getQRCode() {
        // Shown before the lookup starts and dismissed in both callbacks, so either outcome
        // releases the screen.
        mDialog.show();
        Global.lookUpQRCode(new LookUpQRCodeListener() {
            @Override
            public void onComplete() {
                mDialog.dismiss();

                User user = User.load();
                // If there is no stored user after the lookup, no welcome message is shown.
                if (user == null) {
                    return;
                }
                String welcomeString = MainTabActivity.this.getString(R.string.welcome_user);
                Toast.makeText(MainTabActivity.this, welcomeString, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String error) {
                mDialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_health : {
                presentHealthFragment();
                break;
            }
            case R.id.iv_qr_code :
                // Opens the QR dialog only for a loaded user with a non-empty code that is marked
                // valid; a null user makes the tap do nothing.
                User user = User.load();
                if (user == null) {
                    break;
                }
                if (TextUtils.isEmpty(user.getQrCode()) || !user.isValid()) {
                    String message = user.getMessage();
                    // Falls back to fixed text when the user carries no message, then moves to the
                    // help tab.
                    Toast.makeText(this, TextUtils.isEmpty(message) ? "QR Code expired or is invalid. Please complete a new health assessment." : message, Toast.LENGTH_LONG).show();
                    presentHelpFragment();
                    return;
                }
                presentQRCodeDialog();
                break;
            case R.id.ll_help : {
                presentHelpFragment();
                break;
            }
            case R.id.ll_home : {
                presentHomeFragment();
                break;
            }
            case R.id.ll_hr_info : {
                presentHRInfoFragment();
                break;
            }
        }
    }

    @Override
    public void onTakeAssessment() {
        // Fragment callbacks reuse the same present methods as the tab bar, so they update
        // highlighting and history the same way.
        presentHealthFragment();
    }

    @Override
    public void onHRInformation() {
        presentHRInfoFragment();
    }

    @Override
    public void onQRCodeHelp() {
        presentHelpFragment();
    }

    @Override
    public void onPrivacyPolicy() {
        // The privacy policy opens as a separate activity, leaving the tab history untouched.
        Intent nextIntent = new Intent(this, PrivacyPolicyActivity.class);
        startActivity(nextIntent);
    }

    @Override
    public void onBackFromAssessment() {
        presentHomeFragment();
    }

    @Override
    public void onHelpAssessment() {
        presentHelpFragment();
    }

    @Override
    public void onTakeAssessmentHelp() {
        presentHealthFragment();
    }
}
