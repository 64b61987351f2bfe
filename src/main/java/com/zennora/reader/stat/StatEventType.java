package com.zennora.reader.stat;

/**
 * The report_type of an event: what the user did.
 */
public enum StatEventType {
    BROWSE_EVENT("browse"),
    SHOW_EVENT("show"),
    CLICK_EVENT("click"),
    CUSTOM_EVENT("custom");

    private final String value;

    StatEventType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
