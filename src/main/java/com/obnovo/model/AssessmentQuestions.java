/*
 * Holds one assessment question as an ID, a question string and its list of AssessmentOptions, all
 * read and written through getters and setters.
 */
package com.obnovo.model;

import java.util.ArrayList;

public class AssessmentQuestions {
    private String A_ID;
    private String A_QUESTION;
    /**
     * Starts as an empty list, so getA_OPTIONS gives a list rather than null until it is replaced.
     * The getter hands out this same list, so callers that add to it change this question.
     */
    private ArrayList<AssessmentOptions> A_OPTIONS = new ArrayList<>();

    public String getA_ID() {
        return A_ID;
    }

    public ArrayList<AssessmentOptions> getA_OPTIONS() {
        return A_OPTIONS;
    }

    public String getA_QUESTION() {
        return A_QUESTION;
    }

    public void setA_ID(String A_ID) {
        this.A_ID = A_ID;
    }

    public void setA_OPTIONS(ArrayList<AssessmentOptions> A_OPTIONS) {
        this.A_OPTIONS = A_OPTIONS;
    }

    public void setA_QUESTION(String A_QUESTION) {
        this.A_QUESTION = A_QUESTION;
    }
}
