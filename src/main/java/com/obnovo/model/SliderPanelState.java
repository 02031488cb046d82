/*
 * Holds one public isClicked flag that is set at construction and can be written directly.
 */
package com.obnovo.model;

public class SliderPanelState {

    public boolean isClicked;

    public SliderPanelState(boolean isClicked){
        this.isClicked = isClicked;
    }
}
