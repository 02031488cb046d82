/*
 * Wraps one boolean that decides whether a security button is shown. The constructor sets it, and
 * the setter can change it later on the same instance.
 */
package com.obnovo.model;

public class SecurityShowEvent {
    private boolean showSecurityBtn;

    public SecurityShowEvent(boolean showSecurityBtn) {
        this.showSecurityBtn = showSecurityBtn;
    }

    public boolean isShowSecurityBtn() {
        return showSecurityBtn;
    }

    public void setShowSecurityBtn(boolean showSecurityBtn) {
        this.showSecurityBtn = showSecurityBtn;
    }
}
