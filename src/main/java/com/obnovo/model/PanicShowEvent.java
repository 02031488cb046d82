/*
 * Holds whether the panic button should be shown, set at construction and changeable through its
 * setter.
 */
package com.obnovo.model;

public class PanicShowEvent {


    private boolean showPanicBtn;

    public PanicShowEvent(boolean showPanic) {
        this.showPanicBtn =showPanic;
    }

    public boolean isShowPanicBtn() {
        return showPanicBtn;
    }

    public void setShowPanicBtn(boolean showPanicBtn) {
        this.showPanicBtn = showPanicBtn;
    }
}
