package com.zennora.reader.activity;

import com.alibaba.android.arouter.facade.annotation.Route;

/**
 * Becoming a VIP from the sign-in page, where a VIP's sign-in pays more.
 */
@Route(path = "/go/signvip")
public class SignInVipActivity extends VipActivity {

    @Override
    protected String getVipStyle() {
        return "sign";
    }
}
