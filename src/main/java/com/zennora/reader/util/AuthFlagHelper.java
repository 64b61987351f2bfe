package com.zennora.reader.util;

public class AuthFlagHelper {

    public static class AuthFlags {
    }
}
