/*
 * Immutable wrapper around one string, fixed at construction and only read afterward.
 */
package com.zennora.reader.bookdetail.model;

public class DetailStringHolder {
    private final String text;

    public DetailStringHolder(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
