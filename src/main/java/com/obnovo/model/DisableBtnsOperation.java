/*
 * Carries one flag saying whether buttons should be disabled, read through getIsDisable and
 * changeable afterward.
 */
package com.obnovo.model;

public class DisableBtnsOperation {
    private boolean isDisable;

    public DisableBtnsOperation(boolean isDisable) {
        this.isDisable = isDisable;
    }

    public boolean getIsDisable() {
        return isDisable;
    }

    public void setIsDisable(boolean disable) {
        isDisable = disable;
    }
}
