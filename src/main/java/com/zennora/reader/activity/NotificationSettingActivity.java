package com.zennora.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zennora.reader.tianman.R;

/**
 * Whether the app may notify the user, and the way to the system's notification settings of the
 * app to turn it on.
 */
@Route(path = "/go/notificationSetting")
public class NotificationSettingActivity extends BaseActivity {

    private TextView button;

    public static void startActivity(Context context) {
        if (context != null) {
            context.startActivity(new Intent(context, NotificationSettingActivity.class));
        }
    }

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_text_page);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setToolbarTitle(R.string.title_notification_setting);
        ((TextView) findViewById(R.id.tv_content)).setText(R.string.notification_setting_content);
        button = findViewById(R.id.tv_confirm);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                            .putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                } else {
                    intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                }
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean enabled = NotificationManagerCompat.from(this).areNotificationsEnabled();
        button.setText(enabled ? R.string.notification_setting_opened : R.string.notification_setting_open);
        button.setEnabled(!enabled);
    }
}
