package com.zennora.reader.event;

/**
 * An event carrying a result: a code, a message, the data, and the tag of the request that
 * asked for it, so that each subscriber can pick its own answers.
 */
public class BaseEvent<T> {
    private int code;
    private String message;
    private T data;
    private Object tag;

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

    public boolean hasData() {
        return data != null;
    }
}
