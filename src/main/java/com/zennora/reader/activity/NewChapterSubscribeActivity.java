/*
 * Hosts a NewChapterSubscribeView for buying a chapter, launched with a
 * NewChapterSubscribeJumpBean in the "wkwfreader.intent.extra.data" extra; without that extra it
 * finishes at once. initContent copies the bean into view parameters and starts the purchase. The
 * view then drives the flow through a callback that shows or dismisses a LoadingDialog and, on
 * success, sets the result and finishes. Each pause or resume is posted on EventBus with the
 * bean's tag (1 for pause, 0 for resume).
 */
package com.zennora.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.zennora.reader.dialog.LoadingDialog;
import com.zennora.reader.event.ChangeChoosePayEvent;
import com.zennora.reader.event.PauseOrResumeEvent;
import com.zennora.reader.mvp.model.NewChapterSubscribeJumpBean;
import com.zennora.reader.tianman.R;
import com.zennora.reader.view.NewChapterSubscribeView;

import org.greenrobot.eventbus.EventBus;

public class NewChapterSubscribeActivity extends BaseActivity {
    /**
     * Tag from the jump bean that identifies this screen in PauseOrResumeEvent.
     */
    private String chapterTag;
    /**
     * The loading dialog last shown, or null after dismissTipDialog.
     */
    private LoadingDialog tipDialog = null;
    private NewChapterSubscribeJumpBean jumpBean;
    /**
     * Set on a successful subscription so that onPause, reached while finishing, posts no pause
     * event.
     */
    private boolean subscribed;
    private NewChapterSubscribeView subscribeView = null;

    /**
     * A null or empty message shows a plain loading dialog; otherwise the message is shown with
     * it.
     */
    public void showTipDialog(String message, boolean cancelable) {
        this.tipDialog = new LoadingDialog(this, cancelable);
        if (TextUtils.isEmpty(message)) {
            this.tipDialog.showLoading();
        } else {
            this.tipDialog.showLoadingWithMessage(message);
        }
    }

    /**
     * Source type 5 and charge type 1 are fixed here; every other parameter comes from the jump
     * bean.
     */
    private void setupSubscribeView() {
        NewChapterSubscribeView.Params params = new NewChapterSubscribeView.Params();
        params.setBookId(jumpBean.bookId);
        params.setNeedPoint(jumpBean.needPoint);
        params.setSourceType(5);
        params.setFromItemCode(jumpBean.fromItemCode);
        params.setPropId(jumpBean.propId);
        params.setChargeType(1);
        params.setSubscribeChargeData(jumpBean.subscribeChargeData);
        this.subscribeView.startSubscribe(params, new NewChapterSubscribeView.Callback() {
            @Override
            public void showTip(String msg) {
                NewChapterSubscribeActivity.this.showTip(msg);
            }

            @Override
            public void dismissTipDialog() {
                NewChapterSubscribeActivity.this.dismissTipDialog();
            }

            @Override
            public void onDismiss() {
            }

            @Override
            public void onChargeProgress(int state, long orderId) {
            }

            @Override
            public void onSubscribeSuccess(boolean success, long orderId) {
                // -1 and 0 are Activity.RESULT_OK and RESULT_CANCELED; the result is set before
                // finish so the caller receives it.
                setResult(success ? -1 : 0);
                subscribed = true;
                finish();
            }

            @Override
            public void onDialogCancel() {
            }

            @Override
            public Activity getActivity() {
                return NewChapterSubscribeActivity.this;
            }

            @Override
            public String getExtSource() {
                return NewChapterSubscribeActivity.this.getExtSourceId();
            }

            @Override
            public String getPageCode() {
                return "wkr99";
            }

            @Override
            public void startActivityForResult(Intent intent, int requestCode) {
                // Launches through this activity, so results come back to its onActivityResult.
                getActivity().startActivityForResult(intent, requestCode);
            }
        });
    }

    @Override
    protected void initContent() {
        setContentView(R.layout.stub_buy_single_chapter);
        this.subscribeView = findViewById(R.id.view_new_chapter_subscribe);
        this.jumpBean = (NewChapterSubscribeJumpBean) getIntent().getSerializableExtra("wkwfreader.intent.extra.data");
        if (this.jumpBean == null) {
            finish();
            return;
        }
        this.chapterTag = this.jumpBean.tag;
        setupSubscribeView();
    }

    /**
     * Does nothing to a missing dialog and always clears the field.
     */
    public void dismissTipDialog() {
        if (this.tipDialog != null) {
            this.tipDialog.dismiss();
        }
        this.tipDialog = null;
    }

    public void showTip(String message) {
        showTipDialog(message, false);
    }

    @Override
    public void finish() {
        // Closing without an exit animation.
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected boolean isStatusBarTintEnabled() {
        return false;
    }

    @Override
    protected boolean isEventBusEnabled() {
        return false;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return false;
    }

    @Override
    protected String getStatPageCode() {
        return null;
    }

    @Override
    protected int getStatusBarColorRes() {
        return R.color.transparent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 207 returning RESULT_OK tells listeners to refresh the payment choice through
        // ChangeChoosePayEvent.
        if (requestCode == 207 && resultCode == -1) {
            EventBus.getDefault().post(new ChangeChoosePayEvent());
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handed to the view's close(false) instead of the default finish.
        this.subscribeView.close(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!this.subscribed) {
            EventBus.getDefault().post(new PauseOrResumeEvent(this.chapterTag, 1));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the purchase view each time the screen returns to the foreground, for example
        // after a launched activity comes back.
        if (this.subscribeView != null) {
            this.subscribeView.refresh();
        }
        EventBus.getDefault().post(new PauseOrResumeEvent(this.chapterTag, 0));
    }
}
