/*
 * Runs a three-step health questionnaire on one screen, then shows either a pass code or a notice
 * panel. All five panels sit inside one scroll view. initStep1, initStep2, initStep3,
 * presentAttention and presentQRCodeView each show one panel, hide the others and repaint the step
 * indicator. Option views hold answers in their selected state, and each validateStep method turns
 * a step's answers into the selected state of its Next or Submit view, which onClick checks before
 * moving on. onResume reads the stored User to pick the starting panel; submitAssessment sends the
 * answers, saves the returned status and code on that User, and then refreshes the code through
 * Global before choosing the final panel.
 */
package com.privilia.healthworks.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.privilia.healthworks.R;
import com.privilia.healthworks.interfaces.LookUpQRCodeListener;
import com.privilia.healthworks.model.CodeStatus;
import com.privilia.healthworks.model.RequestBody;
import com.privilia.healthworks.model.User;
import com.privilia.healthworks.service.APIClient;
import com.privilia.healthworks.utils.Global;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hosts that implement QuestionsFragmentListener get the back and help callbacks; with any other
 * host those two buttons do nothing.
 */
public class QuestionsFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach only when the host activity implements the interface, so it can stay null
     * and every use checks for that.
     */
    private QuestionsFragmentListener mListener;
    /**
     * Shared by the submit request and the code lookup that follows it; each Retrofit and lookup
     * callback dismisses it before doing anything else.
     */
    private ProgressDialog mDialog;

    private ScrollView svContent;
    /**
     * The three step panels plus the notice and code panels; the panel methods leave exactly one
     * of these five visible.
     */
    private LinearLayout llStep1, llStep2, llStep3, llAttention, llQRCode;
    /**
     * Step indicator: the current step has an orange border and its number, finished steps are
     * filled orange with a check string, and later steps have a gray border.
     */
    private TextView tvStep1, tvStep2, tvStep3;
    /**
     * Yes/No options for the travel question; the When and Where label and field pairs are shown
     * only while Yes is chosen.
     */
    private TextView tvTravelYes, tvTravelNo, tvTravelWhen, tvTravelWhere;
    private EditText etTravelWhen, etTravelWhere;
    /**
     * Three mutually exclusive options for the contact question; the date and exposure pairs are
     * shown only while Yes is chosen.
     */
    private TextView tvCovidYes, tvCovidNo, tvCovidUnknown, tvCovidDate, tvCovidExposure;
    private EditText etCovidDate, etCovidExposure;
    /**
     * Its selected state is the "step 1 complete" flag that onClick checks before opening step 2.
     */
    private TextView tvNext1;
    /**
     * Symptom boxes are read only at submit time, each sent as "Y" or "N"; of these, only cbOther
     * takes part in validation.
     */
    private CheckBox cbFever, cbSubjective, cbChills, cbMuscle, cbRunny, cbSore,
            cbLossTaste, cbLossSmell, cbCough, cbShortness, cbHeadache, cbAbdominal,
            cbDiarrhea, cbNausea, cbOther;
    private EditText etOther;
    /**
     * Yes/No for the additional-conditions question, with a label and field shown only after Yes.
     */
    private TextView tvAdditionYes, tvAdditionNo, tvAddition;
    private EditText etAddition;
    private TextView tvNext2;
    /**
     * Ticking this box is the only condition validateStep3 checks before Submit becomes usable.
     */
    private CheckBox cbConfirmPrivacy;
    private TextView tvSubmit;
    private ImageView ivQRCode;
    private TextView tvExpiresIn;

    /**
     * Shared by the four step-1 fields and etAddition; the focused field decides which step is
     * revalidated, so text set from code while none of them has focus triggers no validation.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        // For example, typing in etTravelWhere while it has focus reruns validateStep1, and typing
        // in etAddition reruns validateStep2.
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (etTravelWhen.isFocused() || etTravelWhere.isFocused() || etCovidDate.isFocused() || etCovidExposure.isFocused()) {
                validateStep1();
            }
            else if (etAddition.isFocused()) {
                validateStep2();
            }
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

        public void afterTextChanged(Editable editable) { }
    };

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public QuestionsFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_health, container, false);

        // Not cancelable by back press or by an outside touch, so the screen stays blocked until a
        // network callback dismisses it.
        mDialog = new ProgressDialog(getActivity());
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);

        // All view fields are bound here, before onResume calls any panel method that uses them.
        initLayout(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // With no stored user nothing is switched, and the panels keep the visibility the layout
        // gives them.
        User user = User.load();
        if (user == null)
            return;

        // Check to force the user to do the assessment.
        boolean forceAssessment;
        // A pending assessment or an approved pass that has not expired is shown as it is; every
        // other case shows step 1 and clears its answers. Only the DENIED case adds a toast.
        if (!user.isValid()) {
            // An expiry of zero forces the questionnaire whatever the stored status is.
            if (user.getExpireAt() == 0)
                forceAssessment = true;
            else {
                // Expiry is compared in milliseconds with the current time. For example,
                // PENDING_WORK with an expiry one hour ahead gives false, and because the user is
                // not valid the notice panel is shown.
                if (user.getCodeStatus() == CodeStatus.PENDING_WORK && user.getExpireAt() > new Date().getTime())
                    forceAssessment = false;
                else if (user.getCodeStatus() == CodeStatus.DENIED) {
                    forceAssessment = true;

                    Toast.makeText(getActivity(), "Your questionnaire has been submitted and denied, please contact the HR manager for the next steps.", Toast.LENGTH_LONG).show();
                }
                else
                    forceAssessment = true;
            }
        }
        else {
            // A valid user gets the code panel only when the status is APPROVED and the expiry is
            // still in the future; any other status, or a past expiry, restarts the questionnaire.
            if (user.getCodeStatus() == CodeStatus.APPROVED && user.getExpireAt() > new Date().getTime()) {
                forceAssessment = false;
            }
            else
                forceAssessment = true;
        }

        // initStep1 wipes the step-1 answers, so each resume that forces the assessment starts it
        // over from an empty step 1.
        if (forceAssessment)
            initStep1();
        else if (user.isValid())
            presentQRCodeView();
        else
            presentAttention();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves mListener null rather than causing
        // an error.
        if (context instanceof QuestionsFragmentListener) {
            mListener = (QuestionsFragmentListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public interface QuestionsFragmentListener {
        void onBackFromAssessment();

        void onHelpAssessment();
    }

    /**
     * Binds every view field and wires click, text and check listeners; onClick routes all clicks
     * by view id.
     */
    @SuppressLint("UseCompatLoadingForColorStateLists")
    private void initLayout(View view) {
        view.findViewById(R.id.ll_logout).setOnClickListener(this);

        tvStep1 = view.findViewById(R.id.tv_step_1);
        tvStep2 = view.findViewById(R.id.tv_step_2);
        tvStep3 = view.findViewById(R.id.tv_step_3);
        svContent = view.findViewById(R.id.sv_content);

        // Step 1
        llStep1 = view.findViewById(R.id.ll_step_1);
        tvTravelYes = view.findViewById(R.id.tv_travel_yes);
        tvTravelNo = view.findViewById(R.id.tv_travel_no);
        tvTravelWhen = view.findViewById(R.id.tv_travel_when);
        etTravelWhen = view.findViewById(R.id.et_travel_when);
        // The shared watcher is attached to each follow-up field of step 1, so Next reacts as soon
        // as the required text appears or is deleted.
        etTravelWhen.addTextChangedListener(textWatcher);
        tvTravelWhere = view.findViewById(R.id.tv_travel_where);
        etTravelWhere = view.findViewById(R.id.et_travel_where);
        etTravelWhere.addTextChangedListener(textWatcher);
        tvCovidYes = view.findViewById(R.id.tv_covid_yes);
        tvCovidNo = view.findViewById(R.id.tv_covid_no);
        tvCovidUnknown = view.findViewById(R.id.tv_covid_unknown);
        tvCovidDate = view.findViewById(R.id.tv_covid_date);
        etCovidDate = view.findViewById(R.id.et_covid_date);
        etCovidDate.addTextChangedListener(textWatcher);
        tvCovidExposure = view.findViewById(R.id.tv_covid_exposure);
        etCovidExposure = view.findViewById(R.id.et_covid_exposure);
        etCovidExposure.addTextChangedListener(textWatcher);
        tvNext1 = view.findViewById(R.id.tv_next_1);

        tvTravelYes.setOnClickListener(this);
        tvTravelNo.setOnClickListener(this);
        tvCovidYes.setOnClickListener(this);
        tvCovidNo.setOnClickListener(this);
        tvCovidUnknown.setOnClickListener(this);
        view.findViewById(R.id.ll_back_1).setOnClickListener(this);
        tvNext1.setOnClickListener(this);

        // Step 2
        llStep2 = view.findViewById(R.id.ll_step_2);
        // Symptom boxes other than cbOther get no listener, because ticking them does not change
        // whether step 2 is complete.
        cbFever = view.findViewById(R.id.cb_fever);
        cbSubjective = view.findViewById(R.id.cb_subjective);
        cbChills = view.findViewById(R.id.cb_chills);
        cbMuscle = view.findViewById(R.id.cb_muscle);
        cbRunny = view.findViewById(R.id.cb_runny);
        cbSore = view.findViewById(R.id.cb_sore);
        cbLossTaste = view.findViewById(R.id.cb_loss_taste);
        cbLossSmell = view.findViewById(R.id.cb_loss_smell);
        cbCough = view.findViewById(R.id.cb_cough);
        cbShortness = view.findViewById(R.id.cb_shortness);
        cbHeadache = view.findViewById(R.id.cb_headache);
        cbAbdominal = view.findViewById(R.id.cb_abdominal);
        cbDiarrhea = view.findViewById(R.id.cb_diarrhea);
        cbNausea = view.findViewById(R.id.cb_nausea);
        cbOther = view.findViewById(R.id.cb_other);
        etOther = view.findViewById(R.id.et_other);
        tvAdditionYes = view.findViewById(R.id.tv_addition_yes);
        tvAdditionNo = view.findViewById(R.id.tv_addition_no);
        tvAddition = view.findViewById(R.id.tv_addition);
        etAddition = view.findViewById(R.id.et_addition);
        // etAddition also uses the shared watcher, which sends it to validateStep2 while it has
        // focus.
        etAddition.addTextChangedListener(textWatcher);
        tvNext2 = view.findViewById(R.id.tv_next_2);

        view.findViewById(R.id.ll_back_2).setOnClickListener(this);
        tvAdditionYes.setOnClickListener(this);
        tvAdditionNo.setOnClickListener(this);
        tvNext2.setOnClickListener(this);
        // Toggling Other revalidates step 2 at once, so ticking it with an empty etOther disables
        // Next2 until text is entered.
        cbOther.setOnCheckedChangeListener((buttonView, isChecked) -> validateStep2());
        // etOther has its own watcher that revalidates on every change regardless of focus.
        etOther.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                validateStep2();
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            public void afterTextChanged(Editable editable) { }
        });

        // Step 3
        llStep3 = view.findViewById(R.id.ll_step_3);
        cbConfirmPrivacy = view.findViewById(R.id.cb_confirm_privacy);
        tvSubmit = view.findViewById(R.id.tv_submit);

        tvSubmit.setOnClickListener(this);
        // Submit readiness follows the privacy box directly through its check listener.
        cbConfirmPrivacy.setOnCheckedChangeListener((buttonView, isChecked) -> validateStep3());

        // Attention
        llAttention = view.findViewById(R.id.ll_attention);
        TextView tvAccessQRCode = view.findViewById(R.id.tv_access_qrcode);

        tvAccessQRCode.setOnClickListener(this);
        // The notice-panel button gets its orange background only when the fragment is attached at
        // inflation time.
        if (getActivity() != null)
            tvAccessQRCode.setBackground(Global.getRippleDrawable(getActivity().getColor(R.color.appOrange1), 0));

        // QR Code
        llQRCode = view.findViewById(R.id.ll_qr_code);
        ivQRCode = view.findViewById(R.id.iv_qr_code);
        tvExpiresIn = view.findViewById(R.id.tv_expires_in);
    }

    /**
     * Background for an unchosen option, built from two gray colors; it is null when the fragment
     * has no activity.
     */
    private Drawable grayOptionDrawable() {
        if (getActivity() != null)
            return Global.getRippleDrawable(getActivity().getColor(R.color.appGray1),
                    getActivity().getColor(R.color.appGray2), 0);
        return null;
    }

    /**
     * Background for the chosen option; it is null when the fragment has no activity.
     */
    private Drawable blueOptionDrawable() {
        if (getActivity() != null)
            return Global.getRippleDrawable(getActivity().getColor(R.color.appBlue2), 0);
        return null;
    }

    /**
     * Shows step 1 and resets its answers: all options are unchosen, the follow-up fields are
     * cleared, and Next1 is gray and unselected.
     */
    @SuppressLint("UseCompatLoadingForColorStateLists")
    private void initStep1() {

        // Scrolls to the top so the new panel starts at its first question.
        svContent.smoothScrollTo(0, 0);
        llStep1.setVisibility(View.VISIBLE);
        llStep2.setVisibility(View.GONE);
        llStep3.setVisibility(View.GONE);
        llAttention.setVisibility(View.GONE);
        llQRCode.setVisibility(View.GONE);

        // hide the follow-up fields
        tvTravelWhen.setVisibility(View.GONE); etTravelWhen.setVisibility(View.GONE);
        tvTravelWhere.setVisibility(View.GONE); etTravelWhere.setVisibility(View.GONE);
        tvCovidDate.setVisibility(View.GONE); etCovidDate.setVisibility(View.GONE);
        tvCovidExposure.setVisibility(View.GONE); etCovidExposure.setVisibility(View.GONE);

        // When detached, the panels are switched but the indicator, the options and the Next state
        // are left as they were.
        if (getActivity() == null) return;

        tvStep1.setTextColor(getActivity().getColor(R.color.appOrange1));
        tvStep1.setBackgroundResource(R.drawable.bg_orange_border_round);
        tvStep1.setText("1");

        tvStep2.setTextColor(getActivity().getColor(R.color.appGray3));
        tvStep2.setBackgroundResource(R.drawable.bg_gray_border_round);
        tvStep2.setText("2");

        tvStep3.setTextColor(getActivity().getColor(R.color.appGray3));
        tvStep3.setBackgroundResource(R.drawable.bg_gray_border_round);
        tvStep3.setText("3");

        tvTravelYes.setBackground(grayOptionDrawable());
        tvTravelYes.setTextColor(getActivity().getColor(R.color.appGray3));
        tvTravelYes.setSelected(false);
        tvTravelNo.setBackground(grayOptionDrawable());
        tvTravelNo.setTextColor(getActivity().getColor(R.color.appGray3));
        tvTravelNo.setSelected(false);

        tvCovidYes.setBackground(grayOptionDrawable());
        tvCovidYes.setTextColor(getActivity().getColor(R.color.appGray3));
        tvCovidYes.setSelected(false);
        tvCovidNo.setBackground(grayOptionDrawable());
        tvCovidNo.setTextColor(getActivity().getColor(R.color.appGray3));
        tvCovidNo.setSelected(false);
        tvCovidUnknown.setBackground(grayOptionDrawable());
        tvCovidUnknown.setTextColor(getActivity().getColor(R.color.appGray3));
        tvCovidUnknown.setSelected(false);

        // Clearing the fields fires the shared watcher, but it only validates if one of these
        // fields has focus.
        etTravelWhen.setText(""); etTravelWhere.setText("");
        etCovidDate.setText(""); etCovidExposure.setText("");

        // Next1 starts unselected, so it does nothing until validateStep1 marks it ready.
        tvNext1.setBackground(Global.getRippleDrawable(getActivity().getColor(R.color.appGray3), 0));
        tvNext1.setSelected(false);
    }

    /**
     * A question passes with No, or with Yes plus both of its follow-up texts. For example, travel
     * Yes with When filled and Where empty fails, so Next1 goes gray and unselected even if the
     * contact question is answered.
     */
    private void validateStep1() {
        boolean travelOk =
            (tvTravelYes.isSelected() && !TextUtils.isEmpty(etTravelWhen.getText().toString()) && !TextUtils.isEmpty(etTravelWhere.getText().toString())) ||
            tvTravelNo.isSelected();
        boolean covidOk =
            (tvCovidYes.isSelected() && !TextUtils.isEmpty(etCovidDate.getText().toString()) && !TextUtils.isEmpty(etCovidExposure.getText().toString())) ||
            (tvCovidNo.isSelected() || tvCovidUnknown.isSelected());

        if (travelOk && covidOk) {
            // The colour only changes when attached, but the selected flag that gates Next1 is
            // always updated.
            if (getActivity() != null)
                tvNext1.setBackground(Global.getRippleDrawable(getActivity().getColor(R.color.appOrange1), 0));
            tvNext1.setSelected(true);
        } else {
            if (getActivity() != null)
                tvNext1.setBackground(Global.getRippleDrawable(getActivity().getColor(R.color.appGray3), 0));
            tvNext1.setSelected(false);
        }
    }

    /**
     * Shows step 2, marks step 1 done and resets the conditions question. The symptom boxes and
     * etOther keep their state.
     */
    @SuppressLint("UseCompatLoadingForColorStateLists")
    private void initStep2() {
        svContent.fullScroll(View.FOCUS_UP);

        llStep1.setVisibility(View.GONE);
        llStep2.setVisibility(View.VISIBLE);
        llStep3.setVisibility(View.GONE);
        llAttention.setVisibility(View.GONE);
        llQRCode.setVisibility(View.GONE);

        // hide the follow-up fields
        tvAddition.setVisibility(View.GONE); etAddition.setVisibility(View.GONE);

        // When detached, only the panel visibility changes.
        if (getActivity() == null) return;

        tvStep1.setTextColor(getActivity().getColor(R.color.appWhite));
        tvStep1.setBackgroundResource(R.drawable.bg_orange_round);
        tvStep1.setText(getString(R.string.check));

        tvStep2.setTextColor(getActivity().getColor(R.color.appOrange1));
        tvStep2.setBackgroundResource(R.drawable.bg_orange_border_round);
        tvStep2.setText("2");

        tvStep3.setTextColor(getActivity().getColor(R.color.appGray3));
        tvStep3.setBackgroundResource(R.drawable.bg_gray_border_round);
        tvStep3.setText("3");

        tvAdditionYes.setBackground(grayOptionDrawable());
        tvAdditionYes.setTextColor(getActivity().getColor(R.color.appGray3));
        tvAdditionYes.setSelected(false);
        tvAdditionNo.setBackground(grayOptionDrawable());
        tvAdditionNo.setTextColor(getActivity().getColor(R.color.appGray3));
        tvAdditionNo.setSelected(false);

        etAddition.setText("");

        tvNext2.setBackground(Global.getRippleDrawable(getActivity().getColor(R.color.appGray3), 0));
        tvNext2.setSelected(false);
    }

    /**
     * The conditions answer passes with No, or with Yes and non-empty text. Other passes when
     * unchecked, or when checked with text. For example, No with Other checked and etOther empty
     * leaves Next2 disabled.
     */
    private void validateStep2() {
        boolean addition =
                (tvAdditionYes.isSelected() && !TextUtils.isEmpty(etAddition.getText().toString())) ||
                        (tvAdditionNo.isSelected());
        boolean other =
                (!cbOther.isChecked() || (cbOther.isChecked() && !TextUtils.isEmpty(etOther.getText().toString())));

        if (addition && other) {
            if (getActivity() != null)
                tvNext2.setBackground(Global.getRippleDrawable(getActivity().getColor(R.color.appOrange1), 0));
            tvNext2.setSelected(true);
        } else {
            if (getActivity() != null)
                tvNext2.setBackground(Global.getRippleDrawable(getActivity().getColor(R.color.appGray3), 0));
            tvNext2.setSelected(false);
        }
    }

    /**
     * Shows step 3, marks steps 1 and 2 done and clears the privacy confirmation, so Submit needs
     * a fresh tick each time this step opens.
     */
    @SuppressLint("UseCompatLoadingForColorStateLists")
    private void initStep3() {
        svContent.fullScroll(View.FOCUS_UP);

        llStep1.setVisibility(View.GONE);
        llStep2.setVisibility(View.GONE);
        llStep3.setVisibility(View.VISIBLE);
        llAttention.setVisibility(View.GONE);
        llQRCode.setVisibility(View.GONE);

        if (getActivity() == null) return;

        tvStep1.setTextColor(getActivity().getColor(R.color.appWhite));
        tvStep1.setBackgroundResource(R.drawable.bg_orange_round);
        tvStep1.setText(getString(R.string.check));

        tvStep2.setTextColor(getActivity().getColor(R.color.appWhite));
        tvStep2.setBackgroundResource(R.drawable.bg_orange_round);
        tvStep2.setText(getString(R.string.check));

        tvStep3.setTextColor(getActivity().getColor(R.color.appOrange1));
        tvStep3.setBackgroundResource(R.drawable.bg_orange_border_round);
        tvStep3.setText("3");

        // Unchecking fires the check listener only if the box was ticked; the lines after it set
        // the gray, unselected Submit state either way.
        cbConfirmPrivacy.setChecked(false);

        tvSubmit.setBackground(Global.getRippleDrawable(getActivity().getColor(R.color.appGray3), 0));
        tvSubmit.setSelected(false);
    }

    /**
     * Mirrors the privacy box onto Submit: ticked means orange and selected, unticked means gray
     * and unselected.
     */
    private void validateStep3() {
        if (cbConfirmPrivacy.isChecked()) {
            if (getActivity() != null)
                tvSubmit.setBackground(Global.getRippleDrawable(getActivity().getColor(R.color.appOrange1), 0));
            tvSubmit.setSelected(true);
        } else {
            if (getActivity() != null)
                tvSubmit.setBackground(Global.getRippleDrawable(getActivity().getColor(R.color.appGray3), 0));
            tvSubmit.setSelected(false);
        }
    }

    /**
     * Shows the notice panel with all three steps marked done; this is used when there is no code
     * to display.
     */
    @SuppressLint("UseCompatLoadingForColorStateLists")
    private void presentAttention() {

        svContent.fullScroll(View.FOCUS_UP);
        llStep1.setVisibility(View.GONE);
        llStep2.setVisibility(View.GONE);
        llStep3.setVisibility(View.GONE);
        llAttention.setVisibility(View.VISIBLE);
        llQRCode.setVisibility(View.GONE);

        if (getActivity() == null) return;

        tvStep1.setTextColor(getActivity().getColor(R.color.appWhite));
        tvStep1.setBackgroundResource(R.drawable.bg_orange_round);
        tvStep1.setText(getString(R.string.check));

        tvStep2.setTextColor(getActivity().getColor(R.color.appWhite));
        tvStep2.setBackgroundResource(R.drawable.bg_orange_round);
        tvStep2.setText(getString(R.string.check));

        tvStep3.setTextColor(getActivity().getColor(R.color.appWhite));
        tvStep3.setBackgroundResource(R.drawable.bg_orange_round);
        tvStep3.setText(getString(R.string.check));
    }

    /**
     * Shows the code panel with all steps marked done, then fills the image and the expiry label
     * from the stored user.
     */
    @SuppressLint("UseCompatLoadingForColorStateLists")
    private void presentQRCodeView() {

        svContent.fullScroll(View.FOCUS_UP);
        llStep1.setVisibility(View.GONE);
        llStep2.setVisibility(View.GONE);
        llStep3.setVisibility(View.GONE);
        llAttention.setVisibility(View.GONE);
        llQRCode.setVisibility(View.VISIBLE);

        if (getActivity() == null) return;

        tvStep1.setTextColor(getActivity().getColor(R.color.appWhite));
        tvStep1.setBackgroundResource(R.drawable.bg_orange_round);
        tvStep1.setText(getString(R.string.check));

        tvStep2.setTextColor(getActivity().getColor(R.color.appWhite));
        tvStep2.setBackgroundResource(R.drawable.bg_orange_round);
        tvStep2.setText(getString(R.string.check));

        tvStep3.setTextColor(getActivity().getColor(R.color.appWhite));
        tvStep3.setBackgroundResource(R.drawable.bg_orange_round);
        tvStep3.setText(getString(R.string.check));

        // The user is read again from storage here instead of being passed in, so the panel
        // reflects what was last saved.
        User user = User.load();
        if (user == null) return;

        // The image comes from Global.getQRCode, not from a value on the loaded user.
        ivQRCode.setImageBitmap(Global.getQRCode());
        // Cleared first so an earlier label does not stay when the expiry is zero or negative.
        tvExpiresIn.setText("");

        if (user.getExpireAt() > 0) {
            tvExpiresIn.setText(Global.getExpiredLabel(user.getExpireAt()));
        }
    }

    /**
     * Only reached from the Submit click while tvSubmit is selected; it depends on User.load
     * returning a user for the profile fields.
     */
    private void submitAssessment() {

        User mUser = User.load();
        RequestBody requestBody = new RequestBody();
        // The submission time is the device's current time, formatted as four-digit year, month
        // and day, then 24-hour time with seconds.
        requestBody.submittedon =
                Global.dateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        requestBody.workloc = mUser.getLocationCode();
        requestBody.userid = mUser.getId();
        requestBody.firstname = mUser.getFirstName();
        requestBody.lastname = mUser.getLastName();
        requestBody.gender = "";
        requestBody.ssn = mUser.getSsn();
        requestBody.dob = mUser.getDob();
        requestBody.occupation = "";
        requestBody.phone = mUser.getPhone();
        requestBody.email = mUser.getEmail();
        // The location code is sent both as workloc and as covidagencyid.
        requestBody.covidagencyid = mUser.getLocationCode();
        requestBody.shift = "";
        requestBody.unavailable = "Acme Wellness Partners";

        // Travel dates and destination are filled only with Yes; with No they keep whatever
        // RequestBody holds by default.
        if (tvTravelYes.isSelected()) {
            requestBody.travelhistory = "Y";
            requestBody.traveldates = etTravelWhen.getText().toString();
            requestBody.traveldest = etTravelWhere.getText().toString();
        } else {
            requestBody.travelhistory = "N";
        }

        // Contact dates and the exposure summary are likewise filled only when Yes was chosen; No
        // and Unknown both send "N".
        if (tvCovidYes.isSelected()) {
            requestBody.covidcontact = "Y";
            requestBody.contactdates = etCovidDate.getText().toString();
            requestBody.exposuresummary = etCovidExposure.getText().toString();
        } else {
            requestBody.covidcontact = "N";
        }

        // With "No" this is sent as the empty string, since choosing "No" only hides the field
        // and keeps any text typed after "Yes".
        requestBody.underlyingconditions = tvAdditionYes.isSelected() ? etAddition.getText().toString() : "";
        // Always "Y", because Submit is only selected while the privacy box is ticked.
        requestBody.acceptprivacystatement = "Y";

        // Each symptom box is sent as "Y" when ticked and "N" otherwise.
        requestBody.fever1004 = cbFever.isChecked() ? "Y" : "N";
        requestBody.cough = cbCough.isChecked() ? "Y" : "N";
        requestBody.subjfever = cbSubjective.isChecked() ? "Y" : "N";
        requestBody.dyspnea = cbShortness.isChecked() ? "Y" : "N";
        requestBody.chills = cbChills.isChecked() ? "Y" : "N";
        requestBody.nausea = cbNausea.isChecked() ? "Y" : "N";
        requestBody.muscleaches = cbMuscle.isChecked() ? "Y" : "N";
        requestBody.headache = cbHeadache.isChecked() ? "Y" : "N";
        requestBody.runnynose = cbRunny.isChecked() ? "Y" : "N";
        requestBody.abdominalpain = cbAbdominal.isChecked() ? "Y" : "N";
        requestBody.sorethroat = cbSore.isChecked() ? "Y" : "N";
        requestBody.diarrhea = cbDiarrhea.isChecked() ? "Y" : "N";
        requestBody.losstaste = cbLossTaste.isChecked() ? "Y" : "N";
        requestBody.losssmell = cbLossSmell.isChecked() ? "Y" : "N";
        requestBody.chkothersymptom = cbOther.isChecked() ? "Y" : "N";
        // othersymptom is assigned only when Other is ticked, which validateStep2 already required
        // to come with text.
        if (cbOther.isChecked())
            requestBody.othersymptom = etOther.getText().toString();

        // The dialog blocks the screen while the request is in flight; the callback runs on the
        // main thread, where the views are updated.
        mDialog.show();
        APIClient.appService().submit(requestBody).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                mDialog.dismiss();
                // Only HTTP 200 with a body is processed. Any other code, or an empty body, just
                // dismisses the dialog and leaves the step-3 panel as it is.
                if (response.code() == 200) {
                    JsonObject object = response.body();
                    if (object != null) {
                        // The status defaults to the NONE value when the response has no status or
                        // it is JSON null.
                        String status = CodeStatus.NONE.getValue();
                        if (object.get("status") != null && !object.get("status").isJsonNull()) {
                            status = object.get("status").getAsString();
                        }
                        // statusdate is parsed only to write it to the log; a parse failure prints
                        // its stack trace and has no other effect.
                        if (object.get("statusdate") != null && !object.get("statusdate").isJsonNull()) {
                            try {
                                Date statusDate = Global.dateFormat("yyyy-MM-dd HH:mm:ss").parse(object.get("statusdate").getAsString());
                                Log.e("Submit Assessment", "Status Date: " + DateFormat.format("yyyy-MM-dd HH:mm:ss", statusDate).toString());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        // A missing or null qrcode is stored as the empty string, which later
                        // selects the notice panel.
                        String qrCode = "";
                        if (object.get("qrcode") != null && !object.get("qrcode").isJsonNull()) {
                            qrCode = object.get("qrcode").getAsString();
                        }
                        // The server message is shown as a toast only when present, and it is
                        // saved on the user either way, as the empty string when absent.
                        String message = "";
                        if (object.get("message") != null && !object.get("message").isJsonNull()) {
                            message = object.get("message").getAsString();

                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        }

                        // The new code, status and message are saved before the lookup starts.
                        mUser.setQrCode(qrCode);
                        mUser.setStatus(status);
                        mUser.setMessage(message);
                        mUser.save();

                        // The same dialog is shown again for the lookup, which has its own
                        // completion callbacks.
                        mDialog.show();
                        Global.lookUpQRCode(new LookUpQRCodeListener() {
                            @Override
                            public void onComplete() {
                                mDialog.dismiss();
                                // Chooses the panel from the qrcode held on mUser, set above from
                                // this response: empty means the notice panel, anything else the
                                // code panel.
                                if (TextUtils.isEmpty(mUser.getQrCode()))
                                    presentAttention();
                                else
                                    presentQRCodeView();
                            }

                            @Override
                            public void onError(String message) {
                                mDialog.dismiss();
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                mDialog.dismiss();
                Toast.makeText(getActivity(), t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @SuppressLint("UseCompatLoadingForColorStateLists")
    @Override
    public void onClick(View view) {
        // Single dispatcher for every clickable view registered in initLayout, chosen by view id.
        switch (view.getId()) {
            // Choosing one option paints it blue and selected and its partner gray and unselected,
            // so at most one answer per question is selected at a time.
            case R.id.tv_travel_yes:
                if (getActivity() != null) {
                    tvTravelYes.setTextColor(getActivity().getColor(R.color.appWhite));
                    tvTravelYes.setBackground(blueOptionDrawable());
                    tvTravelYes.setSelected(true);
                    tvTravelNo.setTextColor(getActivity().getColor(R.color.appGray3));
                    tvTravelNo.setBackground(grayOptionDrawable());
                    tvTravelNo.setSelected(false);
                }

                // Visibility and validation run even when detached, but the selection only changes
                // when attached.
                tvTravelWhen.setVisibility(View.VISIBLE); etTravelWhen.setVisibility(View.VISIBLE);
                tvTravelWhere.setVisibility(View.VISIBLE); etTravelWhere.setVisibility(View.VISIBLE);
                validateStep1();
                break;
            case R.id.tv_travel_no:
                if (getActivity() != null) {
                    tvTravelNo.setTextColor(getActivity().getColor(R.color.appWhite));
                    tvTravelNo.setBackground(blueOptionDrawable());
                    tvTravelNo.setSelected(true);
                    tvTravelYes.setTextColor(getActivity().getColor(R.color.appGray3));
                    tvTravelYes.setBackground(grayOptionDrawable());
                    tvTravelYes.setSelected(false);
                }

                // Choosing No hides the follow-up fields without clearing them, so their text
                // returns if Yes is chosen again.
                tvTravelWhen.setVisibility(View.GONE); etTravelWhen.setVisibility(View.GONE);
                tvTravelWhere.setVisibility(View.GONE); etTravelWhere.setVisibility(View.GONE);
                validateStep1();
                break;
            case R.id.tv_covid_yes:
                if (getActivity() != null) {
                    tvCovidYes.setTextColor(getActivity().getColor(R.color.appWhite));
                    tvCovidYes.setBackground(blueOptionDrawable());
                    tvCovidYes.setSelected(true);
                    tvCovidNo.setTextColor(getActivity().getColor(R.color.appGray3));
                    tvCovidNo.setBackground(grayOptionDrawable());
                    tvCovidNo.setSelected(false);
                    tvCovidUnknown.setTextColor(getActivity().getColor(R.color.appGray3));
                    tvCovidUnknown.setBackground(grayOptionDrawable());
                    tvCovidUnknown.setSelected(false);
                }

                tvCovidDate.setVisibility(View.VISIBLE); etCovidDate.setVisibility(View.VISIBLE);
                tvCovidExposure.setVisibility(View.VISIBLE); etCovidExposure.setVisibility(View.VISIBLE);
                validateStep1();
                break;
            case R.id.tv_covid_no:
                if (getActivity() != null) {
                    tvCovidNo.setTextColor(getActivity().getColor(R.color.appWhite));
                    tvCovidNo.setBackground(blueOptionDrawable());
                    tvCovidNo.setSelected(true);
                    tvCovidYes.setTextColor(getActivity().getColor(R.color.appGray3));
                    tvCovidYes.setBackground(grayOptionDrawable());
                    tvCovidYes.setSelected(false);
                    tvCovidUnknown.setTextColor(getActivity().getColor(R.color.appGray3));
                    tvCovidUnknown.setBackground(grayOptionDrawable());
                    tvCovidUnknown.setSelected(false);
                }

                tvCovidDate.setVisibility(View.GONE); etCovidDate.setVisibility(View.GONE);
                tvCovidExposure.setVisibility(View.GONE); etCovidExposure.setVisibility(View.GONE);
                validateStep1();
                break;
            case R.id.tv_covid_unknown:
                if (getActivity() != null) {
                    tvCovidUnknown.setTextColor(getActivity().getColor(R.color.appWhite));
                    tvCovidUnknown.setBackground(blueOptionDrawable());
                    tvCovidUnknown.setSelected(true);
                    tvCovidNo.setTextColor(getActivity().getColor(R.color.appGray3));
                    tvCovidNo.setBackground(grayOptionDrawable());
                    tvCovidNo.setSelected(false);
                    tvCovidYes.setTextColor(getActivity().getColor(R.color.appGray3));
                    tvCovidYes.setBackground(grayOptionDrawable());
                    tvCovidYes.setSelected(false);
                }

                tvCovidDate.setVisibility(View.GONE); etCovidDate.setVisibility(View.GONE);
                tvCovidExposure.setVisibility(View.GONE); etCovidExposure.setVisibility(View.GONE);
                validateStep1();
                break;
            // Next only acts when its selected flag, set by validateStep1, says the step is
            // complete.
            case R.id.tv_next_1:
                if (tvNext1.isSelected())
                    initStep2();
                break;
            case R.id.tv_addition_yes:
                if (getActivity() != null) {
                    tvAdditionYes.setTextColor(getActivity().getColor(R.color.appWhite));
                    tvAdditionYes.setBackground(blueOptionDrawable());
                    tvAdditionYes.setSelected(true);
                    tvAdditionNo.setTextColor(getActivity().getColor(R.color.appGray3));
                    tvAdditionNo.setBackground(grayOptionDrawable());
                    tvAdditionNo.setSelected(false);
                }

                tvAddition.setVisibility(View.VISIBLE);
                etAddition.setVisibility(View.VISIBLE);
                validateStep2();
                break;
            // The conditions text stays in etAddition after No, but submitAssessment sends it only
            // when Yes is selected.
            case R.id.tv_addition_no:
                if (getActivity() != null) {
                    tvAdditionNo.setTextColor(getActivity().getColor(R.color.appWhite));
                    tvAdditionNo.setBackground(blueOptionDrawable());
                    tvAdditionNo.setSelected(true);
                    tvAdditionYes.setTextColor(getActivity().getColor(R.color.appGray3));
                    tvAdditionYes.setBackground(grayOptionDrawable());
                    tvAdditionYes.setSelected(false);
                }

                tvAddition.setVisibility(View.GONE);
                etAddition.setVisibility(View.GONE);
                validateStep2();
                break;
            case R.id.tv_next_2:
                if (tvNext2.isSelected())
                    initStep3();
                break;
            // Submit acts only when validateStep3 has marked it selected.
            case R.id.tv_submit:
                if (tvSubmit.isSelected())
                    submitAssessment();
                break;
            // Back from step 1 leaves the questionnaire by handing control to the host.
            case R.id.ll_back_1:
                if (mListener != null)
                    mListener.onBackFromAssessment();
                break;
            // Back from step 2 returns to step 1 without calling initStep1, so the step-1 answers
            // and Next1's state are kept.
            case R.id.ll_back_2:
                svContent.fullScroll(View.FOCUS_UP);
                llStep1.setVisibility(View.VISIBLE);
                llStep2.setVisibility(View.GONE);
                llStep3.setVisibility(View.GONE);
                llAttention.setVisibility(View.GONE);

                if (getActivity() != null) {
                    tvStep1.setTextColor(getActivity().getColor(R.color.appOrange1));
                    tvStep1.setBackgroundResource(R.drawable.bg_orange_border_round);
                    tvStep1.setText("1");

                    tvStep2.setTextColor(getActivity().getColor(R.color.appGray3));
                    tvStep2.setBackgroundResource(R.drawable.bg_gray_border_round);
                    tvStep2.setText("2");

                    tvStep3.setTextColor(getActivity().getColor(R.color.appGray3));
                    tvStep3.setBackgroundResource(R.drawable.bg_gray_border_round);
                    tvStep3.setText("3");
                }
                break;
            // The notice panel's button calls the host's onHelpAssessment.
            case R.id.tv_access_qrcode:
                if (mListener != null)
                    mListener.onHelpAssessment();
                break;
            // Logout is delegated to Global with the current activity, which may be null when
            // detached.
            case R.id.ll_logout:
                Global.logout(getActivity());
                break;
            default: break;
        }
    }
}
