package com.zennora.reader.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zennora.reader.fragment.EarnInfoFragment;
import com.zennora.reader.tianman.R;

/**
 * The record of what the user earned: coins (earn type 0) or cash (1).
 */
@Route(path = "/go/earninfo")
public class MyEarnInfoActivity extends BaseActivity {

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_fragment_container);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setToolbarTitle(R.string.title_earn_info);
        Bundle args = new Bundle();
        args.putInt("earn_type", getIntent().getIntExtra("earn_type", 0));
        EarnInfoFragment fragment = new EarnInfoFragment();
        fragment.setArguments(args);
        if (getSupportFragmentManager().findFragmentById(R.id.fl_container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_container, fragment)
                    .commit();
        }
    }
}
