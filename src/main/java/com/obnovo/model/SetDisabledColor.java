/*
 * Carries one public, mutable changeColor flag given at construction.
 */
package com.obnovo.model;

public class SetDisabledColor {
    public boolean changeColor;
    public SetDisabledColor(boolean changeColor) {
        this.changeColor=changeColor;
    }
}
