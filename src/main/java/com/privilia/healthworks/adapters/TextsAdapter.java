/*
 * Lists text questions, each with a label, a hint and an editable answer. Each edit is written
 * straight into its Question before the TextsAdapterListener is told. onBindViewHolder swaps the
 * watcher stored on the holder, so a recycled row updates only the question it currently shows.
 * Every row uses the same row_sub_text layout.
 */
package com.privilia.healthworks.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.privilia.healthworks.R;
import com.privilia.healthworks.model.Question;

import java.util.ArrayList;
import java.util.List;

public class TextsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    private List<Question> items = new ArrayList<>();
    private TextsAdapterListener listener;

    public interface TextsAdapterListener {
        void onChangeText(Question question);
    }

    public TextsAdapter(Context context, List<Question> items, TextsAdapterListener listener) {
        this.context = context;
        // Copies the list so later changes to the caller's list do not shift rows. The Question
        // objects are shared, so answers typed here appear in the caller's data.
        this.items = new ArrayList<>();
        this.items.addAll(items);
        this.listener = listener;
    }

    /**
     * Keeps the caller's list by reference and does not notify, so a notify call must follow
     * before rows redraw.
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
        // A single layout serves every row, so the default view type is kept.
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_sub_text, viewGroup, false);
        return new TextHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        TextHolder textHolder = (TextHolder)viewHolder;
        Question question = items.get(position);
        textHolder.tvQuestion.setText(question.getDataLine());
        textHolder.etAnswer.setHint(question.getPlaceholder());
        // The watcher of the question this holder showed before goes first, so neither the fill nor
        // later edits reach that question.
        textHolder.etAnswer.removeTextChangedListener(textHolder.answerWatcher);
        textHolder.etAnswer.setText(question.getTextValue());
        textHolder.answerWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Stores the full current text on each change and reports once per change. The
                // fill above runs before this watcher is attached, so it reports nothing.
                question.setTextValue(textHolder.etAnswer.getText().toString());
                listener.onChangeText(question);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        };
        textHolder.etAnswer.addTextChangedListener(textHolder.answerWatcher);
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
}
