/*
 * Parses one questionnaire row from a Gson JsonObject by hand, recursing into its subquestions,
 * and keeps the user's answer in transient fields beside it. saveArray serializes a whole list
 * with Gson into the questions preference; the SerializedName keys make the saved JSON use the
 * server's key names, and the transient answers are left out. WorkLocation reuses getString for
 * its own parsing.
 */
package com.privilia.healthworks.model;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.privilia.healthworks.utils.Constants;
import com.privilia.healthworks.utils.SharedPrefHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the event's questionnaire, as the server sends it, with the answer given to it.
 * Sub-questions of a dropdown name the response they depend on.
 */
public class Question {

    /**
     * How a row is shown; a type the app does not know is shown as a display block.
     */
    public enum DataType {
        /**
         * The constant names must match the server's datatype strings exactly, because the
         * constructor compares them with name().
         */
        heading, verticlebar, question, dropdown, text, checkbox, displayblock
    }

    private String id;
    @SerializedName("datatype")
    private DataType dataType;
    @SerializedName("dataline")
    private String dataLine;
    private String placeholder;
    @SerializedName("dependresponse")
    private String dependResponse;
    private List<String> responses = new ArrayList<>();
    @SerializedName("subquestions")
    private List<Question> subQuestions = new ArrayList<>();

    // The answer, which is not part of the saved questionnaire.
    private transient String textValue = "";
    private transient boolean checked;
    private transient String selectedResponse = "";

    public Question(JsonObject object) {
        id = getString(object, "id");
        dataLine = getString(object, "dataline");
        placeholder = getString(object, "placeholder");
        dependResponse = getString(object, "dependresponse");
        String typeName = getString(object, "datatype");
        // Starts as displayblock and is replaced only on an exact, case-sensitive match:
        // "dropdown" gives dropdown, while "Dropdown" or a missing key (read as "") stays
        // displayblock.
        dataType = DataType.displayblock;
        for (DataType type : DataType.values()) {
            if (type.name().equals(typeName)) {
                dataType = type;
            }
        }
        // A missing or non-array responses key leaves the list empty instead of failing; each
        // element is read with getAsString.
        if (object.get("responses") != null && object.get("responses").isJsonArray()) {
            for (JsonElement response : object.getAsJsonArray("responses")) {
                responses.add(response.getAsString());
            }
        }
        if (object.get("subquestions") != null && object.get("subquestions").isJsonArray()) {
            for (JsonElement subQuestion : object.getAsJsonArray("subquestions")) {
                // Each sub-question goes through this same constructor, so its own subquestions
                // are parsed the same way.
                subQuestions.add(new Question(subQuestion.getAsJsonObject()));
            }
        }
    }

    /**
     * A missing key and a JSON null both give an empty string.
     */
    static String getString(JsonObject object, String key) {
        JsonElement element = object.get(key);
        // Any other element goes through getAsString, so a JSON number such as 7 comes back as
        // "7".
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    public static void saveArray(List<Question> questions) {
        SharedPrefHelper.putPref(Constants.prefQuestions, new Gson().toJson(questions));
    }

    public String getId() {
        return id;
    }

    public DataType getDataType() {
        return dataType;
    }

    public String getDataLine() {
        return dataLine;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public String getDependResponse() {
        return dependResponse;
    }

    public List<String> getResponses() {
        return responses;
    }

    public List<Question> getSubQuestions() {
        return subQuestions;
    }

    public String getTextValue() {
        return textValue;
    }

    public void setTextValue(String textValue) {
        this.textValue = textValue;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getSelectedResponse() {
        return selectedResponse;
    }

    public void setSelectedResponse(String selectedResponse) {
        this.selectedResponse = selectedResponse;
    }
}
