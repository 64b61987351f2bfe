package com.zennora.reader.mvp.model.RespBean;

public class BaseRespBean<T> {
    private int code;
    private String message;
    private T data;
    private Object tag;
    private Object customData;
    private int realResponseCode;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getCustomData() {
        return customData;
    }

    public void setCustomData(Object customData) {
        this.customData = customData;
    }

    public int getRealResponseCode() {
        return realResponseCode;
    }

    public void setRealResponseCode(int realResponseCode) {
        this.realResponseCode = realResponseCode;
    }

    public boolean hasData() {
        return data != null;
    }

    public boolean hasTag() {
        return tag != null;
    }
}
