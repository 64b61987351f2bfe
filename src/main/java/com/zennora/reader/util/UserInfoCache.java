package com.zennora.reader.util;

import com.zennora.reader.config.User;
import com.zennora.reader.mvp.presenter.AccountManager;

/**
 * Keeps the stored account in step: update() writes the account as it now is, reload() asks the
 * server for it again.
 */
public class UserInfoCache {
    private static final UserInfoCache INSTANCE = new UserInfoCache();

    public static UserInfoCache getInstance() {
        return INSTANCE;
    }

    public void update() {
        User.getInstance().setAccount(User.getInstance().getAccount());
    }

    public void reload() {
        AccountManager.getInstance().refreshAccountInfo(null);
    }
}
