/*
 * Runs a permission center page with two rows, storage and phone state. Each row and its rule link
 * are shown only when a flag stored in PrefsHelper equals 1. Rule links open URLs taken from
 * PrefsHelper. A set button either opens system settings through PermissionRequester or, when the
 * permission is already granted, first shows a confirmation dialog. Button labels are refreshed in
 * onResume, so they reflect changes made in system settings once the user comes back. Shows and
 * clicks are reported through StatReporter under item code "wkr14801" on page "wkr148", with
 * auth_desc 0 for storage and 1 for phone.
 */
package com.zennora.reader.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennora.reader.dialog.AskDialog;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.PermissionRequester;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.ReaderConfigUtil;

import org.json.JSONObject;

//权限管理页面
public class PermissionCenterActivity extends BaseActivity {
    private TextView sdcardRuleView;
    private TextView phoneRuleView;
    private TextView sdcardStatusView;
    private TextView sdcardSetView;
    private TextView phoneStatusView;
    private TextView phoneSetView;
    private Toolbar toolbar;
    private LinearLayout phoneLayout;
    private LinearLayout sdcardLayout;
    private PermissionRequester permissionRequester;
    private AskDialog permissionDialog;

    /**
     * Index 0 is storage and index 1 is phone state. refreshPermissionStatus and clickHandler both
     * depend on this order.
     */
    private final String[] requiredPermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * The entry equal to index 0 updates the storage button and every other entry updates the
     * phone button. Each button shows the enabled text when the permission is granted, else the
     * set-permission text.
     */
    private void refreshPermissionStatus() {
        for (String permission : requiredPermissions) {
            if (requiredPermissions[0].equals(permission)) {
                if (hasPermission(permission)) {
                    sdcardSetView.setText(getString(R.string.permission_enabled));
                } else {
                    sdcardSetView.setText(getString(R.string.set_permission));
                }
            } else {
                if (hasPermission(permission)) {
                    phoneSetView.setText(getString(R.string.permission_enabled));
                } else {
                    phoneSetView.setText(getString(R.string.set_permission));
                }
            }
        }
    }

    /**
     * auth_desc is added to the JSON only when it is 0 or more. The info link passes -1, so its
     * click carries no auth_desc. Any exception from building or sending the report is printed and
     * swallowed, so reporting never interrupts the click.
     */
    private void reportPermissionClick(String btn_code,int auth_desc) {
        try {
            JSONObject data = new JSONObject();
            if( auth_desc > -1){
                data.put("auth_desc", auth_desc);
            }
            StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(), "wkr14801", btn_code,
                    -1, null, System.currentTimeMillis(), -1,data);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same shape as reportPermissionClick, but sends a show event through reportShow.
     */
    private void reportPermissionShow(String btn_code,int auth_desc) {
        try {
            JSONObject data = new JSONObject();
            if( auth_desc > -1){
                data.put("auth_desc", auth_desc);
            }
            StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(), "wkr14801", btn_code,
                    -1, null, System.currentTimeMillis(), -1,data);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog is built on first use and reused after that; each call only replaces the message.
     * OK opens settings through permissionRequester, and the cancel callback does nothing.
     */
    private void showPermissionDialog(String info) {
        if (permissionDialog == null) {
            permissionDialog = new AskDialog(this);
            permissionDialog.setOkText("确认");
            permissionDialog.setCancelText("取消");
            permissionDialog.setCallback(new AskDialog.Callback() {
                @Override
                public void onOk() {
                    permissionRequester.openSettings();
                }

                @Override
                public void onCancel() {

                }
            });
        }
        permissionDialog.setMessage(info);
        permissionDialog.show();
    }

    @Override
    protected boolean isImmersiveEnabled() {
        return true;
    }

    @Override
    protected void setupContentView() {
        setContentView(R.layout.activity_permission_center_activity);
        initView();
        setSupportActionBar(toolbar);
        setToolbarTitle(R.string.permission_center);
        // permissionRequester is created after initView. The clicks and the dialog call it, so it
        // must exist before the user can tap anything.
        permissionRequester = new PermissionRequester(this);
    }

    /**
     * Checks the runtime grant state directly through ContextCompat.
     */
    @Override
    protected boolean hasPermission(String action) {
        return ContextCompat.checkSelfPermission(this, action) == PackageManager.PERMISSION_GRANTED;
    }

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        phoneLayout = findViewById(R.id.ll_phone_permission);
        sdcardLayout = findViewById(R.id.ll_sdcard_permission);
        sdcardRuleView = findViewById(R.id.tv_check_sdcard_permission_rule);
        sdcardRuleView.setText(Html.fromHtml(String.format(getString(R.string.check_rule), getString(R.string.sdcard_permission_rule_title))));
        phoneRuleView = findViewById(R.id.tv_check_phone_permission_rule);
        phoneRuleView.setText(Html.fromHtml(String.format(getString(R.string.check_rule), getString(R.string.phone_permission_rule_tile))));
        sdcardStatusView = findViewById(R.id.tv_sdcard_permission);
        sdcardSetView = findViewById(R.id.tv_set_sdcard_permission);
        phoneStatusView = findViewById(R.id.tv_phone_permission);
        phoneSetView = findViewById(R.id.tv_set_phone_permission);
        // When the extra feature is enabled, the status labels show the content strings instead of
        // their layout text.
        if (ReaderConfigUtil.isExtraFeatureEnabled()) {
            sdcardStatusView.setText(getString(R.string.storage_permission_content));
            phoneStatusView.setText(getString(R.string.phone_permission_content));
        }
        // Only a stored value of exactly 1 shows the phone row and its rule link, and only then is
        // a show event reported. Any other value, such as 0, hides both views.
        int phone_state_v = PrefsHelper.getPermissionPhoneStatus();
        if (phone_state_v == 1) {
            phoneLayout.setVisibility(View.VISIBLE);
            phoneRuleView.setVisibility(View.VISIBLE);
            reportPermissionShow("wkr1480101",1);
        } else {
            phoneLayout.setVisibility(View.GONE);
            phoneRuleView.setVisibility(View.GONE);
        }
        int storage_v = PrefsHelper.getPermissionSdcardStatus();
        if (storage_v == 1) {
            sdcardLayout.setVisibility(View.VISIBLE);
            sdcardRuleView.setVisibility(View.VISIBLE);
            reportPermissionShow("wkr1480101",0);
        } else {
            sdcardLayout.setVisibility(View.GONE);
            sdcardRuleView.setVisibility(View.GONE);
        }
    }

    /**
     * Each branch first drops the click when ClickUtils reports a fast repeat. It returns before
     * opening anything or sending any report.
     */
    public void clickHandler(View view) {
        switch (view.getId()) {
            case R.id.tv_check_sdcard_permission_rule:
                // 查看sdcard权限规则
                if(ClickUtils.isFastClick()){return;}
                IntentUtil.openUrl(this,
                        PrefsHelper.getPermissionSdcardUrl());
                reportPermissionClick("wkr1480103",0);
                break;
            case R.id.tv_check_phone_permission_rule:
                // 查看phone权限规则
                if(ClickUtils.isFastClick()){return;}
                IntentUtil.openUrl(this,
                        PrefsHelper.getPermissionPhoneUrl());
                reportPermissionClick("wkr1480103",1);
                break;
            case R.id.tv_set_sdcard_permission:
                // 设置sdcard权限
                if(ClickUtils.isFastClick()){return;}
                // If storage is already granted, the dialog explains with text from PrefsHelper
                // before leaving for settings. If it is not granted, settings open at once. The
                // click is reported either way.
                if (hasPermission(requiredPermissions[0])) {
                    showPermissionDialog(PrefsHelper.getPermissionSdcardText());
                } else {
                    permissionRequester.openSettings();
                }
                reportPermissionClick("wkr1480101",0);
                break;
            case R.id.tv_set_phone_permission:
                // 设置phone权限
                if(ClickUtils.isFastClick()){return;}
                if (hasPermission(requiredPermissions[1])) {
                    showPermissionDialog(PrefsHelper.getPermissionPhoneText());
                } else {
                    permissionRequester.openSettings();
                }
                reportPermissionClick("wkr1480101",1);
                break;
            // The view with id tv_account_setting_logout opens the permission info link and
            // reports with -1, so no auth_desc is sent.
            case R.id.tv_account_setting_logout:
                if(ClickUtils.isFastClick()){return;}
                IntentUtil.openUrl(this,
                        PrefsHelper.getPermissionInfoLink());
                reportPermissionClick("wkr1480102",-1);

                break;
        }
    }

    @Override
    protected String getPageCode() {
        return "wkr148";
    }

    @Override
    protected boolean shouldReportPage() {
        return true;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.transparent;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing in onResume rather than setupContentView updates the labels after every
        // return from the settings screen.
        refreshPermissionStatus();
    }

}
