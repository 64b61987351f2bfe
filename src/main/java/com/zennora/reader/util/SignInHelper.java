package com.zennora.reader.util;

public class SignInHelper {
    private static final SignInHelper INSTANCE = new SignInHelper();

    public static SignInHelper getInstance() {
        return INSTANCE;
    }

}
