/*
 * Carries one flag saying whether the chat view should be dismissed.
 */
package com.obnovo.model;

public class DismissChatView {

    public boolean isDismissChat;
    public DismissChatView(boolean isDismissChat) {
        this.isDismissChat = isDismissChat;
    }
}
