/*
 * Runs a stored Runnable once, after a delay in milliseconds, on this Timer's background thread,
 * and lets the caller push that run later. schedule records the Runnable and queues a wrapper
 * task. reschedule cancels the pending wrapper and queues a new one for the same Runnable, so
 * schedule must be called first for reschedule to run anything.
 */
package com.obnovo.utils;

import android.util.Log;

import com.obnovo.model.ConstVariableIC;

import java.util.Timer;
import java.util.TimerTask;

public class TimerHelper extends Timer {

    private TimerTask timerTask;
    private Runnable task;

    public void schedule(final Runnable task, final long delay) {
        this.task = task;
        this.timerTask = new TimerTask() {
            @Override
            public void run() {
                if (TimerHelper.this.task != null) {
                    TimerHelper.this.task.run();
                }
                if (ConstVariableIC.modeofdev.equals("Y")) {
                    Log.e("Schedule Timer ", "polling Service Run delay " + delay);
                }

            }
        };
        schedule( timerTask, delay);
    }

    public void reschedule(final long delay) {
        if (this.timerTask != null) {
            this.timerTask.cancel();
        }
        // A fresh TimerTask is needed because java.util.Timer rejects a task that was already
        // scheduled or cancelled.
        this.timerTask = new TimerTask() {
            @Override
            public void run() {
                if (TimerHelper.this.task != null) {
                    TimerHelper.this.task.run();
                }
                if (ConstVariableIC.modeofdev.equals("Y")) {
                    Log.e("Reschedule Timer ", "polling Service Run delay " + delay);
                }
            }
        };
        schedule(this.timerTask, delay);
    }
}
