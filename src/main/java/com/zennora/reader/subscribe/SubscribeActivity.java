package com.zennora.reader.subscribe;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;

import com.zennora.reader.activity.BaseActivity;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.dialog.LoadingDialog;
import com.zennora.reader.mvp.model.RespBean.SubscribeRespBean;
import com.zennora.reader.network.service.BookService;
import com.zennora.reader.subscribe.benefit.RecommendBenefitFragment;
import com.zennora.reader.subscribe.benefit.SubscribeFragment;
import com.zennora.reader.subscribe.callback.SubscribeListener;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.ToastUtil;

import java.util.List;

/**
 * The subscription screen SubscribeApi opens: the chapter options of a book (SubscribeFragment)
 * or its benefits (RecommendBenefitFragment), over the whole window. What the fragments buy is
 * passed on to the opener's listener.
 */
public class SubscribeActivity extends BaseActivity implements SubscribeFragment.Callback, RecommendBenefitFragment.BenefitHost {
    static final String EXTRA_PARAMS = "wkwfreader.intent.extra.SUBSCRIBE_PARAMS";
    static final String EXTRA_MODE = "wkwfreader.intent.extra.SUBSCRIBE_MODE";
    static final int MODE_SUBSCRIBE = 0;
    static final int MODE_BENEFIT = 1;

    private SubscribeApi.Params params;
    private LoadingDialog loadingDialog;
    private SubscribeRespBean subscribeResp;
    private int containerId;

    @Override
    protected void initContent() {
        Object extra = getIntent().getSerializableExtra(EXTRA_PARAMS);
        params = extra instanceof SubscribeApi.Params ? (SubscribeApi.Params) extra : SubscribeApi.getCurrentParams();
        FrameLayout container = new FrameLayout(this);
        containerId = View.generateViewId();
        container.setId(containerId);
        setContentView(container);
        final boolean benefit = getIntent().getIntExtra(EXTRA_MODE, MODE_SUBSCRIBE) == MODE_BENEFIT;
        // The book's options come from the server; the page shows them, or says it failed.
        showLoading(true, null);
        WKRApplication.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                final SubscribeRespBean resp = params == null ? null : BookService.getInstance().getSubscribeOptions(params.bookid, params.chapterid);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        hideLoading();
                        if (resp == null || resp.getCode() != 0 || resp.getData() == null) {
                            onSubscribeDataMissing();
                        } else if (benefit) {
                            RecommendBenefitFragment fragment = RecommendBenefitFragment.newInstance(params);
                            fragment.setData(resp.getData());
                            show(fragment);
                        } else {
                            subscribeResp = resp;
                            SubscribeFragment fragment = SubscribeFragment.newInstance(params);
                            fragment.setSubscribeData(resp.getData());
                            show(fragment);
                        }
                    }
                });
            }
        });
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
    }

    private SubscribeListener listener() {
        return params == null ? null : SubscribeApi.getInstance().getSubscribeListener(params.bookid);
    }

    @Override
    public void showLoading(boolean cancelable, String message) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, cancelable);
        }
        if (message == null) {
            loadingDialog.showLoading();
        } else {
            loadingDialog.showLoadingWithMessage(message);
        }
    }

    @Override
    public void updateLoadingText(String message) {
        if (loadingDialog != null) {
            loadingDialog.setMessage(message);
        }
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onChaptersSubscribed(List<Integer> chapterIds) {
        SubscribeListener listener = listener();
        if (listener != null) {
            listener.onChaptersSubscribed(chapterIds);
        }
    }

    @Override
    public void onChapterDownloaded(int chapterId) {
        SubscribeListener listener = listener();
        if (listener != null) {
            listener.onChapterSubscribed(chapterId);
        }
    }

    /**
     * The benefits page of the same book replaces the options.
     */
    @Override
    public void onAdReadClick() {
        RecommendBenefitFragment fragment = RecommendBenefitFragment.newInstance(params);
        if (subscribeResp != null) {
            fragment.setData(subscribeResp.getData());
        }
        show(fragment);
    }

    @Override
    public void onSubscribeDataMissing() {
        ToastUtil.show(R.string.load_failed_retry);
        finish();
    }

    @Override
    public void showEmptyState() {
        ToastUtil.show(R.string.load_failed_retry);
        finish();
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        super.onDestroy();
    }
}
