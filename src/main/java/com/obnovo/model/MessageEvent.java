/*
 * Immutable pair of a message and its timestamp string, both final.
 */
package com.obnovo.model;

public class MessageEvent {


    public final String message;
    public final String timeStamp;

    public MessageEvent(String message, String timeStamp)
    {
        this.message = message;
        this.timeStamp = timeStamp;
    }
}
