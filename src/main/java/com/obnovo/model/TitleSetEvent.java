/*
 * Carries a title string in a public final field, set once from the constructor argument.
 */
package com.obnovo.model;

public class TitleSetEvent {

    public final String titleMsg;
    public TitleSetEvent(String title) {
        this.titleMsg=title;
    }
}
