/*
 * Reports a cab photo capture as a success flag plus a result string.
 */
package com.obnovo.model;

public class CabPhotoCaptureResultEvent {
    public boolean isSuccess;
    public String result;

    public CabPhotoCaptureResultEvent(boolean isSuccess, String result) {
        this.isSuccess = isSuccess;
        this.result = result;
    }
}
