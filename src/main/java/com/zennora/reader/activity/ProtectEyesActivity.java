package com.zennora.reader.activity;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.tianman.R;

/**
 * The eye protection of the reader, a warm filter over the page: the button turns it on or off,
 * and the reading settings it came from learn the change (RESULT_OK).
 */
public class ProtectEyesActivity extends BaseActivity {

    private TextView toggle;

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_text_page);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setToolbarTitle(R.string.title_protect_eyes);
        ((TextView) findViewById(R.id.tv_content)).setText(R.string.protect_eyes_content);
        toggle = findViewById(R.id.tv_confirm);
        toggle.setVisibility(View.VISIBLE);
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean on = !ReaderConfig2.getInstance().isProtectEyeMode();
                ReaderConfig2.getInstance().setProtectEyeMode(on);
                setResult(Activity.RESULT_OK);
                showState();
            }
        });
        showState();
    }

    private void showState() {
        boolean on = ReaderConfig2.getInstance().isProtectEyeMode();
        toggle.setText(on ? R.string.protect_eyes_off : R.string.protect_eyes_on);
        if (on) {
            showEyeProtectMask();
        } else {
            hideEyeProtectMask();
        }
    }
}
