package com.zennora.reader.event;

import com.zennora.reader.config.User;
import com.zennora.reader.mvp.model.RespBean.AccountInfoRespBean;

/**
 * Posted when a login or logout put another account in place.
 */
public class UserAccountSwitchEvent {
    private Operate operate;
    private AccountInfoRespBean.DataBean newAccount;
    private User.UserAccount oldAccount;

    public UserAccountSwitchEvent(Operate operate, AccountInfoRespBean.DataBean newAccount, User.UserAccount oldAccount) {
        this.operate = operate;
        this.newAccount = newAccount;
        this.oldAccount = oldAccount;
    }

    public Operate getOperate() {
        return operate;
    }

    public AccountInfoRespBean.DataBean getNewAccount() {
        return newAccount;
    }

    public User.UserAccount getOldAccount() {
        return oldAccount;
    }

    public enum Operate {
        LOGIN_IN, LOGIN_OUT
    }
}
