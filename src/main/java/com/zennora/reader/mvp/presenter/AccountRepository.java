package com.zennora.reader.mvp.presenter;

public class AccountRepository {
    private static AccountRepository instance;

    public static synchronized AccountRepository getInstance() {
        if (instance == null) {
            instance = new AccountRepository();
        }
        return instance;
    }
}
