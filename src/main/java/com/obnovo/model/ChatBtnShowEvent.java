/*
 * Carries one flag, fixed at construction, that says whether the chat button should show.
 */
package com.obnovo.model;

public class ChatBtnShowEvent {
    private boolean showChatBtn;

    public boolean isShowChatBtn() {
        return showChatBtn;
    }

    public ChatBtnShowEvent(boolean showChatBtn){
        this.showChatBtn = showChatBtn;
    }
}
