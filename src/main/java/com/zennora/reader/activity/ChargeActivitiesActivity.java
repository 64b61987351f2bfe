package com.zennora.reader.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zennora.reader.tianman.R;

/**
 * Charging under a charge activity (the rule of the link): the charge page.
 */
@Route(path = "/go/chargeAcList")
public class ChargeActivitiesActivity extends ChargeActivity {

    @Override
    protected int getTitleRes() {
        return R.string.title_charge_activities;
    }
}
