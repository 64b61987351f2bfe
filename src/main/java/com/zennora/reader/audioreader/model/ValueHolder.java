/*
 * Pairs an int code with a typed payload; the no-argument constructor leaves code at 0 and data
 * null.
 */
package com.zennora.reader.audioreader.model;

public class ValueHolder<T> {

    private int code;
    private T data;

    public T getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public ValueHolder() {

    }

    public ValueHolder(int code, T data) {
        this.code = code;
        this.data = data;
    }
}
