package com.zennora.reader.activity.logout;

import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zennora.reader.activity.BaseActivity;
import com.zennora.reader.mvp.model.RespBean.CancleAccountBean;
import com.zennora.reader.mvp.presenter.LogoutPresenter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.ToastUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Closing the user's account: what is lost, and the button that asks the server to close it.
 */
public class ApplyLogoutActivity extends BaseActivity {

    private boolean requested;

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_text_page);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setToolbarTitle(R.string.title_apply_logout);
        ((TextView) findViewById(R.id.tv_content)).setText(R.string.apply_logout_content);
        TextView confirm = findViewById(R.id.tv_confirm);
        confirm.setVisibility(View.VISIBLE);
        confirm.setText(R.string.apply_logout_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!requested) {
                    requested = true;
                    LogoutPresenter.getInstance().cancelAccount();
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCancelAccount(CancleAccountBean resp) {
        if (!requested) {
            return;
        }
        requested = false;
        if (resp.getCode() == 0) {
            ToastUtil.show(R.string.apply_logout_done);
            finish();
        } else {
            ToastUtil.show(TextUtils.isEmpty(resp.getMessage()) ? getString(R.string.network_exception_tips) : resp.getMessage());
        }
    }
}
