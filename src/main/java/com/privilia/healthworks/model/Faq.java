package com.privilia.healthworks.model;

/**
 * One FAQ entry of the HR information tab; expanded tells whether its answer is open.
 */
public class Faq {

    private final String question;
    private final String answer;
    /**
     * Starts false, so every answer is closed until its entry is toggled.
     */
    private boolean expanded;

    public Faq(String question, String answer) {
        this.question = question;
        this.answer = answer;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
