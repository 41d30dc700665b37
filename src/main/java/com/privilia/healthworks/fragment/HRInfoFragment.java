/*
 * Builds the HR information tab's FAQ list from two parallel string-array resources, pairing
 * entries by index into Faq objects, and hands the list to FAQAdapter inside a vertically
 * scrolling RecyclerView.
 */
package com.privilia.healthworks.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privilia.healthworks.FAQAdapter;
import com.privilia.healthworks.R;
import com.privilia.healthworks.model.Faq;

import java.util.ArrayList;
import java.util.List;

/**
 * HR information tab: the FAQ list, each answer opened by a tap.
 */
public class HRInfoFragment extends Fragment {

    public HRInfoFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_hr_info, container, false);
        String[] questions = getResources().getStringArray(R.array.faq_questions);
        // Answers are read at the same index as questions, so faq_answers needs at least as many
        // entries as faq_questions; a shorter array makes the loop throw, and extra answers are
        // ignored.
        String[] answers = getResources().getStringArray(R.array.faq_answers);
        List<Faq> faqs = new ArrayList<>();
        for (int i = 0; i < questions.length; i++) {
            faqs.add(new Faq(questions[i], answers[i]));
        }
        RecyclerView recyclerFaq = rootView.findViewById(R.id.recycler_faq);
        recyclerFaq.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerFaq.setAdapter(new FAQAdapter(getActivity(), faqs));
        return rootView;
    }
}
