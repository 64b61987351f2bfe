package com.zennora.reader.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zennora.reader.tianman.R;

/**
 * Taking the card that lets the user read every book: offered and paid like a VIP term.
 */
@Route(path = "/go/deepenjoysign")
public class DeepEnjoyReadSignActivity extends VipActivity {

    @Override
    protected int getTitleRes() {
        return R.string.title_enjoy_read_sign;
    }

    @Override
    protected String getVipStyle() {
        return "enjoy_read";
    }
}
