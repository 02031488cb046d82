/*
 * Pairs a message ID with its text in two public, mutable fields.
 */
package com.obnovo.model;

public class PredefinedChatEvent {
    public PredefinedChatEvent(String id, String text)
    {
        msgID = id;
        msgText = text;
    }

    public String msgID, msgText;
}
