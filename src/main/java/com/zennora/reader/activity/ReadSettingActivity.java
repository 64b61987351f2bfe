/*
 * Lets the reader change reading preferences, with most controls writing straight into the shared
 * ReaderConfig2 instance as the user acts. initContent first snapshots fifteen settings under
 * integer keys, then builds the views, fills them from the config and attaches listeners. finish
 * takes a second snapshot and returns only the keys whose values differ to the caller, as intent
 * extras. Vertical scroll mode forces single-hand, pull-up-to-quit and volume-key flipping off and
 * blocks presses on those three switches. The full-screen display, sync-to-server and earn-online
 * tip rows appear only when their configuration allows, and each sends exposure and click
 * statistics through StatReporter.
 */
package com.zennora.reader.activity;

import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.dialog.SingleHandTipsDialog;
import com.zennora.reader.event.ChangeNightModeEvent;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DeviceUtils;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.UserManager;
import com.zennora.reader.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Serves as the one checked-change listener for every switch bound in initContent, telling them
 * apart by view id, and as the touch listener that swallows presses on switches locked by vertical
 * scroll mode.
 */
public class ReadSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnTouchListener {
    private Toolbar toolbar;
    private LinearLayout lineSpacingSmallestLayout;//最小行距
    private LinearLayout lineSpacingSmallerLayout;//较小行距
    private LinearLayout lineSpacingNormalLayout;//标准行距
    private LinearLayout lineSpacingBiggerLayout;//较大行距
    private LinearLayout lineSpacingBiggestLayout;//最大行距
    private LinearLayout earnOnlineTipLayout;
    private TextView simplifiedChineseView;//简体中文
    private TextView traditionalChineseView;//繁体中文
    private SwitchCompat fullscreenReadSwitch;
    private TextView pageModeNoneView;
    private TextView pageModeSimulationView;
    private TextView pageModeCoverView;
    private TextView pageModeSlideView;
    private SwitchCompat singleHandSwitch;
    private SwitchCompat flipByVolumeKeySwitch;
    private SwitchCompat nightModeSwitch;
    private SwitchCompat earnOnlineTipSwitch;
    private LinearLayout protectEyeModeLayout;
    private TextView protectEyeModeText;
    private SwitchCompat noLockScreenSwitch;
    private LinearLayout fullScreenDisplayLayout;
    private View fullScreenDisplayView;
    private SwitchCompat fullScreenDisplaySwitch;
    private SwitchCompat upReadQuitSwitch;
    private View syncSettingDivider;
    private LinearLayout syncSettingToServerLayout;
    private SwitchCompat syncReadSettingSwitch;
    private View protectEyeCoverView;
    // 设置变更
    private SparseArray<Object> initialSettings = new SparseArray<>();
    /**
     * Created the first time single-hand mode is enabled and then reused, so repeated toggles show
     * the same dialog instance.
     */
    private SingleHandTipsDialog singleHandTipDialog = null;

    //判断参数是不是变更过，有变更返回初始页面需要刷新页面参数
    private void buildChangedSettingsResult() {
        // Compares against the snapshot from saveInitialSettings key by key, and only keys present
        // in that snapshot are checked, so both snapshot methods must list the same keys.
        SparseArray<Object> currentSettings = readCurrentSettings();
        final Map<String, Object> changedSettings = new HashMap<>();
        for (int i = 0; i < initialSettings.size(); i++) {
            int key = initialSettings.keyAt(i);
            // Uses equals on boxed values, so a stored 3 and a freshly boxed 3 count as equal.
            // Example: moving line spacing from 3 to 4 puts entry "1" with value 4 into the map.
            if (!currentSettings.get(key).equals(initialSettings.get(key))) {
                changedSettings.put(String.valueOf(key), currentSettings.get(key));
            }
        }

        // Each key becomes the extra name as a decimal string, so key 14 becomes "14". Integer
        // values go in as int extras, and every other value is unboxed as a boolean.
        if (changedSettings.size() > 0) {
            Intent intent = new Intent();
            for (Map.Entry<String, Object> entry : changedSettings.entrySet()) {
                if (entry.getValue() instanceof Integer) {
                    intent.putExtra(entry.getKey(), ((Integer) entry.getValue()).intValue());
                } else {
                    intent.putExtra(entry.getKey(), ((Boolean) entry.getValue()).booleanValue());
                }
            }
            // RESULT_OK carries only the changed extras, so the caller can refresh just those
            // settings; when nothing changed, RESULT_CANCELED is set with no data.
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }
    }

    /**
     * Runs before the layout exists, so it records the config as it was when the screen opened.
     * That includes values initContent later forces off in vertical scroll mode, which then come
     * back to the caller as changed. Key 12 is read from UserManager rather than ReaderConfig2.
     */
    private void saveInitialSettings() {
        initialSettings.put(1, ReaderConfig2.getInstance().getLineSpaceIndex());
        initialSettings.put(2, ReaderConfig2.getInstance().getReadLanguage());
        initialSettings.put(3, ReaderConfig2.getInstance().isFullScreenRead());

        initialSettings.put(4, ReaderConfig2.getInstance().getPageMode());
        initialSettings.put(5, ReaderConfig2.getInstance().isSingleHandMode());
        initialSettings.put(6, ReaderConfig2.getInstance().isVolumeKeyFlip());
        initialSettings.put(7, ReaderConfig2.getInstance().isProtectEyeMode());
        initialSettings.put(8, ReaderConfig2.getInstance().isNightMode());
        initialSettings.put(9, ReaderConfig2.getInstance().isScUpClose());
        // SparseArray keeps its keys sorted, so putting 11 before 10 changes neither lookup nor
        // iteration order.
        initialSettings.put(11, ReaderConfig2.getInstance().getProtectEyeValue());
        initialSettings.put(10, ReaderConfig2.getInstance().getBackProtectEyeValue());
        initialSettings.put(12, UserManager.getLanguage());
        initialSettings.put(13, ReaderConfig2.getInstance().isScreenNoLock());
        initialSettings.put(14, ReaderConfig2.getInstance().isScreenFullDisplay());
        initialSettings.put(15, ReaderConfig2.getInstance().isEarnOnlineTipSet());
    }

    /**
     * Builds a fresh array with the same fifteen keys and sources as saveInitialSettings. A key
     * added to one method must be added to the other, or the comparison loop misses it.
     */
    private SparseArray<Object> readCurrentSettings() {
        SparseArray<Object> settings = new SparseArray<>();
        settings.put(1, ReaderConfig2.getInstance().getLineSpaceIndex());
        settings.put(2, ReaderConfig2.getInstance().getReadLanguage());
        settings.put(3, ReaderConfig2.getInstance().isFullScreenRead());
        settings.put(4, ReaderConfig2.getInstance().getPageMode());
        settings.put(5, ReaderConfig2.getInstance().isSingleHandMode());
        settings.put(6, ReaderConfig2.getInstance().isVolumeKeyFlip());
        settings.put(7, ReaderConfig2.getInstance().isProtectEyeMode());
        settings.put(8, ReaderConfig2.getInstance().isNightMode());
        settings.put(9, ReaderConfig2.getInstance().isScUpClose());
        settings.put(11, ReaderConfig2.getInstance().getProtectEyeValue());
        settings.put(10, ReaderConfig2.getInstance().getBackProtectEyeValue());
        settings.put(12, UserManager.getLanguage());
        settings.put(13, ReaderConfig2.getInstance().isScreenNoLock());
        settings.put(14, ReaderConfig2.getInstance().isScreenFullDisplay());
        settings.put(15, ReaderConfig2.getInstance().isEarnOnlineTipSet());
        return settings;
    }

    /**
     * Selects the view for the stored page mode: 0 none, 1 cover, 2 slide, 3 simulation, the same
     * values pageModeClick writes. Any other value leaves all four views unselected. It only ever
     * sets true, so it relies on the views starting unselected.
     */
    private void updatePageModeSelection() {
        int pageMode = ReaderConfig2.getInstance().getPageMode();
        switch (pageMode) {
            case 0:
                pageModeNoneView.setSelected(true);
                break;
            case 1:
                pageModeCoverView.setSelected(true);
                break;
            case 3:
                pageModeSimulationView.setSelected(true);
                break;
            case 2:
                pageModeSlideView.setSelected(true);
                break;
        }
    }

    //更新行距
    private void updateLineSpaceSelection() {
        // Index 1 to 5 runs from smallest to biggest spacing, the same scale lineSpaceClick
        // writes. An index outside that range selects nothing.
        int lineSpace = ReaderConfig2.getInstance().getLineSpaceIndex();
        switch (lineSpace) {
            case 1:
                lineSpacingSmallestLayout.setSelected(true);
                break;
            case 2:
                lineSpacingSmallerLayout.setSelected(true);
                break;
            case 3:
                lineSpacingNormalLayout.setSelected(true);
                break;
            case 4:
                lineSpacingBiggerLayout.setSelected(true);
                break;
            case 5:
                lineSpacingBiggestLayout.setSelected(true);
                break;
        }
    }

    private void showSingleHandTip() {
        if (null == singleHandTipDialog) {
            singleHandTipDialog = new SingleHandTipsDialog(this);
        }

        singleHandTipDialog.show();
    }

    /**
     * Stores looked-up views in fields. It must run after setContentView, and before any update or
     * listener code that touches these fields.
     */
    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        LinearLayout titleBarLayout = findViewById(R.id.ly_title_view);
        lineSpacingSmallestLayout = findViewById(R.id.tv_line_spacing_smallest);
        lineSpacingSmallerLayout = findViewById(R.id.tv_line_spacing_smaller);
        // The normal spacing row uses the id tv_line_spacing_right, which lineSpaceClick maps to
        // index 3.
        lineSpacingNormalLayout = findViewById(R.id.tv_line_spacing_right);
        lineSpacingBiggerLayout = findViewById(R.id.tv_line_spacing_bigger);
        lineSpacingBiggestLayout = findViewById(R.id.tv_line_spacing_biggest);

        simplifiedChineseView = findViewById(R.id.tv_sc);
        traditionalChineseView = findViewById(R.id.tv_tc);

        fullscreenReadSwitch = findViewById(R.id.sc_fullscreen_read);

        pageModeNoneView = findViewById(R.id.tv_none);
        pageModeSimulationView = findViewById(R.id.tv_simulation);
        pageModeCoverView = findViewById(R.id.tv_cover);
        pageModeSlideView = findViewById(R.id.tv_slide);

        singleHandSwitch = findViewById(R.id.sc_single_hand);

        flipByVolumeKeySwitch = findViewById(R.id.sc_flip_by_volume_key);
        nightModeSwitch = findViewById(R.id.sc_night_hand);

        protectEyeModeLayout = findViewById(R.id.ly_protect_eye_mode);
        protectEyeModeText = findViewById(R.id.tv_protect_eye_mode);

        LinearLayout settingUpReadQuitLayout = findViewById(R.id.ly_no_lock);
        noLockScreenSwitch = findViewById(R.id.sc_no_lock_screen);
        fullScreenDisplayLayout = findViewById(R.id.ly_full_screen_display);
        fullScreenDisplayView = findViewById(R.id.vv_full_screen_display);
        fullScreenDisplaySwitch = findViewById(R.id.sc_full_screen_display);
        upReadQuitSwitch = findViewById(R.id.sc_up_read_quit);
        SwitchCompat screensaverSwitch = findViewById(R.id.sc_screen_switch);
        SwitchCompat chapterCommentSwitch = findViewById(R.id.sc_chapter_comment);
        syncSettingDivider = findViewById(R.id.view_line_sync_setting);
        syncSettingToServerLayout = findViewById(R.id.ly_sync_setting_to_server);
        syncReadSettingSwitch = findViewById(R.id.sc_sync_read_setting);

        protectEyeCoverView = findViewById(R.id.v_protect_eye_cover);

        earnOnlineTipLayout = findViewById(R.id.ll_earn_online_tip_set);
        earnOnlineTipSwitch = findViewById(R.id.sc_earn_online_tip_set);
    }

    /**
     * Sends a click event with this page's id, the current book and query, the current time in
     * milliseconds, a fixed -1 and the caller's JSON, such as {"status":1}.
     */
    public void reportClick(String eid, String targetModId, JSONObject jsonObject) {
        StatReporter.getInstance().reportNativeClick(
                getExtSourceId(),
                getPageId(),
                eid,
                targetModId,
                getBookId(),
                query(),
                System.currentTimeMillis(),
                -1,
                jsonObject);
    }

    /**
     * Takes the same argument list as reportClick, but records an exposure through reportShow.
     */
    public void reportExposure(String eid, String targetModId, JSONObject jsonObject) {
        StatReporter.getInstance().reportShow(
                getExtSourceId(),
                getPageId(),
                eid,
                targetModId,
                getBookId(),
                query(),
                System.currentTimeMillis(),
                -1,
                jsonObject);
    }

    @Override
    protected void initContent() {
        // The snapshot must come before any view or listener can write to the config; otherwise
        // the comparison in finish would see no change.
        saveInitialSettings();

        setContentView(R.layout.activity_read_setting);
        initView();

        setSupportActionBar(toolbar);
        setToolbarTitle(R.string.read_setting);

        updateLineSpaceSelection();
        // 是否为垂直滚动模式
        boolean typographyInited = ReaderConfig2.getInstance().isVerticalScrollMode();
        // In vertical scroll mode these three settings are forced off in the config before their
        // switches are filled, so the switches show off. Because saveInitialSettings already ran,
        // a value that was on returns to the caller as changed to false.
        if (typographyInited) {
            // 垂直滚动模式下关闭单手模式、上拉退出和音量键翻页
            ReaderConfig2.getInstance().setSingleHandMode(false);
            ReaderConfig2.getInstance().setScUpClose(false);
            ReaderConfig2.getInstance().setVolumeKeyFlip(false);
        }

        // Language selection reads UserManager, where 1 selects simplified and any other value
        // selects traditional.
        if (UserManager.getLanguage() == 1) {
            simplifiedChineseView.setSelected(true);
        } else {
            traditionalChineseView.setSelected(true);
        }
        fullscreenReadSwitch.setChecked(ReaderConfig2.getInstance().isFullScreenRead());

        updatePageModeSelection();
        singleHandSwitch.setChecked(ReaderConfig2.getInstance().isSingleHandMode());
        flipByVolumeKeySwitch.setChecked(ReaderConfig2.getInstance().isVolumeKeyFlip());
        upReadQuitSwitch.setChecked(ReaderConfig2.getInstance().isScUpClose());
        // Sets a default cover colour first, then replaces it with the stored alpha and colour
        // when protect-eye mode is on; when the mode is off the cover is hidden anyway.
        protectEyeCoverView.setBackgroundColor(DensityUtil.getProtectEyeColor(30));
        if (ReaderConfig2.getInstance().isProtectEyeMode()) {
            protectEyeCoverView.setBackgroundColor(DensityUtil.applyAlpha(DensityUtil.getProtectEyeAlpha(ReaderConfig2.getInstance().getProtectEyeValue()), DensityUtil.getProtectEyeColor(ReaderConfig2.getInstance().getBackProtectEyeValue())));
            protectEyeCoverView.setVisibility(View.VISIBLE);
            protectEyeModeText.setText(getResources().getString(R.string.string_open));
        } else {
            protectEyeCoverView.setVisibility(View.GONE);
            protectEyeModeText.setText(getResources().getString(R.string.string_close));
        }
        noLockScreenSwitch.setChecked(ReaderConfig2.getInstance().isScreenNoLock());

        // This listener is attached after setChecked, so filling the switch does not write back to
        // the config.
        fullscreenReadSwitch.setOnCheckedChangeListener(this);
        // Outside vertical scroll mode the three switches are clickable and report changes. Inside
        // it they are not clickable, and onTouch consumes their presses to show a toast instead.
        if (!ReaderConfig2.getInstance().isVerticalScrollMode()) {
            singleHandSwitch.setClickable(true);
            upReadQuitSwitch.setClickable(true);
            flipByVolumeKeySwitch.setClickable(true);
            singleHandSwitch.setOnCheckedChangeListener(this);
            upReadQuitSwitch.setOnCheckedChangeListener(this);
            flipByVolumeKeySwitch.setOnCheckedChangeListener(this);
        } else {
            singleHandSwitch.setClickable(false);
            upReadQuitSwitch.setClickable(false);
            flipByVolumeKeySwitch.setClickable(false);
            flipByVolumeKeySwitch.setOnTouchListener(this);
            singleHandSwitch.setOnTouchListener(this);
            upReadQuitSwitch.setOnTouchListener(this);
        }
        // The night-mode listener is attached before setChecked fills the switch, so filling it
        // fires onCheckedChanged when the stored mode is on. The equality guard there then returns
        // early.
        noLockScreenSwitch.setOnCheckedChangeListener(this);
        nightModeSwitch.setOnCheckedChangeListener(this);

        // The full-screen display row is shown only when the stored adaptation config equals 1.
        if (PrefsHelper.getFullScreenAdaptConf() == 1) {
            // 全面屏适配配置
            fullScreenDisplayLayout.setVisibility(View.VISIBLE);
            fullScreenDisplayView.setVisibility(View.VISIBLE);
            fullScreenDisplaySwitch.setOnCheckedChangeListener(this);
            // On a click, CompoundButton toggles before calling the click listener, so isChecked
            // here already holds the new state, reported as 1 for on and 0 for off.
            fullScreenDisplaySwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 点击统计
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("status", fullScreenDisplaySwitch.isChecked() ? 1 : 0);
                        reportClick("wkr3902", "wkr390202", jsonObject);
                    } catch (Exception e1) {

                    }
                }
            });
            // The checked listener is already attached, so when this call changes the switch it
            // writes the same value back through setScreenFullDisplay.
            fullScreenDisplaySwitch.setChecked(ReaderConfig2.getInstance().isScreenFullDisplay());
            // 全面屏适配打开状态曝光
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("status", fullScreenDisplaySwitch.isChecked() ? 1 : 0);
                reportExposure("wkr3902", "wkr390202", jsonObject);
            } catch (Exception e1) {

            }
        } else {
            fullScreenDisplayLayout.setVisibility(View.GONE);
            fullScreenDisplayView.setVisibility(View.GONE);
        }

        nightModeSwitch.setChecked(ReaderConfig2.getInstance().isNightMode());
        syncReadSettingSwitch.setOnCheckedChangeListener(this);

        // Opens the protect-eye screen with request code 52, the code onActivityResult matches.
        protectEyeModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(ReadSettingActivity.this,
                        ProtectEyesActivity.class), 52);
            }
        });

        // The sync row appears only when the switch state from the config equals 1. Its selected
        // state is stored as 1 for on and 0 for off.
        if (ReaderConfig2.getInstance().getReadSettingSyncSwitchState() == 1) {
            syncSettingDivider.setVisibility(View.VISIBLE);
            syncSettingToServerLayout.setVisibility(View.VISIBLE);
            syncReadSettingSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 同步阅读配置到服务器 点击统计
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("status", syncReadSettingSwitch.isChecked() ? 1 : 0);
                        reportClick("wkr3902", "wkr390201", jsonObject);
                    } catch (Exception e) {

                    }
                }
            });

            // The listener from the earlier line is attached, so this setChecked stores the
            // selected state again through onCheckedChanged whenever it changes the switch.
            syncReadSettingSwitch.setChecked(ReaderConfig2.getInstance().getReadSettingSyncSelectedState() == 1);

            // 同步阅读配置到服务器 曝光
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("status", syncReadSettingSwitch.isChecked() ? 1 : 0);
                reportExposure("wkr3902", "wkr390201", jsonObject);
            } catch (Exception e) {
                // do nothing
            }
        } else {
            syncSettingDivider.setVisibility(View.GONE);
            syncSettingToServerLayout.setVisibility(View.GONE);
            // Forcing the hidden switch off writes 0 through the attached listener only if the
            // switch was on at this point.
            syncReadSettingSwitch.setChecked(false);
        }

        // The listener is attached after setChecked, so the initial state neither writes back nor
        // sends a click report.
        if (DeviceUtils.isEarnOnlineTipSupported()) {
            earnOnlineTipLayout.setVisibility(View.VISIBLE);
            earnOnlineTipSwitch.setChecked(ReaderConfig2.getInstance().isEarnOnlineTipSet());
            earnOnlineTipSwitch.setOnCheckedChangeListener(this);
            // 开关曝光
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("status", earnOnlineTipSwitch.isChecked() ? 1 : 0);
                reportExposure("wkr25057", "wkr25057012", jsonObject);
            } catch (Exception e) {
                // do nothing
            }
        } else {
            earnOnlineTipLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void finish() {
        // The result must be set before super.finish so the caller receives it. Any call to finish
        // on this activity passes through here.
        buildChangedSettingsResult();
        super.finish();
    }

    /**
     * Public with a single View argument, the form android:onClick uses from a layout. It clears
     * both language views, selects the tapped one, and stores read language 1 for tv_sc or 2 for
     * tv_tc. Any other id changes the selection but stores nothing.
     */
    public void languageSwithClick(View view) {
        simplifiedChineseView.setSelected(false);
        traditionalChineseView.setSelected(false);
        view.setSelected(true);

        switch (view.getId()) {
            case R.id.tv_sc://简体
                ReaderConfig2.getInstance().setReadLanguage(1);
                break;
            case R.id.tv_tc://繁体
                ReaderConfig2.getInstance().setReadLanguage(2);
                break;
        }
    }

    /**
     * Example: tapping tv_line_spacing_bigger gives 4, and an unknown id falls back to 3, normal
     * spacing. When the config already holds that index, the write is skipped.
     */
    public void lineSpaceClick(View view) {
        lineSpacingSmallestLayout.setSelected(false);
        lineSpacingSmallerLayout.setSelected(false);
        lineSpacingNormalLayout.setSelected(false);
        lineSpacingBiggerLayout.setSelected(false);
        lineSpacingBiggestLayout.setSelected(false);
        view.setSelected(true);
        int lineSpace = 0;
        switch (view.getId()) {
            case R.id.tv_line_spacing_smallest:
                lineSpace = 1;
                break;
            case R.id.tv_line_spacing_smaller:
                lineSpace = 2;
                break;
            case R.id.tv_line_spacing_right:
                lineSpace = 3;
                break;
            case R.id.tv_line_spacing_bigger:
                lineSpace = 4;
                break;
            case R.id.tv_line_spacing_biggest:
                lineSpace = 5;
                break;
            default:
                lineSpace = 3;
                break;
        }
        // 如果和之前设置值一样
        if (ReaderConfig2.getInstance().getLineSpaceIndex() == lineSpace) {
            return;
        }
        ReaderConfig2.getInstance().setLineSpaceIndex(lineSpace);
    }

    /**
     * tv_simulation has no case of its own, so it falls to the default and stores 3, which
     * updatePageModeSelection maps back to the simulation view. Any other unlisted id also stores
     * 3.
     */
    public void pageModeClick(View view) {
        pageModeNoneView.setSelected(false);
        pageModeSimulationView.setSelected(false);
        pageModeCoverView.setSelected(false);
        pageModeSlideView.setSelected(false);
        view.setSelected(true);

        int pageMode = 0;
        switch (view.getId()) {
            case R.id.tv_none:
                pageMode = 0;
                break;
            case R.id.tv_cover:
                pageMode = 1;
                break;
            case R.id.tv_slide:
                pageMode = 2;
                break;
            default:
                pageMode = 3;
                break;
        }
        // 如果和之前设置值一样
        if (ReaderConfig2.getInstance().getPageMode() == pageMode) {
            return;
        }
        ReaderConfig2.getInstance().setPageMode(pageMode);
    }

    /**
     * Turns the tapped switch back off and shows a not-open toast. The view passed in must be a
     * SwitchCompat, or the cast throws.
     */
    public void notOpen(View view) {
        SwitchCompat swithcompat = (SwitchCompat) view;
        swithcompat.setChecked(false);
        ToastUtil.show(getString(R.string.not_open), true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the protect-eye screen refreshes the cover. Extras named "7",
        // "11" or "10" match this activity's keys for protect-eye mode, its value and its
        // background value.
        if (requestCode == 52
                && resultCode == RESULT_OK) {
            if (data.hasExtra(String.valueOf(7))
                    || data.hasExtra(String.valueOf(11))
                    || data.hasExtra(String.valueOf(10))) {
                // The cover colour and label are recomputed from the config, not from the extras'
                // values.
                if (ReaderConfig2.getInstance().isProtectEyeMode()) {
                    protectEyeModeText.setText(getResources().getString(R.string.string_open));
                    protectEyeCoverView.setBackgroundColor(DensityUtil.applyAlpha(DensityUtil.getProtectEyeAlpha(ReaderConfig2.getInstance().getProtectEyeValue()), DensityUtil.getProtectEyeColor(ReaderConfig2.getInstance().getBackProtectEyeValue())));
                    protectEyeCoverView.setVisibility(View.VISIBLE);
                } else {
                    protectEyeModeText.setText(getResources().getString(R.string.string_close));
                    protectEyeCoverView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Each case writes straight to the config, so the change is live before finish builds the
        // result.
        switch (button.getId()) {
            case R.id.sc_fullscreen_read:
                ReaderConfig2.getInstance().setFullScreenRead(isChecked);
                break;
            case R.id.sc_single_hand:
                // The tip shows only when enabling; disabling just stores false.
                if (isChecked) {
                    // 如果开启单手模式，直接提示单手模式使用方法
                    showSingleHandTip();
                }
                ReaderConfig2.getInstance().setSingleHandMode(isChecked);
                break;
            case R.id.sc_flip_by_volume_key:
                ReaderConfig2.getInstance().setVolumeKeyFlip(isChecked);
                break;
            case R.id.sc_night_hand:
                // Returns early when the switch already matches the stored mode, as happens when
                // initContent fills it. Otherwise it updates the config, posts a
                // ChangeNightModeEvent with the new value on the default EventBus, and calls
                // applyNightMode for this screen.
                if (isChecked == ReaderConfig2.getInstance().isNightMode()) {
                    return;
                }
                ReaderConfig2.getInstance().setNightMode(isChecked);
                EventBus.getDefault().post(new ChangeNightModeEvent(ReaderConfig2.getInstance().isNightMode()));
                applyNightMode(isChecked);
                break;
            case R.id.sc_no_lock_screen://是否锁屏
                ReaderConfig2.getInstance().setScreenNoLock(isChecked);
                break;
            case R.id.sc_full_screen_display://全面屏显示开关
                ReaderConfig2.getInstance().setScreenFullDisplay(isChecked);
                break;
            case R.id.sc_up_read_quit://是否上拉退出阅读界面
                ReaderConfig2.getInstance().setScUpClose(isChecked);
                break;
            case R.id.sc_sync_read_setting:
                // Reads the switch itself rather than isChecked; both hold the new state here. It
                // stores 1 for on and 0 for off.
                ReaderConfig2.getInstance().setReadSettingSyncSelectedState(syncReadSettingSwitch.isChecked() ? 1 : 0);
                break;
            case R.id.sc_earn_online_tip_set:
                // The click report carries the new state in both status and type.
                ReaderConfig2.getInstance().setEarnOnlineTipSet(isChecked);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("status", isChecked ? 1 : 0);
                    jsonObject.put("type", isChecked ? 1 : 0);
                    reportClick("wkr25057", "wkr25057012", jsonObject);
                } catch (Exception e) {
                    // do nothing
                }

                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consumes only ACTION_DOWN on the three locked switches in vertical scroll mode, so the
        // gesture never reaches them and the toast shows once per press. Every other touch returns
        // false and is handled normally.
        if (ReaderConfig2.getInstance().isVerticalScrollMode() && (v.getId() == R.id.sc_flip_by_volume_key
                || v.getId() == R.id.sc_single_hand
                || v.getId() == R.id.sc_up_read_quit)
                && event.getAction() == MotionEvent.ACTION_DOWN) {
            ToastUtil.show("垂直滚动模式下，暂不支持该操作");
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected String getPageId() {
        // This page id is passed to StatReporter by both reportClick and reportExposure.
        return "wkr39";
    }

    @Override
    protected boolean isTitleBarVisible() {
        return true;
    }

    @Override
    protected boolean isNightMaskEnabled() {
        return false;
    }

    @Override
    protected boolean isStatusBarHidden() {
        return false;
    }

    @Override
    protected int getStatusBarColor() {
        // Returns a colour resource id, not a resolved colour value.
        return R.color.transparent;
    }

    @Override
    protected boolean isSwipeEnabled() {
        return false;
    }

}
