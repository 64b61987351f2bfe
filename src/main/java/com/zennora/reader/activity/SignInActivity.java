package com.zennora.reader.activity;

import android.support.v7.widget.Toolbar;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zennora.reader.fragment.SignInFragment;
import com.zennora.reader.tianman.R;

/**
 * The daily sign-in: the sign-in page.
 */
@Route(path = "/go/signin")
public class SignInActivity extends BaseActivity {

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_fragment_container);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setToolbarTitle(R.string.title_sign_in);
        if (getSupportFragmentManager().findFragmentById(R.id.fl_container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_container, new SignInFragment())
                    .commit();
        }
    }
}
