package com.zennora.reader.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zennora.reader.tianman.R;

/**
 * The user's messages. The server sends none to the app, so the page says there are none.
 */
@Route(path = "/go/message")
public class MessageActivity extends BaseActivity {

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_simple_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setToolbarTitle(R.string.title_message);
        TextView empty = findViewById(R.id.tv_empty_tips);
        empty.setText(R.string.message_empty);
        empty.setVisibility(View.VISIBLE);
    }
}
