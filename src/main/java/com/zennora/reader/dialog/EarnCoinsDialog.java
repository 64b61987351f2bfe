/*
 * Presents a coin-earning prompt in one of two text layouts and turns its three buttons into
 * listener callbacks plus analytics reports. The layout is inflated in the constructor, so setData
 * can write into the views before the dialog is ever shown. EarnCoinsContent carries the texts and
 * a type switch; setData reads it once and keeps the source and page codes that show and the
 * hide-reminder click later send. Each button dismisses the dialog, and the dismiss listener from
 * bindClicks turns that, or any other close, into onDismiss.
 */
package com.zennora.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;

public class EarnCoinsDialog extends Dialog implements View.OnClickListener {
    private View closeView;
    private TextView titleView;
    private TextView subTitle1View;
    private TextView subContent1View;
    private TextView subTitle2View;
    private TextView subContent2View;
    private TextView agreeView;
    private TextView hideView;
    /**
     * Receiver of button and dismiss callbacks; each call is guarded against null.
     */
    private EarnCoinsListener listener;
    /**
     * Set by setData and passed to every stat report; stays null until setData gets non-null
     * content.
     */
    private String extSourceId;
    private String pageCode;

    public EarnCoinsDialog(@NonNull Context context) {
        super(context, R.style.IOSDialogStyle);
        // Inflating here rather than in onCreate is what lets setData fill the views on a dialog
        // that has not been shown yet.
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.dialog_read_earn_coins);
        closeView = findViewById(R.id.earn_coins_dialog_close);
        titleView = findViewById(R.id.earn_coins_dialog_title);
        subTitle1View = findViewById(R.id.earn_coins_dialog_subTitle1);
        subContent1View = findViewById(R.id.earn_coins_dialog_subContent1);
        subTitle2View = findViewById(R.id.earn_coins_dialog_subTitle2);
        subContent2View = findViewById(R.id.earn_coins_dialog_subContent2);
        agreeView = findViewById(R.id.earn_coins_dialog_agree);
        hideView = findViewById(R.id.tv_hide_coin_remind);
        bindClicks();
    }

    private void bindClicks() {
        closeView.setOnClickListener(this);
        agreeView.setOnClickListener(this);
        hideView.setOnClickListener(this);
        // Fires on every close, whether from a button or the back key, so onDismiss accompanies
        // each button callback.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }

    public EarnCoinsDialog setData(EarnCoinsContent content, String extSourceId, String pageCode) {
        // Null content changes nothing, not even the stat codes, so earlier values stay.
        if (content == null) {
            return this;
        }
        this.extSourceId = extSourceId;
        this.pageCode = pageCode;
        titleView.setText(content.getTitle());
        // Type 0 uses a single body: only subContent1View stays visible and receives content. Any
        // other type shows both titled sections, for example setType(1) with two subtitles fills
        // all four sub views. The agree text is set in both cases.
        if (content.getType() == 0) {
            subTitle1View.setVisibility(View.GONE);
            subTitle2View.setVisibility(View.GONE);
            subContent2View.setVisibility(View.GONE);
            subContent1View.setText(content.getContent());
            agreeView.setText(content.getAgreeText());
        } else {
            subTitle1View.setVisibility(View.VISIBLE);
            subTitle2View.setVisibility(View.VISIBLE);
            subContent2View.setVisibility(View.VISIBLE);
            subTitle1View.setText(content.getSubTitle1());
            subContent1View.setText(content.getSubContent1());
            subTitle2View.setText(content.getSubTitle2());
            subContent2View.setText(content.getSubContent2());
            agreeView.setText(content.getAgreeText());
        }
        return this;
    }

    public EarnCoinsDialog setListener(EarnCoinsListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Each branch dismisses before calling the listener.
        switch (v.getId()) {
            case R.id.earn_coins_dialog_close:
                dismiss();
                if (listener != null) {
                    listener.onCloseClick();
                }
                break;
            case R.id.earn_coins_dialog_agree:
                dismiss();
                if (listener != null) {
                    listener.onAgree();
                }
                break;
            case R.id.tv_hide_coin_remind:
                dismiss();
                if (listener != null) {
                    listener.onHideRemind();
                }
                // Only the hide-reminder button sends a click report; close and agree send none.
                StatReporter.getInstance()
                        .reportNativeClick(extSourceId,
                                pageCode,
                                "wkr250125",
                                "wkr25012501",
                                -1,
                                null,
                                System.currentTimeMillis(),
                                -1,
                                null);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void show() {
        super.show();
        // Each show sends two show reports that share the source and page codes but name two
        // different elements.
        StatReporter.getInstance()
                .reportShow(
                        extSourceId,
                        pageCode,
                        "wkr250125",
                        "wkr25012501",
                        -1,
                        null,
                        System.currentTimeMillis(),
                        -1,
                        null);
        StatReporter.getInstance()
                .reportShow(
                        extSourceId,
                        pageCode,
                        "wkr250125",
                        "wkr25012502",
                        -1,
                        null,
                        System.currentTimeMillis(),
                        -1,
                        null);
    }

    /**
     * Fluent holder of the dialog texts; every string getter maps null to an empty string so
     * setText never receives null, and type defaults to 0, the single-body layout.
     */
    public static class EarnCoinsContent {
        private String title;
        private String subTitle1;
        private String subContent1;
        private String subTitle2;
        private String subContent2;
        private String agreeText2;
        private String content;
        private int type;

        public EarnCoinsContent setTitle(String title) {
            this.title = title;
            return this;
        }

        public EarnCoinsContent setSubTitle1(String subTitle1) {
            this.subTitle1 = subTitle1;
            return this;
        }

        public EarnCoinsContent setSubContent1(String subContent1) {
            this.subContent1 = subContent1;
            return this;
        }

        public EarnCoinsContent setSubTitle2(String subTitle2) {
            this.subTitle2 = subTitle2;
            return this;
        }

        public EarnCoinsContent setSubContent2(String subContent2) {
            this.subContent2 = subContent2;
            return this;
        }

        public EarnCoinsContent setAgreeText(String agreeText) {
            this.agreeText2 = agreeText;
            return this;
        }

        public EarnCoinsContent setContent(String content) {
            this.content = content;
            return this;
        }

        public EarnCoinsContent setType(int type) {
            this.type = type;
            return this;
        }

        /**
         * setAgreeText stores into agreeText2, and this getter is what setData reads.
         */
        public String getAgreeText() {
            return agreeText2 == null ? "" : agreeText2;
        }

        public String getContent() {
            return content == null ? "" : content;
        }

        public String getSubContent1() {
            return subContent1 == null ? "" : subContent1;
        }

        public String getSubContent2() {
            return subContent2 == null ? "" : subContent2;
        }

        public String getSubTitle1() {
            return subTitle1 == null ? "" : subTitle1;
        }

        public String getSubTitle2() {
            return subTitle2 == null ? "" : subTitle2;
        }

        public String getTitle() {
            return title == null ? "" : title;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * onDismiss follows any close; the other three match the three buttons.
     */
    public interface EarnCoinsListener {
        void onHideRemind();

        void onAgree();

        void onCloseClick();

        void onDismiss();
    }
}
