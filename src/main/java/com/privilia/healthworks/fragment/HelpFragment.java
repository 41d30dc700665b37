/*
 * Help screen fragment whose three tappable views lead to logout, an external CDC guidelines page,
 * or the host activity's assessment callback. onAttach keeps the context as the listener only when
 * it implements HelpFragmentListener. onCreateView inflates the layout and sends every click to
 * onClick, which dispatches by view id.
 */
package com.privilia.healthworks.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.privilia.healthworks.R;
import com.privilia.healthworks.utils.Constants;
import com.privilia.healthworks.utils.Global;

public class HelpFragment extends Fragment implements View.OnClickListener {

    /**
     * Implemented by the host activity, which takes over when the user asks to start an assessment
     * from the help screen.
     */
    public interface HelpFragmentListener {
        void onTakeAssessmentHelp();
    }

    /**
     * Stays null if the attaching context does not implement the interface, so a tap on the
     * assessment view then does nothing.
     */
    private HelpFragmentListener mListener;

    public HelpFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_help, container, false);
        initLayout(rootView);
        return rootView;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof HelpFragmentListener) {
            mListener = (HelpFragmentListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void initLayout(View rootView) {
        rootView.findViewById(R.id.ll_logout).setOnClickListener(this);
        rootView.findViewById(R.id.tv_cdc_guidelines).setOnClickListener(this);
        TextView tvTakeAssessment = rootView.findViewById(R.id.tv_take_assessment);
        tvTakeAssessment.setOnClickListener(this);
        // The orange ripple background needs an activity to resolve the colour; without one the
        // view keeps the background from its layout.
        if (getActivity() != null) {
            Drawable background = Global.getRippleDrawable(getActivity().getColor(R.color.appOrange1), 0);
            tvTakeAssessment.setBackground(background);
        }
    }

    private void presentCDCGuidelines() {
        // ACTION_VIEW with the parsed URL lets the system choose an app to open the link.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.urlCDC_Guidelines));
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_logout: {
                Global.logout(getActivity());
            }
            break;

            case R.id.tv_cdc_guidelines: {
                presentCDCGuidelines();
            }
            break;

            case R.id.tv_take_assessment: {
                // The null check covers hosts that do not implement HelpFragmentListener.
                if (mListener != null) {
                    mListener.onTakeAssessmentHelp();
                }
            }
        }
    }
}
