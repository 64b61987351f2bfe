package com.zennora.reader.engine.exceptions;

public class RequestBookDetailException extends Exception {

    public RequestBookDetailException(String message) {
        super(message);
    }
}
