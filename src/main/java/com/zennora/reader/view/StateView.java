package com.zennora.reader.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zennora.reader.mvp.model.RespBean.BaseRespBean;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.NetworkUtils;

/**
 * Covers a page while it loads, when loading failed and when there is nothing to show. Failing
 * without a network offers the system's network settings; the page forwards the settings screen's
 * result to {@link #onActivityResult}, which retries once the network is back.
 */
public class StateView extends FrameLayout {

    public static final int STATE_HIDDEN = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_RETRY = 2;
    public static final int STATE_NO_NETWORK = 3;
    public static final int STATE_NO_DATA = 4;

    public static final int REQUEST_NETWORK_SETTING = 1001;
    public static final int REQUEST_BOOK_STORE = 1002;

    public interface StateListener {
        void onRetry();

        default void openNetworkSettings(int requestCode) {
        }

        default void onEmptyClick() {
        }
    }

    public interface GoBookStoreListener {
        void goBookStore(int type);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable delayedLoading = new Runnable() {
        @Override
        public void run() {
            showLoading();
        }
    };

    private final LinearLayout loadingLayout;
    private final LinearLayout retryLayout;
    private final LinearLayout emptyLayout;
    private final TextView retryText;
    private final TextView settingButton;
    private final TextView emptyText;
    private int state = STATE_HIDDEN;
    private StateListener stateListener;
    private GoBookStoreListener goBookStoreListener;

    public StateView(Context context) {
        this(context, null);
    }

    public StateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setBackgroundColor(Color.WHITE);

        loadingLayout = column(context);
        loadingLayout.addView(new ProgressBar(context));
        loadingLayout.addView(text(context, getResources().getString(R.string.loading)));

        retryLayout = column(context);
        retryText = text(context, getResources().getString(R.string.load_failed_retry));
        retryLayout.addView(retryText);
        settingButton = button(context, getResources().getString(R.string.network_exception_tips));
        retryLayout.addView(settingButton);
        retryLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stateListener != null) {
                    showLoading();
                    stateListener.onRetry();
                }
            }
        });
        settingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stateListener != null) {
                    stateListener.openNetworkSettings(REQUEST_NETWORK_SETTING);
                }
            }
        });

        emptyLayout = column(context);
        emptyText = text(context, getResources().getString(R.string.state_no_data));
        emptyLayout.addView(emptyText);
        emptyLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (goBookStoreListener != null) {
                    goBookStoreListener.goBookStore(REQUEST_BOOK_STORE);
                } else if (stateListener != null) {
                    stateListener.onEmptyClick();
                }
            }
        });

        addView(loadingLayout);
        addView(retryLayout);
        addView(emptyLayout);
        apply(STATE_HIDDEN);
    }

    private static LinearLayout column(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, context.getResources().getDisplayMetrics());
        layout.setPadding(0, padding, 0, padding);
        return layout;
    }

    private static TextView text(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(0xFF999999);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 24, 0, 24);
        return view;
    }

    private static TextView button(Context context, String text) {
        TextView view = text(context, text);
        view.setTextColor(0xFFD33C33);
        return view;
    }

    private void apply(int newState) {
        handler.removeCallbacks(delayedLoading);
        state = newState;
        loadingLayout.setVisibility(newState == STATE_LOADING ? VISIBLE : GONE);
        retryLayout.setVisibility(newState == STATE_RETRY || newState == STATE_NO_NETWORK ? VISIBLE : GONE);
        settingButton.setVisibility(newState == STATE_NO_NETWORK ? VISIBLE : GONE);
        emptyLayout.setVisibility(newState == STATE_NO_DATA ? VISIBLE : GONE);
        setVisibility(newState == STATE_HIDDEN ? GONE : VISIBLE);
    }

    public int getState() {
        return state;
    }

    public boolean isShowing() {
        return state != STATE_HIDDEN;
    }

    public void setStateListener(StateListener listener) {
        this.stateListener = listener;
    }

    public void setGoBookStoreListener(GoBookStoreListener listener) {
        this.goBookStoreListener = listener;
    }

    public void showLoading() {
        apply(STATE_LOADING);
    }

    /**
     * Shows loading only if nothing else is shown before the delay passes, so quick loads do not
     * flash it.
     */
    public void showLoadingDelayed(long delayMs) {
        if (delayMs <= 0) {
            showLoading();
            return;
        }
        handler.removeCallbacks(delayedLoading);
        handler.postDelayed(delayedLoading, delayMs);
    }

    public void hide() {
        apply(STATE_HIDDEN);
    }

    /**
     * Loading failed: without a network the settings button is offered beside the retry tap.
     */
    public void showRetry() {
        showRetry(getResources().getString(R.string.load_failed_retry), true);
    }

    public void showRetry(String tips) {
        showRetry(tips, true);
    }

    /**
     * Loading failed with this answer: a failed answer's own message, else the default tips.
     */
    public void showRetry(BaseRespBean<?> response) {
        if (response != null && response.getCode() != 0 && !TextUtils.isEmpty(response.getMessage())) {
            showRetry(response.getMessage());
        } else {
            showRetry();
        }
    }

    public void showRetry(String tips, boolean offerNetworkSetting) {
        retryText.setText(tips);
        boolean noNetwork = offerNetworkSetting && !NetworkUtils.isNetworkAvailable(getContext());
        apply(noNetwork ? STATE_NO_NETWORK : STATE_RETRY);
    }

    /** The empty state: a tap on it goes to the bookstore (so it asks for books) where that is set. */
    public void showNoData() {
        showNoData(getResources().getString(goBookStoreListener != null ? R.string.shelf_no_data3 : R.string.state_no_data));
    }

    public void showNoData(String tips) {
        emptyText.setText(tips);
        apply(STATE_NO_DATA);
    }

    public View getEmptyView() {
        return emptyLayout;
    }

    /**
     * Back from the network settings: retries when the network is up again, else stays as it is.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_NETWORK_SETTING || stateListener == null) {
            return;
        }
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            showLoading();
            stateListener.onRetry();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(delayedLoading);
    }
}
