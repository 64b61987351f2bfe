package com.zennora.reader.bean;

public class ExtParamsBen {
    private int flowID;

    public ExtParamsBen(int flowID) {
        this.flowID = flowID;
    }

    public int getFlowID() {
        return flowID;
    }

    public boolean hasFlowID() {
        return flowID > 0;
    }
}
