package com.zennora.reader.activity;

import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DeviceIdUtils;
import com.zennora.reader.util.UserManager;

/**
 * The test page opened from the feedback page by a fixed word: what the app knows of the device
 * and the user, for a tester to read out.
 */
public class TestActivity extends BaseActivity {

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_text_page);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setToolbarTitle(R.string.title_test);
        String info = "package: " + getPackageName()
                + "\nuser id: " + UserManager.getUserId()
                + "\ndevice id: " + DeviceIdUtils.getDeviceIdV1(this);
        ((TextView) findViewById(R.id.tv_content)).setText(info);
    }
}
