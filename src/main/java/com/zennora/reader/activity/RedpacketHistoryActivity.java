package com.zennora.reader.activity;

import android.support.v4.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zennora.reader.fragment.RedpacketReceiveFragment;
import com.zennora.reader.fragment.RedpacketSendFragment;
import com.zennora.reader.tianman.R;

/**
 * The red packets the user received and those the user sent, one tab each.
 */
@Route(path = "/go/redpackethistory")
public class RedpacketHistoryActivity extends BaseActivity {

    @Override
    protected void initContent() {
        new ChargeHistoryActivity.TabPages(this, R.array.redpacket_history_tabs) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? RedpacketReceiveFragment.newInstance() : RedpacketSendFragment.newInstance();
            }
        }.show(this, R.string.view_my_red_packet);
    }
}
