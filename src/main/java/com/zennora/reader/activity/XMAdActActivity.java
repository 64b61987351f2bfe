package com.zennora.reader.activity;

import com.alibaba.android.arouter.facade.annotation.Route;

/**
 * The page of an ad network's activity (placeId). The ad network's SDK is not part of this build,
 * so the page has nothing to show and closes.
 */
@Route(path = "/go/xmactivity")
public class XMAdActActivity extends BaseActivity {

    @Override
    protected void initContent() {
        finish();
    }
}
