/*
 * A settings page with one switch that stores the app reminder preference as 1 or 0 on each
 * change, and reports the stored value when the page is destroyed.
 */
package com.zennora.reader.activity;

import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.widget.CompoundButton;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.PrefsHelper;

import org.json.JSONObject;

/**
 * 应用提醒设置页面
 *
 */
@Route(path = "/go/appReminderSetting")
public class AppReminderActivity extends BaseActivity {

    /**
     * 提醒设置开关
     */
    private SwitchCompat reminderSwitch;

    private void bindSwitch() {
        reminderSwitch.setClickable(true);

        // The listener is attached before the stored value is applied, so setChecked below may
        // fire it and write back the same value.
        reminderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefsHelper.setAppReminderStatus(isChecked ? 1 : 0);
            }
        });
        // Any stored value other than 1 shows the switch as off.
        boolean isChecked = PrefsHelper.getAppReminderStatus() == 1;
        reminderSwitch.setChecked(isChecked);

    }

    private void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setToolbarTitle(getString(R.string.app_reminder));
        reminderSwitch = findViewById(R.id.switch_setting);
    }

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.white_main;
    }

    @Override
    protected void setUpContent() {

        setContentView(R.layout.activity_app_reminder);
        initView();
        bindSwitch();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reports the stored status under "wkr27010478" as {"switch": value}. Any exception from
        // building or sending it is ignored, so a failed report does not disturb destruction.
        try {
            JSONObject object = new JSONObject();
            object.put("switch", PrefsHelper.getAppReminderStatus());
            StatReporter.getInstance().reportCustomEvent(null, null, null, "wkr27010478", -1, null, System.currentTimeMillis(), object);
        } catch (Exception ignore) {
        }

    }
}
