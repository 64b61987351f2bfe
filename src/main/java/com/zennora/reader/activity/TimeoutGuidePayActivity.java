/*
 * Shows a full-screen page when free reading has timed out, offering up to two paid options and a
 * way to dismiss. initContent reads the theme, the guide item and the book from the Intent and
 * removes VIP buttons the account can't use. If nothing usable is left, it finishes; otherwise it
 * styles the views from the theme and fills them through initData. When a title contains
 * "<value>", updateButtonTitles counts affordable chapters on a pool thread and rewrites the title
 * on the UI thread. The caller gets a result through the "wkwfreader.intent.extra.data" extra: 0
 * after the VIP pay screen returns OK, 1 after a matching charge check with no VIP info, and 2
 * when the page is dismissed by tap, fling or volume key.
 */
package com.zennora.reader.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.GuidePayPageBean;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.config.ReaderThemeHelper;
import com.zennora.reader.dao.BookDetailDao;
import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.database.model.ThemeClassifyResourceModel;
import com.zennora.reader.params.StatParams;
import com.zennora.reader.mvp.model.RespBean.ChargeCheckRespBean;
import com.zennora.reader.mvp.model.RespBean.PayWaysBean;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.ActivityUtil;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.PayWayUtil;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.UserManager;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TimeoutGuidePayActivity extends BaseActivity implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {

    private TextView bookNameView;
    private TextView titleView;
    private TextView contentView;
    private TextView firstButton;
    private TextView secondButton;
    private ImageView arrowView;
    private TextView tipView;

    /**
     * Reader theme passed in by the caller; all text colours, the arrow tint and the page
     * background are taken from it.
     */
    private ThemeClassifyResourceModel resourceModel;
    private GuidePayPageBean.GuidePageItem guidePageItem;

    private GestureDetector gestureDetector;
    private String bookName;
    private int bookId;
    private int seqId;
    /**
     * Set only when a non-VIP payment starts; handleChargeCheck sends it back to the caller.
     */
    private String sourceItemCode;

    /**
     * Sent as the charge_success_tag query value, and used by handleChargeCheck to ignore charge
     * results that belong to other screens.
     */
    private static final String TAG = TimeoutGuidePayActivity.class.getSimpleName();

    @Override
    protected int getTitleBarColorRes() {
        return R.color.transparent;
    }

    @Override
    protected void initContent() {
        // VIP buttons have to be removed before the check below, so a page whose only buttons were
        // VIP buttons gets closed instead of shown empty.
        readIntentData();
        removeVipButtons();
        // Quits before any layout is inflated when there is no guide item, no buttons or no valid
        // book id, so no later method sees those cases.
        if (guidePageItem == null || guidePageItem.btns == null || guidePageItem.btns.size() == 0 || bookId <= 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_timeout_guide_pay);
        bookNameView = findViewById(R.id.tv_book_name);
        titleView = findViewById(R.id.tv_no_ad_read_timeout);
        contentView = findViewById(R.id.tv_introduce_to_choose_continue_read);
        firstButton = findViewById(R.id.tv_pay_btn_first);
        secondButton = findViewById(R.id.tv_pay_btn_second);
        arrowView = findViewById(R.id.iv_guide_pay_arrow);
        tipView = findViewById(R.id.tv_guide_pay_tip);
        LinearLayout adLayout = findViewById(R.id.ll_go_on_ad_read);
        View contentLayout = findViewById(R.id.rl_timeout_guide_pay_content);

        int offset = 0;
        // With cutout fitting on and a display cutout present, the book name is pushed down by the
        // status bar height so the cutout does not cover it.
        if(PrefsHelper.isCutoutFitOn() && ActivityUtil.hasCutout(this)) {
            offset += DensityUtil.getStatusBarHeight(this);
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bookNameView.getLayoutParams();
        layoutParams.topMargin += offset;

        int mainColor = ReaderThemeHelper.getMainColor(resourceModel);
        int minorColor = ReaderThemeHelper.getMinorColor(resourceModel);
        ReaderThemeHelper.BackgroundSpec backgroundSpec = ReaderThemeHelper.createBackground(resourceModel);

        bookNameView.setTextColor(minorColor);
        titleView.setTextColor(mainColor);
        contentView.setTextColor(mainColor);

        tipView.setTextColor(minorColor);
        Drawable arrowDrawable = getResources().getDrawable(R.drawable.ic_guide_pay_arrow);
        // mutate() gives this drawable its own state, so the colour filter does not tint other
        // uses of the same resource.
        arrowDrawable = arrowDrawable.mutate();
        arrowDrawable.setColorFilter(minorColor, PorterDuff.Mode.SRC_IN);
        arrowView.setImageDrawable(arrowDrawable);
        // A theme bitmap is used only if it exists and has not been recycled; otherwise the
        // theme's plain colour fills the content area.
        if(backgroundSpec.getBitmap() != null && !backgroundSpec.getBitmap().isRecycled()) {
            contentLayout.setBackground(new BitmapDrawable(backgroundSpec.getBitmap()));
        } else {
            contentLayout.setBackgroundColor(backgroundSpec.getColor());
        }

        firstButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);
        // A tap anywhere on the content area that the buttons don't handle dismisses the page with
        // result 2.
        contentLayout.setOnClickListener(this);
        gestureDetector = new GestureDetector(this, new FlingListener());
        initData();

        applySystemUiVisibility();
        // System UI flags are applied again after every layout pass, so bars the system brings
        // back get hidden again.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(this);

        StatParams statParams = StatParams.create();
        statParams.put("c_type", guidePageItem.c_type);
        StatReporter.getInstance().reportShow(
                getExtSourceId(), "wkr25",
                "wkr250143", "wkr25014303",
                bookId, null, System.currentTimeMillis(), -1, statParams
        );
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Delivered on the main thread by EventBus. Only results tagged with this activity's TAG
     * count, and only code 0 with data in state 2 closes the page. A result (1 plus
     * sourceItemCode) goes back only when the response has no VIP info; otherwise the page
     * finishes without setting a result.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChargeCheck(ChargeCheckRespBean chargeCheckRespBean) {
        if (!TAG.equals(chargeCheckRespBean.getTag())) {
            return;
        }
        if (chargeCheckRespBean.getCode() == 0 && chargeCheckRespBean.getData() != null) {
            if (chargeCheckRespBean.getData().getState() == 2) {
                if (chargeCheckRespBean.getData().getVip_info() == null) {
                    Intent intent = new Intent();
                    intent.putExtra("wkwfreader.intent.extra.data", 1);
                    intent.putExtra("fromitemcode", sourceItemCode);
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 213 is the request code startPayment passes to the VIP pay screen, so this branch
        // handles only that screen coming back with OK.
        if (requestCode == 213 && resultCode == RESULT_OK) {
            Intent intent = new Intent();
            intent.putExtra("wkwfreader.intent.extra.data", 0);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public boolean isImmersive() {
        return true;
    }

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    public void onClick(View v) {
        StatParams statParams = StatParams.create();
        // Each button click starts its payment first and then reports the click with the button's
        // id; the second button is visible, and so clickable, only when there are at least two
        // buttons.
        switch (v.getId()) {
            case R.id.tv_pay_btn_first:
                startPayment(guidePageItem.btns.get(0), "wkr25014301");
                statParams.put("c_type", guidePageItem.c_type);
                statParams.put("id", guidePageItem.btns.get(0).id);
                StatReporter.getInstance().reportNativeClick(
                        getExtSourceId(), "wkr25",
                        "wkr250143", "wkr25014301",
                        bookId, null, System.currentTimeMillis(), -1, statParams
                );
                break;
            case R.id.tv_pay_btn_second:
                startPayment(guidePageItem.btns.get(1), "wkr25014302");
                statParams.put("c_type", guidePageItem.c_type);
                statParams.put("id", guidePageItem.btns.get(1).id);
                StatReporter.getInstance().reportNativeClick(
                        getExtSourceId(), "wkr25",
                        "wkr250143", "wkr25014302",
                        bookId, null, System.currentTimeMillis(), -1, statParams
                );
                break;
            case R.id.rl_timeout_guide_pay_content:
                closeWithResult();
                break;
        }
    }

    /**
     * VIP buttons go straight to the VIP pay screen and do not set sourceItemCode. Other buttons
     * need a default pay way: without one the click does nothing. With one, a deep-charge URI is
     * built from the amount and option type and opened. The charge outcome then arrives later in
     * handleChargeCheck, matched by TAG.
     */
    private void startPayment(GuidePayPageBean.GuidePageBtnItem button, String sourceItemCode) {
        if (button.buy_vip == 1) {
            IntentUtil.startVipPayActivity(this, sourceItemCode, button.get_value, 213);
            return;
        }
        PayWaysBean payWaysBean = PayWayUtil.getDefaultPayWay(this, null);
        if (payWaysBean == null) {
            return;
        }
        this.sourceItemCode = sourceItemCode;
        Uri deepchargeUri = Uri.parse("wkwfreader://app/go/deepcharge").buildUpon()
                .appendQueryParameter("amount", String.valueOf(button.amount))
                .appendQueryParameter("source", sourceItemCode)
                .appendQueryParameter("fromitemcode", sourceItemCode)
                .appendQueryParameter("sourceid", String.valueOf(41))
                .appendQueryParameter("option_type", String.valueOf(button.option_type))
                .appendQueryParameter("pay_way", payWaysBean.getCode())
                .appendQueryParameter("buy_vip", String.valueOf(button.buy_vip))
                .appendQueryParameter("charge_success_tag", TAG)
                .appendQueryParameter("show_charge_result", String.valueOf(0))
                .appendQueryParameter("deep_charge_params", "wkwfreader://app/go/charge?no_order_discount=1")
                .appendQueryParameter("use_params", String.valueOf(1))
                .build();
        IntentUtil.openUrl(this, deepchargeUri.toString());
    }

    @Override
    public void onGlobalLayout() {
        applySystemUiVisibility();
    }

    /**
     * Leaves every field at its default when there is no Intent; initContent then finishes because
     * guidePageItem is null.
     */
    private void readIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            resourceModel = (ThemeClassifyResourceModel) intent.getSerializableExtra("wkwfreader.intent.extra.data");
            guidePageItem = (GuidePayPageBean.GuidePageItem) intent.getSerializableExtra("guide_page_item");
            bookName = intent.getStringExtra("wkwfreader.intent.extra.BOOK_NAME");
            bookId = intent.getIntExtra("book_id", 0);
            seqId = intent.getIntExtra("seq_id", 0);
        }
    }

    /**
     * Shows each present button, fills in its raw title and reports that it was shown. If either
     * title contains "<value>", the title is rewritten later once chapter prices are known.
     */
    private void initData() {
        bookNameView.setText(bookName);
        titleView.setText(guidePageItem.guide_page_title);
        contentView.setText(guidePageItem.guide_page_content);
        boolean isResetFirstId = false;
        if (guidePageItem.btns.size() > 0) {
            firstButton.setText(guidePageItem.btns.get(0).title);
            firstButton.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(guidePageItem.btns.get(0).title) && guidePageItem.btns.get(0).title.contains("<value>")) {
                // Marks that at least one title has the placeholder; the flag only ever turns
                // true.
                isResetFirstId |= 1 == 1;
            }
            final StatParams statParams = StatParams.create();
            statParams.put("c_type", guidePageItem.c_type);
            statParams.put("id", guidePageItem.btns.get(0).id);
            StatReporter.getInstance().reportShow(
                    getExtSourceId(), "wkr25",
                    "wkr250143", "wkr25014301",
                    bookId, null, System.currentTimeMillis(), -1, statParams
            );
        } else {
            firstButton.setVisibility(View.GONE);
        }

        if (guidePageItem.btns.size() > 1) {
            secondButton.setText(guidePageItem.btns.get(1).title);
            secondButton.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(guidePageItem.btns.get(1).title) && guidePageItem.btns.get(1).title.contains("<value>")) {
                isResetFirstId |= 2 == 2;
            }
            final StatParams statParams = StatParams.create();
            statParams.put("c_type", guidePageItem.c_type);
            statParams.put("id", guidePageItem.btns.get(1).id);
            StatReporter.getInstance().reportShow(
                    getExtSourceId(), "wkr25",
                    "wkr250143", "wkr25014302",
                    bookId, null, System.currentTimeMillis(), -1, statParams
            );
        } else {
            secondButton.setVisibility(View.GONE);
        }
        if (isResetFirstId) {
            updateButtonTitles();
        }
    }

    // Replaces "<value>" in button titles with the number of chapters the button's value can pay for
    private void updateButtonTitles() {
        // Chapter data is read on the application thread pool so the page is not blocked by
        // storage access, and the new titles are set back on the UI thread.
        WKRApplication.getInstance().getThreadPool().execute(new Runnable() {

            @Override
            public void run() {
                List<BookChapterModel> chapterModels = BookDetailDao.forBook(bookId).getChaptersFrom(seqId);
                if (chapterModels == null) {
                    return;
                }

                int firstButtonValue = 0;
                int secondButtonValue = 0;
                // For each button with a placeholder, chapter prices are added up from seqId
                // onward, and a chapter counts while the running total stays at or below the
                // button's get_value. Example: get_value 100 and prices 30, 30, 30, 30 give totals
                // 30, 60, 90, then 120; the fourth stops the loop, so the count is 3.
                for (int i = 0; i < guidePageItem.btns.size(); i++) {
                    GuidePayPageBean.GuidePageBtnItem buttonItem = guidePageItem.btns.get(i);
                    if (TextUtils.isEmpty(buttonItem.title) || !buttonItem.title.contains("<value>")) {
                        continue;
                    }
                    int tickVal = buttonItem.get_value;
                    int tempPriceSum = 0;
                    for (BookChapterModel bookChapterModel : chapterModels) {
                        tempPriceSum += bookChapterModel.price;
                        if (tickVal < tempPriceSum) {
                            break;
                        }
                        // Counts for index 0 go to the first button and counts for any other index
                        // to the second.
                        if (i == 0) {
                            firstButtonValue++;
                        } else {
                            secondButtonValue++;
                        }
                    }
                }


                int finalFirstButtonValue = firstButtonValue;
                int finalSecondButtonValue = secondButtonValue;
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // A count of 0 leaves that title unchanged, placeholder included;
                        // otherwise every "<value>" is replaced with the count.
                        if (finalFirstButtonValue > 0) {
                            String buttonTitle = guidePageItem.btns.get(0).title;
                            String newButtonTitle = buttonTitle.replaceAll("<value>", String.valueOf(finalFirstButtonValue));
                            firstButton.setText(newButtonTitle);
                        }

                        if (finalSecondButtonValue > 0) {
                            String buttonTitle = guidePageItem.btns.get(1).title;
                            String newButtonTitle = buttonTitle.replaceAll("<value>", String.valueOf(finalSecondButtonValue));
                            secondButton.setText(newButtonTitle);
                        }
                    }
                });
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both volume keys dismiss the page with result 2 and are consumed, so the volume does not
        // change.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP){
            closeWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reports the dismissal, then returns result 2 to the caller.
     */
    private void closeWithResult() {
        StatParams statParams = StatParams.create();
        statParams.put("c_type", guidePageItem.c_type);
        StatReporter.getInstance().reportNativeClick(
                getExtSourceId(), "wkr25",
                "wkr250143", "wkr25014303",
                bookId, null, System.currentTimeMillis(), -1, statParams
        );
        Intent intent = new Intent();
        intent.putExtra("wkwfreader.intent.extra.data", 2);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        applySystemUiVisibility();
    }

    /**
     * Always hides the status bar in a fullscreen layout. Sticky immersive mode is used when the
     * immersive preference is 1 and plain immersive mode otherwise. The navigation bar is hidden
     * as well only when the nav-bar preference is 1 and the config enables immersive navigation.
     */
    private synchronized void applySystemUiVisibility() {
        int flags;
        if (PrefsHelper.getImmersiveMode() == 1) {
            flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
        }
        if (PrefsHelper.getNavBarMode() == 1
                && ReaderConfig2.getInstance().isImmersiveNavEnabled()) {
            // also hide the navigation bar
            flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        final View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(flags);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector is created only in initContent once the checks pass, so touches that come
        // before that skip it.
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Any fling, in any direction and at any speed, dismisses the page with result 2.
     */
    public class FlingListener extends GestureDetector.SimpleOnGestureListener
    {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY){
            closeWithResult();
            return super.onFling(e1,e2,velocityX,velocityY);
        }

    }

    @Override
    protected boolean isActionBarEnabled() {
        return false;
    }

    /**
     * Runs before the button-count check. When the account does not have VIP open, every button
     * with buy_vip 1 is removed from the list in place, so later indices 0 and 1 refer to the
     * remaining buttons.
     */
    private void removeVipButtons() {
        if (guidePageItem != null && guidePageItem.btns != null) {
            Iterator<GuidePayPageBean.GuidePageBtnItem> iterator
                    = guidePageItem.btns.iterator();
            while (iterator.hasNext()) {
                GuidePayPageBean.GuidePageBtnItem btn = iterator.next();
                if(!UserManager.getUserAccount().isVipOpen() && btn.buy_vip == 1) {
                    iterator.remove();
                }
            }
        }
    }
}
