/*
 * Draws a chapter ad block straight onto a reader page Canvas: an optional disclaimer with side
 * rules, a title bar, a 2:1 image, a source or activity label, an optional call-to-action button
 * and subtitle, and a remove-ad option below. applySize fills every size and totalHeight, and
 * layoutViews uses those values to place the block and create contentRect, actionRect, labelRect
 * and bitmapRect, so both run before any drawing. drawAdContent sets contentBottom, which
 * drawRemoveAdOption reads in scroll mode, and getAdHeight computes contentBottom the same way.
 * The remove-ad hit box is left in removeLeft, removeTop, removeRight and removeBottom, and
 * reportExposure sends show statistics that depend on the same remove-ad option.
 */
package com.zennora.reader.engine.ad;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.ReportAdBean;
import com.zennora.reader.constant.BookMarkUtils;
import com.zennora.reader.engine.ad.cache.AdBitmapCache;
import com.zennora.reader.mvp.model.ReadConfigBean;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.AdPersonalizeUtil;
import com.zennora.reader.util.DensityUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Paints on a Canvas rather than acting as an Android View; geometry fields are filled by
 * applySize and layoutViews and then read by the draw methods on each frame.
 */
public class ChapterAdView extends AdController {
    /**
     * 内边距
     */
    protected float buttonPadding;
    /**
     * Height of the title strip above the image; contentRect starts this far below adTop, and
     * applySize sets it to 35dp.
     */
    private float barHeight;              // 顶部栏高度
    private float labelHeight;            // 标签高度

    /**
     * Reusable source rectangle, allocated in layoutViews, so it is null until layout has run.
     */
    private Rect bitmapRect;         // 图片源区域

    // 文本大小
    private float titleTextSize;
    private float buttonTextSize;
    private float labelTextSize;

    // 标签相关
    private Rect labelRect;          // 标签矩形区域

    /**
     * Baseline of the disclaimer text; applySize sets 36dp (scroll) or 120dp, and layoutViews in
     * page mode replaces it with half of adTop, e.g. adTop 400 px gives 200 px.
     */
    private float disclaimerY; // 免责声明文本的 y 坐标
    private float lineLength; // 分割线长度
    private float lineGap; // 分割线与文本的间距

    // 去广告按钮相关
    private Rect removeButtonRect = null;
    /**
     * 48dp button height, set in applySize and used only by the red-button remove-ad style.
     */
    private float removeButtonHeight = 0;
    /**
     * Loaded lazily from AdBitmapUtil.getDefaultIcon and reloaded whenever it is found recycled.
     */
    private Bitmap iconBitmap = null;
    private float removeOptionTextSize;
    private float noteTextSize;
    private float removeButtonPaddingH = 0;
    private int tagBackgroundColor;
    private int tagTextColor;
    private float tagWidth;
    private float tagHeight;
    private float tagTextSize;
    private float tagCornerRadius;
    /**
     * Reused for every tag draw; drawBuyTag resets it first so shapes do not accumulate.
     */
    private Path tagPath = new Path();
    /**
     * Vertical shift of the remove-ad content: 8dp in scroll mode, 40dp otherwise.
     */
    private float textOffset; // 去广告选项的纵向偏移

    // 广告结束位置的y坐标
    private float contentBottom;
    /**
     * Colors are resolved once, when the object is built, from the application context.
     */
    private int whiteColor = ContextCompat.getColor(WKRApplication.getInstance(), R.color.chapter_recommend_background_white); // 白色背景
    private float subtitleSpacing; // 子标题间距
    private float lineSpacing; // 行间距
    private int linkTextColor = ContextCompat.getColor(WKRApplication.getInstance(), R.color.link_text_color);
    private int gray66Color = ContextCompat.getColor(WKRApplication.getInstance(), R.color.gray_66);
    protected int gray99Color = ContextCompat.getColor(WKRApplication.getInstance(), R.color.gray_99);
    /**
     * Controls only the disclaimer text and its two side rules at the top of drawAdContent.
     */
    private boolean showDisclaimer; // 是否绘制免责文本
    private ReadConfigBean.RemoveAdOptionItem removeAdOption;
    private ReadConfigBean.ChapterAdInfo chapterAdInfo;
    /**
     * Only the value 1 enables the icon and red-button remove-ad styles, in both drawing and
     * height.
     */
    private int styleType;

    /**
     * Stores the remove-ad and chapter configuration and sets the tag sizes; every other dimension
     * waits for applySize.
     */
    public ChapterAdView(int slotId, int chapterNum, int chapterOffset,
                         String bookId, String chapterId,
                         int startCursor, boolean isAdViewOnTopOfInsertContent, ReadConfigBean.ChapterAdInfo chapterAdInfo,
                         boolean showDisclaimer, ReadConfigBean.RemoveAdOptionItem removeAdOption, int styleType) {
        super(slotId, chapterNum, chapterOffset, bookId, chapterId, startCursor, isAdViewOnTopOfInsertContent);
        this.showDisclaimer = showDisclaimer;
        this.removeAdOption = removeAdOption;
        this.chapterAdInfo = chapterAdInfo;
        this.styleType = styleType;
        initDimens();
    }

    /**
     * The buy tag is 68x20dp with 10dp corners, a yellow fill and white 12sp text.
     */
    private void initDimens() {
        tagBackgroundColor = ContextCompat.getColor(WKRApplication.getInstance(), R.color.yellow_f1);
        tagTextColor = ContextCompat.getColor(WKRApplication.getInstance(), R.color.white_main);

        tagWidth = DensityUtil.dp2px(68f);
        tagHeight = DensityUtil.dp2px(20f);
        tagTextSize = DensityUtil.sp(12f);
        tagCornerRadius = DensityUtil.dp2px(10f);
    }

    @Override
    protected void drawAd(Canvas canvas, Paint paint, ReportAdBean report) {
        drawAdContent(canvas, paint, report);
    }

    @Override
    public void layoutViews(float contentLeft, float reservedTopSpace, float adWidth) {
        adLeft = contentLeft;
        if (isScrollMode()) {
            adTop = WKRApplication.getInstance().getResources().getDimension(R.dimen.scroll_read_ad_top_padding);
        } else {
            adTop = (viewHeight - totalHeight) / 2;
        }
        adRight = adLeft + getAdWidth();
        adBottom = adTop + getContentHeight();
        // The image rectangle sits below the title bar and is imageHeight tall; the int casts
        // truncate the edges to whole pixels.
        contentRect = new Rect((int) adLeft, (int) (adTop + barHeight), (int) (adLeft + getAdWidth()), (int) (adTop + barHeight + imageHeight));
        // New rectangles are made on each layout, and the draw methods mutate them in place.
        actionRect = new RectF();
        labelRect = new Rect();
        bitmapRect = new Rect();
        if (!isScrollMode()) {
            // Places the disclaimer halfway between the view top and the ad top, overriding the
            // value from applySize.
            disclaimerY = adTop / 2;
        }
    }


    /**
     * 绘制活动标签
     */
    private void drawActivityLabel(Canvas canvas, Paint paint) {
        paint.setTextSize(labelTextSize);
        float textWidth = paint.measureText("活动");
        Paint.FontMetrics fm = paint.getFontMetrics();
        float textHeight = -fm.descent - fm.ascent;

        // Pill width is the text width plus horizontalMargin, inset by padding from the image's
        // right and bottom edges; this writes into the shared actionRect.
        actionRect.left = contentRect.right - textWidth - horizontalMargin - padding;
        actionRect.top = contentRect.bottom - labelHeight - padding;
        actionRect.right = contentRect.right - padding;
        actionRect.bottom = contentRect.bottom - padding;

        paint.setColor(whiteColor);
        // A radius of half labelHeight rounds both ends into a pill.
        canvas.drawRoundRect(actionRect, labelHeight / 2, labelHeight / 2, paint);

        paint.setColor(TEXT_COLOR);
        canvas.drawText("活动", actionRect.centerX() - textWidth / 2,
                actionRect.centerY() + textHeight / 2, paint);
    }

    /**
     * 绘制广告标签 和绘制第三方广告 的 标签等等
     */
    private void drawAdLabel(Canvas canvas, Paint paint, WFADRespBean.DataBean.AdsBean ad) {
        // The paint is shared, so its colour is saved here and restored at the end.
        int prevColor = paint.getColor();

        NinePatch background = AdBitmapUtil.host();
        Bitmap liveBitmap = AdBitmapUtil.loadBitmap(ad.getSource());

        // 绘制广告标签
        int padding = DensityUtil.dp2px(4f);

        String warning_promt = AdPersonalizeUtil.isPersonalAdOn() ? "个性化广告" : "广告";
        // Without a usable logo bitmap, the source of adData is appended after " - " when it is
        // not empty.
        if (!isBitmapValid(liveBitmap)) {
            warning_promt = (!AdPersonalizeUtil.isPersonalAdOn() ? "广告" : "个性化广告")
                    + (TextUtils.isEmpty(adData.getSource()) ? "" : " - " + adData.getSource());
        }
        paint.setTextSize(labelTextSize);
        float textWidth = paint.measureText(warning_promt);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float textHeight = -fm.descent - fm.ascent;


        // Left edge = image right - text width - 4 padding - logo width; e.g. text 40, padding 10
        // and logo 30 give right - 110. Without a logo, one more padding is taken off below.
        labelRect.left = (int) (contentRect.right - textWidth - padding * 4 - (isBitmapValid(liveBitmap) ? liveBitmap.getWidth() : 0));
        if (!isBitmapValid(liveBitmap)) {
            labelRect.left -= padding;
        }
        labelRect.top = contentRect.bottom - DensityUtil.dp2px(13f);
        labelRect.right = contentRect.right;
        labelRect.bottom = contentRect.bottom;

        if (background != null) {
            bitmapRect.set(0, 0, background.getWidth(), background.getHeight());
            background.draw(canvas, labelRect);
        }

        if (isBitmapValid(liveBitmap)) {
            bitmapRect.set(0, 0, liveBitmap.getWidth(), liveBitmap.getHeight());
            // The logo is centred vertically in the strip, and labelRect is then reused as the
            // logo's destination, so the text x below is read from the logo's right edge.
            int top = labelRect.top + (labelRect.height() - bitmapRect.height()) / 2;
            // Shifts the strip's left edge right by two paddings, and that becomes the logo's left
            // edge.
            int left = labelRect.left += padding * 2;
            labelRect.top = top;
            labelRect.right = left + bitmapRect.width();
            labelRect.bottom = labelRect.top + bitmapRect.height();
            canvas.drawBitmap(liveBitmap, bitmapRect, labelRect, paint);
        } else {
            // Without a logo, the right edge becomes the text start; e.g. right 500, width 90,
            // text 40 and padding 10 give 500 - 45 - 20 + 10 = 445.
            labelRect.right = labelRect.right - labelRect.width() / 2 - (int) textWidth / 2 + padding;
        }

        // text
        paint.setColor(Color.parseColor("#99ffffff"));
        canvas.drawText(warning_promt, labelRect.right + (!isBitmapValid(liveBitmap) ? 0 : padding), labelRect.centerY() + textHeight / 2, paint);
        paint.setColor(prevColor);
    }

    /**
     * 绘制购买标签
     *
     * @param canvas 画布
     * @param paint  画笔
     */
    private void drawBuyTag(Canvas canvas, Paint paint) {
        // The tag appears only for open state 4 with a non-empty tag text.
        if (removeAdOption == null || removeAdOption.is_open != 4 || TextUtils.isEmpty(removeAdOption.tag)) {
            return;
        }

        // The tag overhangs the button's right edge by one corner radius, and half of its height
        // sits above the button's top edge.
        float tagLeft = removeButtonRect.right - (tagWidth - tagCornerRadius);
        float tagTop = removeButtonRect.top - (tagHeight / 2);

        // 绘制圆角矩形背景
        tagPath.reset();
        RectF tagRect = new RectF(tagLeft, tagTop, tagLeft + tagWidth, tagTop + tagHeight);
        // The radii are x,y pairs for the top-left, top-right, bottom-right and bottom-left
        // corners; the last y radius is 0, so the bottom-left corner is drawn square.
        tagPath.addRoundRect(tagRect, new float[]{tagCornerRadius, tagCornerRadius, tagCornerRadius, tagCornerRadius,
                tagCornerRadius, tagCornerRadius, tagCornerRadius, 0}, Path.Direction.CW);
        tagPath.close();

        paint.setColor(tagBackgroundColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(tagPath, paint);

        String tagText = removeAdOption != null && !TextUtils.isEmpty(removeAdOption.tag) ?
                removeAdOption.tag : WKRApplication.getInstance().getString(R.string.panic_buying);

        paint.setColor(tagTextColor);
        paint.setTextSize(tagTextSize);
        Paint.FontMetrics tagFm = paint.getFontMetrics();
        float tagTextHeight = -tagFm.descent - tagFm.ascent;
        float tagTextWidth = paint.measureText(tagText);
        // The text is centred horizontally, and its baseline sits half of the leftover height
        // above the tag's bottom.
        canvas.drawText(tagText,
                tagRect.left + (tagWidth - tagTextWidth) / 2,
                tagRect.bottom - (tagHeight - tagTextHeight) / 2,
                paint);
    }

    /**
     * 绘制广告内容：免责声明、标题、图片、标签、按钮、子标题和去广告选项
     *
     * @param canvas 画布
     * @param paint  画笔
     * @param report 广告上报数据
     */
    private void drawAdContent(Canvas canvas, Paint paint, ReportAdBean report) {
        // 绘制基础文本
        Paint.FontMetrics fm = paint.getFontMetrics();

        // The order below matters: backgrounds are filled before the text on them, and the
        // remove-ad option is drawn last because in scroll mode it reads contentBottom, which is
        // set here.
        String adCommitTips = "下方广告收入用于支付作者稿费";

        // 绘制免责声明文本
        if (showDisclaimer) {
            paint.setColor(gray66Color);
            paint.setTextSize(noteTextSize);
            float adCommitTipsWidth = paint.measureText(adCommitTips);

            // The disclaimer is centred on the full view width, not on the ad width.
            float adCommitTipsLeft = (viewWidth - adCommitTipsWidth) / 2;
            canvas.drawText(adCommitTips, adCommitTipsLeft, disclaimerY, paint);

            // 绘制左右线
            paint.setColor(gray99Color);
            fm = paint.getFontMetrics();
            float adDisclaimerTextHeight = -fm.descent - fm.ascent;

            float startX = adCommitTipsLeft - lineGap - lineLength;
            // Both rules sit at the text's vertical middle and are lineGap away from it on either
            // side.
            float y = disclaimerY - adDisclaimerTextHeight / 2;
            canvas.drawLine(startX, y, adCommitTipsLeft - lineGap, y, paint);
            canvas.drawLine(adCommitTipsLeft + adCommitTipsWidth + lineGap, y, adCommitTipsLeft + adCommitTipsWidth + lineGap + lineLength, y, paint);
        }

        // 背景绘制
        paint.setColor(BACKGROUND_COLOR);
        paint.setStyle(Paint.Style.FILL);
        // Fills only the title strip, from adTop to adTop + barHeight.
        canvas.drawRect((int) adLeft, (int) adTop, (int)
                adRight, (int) (adTop + barHeight), paint);


        String title;
        // The title comes from adData's insert content, else the default ad's title, else a fixed
        // slogan; the default ad is fetched again on every draw while there is no adData.
        if (adData != null) {
            title = adData.getInsertContent();
        } else {
            AdBitmapUtil.preloadChapter(chapterId);
            defaultAd = AdBitmapUtil.getDefaultAd();
            if (defaultAd != null) {
                title = defaultAd.getTitle();
            } else {
                title = "翻开一本书，打开一个新的世界";
            }
        }

        // 绘制标题
        paint.setTextSize(titleTextSize);
        float titleWidth = paint.measureText(title);
        float availableWidth = this.contentWidth;

        if (titleWidth + padding * 2 > availableWidth) {
            // breakText returns how many characters fit, e.g. an available width of 300 with
            // padding 10 keeps what fits in 280 px.
            int endIndex = paint.breakText(title, true, availableWidth - padding * 2, null);
            title = title.substring(0, endIndex);
        }

        paint.setColor(TEXT_COLOR);
        fm = paint.getFontMetrics();
        float titleTextHeight = -fm.descent - fm.ascent;
        // Centres the text in the bar: with bar 100 and text height 40 the baseline is adTop + 70,
        // so the glyphs span 30 to 70.
        canvas.drawText(title, adLeft, adTop + (barHeight + titleTextHeight) / 2, paint);

        // 绘制图片
        paint.setColor(ACCENT_COLOR);

        // The image falls back in order: first local path of adData from the cache, then the
        // default ad's image, then the cache's default bitmap. Each choice records a matching
        // report entry when report is not null.
        Bitmap imageBitmap = null;
        ArrayList<String> localPaths = adData != null ? adData.getLocal_path() : null;
        if (localPaths != null && localPaths.size() > 0) {
            imageBitmap = AdBitmapCache.getInstance().getBitmap(localPaths.get(0));
        }

        if (imageBitmap != null && !imageBitmap.isRecycled()) {
            if (report != null && adData != null && adData.getAd_id() != null && adData.getInsertIMG() != null) {
                report.AddAdReport(adData.getAd_id(), adData.getInsertIMG(), title);
            }
        } else {
            // 尝试获取默认广告图片
            if (defaultAd != null) {
                // defaultAd is only refreshed above when adData is null, so here it keeps whatever
                // value was last assigned.
                imageBitmap = AdBitmapCache.getInstance().getBitmap(defaultAd.getImg());
            }

            if (imageBitmap != null && !imageBitmap.isRecycled()) {
                if (report != null) {
                    report.AddAdReport(defaultAd.getImg_url(), defaultAd.getImg_url(), title);
                }
            } else {
                imageBitmap = AdBitmapCache.getInstance().getDefaultBitmap();
                if (report != null) {
                    // With no real image available, the report uses id "0" and an empty image.
                    report.AddAdReport("0", "", title);
                }
            }
        }

        if (imageBitmap != null && !imageBitmap.isRecycled()) {
            Rect src = new Rect(0, 0, imageBitmap.getWidth(), imageBitmap.getHeight());
            // The image is stretched to contentRect, whose height is half its width after
            // applySize.
            canvas.drawBitmap(imageBitmap, src, contentRect, paint);
        }

        // 绘制中心标签
        if (adData == null) {
            drawActivityLabel(canvas, paint);
        } else {
            drawAdLabel(canvas, paint, adData);
        }

        // 绘制 按钮、按钮文本、子标题文本
        if (adData != null && adData.getAttach_detail() != null && (!TextUtils.isEmpty(adData.getAttach_detail().getSub_title()) || !TextUtils.isEmpty(adData.getAttach_detail().getSub_title()))) {
            contentBottom = contentRect.bottom + buttonAreaHeight + padding + subtitleSpacing * 2;
        } else {
            contentBottom = contentRect.bottom + buttonAreaHeight / 2 + padding;
        }
        // 填充图片下方区域的背景
        paint.setColor(BACKGROUND_COLOR);
        paint.setStyle(Paint.Style.FILL);
        // Clears the strip under the image before the button and subtitle are drawn on it.
        canvas.drawRect(contentRect.left, contentRect.bottom, contentRect.right, contentBottom, paint);
        if (adData != null && adData.getAttach_detail() != null && !TextUtils.isEmpty(adData.getAttach_detail().getButton_text())) {
            String buttonText = adData.getAttach_detail().getButton_text();

            // 按钮文本最多显示4个字符
            if (buttonText.length() > 4) {
                // Longer button text is cut to its first 4 characters.
                buttonText = buttonText.substring(0, 4);
            }
            paint.setTextSize(buttonTextSize);
            float buttonTextWidth = paint.measureText(buttonText);
            Paint.FontMetrics buttonFm = paint.getFontMetrics();
            float buttonTextHeight = -buttonFm.descent - buttonFm.ascent;
            // The button is right-aligned like the label, running from the middle of the button
            // area minus the spacing to its end plus the spacing, e.g. 13-6=7dp to 26+6=32dp below
            // the image.
            actionRect.left = contentRect.right - buttonTextWidth - horizontalMargin - padding;
            actionRect.top = contentRect.bottom + (buttonAreaHeight / 2) - (subtitleSpacing);
            actionRect.right = contentRect.right - padding;
            actionRect.bottom = contentRect.bottom + buttonAreaHeight + (subtitleSpacing);
            paint.setColor(linkTextColor);
            canvas.drawRoundRect(actionRect, padding, padding, paint);
            paint.setColor(whiteColor);
            canvas.drawText(buttonText, actionRect.centerX() - buttonTextWidth / 2,
                    actionRect.centerY() + buttonTextHeight / 2, paint);
        }

        // 绘制 子标题文本

        if (adData != null && adData.getAttach_detail() != null && !TextUtils.isEmpty(adData.getAttach_detail().getSub_title())) {
            paint.setColor(TEXT_COLOR);
            paint.setTextSize(titleTextSize);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            String subTitle = adData.getAttach_detail().getSub_title();
            float subTitleWidth = paint.measureText(subTitle);
            // The subtitle may use the content width minus the button and lineGap; if no button
            // was drawn in this pass, actionRect keeps its earlier value.
            if (subTitleWidth + padding * 2 > contentWidth - actionRect.width() - lineGap) {
                int endIndex = paint.breakText(subTitle, true, contentWidth - actionRect.width() - lineGap - padding * 2, null);
                subTitle = subTitle.substring(0, endIndex);
            }
            // Baseline = image bottom + half of buttonAreaHeight + verticalGap + subtitleSpacing.
            canvas.drawText(subTitle, contentRect.left,
                    contentRect.bottom + buttonAreaHeight / 2 + verticalGap + subtitleSpacing, paint);
            // Resets the typeface, since the bold setting would otherwise leak into later draws on
            // the shared paint.
            paint.setTypeface(Typeface.DEFAULT);
        }


        if (adData != null && adData.getAttach_detail() != null && (!TextUtils.isEmpty(adData.getAttach_detail().getSub_title()) || !TextUtils.isEmpty(adData.getAttach_detail().getSub_title()))) {
            contentBottom = contentRect.bottom + buttonAreaHeight + padding + subtitleSpacing * 2;
        } else {
            contentBottom = contentRect.bottom + buttonAreaHeight / 2 + padding;
        }
        paint.setColor(BACKGROUND_COLOR);
        paint.setStyle(Paint.Style.FILL);
        // Fills the gutters between the view edges and the ad's left and right sides, down to
        // contentBottom.
        canvas.drawRect(0, adTop, adLeft, contentBottom, paint);
        canvas.drawRect(adRight, adTop, viewWidth, contentBottom, paint);
        drawRemoveAdOption(canvas, paint);

    }

    /**
     * 绘制去广告选项
     *
     * @param canvas 画布
     * @param paint  画笔
     */
    private void drawRemoveAdOption(Canvas canvas, Paint paint) {
        // Three styles can apply: an underlined text link, styleType 1 with layout mode 1 (icon
        // plus text, or red button plus tag), or layout mode 2, which clears the hit box. In any
        // other case the hit box keeps its previous values.
        float top;
        float height;

        // In scroll mode the area starts at contentBottom and has a fixed dimen height; otherwise
        // it runs from adBottom to the bottom of the view.
        if (isScrollMode()) {
            top = contentBottom;
            height = WKRApplication.getInstance().getResources().getDimension(R.dimen.scroll_read_ad_bottom_padding);
        } else {
            top = adBottom;
            height = viewHeight - adBottom;
        }

        if (getRemoveAdOpenState() == 1//文字按钮
                && removeAdOption != null
                && removeAdOption.is_open == 1
                && removeAdOption.price != 0
                && !TextUtils.isEmpty(removeAdOption.title)) {

            // Each newline in the title becomes its own centred, underlined line.
            String[] lines = removeAdOption.title.split("\n");

            paint.setColor(ContextCompat.getColor(WKRApplication.getInstance(), R.color.link_text_color));
            paint.setTextSize(removeOptionTextSize);
            Paint.FontMetrics fm = paint.getFontMetrics();
            float textHeight = -fm.descent - fm.ascent;

            // Half of the text block's height, e.g. 2 lines with text 40 and spacing 30 give 70 in
            // scroll mode and 40 otherwise.
            float totalHeight = (isScrollMode() ? lines.length * (lineSpacing + textHeight) : lines.length * textHeight) / 2;

            float maxWidth = 0;
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i];
                float textWidth = paint.measureText(line);
                maxWidth = maxWidth < textWidth ? textWidth : maxWidth;
                // Each line's x is half of (adRight - textWidth).
                float textX = (adRight - textWidth) / 2;

                float textY;
                if (isScrollMode()) {
                    // Scroll mode centres the block in (height - textOffset); page mode centres it
                    // in height and then lifts it by textOffset.
                    textY = top + ((height - textOffset) / 2) - totalHeight + (i * (lineSpacing + textHeight));
                } else {
                    textY = top + (height / 2) - totalHeight + (i * (lineSpacing + textHeight)) - textOffset;
                }

                canvas.drawText(line, textX, textY, paint);
                // The underline sits half a descent below the baseline.
                textY += fm.descent / 2;
                paint.setStrokeWidth(strokeWidth);
                canvas.drawLine(textX, textY, textX + textWidth, textY, paint);
            }

            // The hit box wraps the widest line and all lines, padded by buttonPadding (12dp) on
            // every side.
            removeLeft = (adRight - maxWidth) / 2 - buttonPadding;
            if (isScrollMode()) {
                removeTop = top + ((height - textOffset) / 2) - totalHeight - textHeight - buttonPadding;
            } else {
                removeTop = top + (height / 2) - totalHeight - textHeight - textOffset - buttonPadding;
            }
            removeRight = removeLeft + maxWidth + 2 * buttonPadding;
            // Height = all line heights + the gaps between lines + two paddings.
            removeBottom = removeTop + textHeight * lines.length + lineSpacing * (lines.length - 1) + 2 * buttonPadding;

        } else if (styleType == 1
                && (getRemoveAdOpenState() == 2 || getRemoveAdOpenState() == 3 || getRemoveAdOpenState() == 4 || getRemoveAdOpenState() == 7 || getRemoveAdOpenState() == 8)) {

            if (getRemoveAdMode() == 1) {

                if (getRemoveAdColor() == 0) {
                    if (iconBitmap == null || iconBitmap.isRecycled()) {
                        iconBitmap = AdBitmapUtil.getDefaultIcon();
                    }

                    float imageWidth = 0;
                    float imageHeight = 0;
                    if (iconBitmap != null && !iconBitmap.isRecycled()) {
                        imageWidth = iconBitmap.getWidth();
                        imageHeight = iconBitmap.getHeight();
                    }

                    paint.setColor(ContextCompat.getColor(WKRApplication.getInstance(), R.color.link_text_color));
                    paint.setTextSize(removeOptionTextSize);
                    paint.setStrokeWidth(strokeWidth);
                    String title = getRemoveAdText();
                    if (TextUtils.isEmpty(title)) {
                        title = "";
                    }
                    Paint.FontMetrics fm = paint.getFontMetrics();
                    float textHeight = -fm.descent - fm.ascent;
                    float textWidth = paint.measureText(title);
                    float spacing = DensityUtil.dp2px(3f);
                    // Text, a 3dp gap and the icon are centred together on the view width, e.g.
                    // (1080 - 300 - 40 - 9) / 2 = 365.5.
                    float textX = (viewWidth - textWidth - imageWidth - spacing) / 2;
                    float textY;
                    if (isScrollMode()) {
                        textY = top + ((height - textOffset) / 2) + textHeight / 2;
                    } else {
                        textY = top + (height / 2) - textOffset;
                    }

                    canvas.drawText(title, textX, textY, paint);
                    float descent = fm.descent;
                    textY += descent / 2;
                    canvas.drawLine(textX, textY, textX + textWidth, textY, paint);

                    float imageLeft = textX + textWidth + spacing;
                    // 图标与文字纵向居中对齐
                    float baseline = textY - descent / 2;
                    float textTop = baseline - textHeight;
                    float imageTop = textTop - (imageHeight - (baseline - textTop)) / 2;
                    if (iconBitmap == null || iconBitmap.isRecycled()) {
                        iconBitmap = AdBitmapUtil.getDefaultIcon();
                    }
                    if (iconBitmap != null && !iconBitmap.isRecycled()) {
                        canvas.drawBitmap(iconBitmap, imageLeft, imageTop, null);
                    }
                    // The touch area is grown by 15dp on each side beyond the text and icon.
                    int offset = DensityUtil.dp2px(15f);
                    removeLeft = textX - offset;
                    removeTop = Math.min(imageTop, textY) - offset;
                    removeRight = removeLeft + textWidth + spacing + imageWidth + 2 * offset;
                    removeBottom = removeTop + Math.max(imageHeight, textHeight) + 2 * offset;

                } else if (getRemoveAdColor() == 1) {
                    paint.setTextSize(removeOptionTextSize);
                    paint.setStrokeWidth(strokeWidth);
                    String title = getRemoveAdText();
                    if (TextUtils.isEmpty(title)) {
                        title = "";
                    }
                    Paint.FontMetrics fm = paint.getFontMetrics();
                    float textHeight = -fm.descent - fm.ascent;
                    float textWidth = paint.measureText(title);
                    float textX = (viewWidth - textWidth) / 2;
                    float textY;
                    if (isScrollMode()) {
                        textY = top + ((height - textOffset) / 2) + textHeight / 2;
                    } else {
                        textY = top + (height / 2) - textOffset;
                    }

                    // The red button has removeButtonPaddingH on both sides of the text; in scroll
                    // mode it is centred in (height - textOffset), otherwise it is placed around
                    // the text top.
                    float left = (textX - removeButtonPaddingH);
                    float tag = height - textOffset;
                    float top0 = isScrollMode() ? top + (tag / 2) - (removeButtonHeight / 2) : top + (height / 2) - textOffset - textHeight - ((removeButtonHeight - textHeight) / 2);

                    if (removeButtonRect == null) {
                        removeButtonRect = new Rect(0, 0, 0, 0);
                    }
                    removeButtonRect.set((int) left, (int) top0, (int) (left + removeButtonPaddingH + textWidth + removeButtonPaddingH), (int) removeButtonHeight + (int) top0);
                    paint.setColor(ContextCompat.getColor(WKRApplication.getInstance(), R.color.red_main));
                    // The corner radius is 18 raw pixels, not a dp value.
                    canvas.drawRoundRect(new RectF(removeButtonRect), 18, 18, paint);
                    paint.setColor(ContextCompat.getColor(WKRApplication.getInstance(), R.color.white_main));
                    canvas.drawText(title, textX, textY, paint);

                    // 绘制标签
                    drawBuyTag(canvas, paint);

                    removeLeft = removeButtonRect.left;
                    removeTop = removeButtonRect.top;
                    removeRight = removeButtonRect.right;
                    removeBottom = removeButtonRect.bottom;
                }
            } else if (getRemoveAdMode() == 2) {

                // Layout mode 2 draws nothing and gives an empty hit box.
                removeLeft = 0;
                removeTop = 0;
                removeRight = 0;
                removeBottom = 0;

            }
        }
    }

    /**
     * 获取去广告状态 判断获取数据，是否是开启状态
     */
    private int getRemoveAdOpenState() {
        // Returns 0 when there is no option, so no remove-ad branch matches.
        return removeAdOption == null ? 0 : removeAdOption.is_open;
    }

    /**
     * 获取去广告模式 判断当前可以布局的模式
     */
    private int getRemoveAdMode() {
        // Passes through layout modes 1 and 2; any other value becomes 0, which draws and reserves
        // nothing.
        if (getLayoutMode() == 2) {
            return 2;
        } else if (getLayoutMode() == 1) {
            return 1;
        }
        return 0;
    }

    /**
     * 获取当前去广告的颜色
     *
     * @return 0: 图标方案；1: 红色按钮方案
     */
    public int getRemoveAdColor() {
        // Returns 0 (the icon style) when no option is configured.
        return removeAdOption == null ? 0 : removeAdOption.color;
    }

    /**
     * 获取当前去广告的文本
     *
     * @return 去广告文案，未配置时为默认文案
     */
    public String getRemoveAdText() {
        // Returns a fixed default text when the title is missing or empty.
        return removeAdOption != null && !TextUtils.isEmpty(removeAdOption.title) ? removeAdOption.title : "立即去除广告";
    }

    @Override
    public float getAdHeight() {
        // Recomputes contentBottom with the same rule as drawAdContent; it reads contentRect, so
        // layoutViews must have run first.
        if (adData != null && adData.getAttach_detail() != null && (!TextUtils.isEmpty(adData.getAttach_detail().getSub_title()) || !TextUtils.isEmpty(adData.getAttach_detail().getSub_title()))) {
            contentBottom = contentRect.bottom + buttonAreaHeight + padding + subtitleSpacing * 2;
        } else {
            contentBottom = contentRect.bottom + buttonAreaHeight / 2 + padding;
        }
        int bottomPadding = 0;
        // bottomPadding marks that a remove-ad option is drawn, which selects the larger scroll
        // bottom dimen instead of element_margin_24.
        if (getRemoveAdOpenState() == 1//文字按钮
                && removeAdOption != null
                && BookMarkUtils.isFeatureOpen(removeAdOption.is_open)
                && removeAdOption.price != 0
                && !TextUtils.isEmpty(removeAdOption.title)) {
            bottomPadding = 1;
        } else if (styleType == 1
                && (getRemoveAdOpenState() == 2 || getRemoveAdOpenState() == 3 || getRemoveAdOpenState() == 4 || getRemoveAdOpenState() == 7 || getRemoveAdOpenState() == 8)) {
            if (getRemoveAdMode() == 1) {
                if (getRemoveAdColor() == 0 || getRemoveAdColor() == 1) {
                    bottomPadding = 1;
                }
            }
        }
        // e.g. contentBottom 900 plus the chosen dimen; adBottom is used only while contentBottom
        // is still 0.
        float sTotalHeight = (contentBottom == 0 ? adBottom : contentBottom) + WKRApplication.getInstance().getResources().getDimension(bottomPadding == 1 ? R.dimen.scroll_read_ad_bottom_padding : R.dimen.element_margin_24);
        return sTotalHeight;
    }

    @Override
    public float getTopOffset() {
        return 0;
    }

    @Override
    public float getMinHeight() {
        return 0;
    }

    @Override
    public void applySize(int viewWidth, int viewHeight, float contentWidth, float contentHeight) {
        // Sizes are fixed dp/sp values except imageHeight, which follows the content width.
        super.applySize(viewWidth, viewHeight, contentWidth, contentHeight);
        this.contentWidth = contentWidth;
        barHeight = DensityUtil.dpToPxFloat(35f);
        titleTextSize = DensityUtil.sp(15f);
        // The image is half the content width, e.g. 1000 px wide gives 500 px tall.
        this.imageHeight = this.contentWidth / 2.0f;  // 2:1 横版
        this.buttonAreaHeight = DensityUtil.dpToPxFloat(26f);
        // 标签高度
        this.labelHeight = DensityUtil.dpToPxFloat(16f);

        // 垂直间距
        verticalGap = DensityUtil.dpToPxFloat(8f);

        // 详细信息文本大小
        detailTextSize = DensityUtil.sp(13f);

        buttonTextSize = DensityUtil.sp(10f);

        labelTextSize = DensityUtil.sp(8f);

        horizontalMargin = DensityUtil.dpToPxFloat(14f);
        padding = DensityUtil.dpToPxFloat(4f);
        strokeWidth = DensityUtil.dpToPxFloat(0.5f);
        noteTextSize = DensityUtil.sp(13f);
        DensityUtil.sp(11f);
        DensityUtil.dpToPxFloat(11f);

        subtitleSpacing = DensityUtil.dpToPxFloat(4f);

        if (isScrollMode()) {
            disclaimerY = DensityUtil.dpToPxFloat(36f);
        } else {
            disclaimerY = DensityUtil.dpToPxFloat(120f);
        }
        lineLength = DensityUtil.dpToPxFloat(24);
        lineGap = DensityUtil.dpToPxFloat(18);
        // This later assignment (6dp) is the value that totalHeight and drawing use.
        subtitleSpacing = DensityUtil.dpToPxFloat(6f);

        // 计算总高度
        totalHeight = barHeight + imageHeight + verticalGap +
                buttonAreaHeight + padding + subtitleSpacing * 2;

        lineSpacing = DensityUtil.dpToPxFloat(10f);
        if (isScrollMode()) {
            textOffset = DensityUtil.dpToPxFloat(8f);
        } else {
            textOffset = DensityUtil.dpToPxFloat(40f);
        }
        removeOptionTextSize = DensityUtil.sp(14f);

        removeButtonHeight = DensityUtil.dpToPxFloat(WKRApplication.getInstance(), 48f);
        // 去广告按钮横向内边距（px）
        removeButtonPaddingH = DensityUtil.dp2px(18f);

        // Padding around the text-link hit box on each side.
        buttonPadding = DensityUtil.dp2px(12);
    }

    @Override
    public int getBackgroundType() {
        // The overrides below return fixed statistics codes that the base class uses.
        return 0;
    }

    @Override
    public String getExposureCode() {
        return "wkr250401";
    }

    @Override
    public String getModuleCode() {
        return "wkr2504";
    }

    @Override
    public String getClickCode() {
        return "wkr27010233";
    }

    @Override
    public String getCloseCode() {
        return "wkr2504013";
    }

    @Override
    public String getShowCode() {
        return "wkr27010237";
    }

    @Override
    public void reportExposure(String activityId, String moduleCode, int readerType) {
        // 调用基类方法上报曝光
        super.reportExposure(activityId, moduleCode, readerType);

        try {
            // 上报文字去广告选项曝光
            if (removeAdOption != null && removeAdOption.is_open == 1
                    && removeAdOption.price != 0
                    && !TextUtils.isEmpty(removeAdOption.title)) {
                StatReporter.getInstance().reportShow(
                        activityId,
                        moduleCode,
                        "wkr25036",
                        "wkr2503601",
                        readerType,
                        null,
                        System.currentTimeMillis(),
                        -1,
                        null);
            }

            // 判断是否需要上报去广告按钮曝光
            boolean shouldReportRemoveAdButton = false;

            if (removeAdOption != null) {
                if (removeAdOption.is_open == 2 || removeAdOption.is_open == 3 || removeAdOption.is_open == 4 || getRemoveAdOpenState() == 7 || getRemoveAdOpenState() == 8) {
                    shouldReportRemoveAdButton = true;
                }
            }

            if (shouldReportRemoveAdButton) {
                // 构建扩展参数
                JSONObject extMap = new JSONObject();

                // 章节id
                extMap.put("chapterid", chapterId);

                // 去广告样式
                extMap.put("style", getRemoveAdColor());

                String acId = removeAdOption.ac_id;
                if (!TextUtils.isEmpty(acId)) {
                    extMap.put("ac_id", acId);
                }

                // adType is 1 for video ads, 0 for other ads and 2 when there is no adData.
                extMap.put("adPageType", 1);
                if (adData != null) {
                    extMap.put("uniqid", adData.getUniqid());
                    extMap.put("slotId", adData.getSlot_id());
                    extMap.put("adId", adData.getAd_id());
                    extMap.put("adType", adData.isVideoAdBean() ? 1 : 0);
                    extMap.put("source", adData.getSource());
                    extMap.put("qid", adData.getQid());
                    extMap.put("sid", adData.getSid());
                    extMap.put("adFromType", adData.getAdFromType());
                } else {
                    extMap.put("adType", 2);
                }

                // 上报去广告按钮曝光
                StatReporter.getInstance().reportShow(
                        activityId,
                        null,
                        null,
                        "wkr2502606",
                        readerType,
                        null,
                        System.currentTimeMillis(),
                        -1,
                        extMap);
            }

        } catch (Exception e) {
            // Any exception, such as one thrown by JSONObject.put, skips the button report; the
            // text-link report has already been sent by then.
            e.printStackTrace();
        }
    }

    @Override
    public int getSlotId() {
        // Parses slot_id from the chapter config, e.g. "12" returns 12; a missing config, a null
        // id or an unparsable value such as "abc" returns 3.
        if (chapterAdInfo != null) {
            try {
                if (chapterAdInfo.slot_id != null) {
                    return Integer.parseInt(chapterAdInfo.slot_id);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        return 3;
    }
}
