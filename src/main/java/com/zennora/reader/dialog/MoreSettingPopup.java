/*
 * Shows a "more settings" dropdown for one book. The constructor inflates the layout once and
 * caches its views, and each showForBook call rebinds them from the book, the reading flags and
 * the share list, then anchors the window. Each action row forwards to the MoreSettingListener
 * passed to that call and then dismisses the popup; the share and remind rows only toast a
 * not-open message and close. After visibility is settled and before the window appears,
 * sendPopupStat reports which optional rows are showing, using the context set through
 * setReaderInfo. Any view state a call does not set stays as the previous call left it.
 */
package com.zennora.reader.dialog;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.listener.AdClickCallback;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.database.model.BookDetailModel;
import com.zennora.reader.constant.BookMarkUtils;
import com.zennora.reader.mvp.model.RespBean.ConfigRespBean;
import com.zennora.reader.mvp.model.RespBean.ShareInfoBean;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.DeviceUtils;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserManager;
import com.zennora.reader.view.CornerMarkView;

import java.util.List;

import org.json.JSONObject;

public class MoreSettingPopup extends PopupWindow {

    private Context context;
    private View contentView;
    private AppCompatImageView arrowImage;//小箭头

    private View nightModelView;
    private View protectEyeView;
    private View bookDetailLayout;
    private ImageView coverImage;
    private TextView titleText;
    private TextView authorText;
    private CornerMarkView cornerMarkView;
    private LinearLayout bookmarkLayout;
    private ImageView bookmarkIcon;
    private TextView bookmarkText;
    private LinearLayout remindLayout;
    private LinearLayout reportLayout;
    private View reportDividerView;
    private LinearLayout shareWxLayout;
    private LinearLayout shareTimelineLayout;
    private View shareWxDividerView;
    private View shareTimelineDividerView;

    private LinearLayout shareLayout;
    private LinearLayout orderLayout;
    private ImageView orderIcon;
    private TextView orderText;
    private View bookmarkLineView;
    private View orderLineView;

    public interface MoreSettingListener {
        /**
         * 自动/手动购买
         * @param orderSwitch 1自动 0手动
         */
        void onAutoBuyClick(View view, int orderSwitch);

        /**
         * 分享
         */
        void onShareClick(View view, ShareInfoBean shareInfo);

        /**
         * 举报
         */
        void onReportClick(View view);

        /**
         * 书签
         */
        void onBookmarkClick(View view, boolean bChecked);

        /**
         * 详情
         */
        void onDetailClick(View view);
    }

    /**
     * Starts as 40% of the screen width, the value passed to setWidth, and is then widened by 5dp
     * for the offset math in showForBook only.
     */
    private int popupWidth;
    private int screenWidth;
    private AdClickCallback readerInfo;//阅读信息
    /**
     * Book from the latest showForBook call.
     */
    private BookDetailModel bookDetail;

    public MoreSettingPopup(Context context) {
        super(context);
        this.context = context;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        double ratio = 0.40;
        // Example: a 1080px screen gives (int)(1080 * 0.40) = 432, and WRAP_CONTENT below lets the
        // content decide the height.
        popupWidth = (int) (screenWidth * ratio);
        setWidth(popupWidth);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setTouchable(true);
        // Focusable with outside touch enabled lets a back press or a tap outside close the popup.
        setFocusable(true);
        setOutsideTouchable(true);
        setClippingEnabled(true);
        setBackgroundDrawable(context.getResources().getDrawable(R.color.transparent));

        contentView = LayoutInflater.from(context).inflate(R.layout.more_setting_window, null);
        setContentView(contentView);
        arrowImage = contentView.findViewById(R.id.sanjiao);
        nightModelView = contentView.findViewById(R.id.night_model);
        protectEyeView = contentView.findViewById(R.id.protect_eye_model);
        bookDetailLayout = contentView.findViewById(R.id.lay_book_detail);
        coverImage = contentView.findViewById(R.id.iv_cover);
        titleText = contentView.findViewById(R.id.tv_title);
        authorText = contentView.findViewById(R.id.tv_author);
        bookmarkLayout = contentView.findViewById(R.id.ly_bookmark);
        remindLayout = contentView.findViewById(R.id.ly_remind);
        reportLayout = contentView.findViewById(R.id.ly_report);
        shareLayout = contentView.findViewById(R.id.ly_share);
        bookmarkIcon = contentView.findViewById(R.id.iv_bookmark);
        bookmarkText = contentView.findViewById(R.id.tv_bookmark);
        orderLayout = contentView.findViewById(R.id.ly_order);
        orderLineView = contentView.findViewById(R.id.ly_order_line);
        orderIcon = contentView.findViewById(R.id.iv_order);
        orderText = contentView.findViewById(R.id.tv_order);
        cornerMarkView = contentView.findViewById(R.id.corner_mark_view);
        reportDividerView = contentView.findViewById(R.id.report_dividing);
        bookmarkLineView = contentView.findViewById(R.id.ly_bookmark_line);
        shareWxLayout = contentView.findViewById(R.id.ly_share_wx);
        shareTimelineLayout = contentView.findViewById(R.id.ly_share_timeline);
        shareWxDividerView = contentView.findViewById(R.id.share_wx_dividing);
        shareTimelineDividerView = contentView.findViewById(R.id.share_timeline_dividing);
        // popupWidth grows after setWidth, so the window keeps the 40% width while showForBook's
        // offset uses the wider value; at density 3 this is 432 + 15 = 447.
        int rightExtra = DensityUtil.dp2px(WKRApplication.getInstance(), 5.0f);
        popupWidth = popupWidth + rightExtra;
    }

    /**
     * Reports one show event whose JSON flags are 1 for each of the bookmark, auto-buy, report and
     * detail rows that is currently VISIBLE and 0 otherwise. It does nothing when no reader info
     * has been set, and any exception while building the JSON is only printed.
     */
    private void sendPopupStat() {
        if (getReaderInfo() == null) {
            return;
        }
        AdClickCallback reader = getReaderInfo();
        String pageCode = reader.getPageCode();
        String secondPageCode = reader.getSecondPageCode();
        int itemPosition = reader.getItemPosition();
        String abTag = reader.getAbTag();
        try {
            JSONObject object = new JSONObject();
            object.put("bookmarkbtn", bookmarkLayout != null && bookmarkLayout.getVisibility() == View.VISIBLE ? 1 : 0);
            object.put("autobuybtn", orderLayout != null && orderLayout.getVisibility() == View.VISIBLE ? 1 : 0);
            object.put("tipoffbtn", reportLayout != null && reportLayout.getVisibility() == View.VISIBLE ? 1 : 0);
            object.put("bookdetails", bookDetailLayout != null && bookDetailLayout.getVisibility() == View.VISIBLE ? 1 : 0);
            StatReporter.getInstance().reportShow(pageCode, secondPageCode, "wkr25058", "wkr2505801", itemPosition, abTag, System.currentTimeMillis(), -1, object);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public AdClickCallback getReaderInfo() {
        return readerInfo;
    }

    /**
     * Must be set before showForBook for that showing's event to be reported.
     */
    public void setReaderInfo(AdClickCallback readerInfo) {
        this.readerInfo = readerInfo;
    }

    /**
     * Rebinds every cached view from the arguments, installs click listeners that capture
     * listener, autoBuy and isBookmarkChecked for this showing, reports the show and drops the
     * popup below anchor. bookDetail must not be null, since its fields are read without a check;
     * listener may be null, in which case clicks only dismiss.
     */
    public void showForBook(View anchor, View lastAnchor, BookDetailModel bookDetail, boolean isBookmarkEnable, boolean isBookmarkChecked, int autoBuy, boolean isNotVip, List<ShareInfoBean> shareInfoList, MoreSettingListener listener) {
        this.bookDetail = bookDetail;
        // Glide shows the default cover while loading and again when the load fails.
        Glide.with(context).load(bookDetail.cover).asBitmap().error(R.drawable.ic_default_cover)
                .placeholder(R.drawable.ic_default_cover).into(coverImage);
        // The checks run in order and the first match picks the corner mark type. The first type
        // also needs both device checks, so a book that passes only isSpecialMark falls through to
        // the later checks.
        if (BookMarkUtils.isSpecialMark(bookDetail.mark) && DeviceUtils.isSpecialMarkEnabled() && DeviceUtils.isSpecialMarkSupported()) {
            cornerMarkView.setVisibility(View.VISIBLE);
            cornerMarkView.setMarkType(7);
        } else if (BookMarkUtils.isPrimaryMark(bookDetail.mark)) {
            cornerMarkView.setVisibility(View.VISIBLE);
            cornerMarkView.setMarkType(1);
        } else if (BookMarkUtils.isSecondaryMark(bookDetail.mark)) {
            cornerMarkView.setVisibility(View.VISIBLE);
            cornerMarkView.setMarkType(3);
        } else if(BookMarkUtils.isTertiaryMark(bookDetail.mark)){
            cornerMarkView.setVisibility(View.VISIBLE);
            cornerMarkView.setMarkType(6);
        }else {
            cornerMarkView.setVisibility(View.GONE);
        }
        titleText.setText(bookDetail.name);
        authorText.setText(bookDetail.author_name);
        // The overlay colour is set in both branches; only its visibility follows the
        // eye-protection setting.
        if (ReaderConfig2.getInstance().isProtectEyeMode()) {
            protectEyeView.setBackgroundColor(DensityUtil.getProtectEyeColor(30));
            protectEyeView.setVisibility(View.VISIBLE);
        } else {
            protectEyeView.setBackgroundColor(DensityUtil.getProtectEyeColor(30));
            protectEyeView.setVisibility(View.GONE);
        }
        arrowImage.setColorFilter(ContextCompat.getColor(context, R.color.reader_default_bg_black));
        // In night mode a half-transparent overlay covers the content and the arrow is tinted to
        // match; otherwise the overlay is hidden.
        if (ReaderConfig2.getInstance().isNightMode()) {
            nightModelView.setAlpha(0.5f);
            nightModelView.setVisibility(View.VISIBLE);
            arrowImage.setColorFilter(ContextCompat.getColor(context, R.color.black_alpha_50));
        } else {
            nightModelView.setVisibility(View.GONE);
            arrowImage.setColorFilter(ContextCompat.getColor(context, com.wbl.ad.yzz.R.color.colorPrimaryDark));
        }
        // The bookmark row is always shown; isBookmarkEnable only decides whether it reacts to
        // clicks and how its text is coloured.
        bookmarkLayout.setVisibility(View.VISIBLE);
        bookmarkLineView.setVisibility(View.VISIBLE);

        // isBookmarkChecked picks the filled or the outline icon; the filled one gets a
        // transparent tint and the outline one a gray tint.
        if (isBookmarkChecked) {
            bookmarkText.setText("已添加书签");
            bookmarkIcon.setImageResource(R.drawable.ic_bookmark1);
            bookmarkIcon.setColorFilter(ContextCompat.getColor(context, R.color.transparent));
        } else {
            bookmarkText.setText("添加书签");
            bookmarkIcon.setImageResource(R.drawable.ic_bookmark);
            bookmarkIcon.setColorFilter(ContextCompat.getColor(context, R.color.gray_icon));
        }
        if (isBookmarkEnable) {
            bookmarkLayout.setEnabled(true);
            bookmarkText.setTextColor(ContextCompat.getColor(context, R.color.white_main));
        } else {
            bookmarkLayout.setEnabled(false);
            bookmarkText.setTextColor(ContextCompat.getColor(context, R.color.gray_icon));
        }

        // Only autoBuy == 1 shows the enabled label and icon; any other value shows the offer to
        // turn it on.
        if (autoBuy == 1) {
            orderText.setText("已开启自动购买");
            orderIcon.setImageResource(R.drawable.v680_ic_auto_buy_open);
        } else {
            orderText.setText("自动购买下一章");
            orderIcon.setImageResource(R.drawable.v680_ic_auto_buy);
        }

        // Shared by the share and remind rows, which only toast the not-open string and close.
        View.OnClickListener notOpenClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.show(context.getString(R.string.not_open),true);
                MoreSettingPopup.this.dismiss();
            }
        };
        shareLayout.setOnClickListener(notOpenClick);
        reportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReportClick(v);
                }
                MoreSettingPopup.this.dismiss();
            }
        });
        // The report row and its divider appear only when the config holds at least one report
        // category; a null or empty list hides both.
        List<ConfigRespBean.ReportItemBean> report_list = ReaderConfig2.getInstance().getBookReportCatList();
        if (report_list!=null&&!report_list.isEmpty()){
            reportLayout.setVisibility(View.VISIBLE);
            reportDividerView.setVisibility(View.VISIBLE);
        }else {
            reportLayout.setVisibility(View.GONE);
            reportDividerView.setVisibility(View.GONE);
        }
        remindLayout.setOnClickListener(notOpenClick);

        // Auto-buy is hidden for buy_type 1 or 2 and whenever UserManager reports auto-buy
        // disabled, whatever autoBuy says.
        if (bookDetail.buy_type == 1 || bookDetail.buy_type == 2 || !UserManager.isAutoBuyEnabled() ) {
            orderLayout.setVisibility(View.GONE);
            orderLineView.setVisibility(View.GONE);
        } else {
            orderLayout.setVisibility(View.VISIBLE);
            orderLineView.setVisibility(View.VISIBLE);
        }

        // Only ids 1 and 2 are handled and other ids are skipped. Status 1 shows the row and binds
        // its click to that entry; any other status hides it. If several entries share an id, the
        // last one wins, and a row whose id is absent from a non-empty list keeps the visibility
        // it already had.
        if (shareInfoList != null && !shareInfoList.isEmpty()) {
            for (ShareInfoBean shareInfo : shareInfoList) {
                switch (shareInfo.getId()) {
                    case 1: {
                        if (shareInfo.getStatus() == 1) {
                            shareWxLayout.setVisibility(View.VISIBLE);
                            shareWxDividerView.setVisibility(View.VISIBLE);
                            shareWxLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (listener != null) {
                                        // shareInfo is the loop entry captured for this row, so
                                        // the listener receives the matching share config.
                                        listener.onShareClick(v, shareInfo);
                                    }
                                    MoreSettingPopup.this.dismiss();
                                }
                            });
                        } else {
                            shareWxLayout.setVisibility(View.GONE);
                            shareWxDividerView.setVisibility(View.GONE);
                        }
                        break;
                    }
                    case 2: {
                        if (shareInfo.getStatus() == 1) {
                            shareTimelineLayout.setVisibility(View.VISIBLE);
                            shareTimelineDividerView.setVisibility(View.VISIBLE);
                            shareTimelineLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (listener != null) {
                                        listener.onShareClick(v, shareInfo);
                                    }
                                    MoreSettingPopup.this.dismiss();
                                }
                            });
                        } else {
                            shareTimelineLayout.setVisibility(View.GONE);
                            shareTimelineDividerView.setVisibility(View.GONE);
                        }
                        break;
                    }
                }
            }
        } else {
            shareWxLayout.setVisibility(View.GONE);
            shareWxDividerView.setVisibility(View.GONE);
            shareTimelineLayout.setVisibility(View.GONE);
            shareTimelineDividerView.setVisibility(View.GONE);
        }

        // The listener receives the requested new state: autoBuy 0 sends 1, while 1 or any other
        // value sends 0.
        orderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAutoBuyClick(v, autoBuy == 0 ? 1 : 0);
                }
                MoreSettingPopup.this.dismiss();
            }
        });

        bookmarkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Passes the state being requested, the opposite of the one shown: checked
                    // true sends false.
                    listener.onBookmarkClick(v, !isBookmarkChecked);
                }
                MoreSettingPopup.this.dismiss();
            }
        });

        bookDetailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDetailClick(v);
                }
                MoreSettingPopup.this.dismiss();
            }
        });

        int[] xy = new int[2];
        anchor.getLocationOnScreen(xy);
        int[] location = new int[2];
        //获取在整个屏幕内的绝对坐标
        lastAnchor.getLocationOnScreen(location);
        // Sent after every visibility decision above, so the flags match what this showing
        // displays.
        sendPopupStat();
        // The x offset reduces to location[0] + lastAnchor width - popupWidth, the x at which the
        // widened popup's right edge meets lastAnchor's right edge; showAsDropDown adds it to
        // anchor's left. Example: lastAnchor at 950 with width 100 and popupWidth 447 gives (1080
        // - 447) - (1080 - 950) + 100 = 603.
        showAsDropDown(anchor, (screenWidth - popupWidth) - (screenWidth - location[0]) + lastAnchor.getMeasuredWidth(), 0);
    }

}
