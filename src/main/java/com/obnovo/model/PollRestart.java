/*
 * Holds one flag from the constructor; with no setter, it cannot change afterwards.
 */
package com.obnovo.model;

public class PollRestart {

    private boolean pollRestart;

    public PollRestart(boolean isClicked) {
        this.pollRestart =isClicked;
    }

    public boolean isPollRestart() {
        return pollRestart;
    }
}
