package com.zennora.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zennora.reader.util.UserManager;
import com.zennora.reader.mvp.model.RespBean.NickNameRespBean;
import com.zennora.reader.mvp.presenter.AccountManager;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.ToastUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Changing the user's nickname. Once the server takes the new name, the screen ends with it as the
 * "nick_name" extra.
 */
public class ModifyNickNameActivity extends BaseActivity {

    private EditText nameEdit;
    private String pendingName;

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_text_page);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setToolbarTitle(R.string.title_modify_nickname);
        nameEdit = findViewById(R.id.et_input);
        nameEdit.setVisibility(View.VISIBLE);
        nameEdit.setHint(R.string.nickname_hint);
        nameEdit.setText(UserManager.getUserAccount().nickname);
        TextView save = findViewById(R.id.tv_confirm);
        save.setVisibility(View.VISIBLE);
        save.setText(R.string.nickname_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.show(R.string.nickname_hint);
                    return;
                }
                pendingName = name;
                AccountManager.getInstance().setNickName(name);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleNickName(NickNameRespBean resp) {
        if (pendingName == null) {
            return;
        }
        if (resp.getCode() == 0) {
            setResult(Activity.RESULT_OK, new Intent().putExtra("nick_name", pendingName));
            finish();
        } else {
            pendingName = null;
            ToastUtil.show(TextUtils.isEmpty(resp.getMessage()) ? getString(R.string.nickname_failed) : resp.getMessage());
        }
    }
}
