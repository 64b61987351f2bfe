/*
 * Shows a full-screen dialog fragment that tells the user how many points are missing for the next
 * level, lists current and next-level benefits, and offers a buy button that opens a charge deep
 * link for the missing amount. showDialog builds the fragment and stores the level data and
 * listener before show(), so onViewCreated can read them when it fills the views. While the view
 * exists the fragment is registered on EventBus, and handleChargeCheck closes it and reports
 * currentLevel + 1 once a charge check reports state 2. buildBenefitText turns each benefit into
 * one line with its numbers wrapped in red tags, and SpanTextHelper colours them.
 */
package com.zennora.reader.dialog;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennora.reader.mvp.model.RespBean.ChargeCheckRespBean;
import com.zennora.reader.mvp.model.RespBean.PayWaysBean;
import com.zennora.reader.mvp.model.RespBean.UserLevelRespBean;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.MoneyUtils;
import com.zennora.reader.util.PayWayUtil;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.helper.SpanTextHelper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * All display data lives only in instance fields, not in fragment arguments, so it exists only on
 * the instance that showDialog built.
 */
public class BuyUserLevelGuideDialog extends DialogFragment {
    private int currentLevel;
    private int currentPoints;
    /**
     * targetPoints - currentPoints is the gap used everywhere below: converted to money for the
     * charge link, shown as the grow value and used for the button label; for example target 500
     * and current 320 give 180.
     */
    private int targetPoints;
    private List<UserLevelRespBean.DataBean.BenefitBean> currentBenefits;
    private List<UserLevelRespBean.DataBean.BenefitBean> nextBenefits;
    private TextView pointsGrowView;
    private TextView levelRightTitleView;
    private TextView buyButton;
    private LinearLayout rightsContainer;

    private void setData(int currentLevel, int currentPoints, int targetPoints,
                         List<UserLevelRespBean.DataBean.BenefitBean> currentBenefits,
                         List<UserLevelRespBean.DataBean.BenefitBean> nextBenefits) {
        this.currentLevel = currentLevel;
        this.currentPoints = currentPoints;
        this.targetPoints = targetPoints;
        this.currentBenefits = currentBenefits;
        this.nextBenefits = nextBenefits;
    }

    /**
     * Builds "· title content" plus a per-day count, then marks numbers. For title "Bonus (VIP)",
     * content "+20%" and times_per_day 3, the bracket is cut to "· Bonus ", content gives "· Bonus
     * +20%", the count is appended, and each number becomes <red>…</red>.
     */
    private String buildBenefitText(UserLevelRespBean.DataBean.BenefitBean benefit) {
        StringBuilder builder = new StringBuilder();
        builder.append("· ");
        if (!TextUtils.isEmpty(benefit.title)) {
            builder.append(benefit.title);
            // Only the first pair of each bracket style is removed, and at this point the builder
            // holds only the bullet and title, so brackets in the content appended later are never
            // trimmed.
            int s = builder.indexOf("(");
            int e = builder.indexOf(")");
            if (s >= 0 && e > 0) {
                builder.delete(s, e + 1);
            }
            // Same cut for full-width brackets, which the title may use instead of ASCII ones.
            s = builder.indexOf("（");
            e = builder.indexOf("）");
            if (s >= 0 && e > 0) {
                builder.delete(s, e + 1);
            }
        }
        if (!TextUtils.isEmpty(benefit.current_level_content)) {
            builder.append(" ").append(benefit.current_level_content);
        }

        // A count of 0 or 1 adds nothing; only 2 or more adds the per-day suffix.
        if (benefit.times_per_day > 1) {
            builder.append("，每日").append(benefit.times_per_day).append("次");
        }
        String benefitText = builder.toString();
        // Wrap numbers in <red> tags so they are drawn in the highlight colour
        String pattern = "(\\+?[0-9]+%?)";
        // The pattern takes an optional plus sign, digits and an optional percent sign, so "+20%"
        // and the per-day count appended above are both wrapped.
        return benefitText.replaceAll(pattern, "<red>$1</red>");
    }

    /**
     * When null, handleChargeCheck leaves the dialog open even after a successful charge state.
     */
    private LevelUpListener levelUpListener;

    private void setListener(LevelUpListener levelUpListener) {
        this.levelUpListener = levelUpListener;
    }

    /**
     * Data and listener must be set before show(), because onViewCreated reads them as soon as the
     * view is built.
     */
    public static void showDialog(FragmentManager fragmentManager, int currentLevel, int currentPoints, int targetPoints,
                                  List<UserLevelRespBean.DataBean.BenefitBean> currentBenefits,
                                  List<UserLevelRespBean.DataBean.BenefitBean> nextBenefits,
                                  LevelUpListener levelUpListener) {
        BuyUserLevelGuideDialog fragment = new BuyUserLevelGuideDialog();
        fragment.setData(currentLevel, currentPoints, targetPoints, currentBenefits, nextBenefits);
        fragment.setListener(levelUpListener);
        fragment.show(fragmentManager, "buy_level_guide_dialog");

    }

    /**
     * Delivered on the main thread because the handler dismisses the dialog; responses with a
     * non-zero code or no data are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChargeCheck(ChargeCheckRespBean respBean) {
        if (respBean == null || respBean.getCode() != 0 || respBean.getData() == null) {
            return;
        }
        // Only state 2 acts; any other state leaves the dialog as it is.
        if (respBean.getData().getState() == 2) {
            if (levelUpListener != null) {
                // The dialog is dismissed before the listener is called, so the listener can show
                // other UI without this dialog on top.
                dismiss();
                this.levelUpListener.onLevelUp(currentLevel + 1);
            }
        }
    }

    /**
     * requestFeature must run before super.onActivityCreated, where DialogFragment sets the
     * dialog's content view; requesting a window feature after content is added throws.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        super.onActivityCreated(savedInstanceState);
        // A transparent background with MATCH_PARENT lets the layout fill the screen, so v_space
        // acts as the tap-to-close area around the card.
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registration here is paired with unregister in onDestroyView; EventBus rejects
        // registering the same subscriber twice, so the two must stay balanced.
        EventBus.getDefault().register(this);
        return inflater.inflate(R.layout.dialog_buy_user_level_guide, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View spaceView = view.findViewById(R.id.v_space);
        spaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        levelRightTitleView = view.findViewById(R.id.tv_level_right_title);
        pointsGrowView = view.findViewById(R.id.tv_points_grow_value);
        rightsContainer = view.findViewById(R.id.ll_rights_content);
        // The pay way is used only for the stat payload and may be null, in which case "payway" is
        // left out.
        PayWaysBean payWaysBean = PayWayUtil.getDefaultPayWay(getContext(), null);
        // Final so the click listener can capture it; it is derived once from the point gap when
        // the view is created.
        final double amount = MoneyUtils.pointsToAmount(targetPoints - currentPoints);
        buyButton = view.findViewById(R.id.tv_buy);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated taps inside the ClickUtils window are dropped, so the charge page is
                // not opened twice.
                if (ClickUtils.isFastClick()) {
                    return;
                }
                // Stat reporting is wrapped so a JSON or reporter failure cannot stop the charge
                // page from opening.
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("amount", amount);
                    jsonObject.put("level", currentLevel);
                    if (payWaysBean != null) {
                        jsonObject.put("payway", payWaysBean.getCode());
                    }
                    StatReporter.getInstance().reportNativeClick(null, "wkr141", "wkr14108", "wkr1410801", -1, null, System.currentTimeMillis(), -1, jsonObject);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                // The query carries the amount and the current level to the charge screen; the
                // remaining parameters are fixed identifiers passed through as they are.
                Uri uri = Uri.parse("wkwfreader://app/go/deepcharge");
                String buyUI = uri.buildUpon()
                        .appendQueryParameter("amount", String.valueOf(amount))
                        .appendQueryParameter("source", "wkr1410102")
                        .appendQueryParameter("fromitemcode", "wkr1410102")
                        .appendQueryParameter("sourceid", String.valueOf(21))
                        .appendQueryParameter("charge_source_id", String.valueOf(15))
                        .appendQueryParameter("show_charge_result", "0")
                        .appendQueryParameter("level", String.valueOf(currentLevel))
                        .toString();
                IntentUtil.openUrl(getContext(), buyUI);
            }
        });
        // A show event is reported each time the view is created, with the same payload fields as
        // the click event.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("amount", amount);
            jsonObject.put("level", currentLevel);
            if (payWaysBean != null) {
                jsonObject.put("payway", payWaysBean.getCode());
            }
            StatReporter.getInstance().reportShow(null, "wkr141", "wkr14108", "wkr1410801", -1, null, System.currentTimeMillis(), -1, jsonObject);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // The title names the level the user would reach, which is currentLevel + 1.
        levelRightTitleView.setText(getString(R.string.level_up_can_get_format, currentLevel + 1));
        int growPoints = targetPoints - currentPoints;
        String levelStr = String.valueOf(growPoints);
        // The format receives growPoints twice, and both copies are styled by finding the number's
        // text; with growPoints 180 the first indexOf finds the first "180" and the second search
        // starts after it.
        String text = getString(R.string.get_points_grow_value_format, growPoints, growPoints);
        SpannableString spannableString = new SpannableString(text);
        int color = ContextCompat.getColor(view.getContext(), R.color.color_D33C33);
        int start = text.indexOf(levelStr);
        int end = start + levelStr.length();
        // true means the 22 is in dip, so the number scales with screen density.
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(22, true);
        spannableString.setSpan(sizeSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
        spannableString.setSpan(foregroundColorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        StyleSpan styleSpan = new StyleSpan(Typeface.ITALIC);
        spannableString.setSpan(styleSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Searching from the end of the first match locates the second copy of the same number.
        start = text.indexOf(levelStr, end);
        end = start + levelStr.length();
        sizeSpan = new AbsoluteSizeSpan(22, true);
        spannableString.setSpan(sizeSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        foregroundColorSpan = new ForegroundColorSpan(color);
        spannableString.setSpan(foregroundColorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        styleSpan = new StyleSpan(Typeface.ITALIC);
        spannableString.setSpan(styleSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        pointsGrowView.setText(spannableString);

        // Without current benefits the method returns here, leaving the benefit list and the buy
        // button label as the layout defines them.
        if (currentBenefits == null) {
            return;
        }
        // Old rows are cleared first so a recreated view does not show duplicates.
        rightsContainer.removeAllViews();
        for (UserLevelRespBean.DataBean.BenefitBean b : currentBenefits) {
            TextView textView = new TextView(view.getContext());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            textView.setTextColor(ContextCompat.getColor(view.getContext(), R.color.gray_33));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.bottomMargin = DensityUtil.dp2px(12f);
            rightsContainer.addView(textView, layoutParams);
            String benefitText = buildBenefitText(b);
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
            // The same colour as the highlighted points number is passed for the tagged parts of
            // the line.
            SpanTextHelper.appendColoredText(stringBuilder, benefitText, 0, -1, 0, color);
            textView.setText(stringBuilder);
        }

        // Next-level benefits are appended after the current ones in the same container, with the
        // same styling plus 1.2× line spacing.
        for (UserLevelRespBean.DataBean.BenefitBean b : nextBenefits) {
            TextView textView = new TextView(view.getContext());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            textView.setTextColor(ContextCompat.getColor(view.getContext(), R.color.gray_33));
            textView.setLineSpacing(0, 1.2f);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.bottomMargin = DensityUtil.dp2px(12f);
            rightsContainer.addView(textView, layoutParams);
            String benefitText = buildBenefitText(b);
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
            SpanTextHelper.appendColoredText(stringBuilder, benefitText, 0, -1, 0, color);
            textView.setText(stringBuilder);
        }
        // The label is formatted from growPoints through MoneyUtils.formatAmount.
        buyButton.setText(getString(R.string.buy_now_format, MoneyUtils.formatAmount(growPoints)));
    }

    /**
     * Receives the level reached after a successful charge.
     */
    public interface LevelUpListener {
        void onLevelUp(int newLevel);
    }
}
