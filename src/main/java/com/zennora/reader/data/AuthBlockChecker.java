package com.zennora.reader.data;

public class AuthBlockChecker {
    public static boolean isBlocked() {
        // TODO
        return false;
    }
}
