package com.zennora.reader.bean;

public class ExtParamsBen {
    private int flowID;

    public ExtParamsBen() {
    }

    public ExtParamsBen(int arg0) {
    }

    public int getFlowID() {
        return flowID;
    }

    public boolean hasFlowID() {
        // TODO
        return false;
    }
}
