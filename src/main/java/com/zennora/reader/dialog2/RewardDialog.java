/*
 * Shows a reward prompt whose texts come from the reward_pop of a RemoveAdOptionItem passed to
 * setOption before the dialog is first created. Taps on the video button and on the cancel-text
 * view go through onClick to a RewardListener. The cancel-text tap also raises the PrefsHelper
 * close-ad count after the listener has run. Cancelling by touching outside reports to the
 * listener's onCancel with a null view, while onClick itself never dismisses, leaving that to the
 * callbacks.
 */
package com.zennora.reader.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.zennora.reader.mvp.model.ReadConfigBean;
import com.zennora.reader.mvp.model.RewardDialogInfoBean;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.UserManager;

public class RewardDialog extends Dialog implements View.OnClickListener {

    private TextView titleView;
    private TextView subTitleView;
    private TextView messageView;
    private TextView subMessageView;
    private TextView cancelTextView;
    private RewardListener listener;
    private ReadConfigBean.RemoveAdOptionItem removeAdOption;

    public RewardDialog(@NonNull Context context) {
        super(context, R.style.IOSDialogStyle);
        setCanceledOnTouchOutside(true);
        // The listener is read when the cancel happens, so setListener may be called after
        // construction; the view argument is null because no view triggered the cancel.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancel(RewardDialog.this, null);
                }
            }
        });
    }

    private void bindClickListeners() {
        findViewById(R.id.ll_video_button).setOnClickListener(this);
        // The view that holds the cancel text also serves as the close-ad trigger, handled in
        // onClick.
        findViewById(R.id.tv_close_ad_sub_title).setOnClickListener(this);
    }

    private void initViews() {
        titleView = findViewById(R.id.tv_title);
        subTitleView = findViewById(R.id.tv_sub_title);
        messageView = findViewById(R.id.tv_message);
        subMessageView = findViewById(R.id.tv_sub_message);
        cancelTextView = findViewById(R.id.tv_close_ad_sub_title);
        // Without an option or a reward_pop, the layout's own texts stay in place; calling
        // setOption after onCreate changes nothing that is shown.
        if (removeAdOption != null) {
            RewardDialogInfoBean reward_pop = removeAdOption.reward_pop;
            if (reward_pop != null) {
                titleView.setText(reward_pop.getTitle());
                subTitleView.setText(removeAdOption.reward_pop.getSub_title());
                messageView.setText(removeAdOption.reward_pop.getMessage());
                subMessageView.setText(removeAdOption.reward_pop.getSub_message());
                cancelTextView.setText(removeAdOption.reward_pop.getCancel_text());
            }
        }
    }

    public void setListener(RewardListener listener) {
        this.listener = listener;
    }

    public RewardDialog setOption(ReadConfigBean.RemoveAdOptionItem removeAdOption) {
        this.removeAdOption = removeAdOption;
        return this;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.ll_video_button) {
            if (listener != null) {
                listener.onVideoClick(this, v);
            }
            return;
        }

        if (viewId == R.id.tv_close_ad_sub_title) {
            if (listener != null) {
                listener.onCloseAdClick(this, v);
                // The count is raised only after a listener has handled the tap; without a
                // listener, nothing is recorded.
                PrefsHelper.updatePageCloseAdCount(UserManager.getUserId(), true);
            }
            return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reader_reward_dialog);
        initViews();
        bindClickListeners();
    }

    @Override
    public void show() {
        super.show();
    }

    public interface RewardListener {
        void onVideoClick(Dialog dialog, View v);

        void onCloseAdClick(Dialog dialog, View v);

        void onCancel(Dialog dialog, View v);
    }
}
