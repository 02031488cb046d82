package com.obnovo.model;

public class PollAlwaysRestartEvent {

    /*true if we need to restart polling always,
     *false if we need to stop it
     */
    public final boolean isRestartPollAlways;

    public PollAlwaysRestartEvent(boolean pollalways)
    {
        this.isRestartPollAlways=pollalways;
    }
}
