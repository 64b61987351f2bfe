/*
 * Shows a sign-in lottery result: a title built from the layout's title text, with the reward
 * count filled in and partly colored, plus the card value. The setters return this for chaining
 * and must be called before the first show(), since onCreate reads their values only once. Any
 * click on the close icon dismisses the dialog.
 */
package com.zennora.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennora.reader.tianman.R;

public class SignInLotteryDialog extends Dialog implements View.OnClickListener {
    private ImageView closeIcon;
    private TextView cardTitleText, titleText;
    private int rewardCount, cardValue;
    private boolean showTitle = true;

    public SignInLotteryDialog(@NonNull Context context) {
        super(context, R.style.IOSDialogStyle);
        setCanceledOnTouchOutside(true);
    }

    public SignInLotteryDialog setRewardCount(int rewardCount) {
        this.rewardCount = rewardCount;
        return this;
    }

    public SignInLotteryDialog setCardValue(int cardValue) {
        this.cardValue = cardValue;
        return this;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_sign_in_end_lottery);
        closeIcon = findViewById(R.id.iv_close);
        closeIcon.setOnClickListener(this);
        TextView rewardVideoText = findViewById(R.id.tv_reward_video);
        titleText = findViewById(R.id.lottery_title);
        cardTitleText = findViewById(R.id.card_title);
        if (showTitle) {
            // The layout's title text is used as a format string, so it needs a placeholder for
            // the integer count.
            String title = String.format(titleText.getText().toString(), rewardCount);
            SpannableStringBuilder builder = new SpannableStringBuilder(title);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getContext().getResources().getColor(R.color.red_main));
            // Colors from index 4 up to six characters before the end; a 14-character title is
            // colored at indexes 4 to 7. The title must be at least 10 characters long for this
            // range to be valid.
            builder.setSpan(foregroundColorSpan, 4, title.length() - 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleText.setText(builder);
            titleText.setVisibility(View.VISIBLE);
        } else {
            titleText.setVisibility(View.GONE);
        }
        cardTitleText.setText(String.valueOf(cardValue));
    }

    @Override
    public void show() {
        super.show();
    }
}
