/*
 * Binds rows of QuestionsAdapter, StepsAdapter and TextsAdapter without a RecyclerView by calling
 * onCreateViewHolder and onBindViewHolder directly, with a FrameLayout parent inside a
 * PinCodeActivity as context. Questions are built from JSON objects. A listener records each
 * callback as "kind id" in heard, so tests check both what a row writes back into its Question and
 * which events it reports, in order. Rebinding one holder to a second position shows that its
 * widgets then update only the question bound last.
 */
package com.privilia.healthworks.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.privilia.healthworks.R;
import com.privilia.healthworks.activity.PinCodeActivity;
import com.privilia.healthworks.model.Question;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The questionnaire rows of QuestionsAdapter, StepsAdapter and TextsAdapter. */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    private PinCodeActivity activity;
    private FrameLayout parent;
    /**
     * Callback log filled by the listener below. JUnit creates a new instance for each test, so
     * every test starts with an empty list.
     */
    private final List<String> heard = new ArrayList<>();

    /**
     * Each callback appends its kind and the question's id, for example "select q3", so a whole
     * sequence of events can be compared with one list.
     */
    private final QuestionsAdapter.QuestionsAdapterListener listener = new QuestionsAdapter.QuestionsAdapterListener() {
        public void onCheckQuestion(Question item) { heard.add("check " + item.getId()); }
        public void onSelectQuestion(Question item) { heard.add("select " + item.getId()); }
        public void onSelectMoreQuestion(Question item) { heard.add("more " + item.getId()); }
        public void onChangeText(Question question) { heard.add("text " + question.getId()); }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(PinCodeActivity.class).setup().get();
        parent = new FrameLayout(activity);
    }

    /** As HomeFragment builds them from the server's questionnaire. */
    private static Question question(String json) {
        return new Question(new JsonParser().parse(json).getAsJsonObject());
    }

    /**
     * Does for one position what RecyclerView would do: create a holder for that item's view type,
     * then bind it. Tests call onBindViewHolder again on the same holder to refresh or recycle it.
     */
    private RecyclerView.ViewHolder bind(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, int position) {
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    private static TextView slot(RecyclerView.ViewHolder holder, int id) {
        return holder.itemView.findViewById(id);
    }

    @Test
    public void rowsFollowTheDataType() {
        QuestionsAdapter adapter = new QuestionsAdapter(activity, Arrays.asList(
                question("{\"id\":\"h\",\"datatype\":\"heading\",\"dataline\":\"Daily check\"}"),
                question("{\"id\":\"b\",\"datatype\":\"banner\",\"dataline\":\"Read this\"}")), listener);
        // The datatype chooses the row layout: heading text lands in tv_heading and banner text in
        // tv_content.
        assertEquals("Daily check", slot(bind(adapter, 0), R.id.tv_heading).getText().toString());
        assertEquals("Read this", slot(bind(adapter, 1), R.id.tv_content).getText().toString());
    }

    @Test
    public void chosenResponseShowsOnlyItsSubQuestions() {
        Question travel = question("{\"id\":\"q3\",\"datatype\":\"dropdown\",\"dataline\":\"Travelled?\","
                + "\"responses\":[\"Yes\",\"No\"],\"subquestions\":["
                + "{\"id\":\"q3a\",\"datatype\":\"text\",\"dataline\":\"Where?\",\"dependresponse\":\"Yes\"},"
                + "{\"id\":\"q3b\",\"datatype\":\"text\",\"dataline\":\"When?\",\"dependresponse\":\"Yes\"},"
                + "{\"id\":\"q3c\",\"datatype\":\"text\",\"dataline\":\"Why not?\",\"dependresponse\":\"No\"}]}");
        QuestionsAdapter adapter = new QuestionsAdapter(activity, Arrays.asList(travel), listener);
        RecyclerView.ViewHolder row = bind(adapter, 0);
        // With two responses, the second slot shows and the third stays hidden. No response is
        // chosen yet, so the dependent list is hidden.
        assertEquals(View.VISIBLE, slot(row, R.id.tv_answer_2).getVisibility());
        assertEquals(View.GONE, slot(row, R.id.tv_answer_3).getVisibility());
        assertEquals(View.GONE, row.itemView.findViewById(R.id.recycler_depend_on).getVisibility());

        // Clicking the first slot selects "Yes" and reports "select q3". The row is then rebound
        // so it picks up the choice.
        slot(row, R.id.tv_answer_1).performClick();
        assertEquals("Yes", travel.getSelectedResponse());
        adapter.onBindViewHolder(row, 0);
        RecyclerView dependents = row.itemView.findViewById(R.id.recycler_depend_on);
        assertEquals(View.VISIBLE, dependents.getVisibility());
        // Two of the three sub-questions have dependresponse "Yes", so the nested adapter holds
        // exactly those two.
        assertEquals(2, dependents.getAdapter().getItemCount());

        // Text typed into a sub-question reaches it and is reported as the dropdown's change.
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> nested = (RecyclerView.Adapter<RecyclerView.ViewHolder>) dependents.getAdapter();
        EditText where = bind(nested, 0).itemView.findViewById(R.id.et_answer);
        where.setText("Boston");
        // Position 0 of the nested list is q3a, the first sub-question depending on "Yes", so it
        // receives the typed text.
        assertEquals("Boston", travel.getSubQuestions().get(0).getTextValue());
        assertEquals(Arrays.asList("select q3", "text q3"), heard);
    }

    @Test
    public void moreThanFiveResponsesUseOnePickerSlot() {
        Question shift = question("{\"id\":\"s\",\"datatype\":\"dropdown\",\"dataline\":\"Shift?\","
                + "\"responses\":[\"1\",\"2\",\"3\",\"4\",\"5\",\"6\",\"7\"]}");
        QuestionsAdapter adapter = new QuestionsAdapter(activity, Arrays.asList(shift), listener);
        RecyclerView.ViewHolder row = bind(adapter, 0);
        // With seven responses only the first slot is shown, and clicking it opens a list dialog
        // holding all seven.
        assertEquals(View.VISIBLE, slot(row, R.id.tv_answer_1).getVisibility());
        assertEquals(View.GONE, slot(row, R.id.tv_answer_2).getVisibility());

        slot(row, R.id.tv_answer_1).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(7, picker.getListView().getAdapter().getCount());
        // Position 6 picks "7". The looper is drained before checking, and this path reports "more
        // s" rather than "select s".
        picker.getListView().performItemClick(null, 6, 6);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("7", shift.getSelectedResponse());
        assertEquals(Arrays.asList("more s"), heard);
        adapter.onBindViewHolder(row, 0);
        // After rebinding, the single slot shows the chosen response instead of a prompt.
        assertEquals("7", slot(row, R.id.tv_answer_1).getText().toString());
    }

    @Test
    public void typedTextAndChecksReachTheQuestion() {
        Question notes = question("{\"id\":\"n\",\"datatype\":\"text\",\"dataline\":\"Notes\",\"placeholder\":\"Any\"}");
        Question other = question("{\"id\":\"o\",\"datatype\":\"checkbox\",\"dataline\":\"Other\","
                + "\"subquestions\":[{\"id\":\"oa\",\"datatype\":\"text\",\"placeholder\":\"Which one?\"}]}");
        QuestionsAdapter adapter = new QuestionsAdapter(activity, Arrays.asList(notes, other), listener);

        EditText answer = bind(adapter, 0).itemView.findViewById(R.id.et_answer);
        // The placeholder becomes the answer field's hint, and each setText is stored as the
        // question's text value.
        assertEquals("Any", answer.getHint().toString());
        answer.setText("tired");
        assertEquals("tired", notes.getTextValue());

        RecyclerView.ViewHolder row = bind(adapter, 1);
        EditText which = row.itemView.findViewById(R.id.et_text);
        // A checkbox row keeps its extra text field hidden until it is checked. That field's hint
        // and text belong to the question's single sub-question.
        assertEquals(View.GONE, which.getVisibility());
        ((CheckBox) row.itemView.findViewById(R.id.cb_symptom)).setChecked(true);
        assertTrue(other.isChecked());
        assertEquals(View.VISIBLE, which.getVisibility());
        assertEquals("Which one?", which.getHint().toString());
        which.setText("rash");
        assertEquals("rash", other.getSubQuestions().get(0).getTextValue());
        // The checkbox row's text edit is reported under the parent id o, after its check event.
        assertEquals(Arrays.asList("text n", "check o", "text o"), heard);
    }

    @Test
    public void aRecycledRowServesOnlyTheQuestionBoundLast() {
        Question where = question("{\"id\":\"w\",\"datatype\":\"text\"}");
        Question when = question("{\"id\":\"t\",\"datatype\":\"text\"}");
        when.setTextValue("May");
        QuestionsAdapter texts = new QuestionsAdapter(activity, Arrays.asList(where, when), listener);
        RecyclerView.ViewHolder row = bind(texts, 0);
        // The holder is bound to where and then rebound to when, so typing afterwards must change
        // only when.
        texts.onBindViewHolder(row, 1);
        ((EditText) row.itemView.findViewById(R.id.et_answer)).setText("June");
        // An unedited text question reads back as an empty string, not null.
        assertEquals("", where.getTextValue());
        assertEquals("June", when.getTextValue());

        List<Question> changed = new ArrayList<>();
        TextsAdapter subTexts = new TextsAdapter(activity, Arrays.asList(where, when), changed::add);
        row = bind(subTexts, 0);
        subTexts.onBindViewHolder(row, 1);
        ((EditText) row.itemView.findViewById(R.id.et_answer)).setText("July");
        assertEquals("", where.getTextValue());
        // TextsAdapter reports through a plain callback, here changed::add. After rebinding, only
        // when is reported.
        assertEquals(Arrays.asList(when), changed);

        Question fever = question("{\"id\":\"f\",\"datatype\":\"checkbox\",\"subquestions\":[{\"id\":\"fa\"}]}");
        Question cough = question("{\"id\":\"c\",\"datatype\":\"checkbox\",\"subquestions\":[{\"id\":\"ca\"}]}");
        fever.setChecked(true);
        fever.getSubQuestions().get(0).setTextValue("high");
        cough.getSubQuestions().get(0).setTextValue("dry");
        QuestionsAdapter boxes = new QuestionsAdapter(activity, Arrays.asList(fever, cough), listener);
        // Binding the checked fever row fills its note field with its sub-question's text "high".
        row = bind(boxes, 0);
        EditText note = row.itemView.findViewById(R.id.et_text);
        assertEquals("high", note.getText().toString());
        // Rebinding to cough replaces the note with "dry". Typing afterwards leaves fever's check
        // and note unchanged.
        boxes.onBindViewHolder(row, 1);
        assertEquals("dry", note.getText().toString());
        note.setText("wet");
        assertTrue(fever.isChecked());
        assertEquals("high", fever.getSubQuestions().get(0).getTextValue());
        assertEquals("wet", cough.getSubQuestions().get(0).getTextValue());
        // Only user edits in QuestionsAdapter rows reach heard: "text t" from the first block and
        // "text c" here. Rebinds and the TextsAdapter edit add nothing.
        assertEquals(Arrays.asList("text t", "text c"), heard);
    }

    @Test
    public void stepsBeforeAtAndAfterTheCurrentOne() {
        StepsAdapter adapter = new StepsAdapter(activity, Arrays.asList(0, 1, 2));
        // Steps 0, 1 and 2 with current step 1: the earlier step shows the check string, the
        // current one shows its 1-based number 2 in orange, and the later one shows 3 in gray.
        adapter.setCurrentStep(1);
        RecyclerView.ViewHolder first = bind(adapter, 0);
        RecyclerView.ViewHolder current = bind(adapter, 1);
        RecyclerView.ViewHolder last = bind(adapter, 2);
        assertEquals(activity.getString(R.string.check), slot(first, R.id.tv_step).getText().toString());
        assertEquals("2", slot(current, R.id.tv_step).getText().toString());
        assertEquals(activity.getColor(R.color.appOrange1), slot(current, R.id.tv_step).getCurrentTextColor());
        assertEquals("3", slot(last, R.id.tv_step).getText().toString());
        assertEquals(activity.getColor(R.color.appGray3), slot(last, R.id.tv_step).getCurrentTextColor());
        // The connector line left of the first step and right of the last step is invisible.
        assertEquals(View.INVISIBLE, first.itemView.findViewById(R.id.view_left).getVisibility());
        assertEquals(View.INVISIBLE, last.itemView.findViewById(R.id.view_right).getVisibility());

        // With current step 3, position 2 now comes before the current step and shows the check
        // string.
        adapter.setCurrentStep(3);
        assertEquals(activity.getString(R.string.check), slot(bind(adapter, 2), R.id.tv_step).getText().toString());
    }

    @Test
    public void textsAdapterStoresAndReportsEachEdit() {
        Question where = question("{\"id\":\"w\",\"datatype\":\"text\",\"dataline\":\"Where?\",\"placeholder\":\"City\"}");
        List<Question> changed = new ArrayList<>();
        TextsAdapter adapter = new TextsAdapter(activity, Arrays.asList(where), changed::add);
        RecyclerView.ViewHolder row = bind(adapter, 0);
        // The row shows the dataline as its question. Each setText stores the text and calls back
        // once with the question.
        assertEquals("Where?", slot(row, R.id.tv_question).getText().toString());
        ((EditText) row.itemView.findViewById(R.id.et_answer)).setText("Miami");
        assertEquals("Miami", where.getTextValue());
        assertEquals(Arrays.asList(where), changed);
    }
}
