package com.zennora.reader.localpush;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.zennora.reader.activity.BaseActivity;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.mvp.model.RespBean.PushStrongRemindRespBean;
import com.zennora.reader.tianman.R;

/**
 * The strong reminder pushed over whatever the user is doing: a book card, or a web page when the
 * reminder has an address. Only one is on screen at a time; a new one finishes the last.
 */
public class PushStrongRemindActivity extends BaseActivity {

    @Override
    protected void initContent() {
        WKRApplication.getInstance().setPushStrongRemindActivity(this);
        setContentView(R.layout.activity_fragment_container);
        findViewById(R.id.toolbar).setVisibility(android.view.View.GONE);
        Object data = getIntent().getSerializableExtra("show_data");
        if (!(data instanceof PushStrongRemindRespBean.DataBean)) {
            finish();
            return;
        }
        if (getSupportFragmentManager().findFragmentById(R.id.fl_container) != null) {
            return;
        }
        PushStrongRemindRespBean.DataBean remind = (PushStrongRemindRespBean.DataBean) data;
        int style = getIntent().getIntExtra("show_location", 0);
        long matchTime = System.currentTimeMillis();
        Fragment fragment = TextUtils.isEmpty(remind.getUrl())
                ? PushStrongRemindFragment.newInstance(style, remind, 0, matchTime)
                : PushStrongWebFragment.newInstance(style, remind, 0, matchTime);
        getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment).commit();
    }

    @Override
    protected void onDestroy() {
        if (WKRApplication.getInstance().getPushStrongRemindActivity() == this) {
            WKRApplication.getInstance().setPushStrongRemindActivity(null);
        }
        super.onDestroy();
    }
}
