/*
 * Shows a flat list of Question items as RecyclerView rows, picking a row layout from each item's
 * data type, and writes the user's answers straight into those Question objects. getItemViewType
 * turns the data type into a code, onCreateViewHolder inflates the matching holder, and
 * onBindViewHolder fills the holder and attaches listeners that update the model and then report
 * to the QuestionsAdapterListener. A dropdown row with a chosen response nests another
 * QuestionsAdapter for the sub-questions tied to that response. That inner adapter's listener
 * copies each change onto the sub-question with the same id and then reports the parent question
 * upward. The adapter copies the list, but it shares the Question objects with the caller and with
 * every listener it creates.
 */
package com.privilia.healthworks.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privilia.healthworks.R;
import com.privilia.healthworks.model.Question;
import com.privilia.healthworks.utils.Global;

import java.util.ArrayList;
import java.util.List;

public class QuestionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private final Context context;
    /**
     * Backing list for the rows. The constructor fills it with a copy, while setItems puts the
     * caller's own list in its place.
     */
    private List<Question> items = new ArrayList<>();
    private final QuestionsAdapterListener mListener;

    /**
     * Each callback fires after the adapter has already written the change into the Question it
     * passes. For rows inside a nested sub-question list, the argument is the parent question, not
     * the sub-question.
     */
    public interface QuestionsAdapterListener {
        void onCheckQuestion(Question item);
        /**
         * Fired by the fixed answer buttons, which are used when a question has five responses or
         * fewer.
         */
        void onSelectQuestion(Question item);
        /**
         * Fired by the dialog picker, which is used when a question has more than five responses.
         */
        void onSelectMoreQuestion(Question item);
        void onChangeText(Question question);
    }

    /**
     * Copies the given list so that later adds or removes on the caller's list do not shift rows.
     * The Question objects themselves are shared and the row listeners change them.
     */
    public QuestionsAdapter(Context context, List<Question> items, QuestionsAdapterListener listener) {
        this.context = context;
        this.items = new ArrayList<>();
        this.items.addAll(items);
        this.mListener = listener;
    }

    /**
     * Keeps the caller's list by reference and does not notify the RecyclerView, so a notify call
     * has to follow before the rows redraw.
     */
    public void setItems(List<Question> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // These codes must match the branches in onCreateViewHolder. verticlebar gives 2, which
        // has no branch there, so it gets a display-block row, as does any type not listed here
        // (code 1).
        Question item = this.items.get(position);
        switch (item.getDataType()) {
            case heading:
                return 0;
            case verticlebar:
                return 2;
            case question:
                return 3;
            case dropdown:
                return 4;
            case text:
                return 5;
            case checkbox:
                return 6;
            default:
                return 1;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Each layout is inflated without being attached, because RecyclerView adds the view
        // itself. Any other code, including 2, falls through to the display block at the end.
        if (viewType == 0) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.row_heading, viewGroup, false);
            return new HeadingHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.row_displayblock, viewGroup, false);
            return new DisplayBlockHolder(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.row_question, viewGroup, false);
            return new QuestionHolder(view);
        } else if (viewType == 4) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.row_dropdown, viewGroup, false);
            return new DropdownHolder(view);
        } else if (viewType == 5) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.row_text, viewGroup, false);
            return new TextHolder(view);
        } else if (viewType == 6) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.row_checkbox, viewGroup, false);
            return new CheckBoxHolder(view);
        }
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_displayblock, viewGroup, false);
        return new DisplayBlockHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // The holder's class picks the branch, not the view type, so a verticlebar item binds as a
        // display block that shows its data line.
        Question question = this.items.get(position);
        if (viewHolder instanceof HeadingHolder) {
            HeadingHolder headingHolder = (HeadingHolder)viewHolder;
            headingHolder.tvHeading.setText(question.getDataLine());
        } else if (viewHolder instanceof DisplayBlockHolder) {
            DisplayBlockHolder displayBlockHolder = (DisplayBlockHolder)viewHolder;
            displayBlockHolder.tvContent.setText(question.getDataLine());
        } else if (viewHolder instanceof QuestionHolder) {
            QuestionHolder questionHolder = (QuestionHolder)viewHolder;
            questionHolder.tvQuestion.setText(question.getDataLine());
        } else if (viewHolder instanceof TextHolder) {
            TextHolder textHolder = (TextHolder)viewHolder;
            textHolder.tvQuestion.setText(question.getDataLine());
            textHolder.etAnswer.setHint(question.getPlaceholder());
            // The watcher of the question this holder showed before goes first, so neither the fill
            // nor later edits reach that question.
            textHolder.etAnswer.removeTextChangedListener(textHolder.answerWatcher);
            textHolder.etAnswer.setText(question.getTextValue());
            textHolder.answerWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Reads the whole field rather than the changed range, so each change stores
                    // the full current text and the listener hears of it once per change.
                    question.setTextValue(textHolder.etAnswer.getText().toString());
                    mListener.onChangeText(question);
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            };
            textHolder.etAnswer.addTextChangedListener(textHolder.answerWatcher);
        } else if (viewHolder instanceof CheckBoxHolder) {
            CheckBoxHolder checkBoxHolder = (CheckBoxHolder)viewHolder;
            checkBoxHolder.checkBox.setText(question.getDataLine());
            // The listeners of the question this holder showed before go first, so filling the row
            // changes and reports nothing.
            checkBoxHolder.checkBox.setOnCheckedChangeListener(null);
            checkBoxHolder.etText.removeTextChangedListener(checkBoxHolder.noteWatcher);
            checkBoxHolder.checkBox.setChecked(question.isChecked());
            // The note is filled before the visibility check, so it is already in place when the
            // box is later checked. With no sub-questions the field is emptied.
            checkBoxHolder.etText.setText(question.getSubQuestions().size() > 0 ? question.getSubQuestions().get(0).getTextValue() : "");
            // The note field is hidden first, because holders are recycled. It is shown only when
            // the box is checked and at least one sub-question exists; the first sub-question
            // supplies the hint and holds the note.
            checkBoxHolder.etText.setVisibility(View.GONE);
            if (question.isChecked() && question.getSubQuestions().size() > 0) {
                checkBoxHolder.etText.setVisibility(View.VISIBLE);
                checkBoxHolder.etText.setHint(question.getSubQuestions().get(0).getPlaceholder());
            }
            // Toggling writes the state into the question, reports it, then shows or hides the
            // note field by the same rule used while binding.
            checkBoxHolder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                question.setChecked(isChecked);
                mListener.onCheckQuestion(question);
                if (isChecked && question.getSubQuestions().size() > 0) {
                    checkBoxHolder.etText.setVisibility(View.VISIBLE);
                    checkBoxHolder.etText.setHint(question.getSubQuestions().get(0).getPlaceholder());
                } else {
                    checkBoxHolder.etText.setVisibility(View.GONE);
                }
            });
            checkBoxHolder.noteWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // With no sub-question there is nowhere to store the note, so the edit is
                    // dropped and nothing is reported.
                    if (question.getSubQuestions().size() == 0) {
                        return;
                    }
                    question.getSubQuestions().get(0).setTextValue(checkBoxHolder.etText.getText().toString());
                    mListener.onChangeText(question);
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            };
            checkBoxHolder.etText.addTextChangedListener(checkBoxHolder.noteWatcher);
        } else if (viewHolder instanceof DropdownHolder) {
            DropdownHolder dropdownHolder = (DropdownHolder)viewHolder;
            dropdownHolder.tvQuestion.setText(question.getDataLine());
            // All five answer views and the nested list start hidden because holders are recycled.
            // The branches below reveal only what this question needs.
            for (TextView tvAnswer : dropdownHolder.tvAnswers) {
                tvAnswer.setVisibility(View.GONE);
            }
            dropdownHolder.recyclerDependOn.setVisibility(View.GONE);
            // More than five responses do not fit the five fixed answer views. The first view then
            // becomes a picker that opens a dialog listing every response, so six responses give
            // one view showing the current choice.
            if (question.getResponses().size() > 5) {
                dropdownHolder.tvAnswers.get(0).setVisibility(View.VISIBLE);
                dropdownHolder.tvAnswers.get(0).setOnClickListener(v -> {
                    // The array only sizes toArray. The dialog's index i maps back to the same
                    // position in the responses list.
                    String[] items = new String[question.getResponses().size()];
                    new AlertDialog.Builder(context)
                            .setItems(question.getResponses().toArray(items), (dialogInterface, i) -> {
                                question.setSelectedResponse(question.getResponses().get(i));
                                mListener.onSelectMoreQuestion(question);
                                // Redraws the whole list, which also rebuilds the nested
                                // sub-question list for the new response.
                                notifyDataSetChanged();
                            })
                            .show();
                });
                dropdownHolder.tvAnswers.get(0).setText(question.getSelectedResponse());
                // TextUtils.isEmpty treats both null and an empty string as no selection, so the
                // picker shows gray until a response is chosen and blue after.
                if (TextUtils.isEmpty(question.getSelectedResponse())) {
                    dropdownHolder.tvAnswers.get(0).setBackground(grayOptionDrawable());
                    dropdownHolder.tvAnswers.get(0).setTextColor(context.getColor(R.color.appGray3));
                } else {
                    dropdownHolder.tvAnswers.get(0).setBackground(blueOptionDrawable());
                    dropdownHolder.tvAnswers.get(0).setTextColor(context.getColor(R.color.appWhite));
                }
            } else {
                // With five or fewer responses, each response gets its own view in order and views
                // past the response count stay hidden. For example, three responses show views 0
                // to 2.
                for (int i = 0; i < 5; i++) {
                    if (i < question.getResponses().size()) {
                        dropdownHolder.tvAnswers.get(i).setVisibility(View.VISIBLE);
                        dropdownHolder.tvAnswers.get(i).setText(question.getResponses().get(i));
                        // The lambda needs an effectively final copy of the loop counter.
                        int index = i;
                        dropdownHolder.tvAnswers.get(i).setOnClickListener(v -> {
                            question.setSelectedResponse(question.getResponses().get(index));
                            mListener.onSelectQuestion(question);
                            // Rebinds only this row, which recolours the options and rebuilds its
                            // nested list.
                            notifyItemChanged(position);
                        });
                        // indexOf returns the first match, so if response strings repeat only the
                        // first is highlighted. When the selection is not among the responses it
                        // returns -1 and every option stays gray.
                        if (question.getResponses().indexOf(question.getSelectedResponse()) == i) {
                            dropdownHolder.tvAnswers.get(i).setBackground(blueOptionDrawable());
                            dropdownHolder.tvAnswers.get(i).setTextColor(context.getColor(R.color.appWhite));
                        } else {
                            dropdownHolder.tvAnswers.get(i).setBackground(grayOptionDrawable());
                            dropdownHolder.tvAnswers.get(i).setTextColor(context.getColor(R.color.appGray3));
                        }
                    }
                }
            }
            // Only sub-questions whose depend response equals the chosen one are kept. For
            // example, choosing a response keeps just the sub-questions that name it, and if none
            // match the nested list is shown with no rows.
            if (!TextUtils.isEmpty(question.getSelectedResponse()) && question.getSubQuestions().size() > 0) {
                List<Question> questions = new ArrayList<>();
                for (Question subQuestion : question.getSubQuestions()) {
                    if (question.getSelectedResponse().equals(subQuestion.getDependResponse())) {
                        questions.add(subQuestion);
                    }
                }
                dropdownHolder.recyclerDependOn.setVisibility(View.VISIBLE);
                // A new nested adapter is built on every bind from the filtered list. Its listener
                // copies each changed value onto any sub-question with the same id, then reports
                // the parent question through this adapter's listener.
                QuestionsAdapter questionsAdapter = new QuestionsAdapter(context,
                        questions, new QuestionsAdapterListener() {
                    @Override
                    public void onCheckQuestion(Question item) {
                        for (Question subQuestion : question.getSubQuestions()) {
                            if (subQuestion.getId().equals(item.getId())) {
                                subQuestion.setChecked(item.isChecked());
                            }
                        }
                        mListener.onCheckQuestion(question);
                    }

                    @Override
                    public void onSelectQuestion(Question item) {
                        for (Question subQuestion : question.getSubQuestions()) {
                            if (subQuestion.getId().equals(item.getId())) {
                                subQuestion.setSelectedResponse(item.getSelectedResponse());
                            }
                        }
                        mListener.onSelectQuestion(question);
                    }

                    @Override
                    public void onSelectMoreQuestion(Question item) {
                        for (Question subQuestion : question.getSubQuestions()) {
                            if (subQuestion.getId().equals(item.getId())) {
                                subQuestion.setSelectedResponse(item.getSelectedResponse());
                            }
                        }
                        mListener.onSelectMoreQuestion(question);
                    }

                    @Override
                    public void onChangeText(Question changedQuestion) {
                        for (Question subQuestion : question.getSubQuestions()) {
                            if (subQuestion.getId().equals(changedQuestion.getId())) {
                                subQuestion.setTextValue(changedQuestion.getTextValue());
                            }
                        }
                        mListener.onChangeText(question);
                    }
                });
                dropdownHolder.recyclerDependOn.setAdapter(questionsAdapter);
                dropdownHolder.recyclerDependOn.setLayoutManager(new LinearLayoutManager(context,
                        RecyclerView.VERTICAL, false));
            }
        }
    }

    /**
     * Background for options that are not selected. blueOptionDrawable gives the look of the
     * selected option.
     */
    private Drawable grayOptionDrawable() {
        return Global.getRippleDrawable(
                context.getColor(R.color.appGray1),
                context.getColor(R.color.appGray2),
                0);
    }

    private Drawable blueOptionDrawable() {
        return Global.getRippleDrawable(
                context.getColor(R.color.appBlue2),
                0);
    }

    private static class HeadingHolder extends RecyclerView.ViewHolder {

        TextView tvHeading;

        HeadingHolder(@NonNull View itemView) {
            super(itemView);

            tvHeading = itemView.findViewById(R.id.tv_heading);
        }
    }

    private static class DisplayBlockHolder extends RecyclerView.ViewHolder {

        TextView tvContent;

        DisplayBlockHolder(@NonNull View itemView) {
            super(itemView);

            tvContent = itemView.findViewById(R.id.tv_content);
        }
    }

    private static class QuestionHolder extends RecyclerView.ViewHolder {

        TextView tvQuestion;

        QuestionHolder(@NonNull View itemView) {
            super(itemView);

            tvQuestion = itemView.findViewById(R.id.tv_question);
        }
    }

    /**
     * Holds exactly five answer views. tvAnswers lists them in order, so index i in the binder
     * matches response i.
     */
    private static class DropdownHolder extends RecyclerView.ViewHolder {

        TextView tvQuestion;
        TextView tvAnswer1;
        TextView tvAnswer2;
        TextView tvAnswer3;
        TextView tvAnswer4;
        TextView tvAnswer5;
        RecyclerView recyclerDependOn;
        List<TextView> tvAnswers = new ArrayList<>();

        DropdownHolder(@NonNull View itemView) {
            super(itemView);

            tvQuestion = itemView.findViewById(R.id.tv_question);
            tvAnswer1 = itemView.findViewById(R.id.tv_answer_1);
            tvAnswer2 = itemView.findViewById(R.id.tv_answer_2);
            tvAnswer3 = itemView.findViewById(R.id.tv_answer_3);
            tvAnswer4 = itemView.findViewById(R.id.tv_answer_4);
            tvAnswer5 = itemView.findViewById(R.id.tv_answer_5);
            recyclerDependOn = itemView.findViewById(R.id.recycler_depend_on);
            tvAnswers.add(tvAnswer1);
            tvAnswers.add(tvAnswer2);
            tvAnswers.add(tvAnswer3);
            tvAnswers.add(tvAnswer4);
            tvAnswers.add(tvAnswer5);
        }
    }

    private static class TextHolder extends RecyclerView.ViewHolder {

        TextView tvQuestion;
        EditText etAnswer;
        /**
         * The watcher currently attached to etAnswer, kept so the next bind can remove it. It is
         * null before the first bind.
         */
        TextWatcher answerWatcher;

        TextHolder(@NonNull View itemView) {
            super(itemView);

            tvQuestion = itemView.findViewById(R.id.tv_question);
            etAnswer = itemView.findViewById(R.id.et_answer);
        }
    }

    private static class CheckBoxHolder extends RecyclerView.ViewHolder {

        CheckBox checkBox;
        EditText etText;
        /**
         * The watcher currently attached to etText, kept so the next bind can remove it before the
         * note is refilled.
         */
        TextWatcher noteWatcher;

        CheckBoxHolder(@NonNull View itemView) {
            super(itemView);

            checkBox = itemView.findViewById(R.id.cb_symptom);
            etText = itemView.findViewById(R.id.et_text);
        }
    }
}
