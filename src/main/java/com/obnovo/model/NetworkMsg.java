package com.obnovo.model;

public class NetworkMsg {
    public NetworkMsg(boolean msg) {

        isOk= msg;
    }

    public boolean isOk() {
        return isOk;
    }

    public void setOk(boolean ok) {
        isOk = ok;
    }

    boolean isOk;
}
