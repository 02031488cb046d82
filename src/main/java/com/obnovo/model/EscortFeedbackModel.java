/*
 * Holds a question with its id and an answer value; of the three, only the value can change after
 * construction.
 */
package com.obnovo.model;

public class EscortFeedbackModel {

    private String id;
    private String question;
    private String value;

    public EscortFeedbackModel(String id, String question, String value) {
        this.id = id;
        this.question = question;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public String getQuestion() {
        return question;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
