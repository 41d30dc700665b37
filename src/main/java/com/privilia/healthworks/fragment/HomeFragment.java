/*
 * Home screen fragment that greets the stored user, offers shortcuts that the host activity
 * handles, switches the app language, and fetches event data for the user's work location each
 * time its view is created. onCreateView wires the views before getEventInfo starts the request,
 * because the response may later write into ivCompanyLogo. The lookup response can carry a Base64
 * logo to display, and it persists work locations and questionnaire questions through each model's
 * saveArray so that other screens can read them. Language is a boolean preference, true for
 * English and false for Spanish, and changing it restarts the host activity.
 */
package com.privilia.healthworks.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.privilia.healthworks.R;
import com.privilia.healthworks.model.Question;
import com.privilia.healthworks.model.RequestBody;
import com.privilia.healthworks.model.User;
import com.privilia.healthworks.model.WorkLocation;
import com.privilia.healthworks.service.APIClient;
import com.privilia.healthworks.utils.Constants;
import com.privilia.healthworks.utils.Global;
import com.privilia.healthworks.utils.SharedPrefHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFragment extends Fragment implements View.OnClickListener {

    /**
     * Implemented by the host activity; each method matches one tappable row on the home screen.
     */
    public interface HomeFragmentListener {
        void onQRCodeHelp();
        void onTakeAssessment();
        void onHRInformation();
        void onPrivacyPolicy();
    }

    private HomeFragmentListener  mListener;
    private ImageView             ivCompanyLogo;
    private TextView              tvLanguage;
    /**
     * Order matters here and in the picker: index 0 is stored as the English preference (true) and
     * index 1 as Spanish (false).
     */
    private final List<String>    languages = Arrays.asList("English", "Spanish");

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        initLayout(rootView);
        getEventInfo();
        return rootView;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof HomeFragmentListener) {
            mListener = (HomeFragmentListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void initLayout(View rootView) {
        rootView.findViewById(R.id.ll_logout).setOnClickListener(this);
        rootView.findViewById(R.id.rl_take_assessment).setOnClickListener(this);
        rootView.findViewById(R.id.rl_hr_information).setOnClickListener(this);
        rootView.findViewById(R.id.rl_access_qrcode).setOnClickListener(this);
        rootView.findViewById(R.id.rl_privacy_information).setOnClickListener(this);
        ivCompanyLogo = rootView.findViewById(R.id.iv_company_logo);
        TextView tvWelcome = rootView.findViewById(R.id.tv_welcome);
        // Assumes User.load() is non-null here; getEventInfo makes the same assumption.
        tvWelcome.setText(String.format(Locale.getDefault(), "welcome %s", User.load().getFirstName()));
        tvLanguage = rootView.findViewById(R.id.tv_language);
        tvLanguage.setOnClickListener(this);
        // Defaults to true, so English is shown when no language has been saved.
        boolean isEnglishLang = SharedPrefHelper.getPref(Constants.prefLanguage, true);
        if (isEnglishLang) {
            tvLanguage.setText(languages.get(0));
        } else {
            tvLanguage.setText(languages.get(1));
        }
    }

    /**
     * Sends the user's location code as workloc and handles the reply asynchronously. A non-200
     * status, an empty body or a network failure leaves the screen and the stored data unchanged.
     */
    private void getEventInfo() {
        User user = User.load();
        RequestBody requestBody = new RequestBody();
        requestBody.workloc = user.getLocationCode();
        APIClient.appService().lookUpUser(requestBody).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.code() != 200) { return; }
                JsonObject jsonObject = response.body();
                if (jsonObject == null) { return; }

                // A key that is missing and a key holding JSON null both give an empty string; for
                // example, {"eventname": null} gives "". These two values are only logged.
                String eventName    = jsonObject.get("eventname") == null ? "" :
                                      (jsonObject.get("eventname").isJsonNull() ? "" : jsonObject.get("eventname").getAsString());
                String eventMessage = jsonObject.get("eventmsg") == null ? "" :
                                      (jsonObject.get("eventmsg").isJsonNull() ? "" : jsonObject.get("eventmsg").getAsString());
                Log.e("Event Info", "Event Name: " + eventName + ", Event Message: " + eventMessage);

                /** Event Logo */
                if (jsonObject.get("eventlogo") != null && !jsonObject.get("eventlogo").isJsonNull()) {
                    String eventLogo = jsonObject.get("eventlogo").getAsString();
                    new Handler().post(() -> presentEventLogo(eventLogo));
                }

                /** Load Work Location */
                if (jsonObject.get("workloc") != null && jsonObject.get("workloc").isJsonArray()) {
                    JsonArray jsonArray = jsonObject.get("workloc").getAsJsonArray();
                    List<WorkLocation> workLocations = new ArrayList<>();
                    for (JsonElement jsonElement: jsonArray) { workLocations.add(new WorkLocation(jsonElement.getAsJsonObject())); }
                    WorkLocation.saveArray(workLocations);
                }

                /** Load Questions */
                if (jsonObject.get("questionnaire") != null && jsonObject.get("questionnaire").isJsonArray()) {
                    JsonArray jsonArray = jsonObject.get("questionnaire").getAsJsonArray();
                    List<Question> questions = new ArrayList<>();
                    for (JsonElement jsonElement: jsonArray) { questions.add(new Question(jsonElement.getAsJsonObject())); }
                    Question.saveArray(questions);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

            }
        });
    }

    private void presentEventLogo(String logoImageString) {
        // The decoded bytes must be an image format that BitmapFactory understands. Otherwise it
        // returns null, and the view is set to show no image.
        byte[] decodeLogoImage = Base64.decode(logoImageString, Base64.DEFAULT);
        Bitmap logoImage = BitmapFactory.decodeByteArray(decodeLogoImage, 0, decodeLogoImage.length);
        ivCompanyLogo.setImageBitmap(logoImage);
    }
    private void presentLanguagePicker() {
        if (getActivity() == null) { return; }
        // The array is sized to the list, so toArray fills it directly instead of allocating a new
        // one.
        String[] languageArray = new String[languages.size()];
        new AlertDialog.Builder(getActivity())
                .setItems(languages.toArray(languageArray), (dialogInterface, i) -> {
                    tvLanguage.setText(languages.get(i));
                    // Index 0 stores true (English), and any other index stores false.
                    SharedPrefHelper.putPref(Constants.prefLanguage, i == 0);
                    if (getActivity() != null) {
                        // Finishing the activity and starting its own intent rebuilds the screen,
                        // so the saved language is read again when the activity is created.
                        Intent intent = getActivity().getIntent();
                        getActivity().finish();
                        startActivity(intent);
                    }
                }).show();
    }

    @Override
    public void onClick(View view) {
        // Each row forwards to the listener when one is attached, while logout and the language
        // label are handled here.
        switch (view.getId()) {
            case R.id.rl_access_qrcode: {
                if (mListener != null) {
                    mListener.onQRCodeHelp();
                }
            }
            break;

            case R.id.rl_take_assessment: {
                if (mListener != null) {
                    mListener.onTakeAssessment();
                }
            }
            break;

            case R.id.rl_hr_information: {
                if (mListener != null) {
                    mListener.onHRInformation();
                }
            }
            break;

            case R.id.rl_privacy_information: {
                if (mListener != null) {
                    mListener.onPrivacyPolicy();
                }
            }
            break;

            case R.id.ll_logout: {
                Global.logout(getActivity());
            }
            break;

            case R.id.tv_language: {
                presentLanguagePicker();
            }
            break;
        }
    }
}
