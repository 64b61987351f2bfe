package com.zennora.reader.util;

import com.zennora.reader.config.User;

public class UserManager {

    public static User.UserAccount getUserAccount() {
        return User.getInstance().getAccount();
    }

    public static User.UserAccount getInstance() {
        return getUserAccount();
    }

    public static User.UserAccount getUserInfo() {
        return getUserAccount();
    }

    public static User.UserAccount getUser() {
        return getUserAccount();
    }

    public static User.UserAccount getCurrentUser() {
        return getUserAccount();
    }

    public static User.UserAccount getAccount() {
        return getUserAccount();
    }

    public static User.UserAccount getAccountInfo() {
        return getUserAccount();
    }

    public static User.UserAccount getConfig() {
        return getUserAccount();
    }
}
