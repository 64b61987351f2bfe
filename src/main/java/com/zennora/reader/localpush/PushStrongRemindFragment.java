/*
 * Displays a strong push reminder card for one PushStrongRemindRespBean.DataBean, inflating a
 * small or big layout from the show style and binding title, cover, corner mark, description,
 * badge and rating. Binding ends in reportShow, which logs the show, appends the item id to the
 * stored show history and starts an optional auto-close timer. Tapping the card opens its URL,
 * while the close button, the back key and the timer each end the host; the click, close-button
 * and back paths also call reportExtInfo with 1 for click or 2 for close. newInstance packs the
 * bundle keys that readArguments later unpacks.
 */
package com.zennora.reader.localpush;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.constant.BookMarkUtils;
import com.zennora.reader.mvp.model.RespBean.PushStrongRemindRespBean;
import com.zennora.reader.params.StatParams;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.AppShowTracker;
import com.zennora.reader.util.DeviceUtils;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.view.CornerMarkView;
import com.zennora.reader.view.CustomRatingBar;

import org.json.JSONException;
import org.json.JSONObject;

public class PushStrongRemindFragment extends LocalPushFragment {

    private View rootView;
    private View coverLayout;
    private ImageView coverImage;
    private CornerMarkView cornerMark;
    private TextView title;
    private TextView title1;
    private CustomRatingBar ratingBar;
    private View closeButton;
    private TextView content;
    private TextView redDot;

    /**
     * Created on the first startCountDown with a positive time, and cancelled in onDestroy so
     * onFinish cannot end the host after the fragment is gone.
     */
    private CountDownTimer countDownTimer;

    /**
     * Read from the show_location key; 0 and 2 pick the small layout, 1 and 3 the big one.
     */
    private int showStyle;
    private int showType;
    /**
     * Time in milliseconds at which the push was matched; when non-zero, stat params carry the
     * elapsed time since it as duration.
     */
    private long matchTime;
    private PushStrongRemindRespBean.DataBean data;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Saved state is read first and arguments second, so a key present in both takes its value
        // from the arguments.
        if (savedInstanceState != null) {
            readArguments(savedInstanceState);
        }

        if (getArguments() != null) {
            readArguments(getArguments());
        }

        // Only show styles 0 to 3 map to a layout; the inflate call needs one of them.
        int showLayoutId = -1;
        if (showStyle == 0 || showStyle == 2) {
            showLayoutId = R.layout.activity_push_story_remind_small;
        } else if (showStyle == 1 || showStyle == 3) {
            showLayoutId = R.layout.activity_push_story_remind_big;
        }
        final View view = inflater.inflate(showLayoutId, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Each field changes only if its key is present, so a missing key keeps the value from an
     * earlier read or the field default.
     */
    private void readArguments(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        if (bundle.containsKey("show_location")) {
            showStyle = bundle.getInt("show_location", 0);
        }
        if (bundle.containsKey("show_data")) {
            data = (PushStrongRemindRespBean.DataBean) bundle.getSerializable("show_data");
        }
        if (bundle.containsKey("type")) {
            showType = bundle.getInt("type", 0);
        }
        if (bundle.containsKey("matchTime")){
            matchTime = bundle.getLong("matchTime",0);
        }
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // Back key-down is consumed here; the close work happens on key-up.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.handleKeyDown(keyCode, event);
    }

    @Override
    public boolean handleKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes log the same event as the close button but add fromkey 1 and send no
            // push_close_type report.
            final StatParams statParams = buildStatParams("");
            statParams.put("fromkey", 1);
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageCode(),
                    "wkr15301",
                    "wkr27010463",
                    -1, query(), System.currentTimeMillis(), statParams);
            finishHost();
            reportExtInfo(2, data.getExt());
            return true;
        }
        return super.handleKeyUp(keyCode, event);
    }

    /**
     * Called from onViewCreated; views are found before bindListeners and bindData, which both use
     * them.
     */
    protected void initViews(View rootView) {
        this.rootView = rootView.findViewById(R.id.root_view);
        coverLayout = rootView.findViewById(R.id.story_remind_cover_layout);
        coverImage = rootView.findViewById(R.id.story_remind_cover);
        cornerMark = rootView.findViewById(R.id.story_remind_mark);
        title = rootView.findViewById(R.id.story_remind_title);
        title1 = rootView.findViewById(R.id.story_remind_title1);
        ratingBar = rootView.findViewById(R.id.story_remind_ratingBar);
        closeButton = rootView.findViewById(R.id.story_remind_close);
        content = rootView.findViewById(R.id.story_remind_content);
        redDot = rootView.findViewById(R.id.story_remind_red_dot);
        bindListeners();
        bindData();
    }

    @Override
    protected boolean isImmersive() {
        return false;
    }

    @Override
    protected String getTagName() {
        return "PushStrongRemindFragment";
    }

    @Override
    protected String getPageCode() {
        return "wkr153";
    }

    private void bindData() {
        // Without data there is nothing to show, so the host is ended and no show is reported.
        if (data == null) {
            finishHost();
            return;
        }

        // Each text and the icon are expected non-null, since isEmpty is called on them directly;
        // an empty value hides its view.
        if (data.getTitle1().isEmpty()) {
            title1.setVisibility(View.GONE);
        } else {
            title1.setVisibility(View.VISIBLE);
            title1.setText(data.getTitle1());
        }

        if (data.getTitle().isEmpty()) {
            title.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
            title.setText(data.getTitle());
        }

        if (data.getIcon().isEmpty()) {
            coverLayout.setVisibility(View.GONE);
        } else {
            coverLayout.setVisibility(View.VISIBLE);
            // Checks run in order and the first match sets the mark type: a special mark also
            // needs the device to have it enabled and supported, otherwise the primary, secondary
            // and tertiary checks follow, and no match hides the mark.
            if (BookMarkUtils.isSpecialMark(data.getMark()) && DeviceUtils.isSpecialMarkEnabled() && DeviceUtils.isSpecialMarkSupported()) {
                cornerMark.setVisibility(View.VISIBLE);
                cornerMark.setMarkType(7);
            } else if (BookMarkUtils.isPrimaryMark(data.getMark())) {
                cornerMark.setVisibility(View.VISIBLE);
                cornerMark.setMarkType(2);
            } else if (BookMarkUtils.isSecondaryMark(data.getMark())) {
                cornerMark.setVisibility(View.VISIBLE);
                cornerMark.setMarkType(4);
            } else if (BookMarkUtils.isTertiaryMark(data.getMark())) {
                cornerMark.setVisibility(View.VISIBLE);
                cornerMark.setMarkType(5);
            } else {
                cornerMark.setVisibility(View.GONE);
            }
            // The default cover shows both while loading and when the image fails.
            Glide.with(this).load(data.getIcon())
                    .placeholder(R.drawable.ic_default_cover)
                    .error(R.drawable.ic_default_cover)
                    .into(coverImage);
        }

        if (data.getDesc().isEmpty()) {
            content.setVisibility(View.GONE);
        } else {
            content.setVisibility(View.VISIBLE);
            content.setText(data.getDesc());
        }

        // A zero badge count or zero star value hides that view; for example red_num 3 shows the
        // text 3.
        if (data.getRed_num() == 0) {
            redDot.setVisibility(View.GONE);
        } else {
            redDot.setVisibility(View.VISIBLE);
            redDot.setText(String.valueOf(data.getRed_num()));
        }

        if (data.getStar() == 0) {
            ratingBar.setVisibility(View.GONE);
        } else {
            ratingBar.setVisibility(View.VISIBLE);
            ratingBar.setStar(data.getStar());
        }
        // Only reached with data bound, so the show report and timer start follow a completed
        // bind.
        reportShow();
    }

    private void bindListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageCode(),
                        "wkr15301",
                        "wkr27010463",
                        -1, query(), System.currentTimeMillis(), buildStatParams(""));
                reportCloseType(0);
                finishHost();
                reportExtInfo(2, data.getExt());
            }
        });

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Auth status 2 opens the URL through IntentUtil; any other status hands it to a
                // system ACTION_VIEW intent, whose failure is ignored so the click is still logged
                // and the host still ends.
                if (WKRApplication.getInstance().getAuthStatus() == 2) {
                    IntentUtil.openUrl(WKRApplication.getInstance(), data.getUrl());
                } else {
                    try {
                        Uri uri = Uri.parse(data.getUrl());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                }
                StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageCode(),
                        "wkr15301",
                        "wkr27010461",
                        -1, query(), System.currentTimeMillis(), buildStatParams("click"));
                // Separate click event carrying the item's ext fields as JSON.
                final JSONObject jsonObject = AppShowTracker.toJsonObject(data.getExt(), null);
                StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageCode(), null, "wkr27010534", -1, null, System.currentTimeMillis(), jsonObject);
                finishHost();
                reportExtInfo(1, data.getExt());
            }
        });
    }

    /**
     * Shared payload for show, click and close stats; eventType is added only when non-empty. With
     * matchTime 1000 and the clock at 4500, duration is 3500.
     */
    private StatParams buildStatParams(String eventType) {
        final StatParams statParams = new StatParams();
        statParams.put("id", data.getId());
        statParams.put("style", showStyle);
        statParams.put("url", data.getUrl());
        statParams.put("type", showType);
        statParams.put("max_show_time", data.getMax_show_time());
        if (!StringUtils.isEmpty(eventType)) {
            statParams.put("eventtype", eventType);
        }
        if (matchTime!=0) {
            statParams.put("duration", (System.currentTimeMillis()-matchTime));
        }
        return statParams;
    }


    /**
     * Keys written here must match those readArguments checks.
     */
    public static PushStrongRemindFragment newInstance(int showStyle, PushStrongRemindRespBean.DataBean data, int type, long matchTime) {
        Bundle args = new Bundle();
        args.putInt("show_location", showStyle);
        args.putSerializable("show_data", data);
        args.putInt("type", type);
        args.putLong("matchTime",matchTime);
        PushStrongRemindFragment fragment = new PushStrongRemindFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * maxShowTime is taken as milliseconds; 5000 ends the host about 5 seconds later with close
     * type 3, and zero or less leaves the card up until another exit.
     */
    public void startCountDown(int maxShowTime) {
        if (maxShowTime <= 0) {
            return;
        }
        if (countDownTimer == null) {
            // Ticks every second, but only onFinish does any work.
            countDownTimer = new CountDownTimer(maxShowTime, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    finishHost();
                    reportCloseType(3);
                }
            };
        }
        countDownTimer.start();
    }

    private void reportShow() {
        StatReporter.getInstance().reportCustomEvent(null, getPageCode(),
                "wkr15301",
                "wkr27010461",
                -1, null, System.currentTimeMillis(), buildStatParams("show"));
        // History is one comma-terminated string of ids; history "12," with id 34 becomes
        // "12,34,".
        PrefsHelper.setStrongRemindShowHistory(PrefsHelper.getStrongRemindShowHistory() + data.getId() + ",");
        AppShowTracker.recordLocalPushShow();
        final JSONObject jsonObject = AppShowTracker.toJsonObject(data.getExt(), null);
        StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageCode(), null, "wkr27010533", -1, null, System.currentTimeMillis(), jsonObject);
        reportExtInfo(0, data.getExt());
        // The timer starts only after the show has been recorded.
        startCountDown(data.getMax_show_time());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void finishHost() {
        // Clears the application's reference to the reminder activity before the host is finished.
        WKRApplication.getInstance().setPushStrongRemindActivity(null);
        super.finishHost();
    }

    @Override
    public void onPushShown() {
        super.onPushShown();
        // Logs close type 1 after the superclass handling.
        reportCloseType(1);
    }

    /**
     * Close types seen here are 0 for the close button, 1 from onPushShown and 3 from the timer; a
     * JSON error is printed and the report dropped.
     */
    private void reportCloseType(int closeType) {
        try {
            JSONObject jsonObject = AppShowTracker.toJsonObject(data.getExt(), null);
            jsonObject.put("push_close_type", closeType);
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageCode(), null, "wkr27010535", -1, null, System.currentTimeMillis(), jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
