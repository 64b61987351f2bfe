package com.zennora.reader.util;

public class StatFilter {
    private static final StatFilter INSTANCE = new StatFilter();

    public static StatFilter getInstance() {
        return INSTANCE;
    }

}
