/*
 * Renders one page of a local book onto an Android Canvas: background, a header line, justified
 * body text, page and percentage progress, a brand label, a battery gauge and the clock, or a
 * load-error screen with two buttons. Layout metrics, paints and bitmaps come from a PageStyle,
 * while header/footer text, chapter counts, cache checks and progress reporting come from a Host,
 * and drawContent does nothing until both are set through setStyle and setHost. draw hops to the
 * main thread when needed, and drawContent holds the lock for a whole frame, so style or host
 * swaps through the synchronized setters wait for it to finish. Button and badge bounds from the
 * last frame are kept in fields so the hit-test methods can map later touches to them.
 */
package com.zennora.reader.localBook.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.text.TextUtils;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.ReportAdBean;
import com.zennora.reader.engine.PageSettings;
import com.zennora.reader.engine.TextLine;
import com.zennora.reader.stat.StatEventSink;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.NetworkUtils;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.util.ReaderConfigUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PageRenderer {

    /**
     * Supplies what the renderer cannot compute itself; the chapter index is read as 1-based,
     * since drawProgressText subtracts one before using it.
     */
    public interface Host {
        String getFooterText();

        int getChapterSize();

        String getHeaderText();

        boolean isChapterAvailable(int chapterId, int offset);

        int getChapterIndex();

        void reportProgress(int page, int total, int chapters);
    }

    /**
     * Every metric, paint and bitmap used for layout comes from here; drawContent wraps each full
     * frame in beginDraw and endDraw, and getTextPaint is asked for keys 8, 12, 16 and 32 by this
     * class.
     */
    public interface PageStyle extends StatEventSink {
        Bitmap getBackgroundBitmap();

        Bitmap getBadgeBitmap();

        Paint getTextPaint(int textSize);

        boolean isVerticalLayout();

        boolean hasBadge();

        PageSettings getReadProgress();

        float getPaddingLeft();

        float getFooterPadding();

        float getPaddingBottom();

        float getContentTop();

        float getBadgeGap();

        float getIconSpacing();

        float getIconHeight();

        float getIconWidth();

        float getStrokeWidth();

        float getTopGap();

        float getParagraphGap();

        float getHeaderGap();

        float getLineGap();

        float getTitleGap();

        float getBodyLineGap();

        float getParagraphEndGap();

        float getBottomGap();

        float getContentWidth();

        int getTextColor();

        int getTurnDirection();

        void beginDraw();

        void endDraw();
    }

    /**
     * Shared by all instances; percentFormat keeps one decimal, e.g. 22.5 prints as "22.5", and
     * mainHandler is where draw posts work when called off the main thread.
     */
    private static final DecimalFormat percentFormat = new DecimalFormat("#0.0");
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public List<TextLine> lines = new ArrayList<>(); // 绘制的文本行
    /**
     * Values read by this class: -1 draws the load-error screen, 0 skips body text, 4 hides the
     * header, battery and clock, 6 prints the page count as total/total; -1, 0, 1 and 5 pick the
     * host's header text and any other value its footer text.
     */
    public int status = 2; // 当前页状态
    /**
     * curPage and totalPages feed the "n/m" footer and the chapter percentage; readPages is only
     * forwarded to Host.reportProgress.
     */
    public int curPage;
    public int readPages;
    public int totalPages;
    /**
     * chapterId and chapterOffset together are the key passed to Host.isChapterAvailable by
     * isCached and drawBadge.
     */
    public int chapterId;
    public int chapterOffset;
    /**
     * Added to every line's advance in drawLines on top of the style's gap values.
     */
    protected float lineSpacing;
    public int viewWidth;
    private int viewHeight;
    private PageStyle style; // 页面风格
    private Host host;
    /**
     * startOffset and pageNumber are only stored and returned by their getters.
     */
    private int startOffset;
    private int pageNumber;
    /**
     * Bounds of the badge bitmap set by drawBadge or drawBadgeAt and zeroed each frame by
     * resetRects; hitBattery tests against it and drawBackground repaints the background over it.
     */
    private Rect batteryRect = null;
    /**
     * Region of the background copied back under the badge in drawBadgeAt before the badge is
     * drawn.
     */
    private Rect bitmapRect = null;
    /**
     * Reused for the charging arrow; drawBattery resets it before each use so shapes from earlier
     * frames do not accumulate.
     */
    private Path arrowPath = new Path();
    /**
     * Both button rects stay null until the first error frame, so hitSettings and hitRetry return
     * false before then.
     */
    private RectF settingsRect = null;
    private RectF retryRect = null;
    /**
     * Zero-length array used only as a monitor guarding style and host swaps and the drawing
     * methods that synchronize on it.
     */
    private final byte[] lock = new byte[0];

    /**
     * Stores the page data; the lines list is kept by reference, and style and host start null, so
     * nothing draws until setStyle and setHost are called.
     */
    public PageRenderer(List<TextLine> lines, int chapterId, int chapterOffset, float lineSpacing, int status,
                        int curPage, int readPages, int totalPages, int viewWidth, int viewHeight,
                        int startOffset, int pageNumber) {
        new ReportAdBean();
        this.chapterId = chapterId;
        this.chapterOffset = chapterOffset;
        this.lineSpacing = lineSpacing;
        this.lines = lines;
        this.status = status;
        this.curPage = curPage;
        this.readPages = readPages;
        this.totalPages = totalPages;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.startOffset = startOffset;
        this.pageNumber = pageNumber;
    }

    /**
     * Zeroes rather than nulls the hit rects at the start of every frame, so a button or badge
     * drawn on an earlier frame stops matching touches once a later frame no longer draws it; an
     * empty Rect or RectF never contains a point.
     */
    private void resetRects() {
        if (retryRect != null) {
            retryRect.set(0, 0, 0, 0);
        }
        if (settingsRect != null) {
            settingsRect.set(0, 0, 0, 0);
        }
        if (batteryRect != null) {
            batteryRect.set(0, 0, 0, 0);
        }
    }

    /**
     * Synchronized so the style cannot change in the middle of a frame drawn under the same lock.
     */
    public void setStyle(PageStyle style) {
        synchronized (lock) {
            this.style = style;
        }
    }

    /**
     * Not synchronized; the new spacing is used by the next drawLines pass.
     */
    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * On the main thread this draws immediately; otherwise the work is posted and this returns
     * before drawing, so the canvas must still be valid when the posted runnable runs.
     */
    public void draw(final Canvas canvas, final boolean report, final int zone) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            drawContent(canvas, report, zone);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    drawContent(canvas, report, zone);
                }
            });
        }
    }

    /**
     * Draws in a fixed order so later layers sit on top: background, header, then the error screen
     * or body with badge and progress, then brand, battery and clock; endDraw runs before the
     * optional progress report.
     */
    @MainThread
    private void drawContent(Canvas canvas, boolean report, int zone) {
        synchronized (lock) {
            if (canvas == null || host == null || style == null) {
                return;
            }
            style.beginDraw();
            resetRects();
            Bitmap bitmap = style.getBackgroundBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, 0, 0, null);
            }
            // Status 4 leaves the header area empty.
            if (status != 4) {
                String text;
                if (1 == status
                        || -1 == status
                        || status == 0
                        || 5 == status) {
                    text = host.getHeaderText();
                } else {
                    text = host.getFooterText();
                }
                drawHeaderText(canvas, text);
            }
            // Status 0 draws no body; any other status other than -1 draws lines, badge and page
            // progress only when there is at least one line.
            if (status == -1) {
                // 加载失败
                drawLoadError(canvas);
            } else if (status != 0) {
                if (null != lines && !lines.isEmpty()) {
                    drawLines(canvas);
                    drawBadge(canvas);
                    drawProgressText(canvas);
                }
            }
            // Brand, battery and clock are drawn for every status; drawBattery and drawTime
            // themselves return early on status 4.
            drawBrand(canvas);
            drawBattery(canvas, false);
            drawTime(canvas, false);
            style.endDraw();

            // Reports after endDraw, passing curPage, readPages and the style's turn direction in
            // that order.
            if (report) {
                //更新阅读进度
                host.reportProgress(curPage,
                        readPages, style.getTurnDirection());
            }
        }
    }

    /**
     * Null or empty text becomes "", and text wider than the content width is truncated to the
     * number of characters breakText says fit. The baseline is topGap + footerPadding -
     * paddingBottom + iconSpacing, e.g. badge gap 20, footer padding 30, bottom padding 10 and
     * icon spacing 5 give 45 in horizontal layout; vertical layout adds the badge gap only when a
     * badge is shown.
     */
    @MainThread
    private void drawHeaderText(Canvas canvas, String headerText) {
        if (TextUtils.isEmpty(headerText)) {
            headerText = "";
        }
        Paint textPaint = style.getTextPaint(16);
        float paddingLeft = style.getPaddingLeft();
        float footerPadding = style.getFooterPadding();
        float iconSpacing = style.getIconSpacing();
        float paddingBottom = style.getPaddingBottom();
        // breakText measures forward and returns how many leading characters fit in the content
        // width; shorter text is left untouched.
        int count = textPaint.breakText(headerText, true, style.getContentWidth(), null);
        if (headerText.length() > count) {
            headerText = StringUtils.truncate(headerText, count);
        }
        float topGap = 0;
        if (style.isVerticalLayout()) {
            if (style != null && style.hasBadge()) {
                topGap += style.getBadgeGap();
            }
        } else {
            topGap = style.getBadgeGap();
        }
        canvas.drawText(headerText, paddingLeft, topGap + footerPadding
                - paddingBottom + iconSpacing, textPaint);
    }

    /**
     * Draws a centred message, with a network hint when no network is available, and below it two
     * outlined rounded buttons whose bounds are saved for hitSettings and hitRetry; the paint
     * received from the style has its size, color, alignment, style and stroke changed along the
     * way.
     */
    @MainThread
    private void drawLoadError(Canvas canvas) {
        Paint textPaint = style.getTextPaint(32);
        float lineGap = style.getLineGap();
        String errorText;
        if (!NetworkUtils.isNetworkAvailable(WKRApplication.getInstance())) {
            errorText = "加载失败，请检查网络后重试";
        } else {
            errorText = "加载失败";
        }
        Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
        // Uses the key-32 paint's font height before the size is changed; the subtraction is
        // integer, so height 1001 and font height 60 give 941 / 2 = 470.
        float contentTop = (getViewHeight() - (fontMetricsInt.bottom - fontMetricsInt.top)) / 2;

        textPaint.setTextSize(DensityUtil.sp2px(WKRApplication.getInstance(),
                16));
        textPaint.setColor(WKRApplication.getInstance().getResources()
                .getColor(R.color.gray_66));
        textPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(errorText, viewWidth / 2, contentTop, textPaint);

        // Created once on the first error frame and reused afterwards; resetRects zeroes them on
        // later frames.
        if (settingsRect == null) {
            settingsRect = new RectF(0, 0, 0, 0);
        }
        if (retryRect == null) {
            retryRect = new RectF(0, 0, 0, 0);
        }

        textPaint.setTextAlign(Paint.Align.CENTER);
        // 画设置网络、重试按钮
        textPaint.setTextSize(DensityUtil.dp2px(WKRApplication.getInstance(),
                13));
        textPaint.setColor(WKRApplication.getInstance().getResources()
                .getColor(R.color.red_main));
        textPaint.setSubpixelText(true);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baseline = -fm.ascent;

        int padding = DensityUtil.dp2px(WKRApplication.getInstance(),
                10);
        int btnWidth = DensityUtil.dp2px(WKRApplication.getInstance(),
                120);
        int btnHeight = DensityUtil.dp2px(WKRApplication.getInstance(),
                35);

        // The two buttons are btnWidth wide with a 2 * padding gap centred on the view, e.g. width
        // 1080, padding 30 and btnWidth 360 give settings 180..510 and retry 570..930; both start
        // baseline + lineGap below the message.
        int left = (viewWidth / 2) - padding - btnWidth;
        int right = (viewWidth / 2) - padding;
        int top = (int) ((contentTop) + baseline + lineGap);
        int bottom = top + btnHeight;
        int cornerRadius = DensityUtil.dp2px(WKRApplication.getInstance(),
                8);
        // One paint alternates between STROKE for the outline and FILL for the label, so each
        // switch must precede its draw call.
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setStrokeWidth(DensityUtil.dp2px(WKRApplication.getInstance(), 0.5f));
        settingsRect.set(left, top, right, bottom);
        canvas.drawRoundRect(settingsRect, cornerRadius, cornerRadius, textPaint);
        textPaint.setStyle(Paint.Style.FILL);
        // Places the label baseline halfway between the button height and the ascent, e.g. top
        // 500, btnHeight 105 and ascent 36 give 570.5, roughly centring the text vertically.
        float textTop = top + (btnHeight + baseline) / 2;
        canvas.drawText("设置网络", left + btnWidth / 2, textTop, textPaint);

        textPaint.setStyle(Paint.Style.STROKE);
        left = (viewWidth / 2) + padding;
        right = ((viewWidth / 2) + padding + btnWidth);
        retryRect.set(left, top, right, bottom);
        canvas.drawRoundRect(retryRect, cornerRadius, cornerRadius, textPaint);
        textPaint.setStyle(Paint.Style.FILL);
        canvas.drawText("重试", left + btnWidth / 2, textTop, textPaint);
    }

    /**
     * Draws "curPage/totalPages" at the left of the footer, or "total/total" for status 6, then
     * the book percentage 16dp to its right on the same baseline.
     */
    @MainThread
    private void drawProgressText(Canvas canvas) {
        Paint textPaint = style.getTextPaint(16);
        float paddingLeft = style.getPaddingLeft();
        float footerPadding = style.getFooterPadding();
        float paddingBottom = style.getPaddingBottom();
        int chapterIndex = host.getChapterIndex();
        int chapterSize = host.getChapterSize();
        StringBuilder textBuilder = new StringBuilder();
        if (status == 6) {
            textBuilder.append(totalPages);
            textBuilder.append("/");
            textBuilder.append(totalPages);
        } else {
            textBuilder.append(curPage);
            textBuilder.append("/");
            textBuilder.append(totalPages);
        }
        String pageText = textBuilder.toString();
        float pageTextLength = textPaint.measureText(pageText);
        canvas.drawText(pageText, paddingLeft, getViewHeight() - footerPadding - paddingBottom, textPaint);

        float padding = DensityUtil.dp2px(WKRApplication.getInstance(), 16);
        float percent = 0;
        // With no chapters the percentage stays at "0.0%". Otherwise, e.g. 10 chapters, index 3 (2
        // after decrement), page 5 of 20: 5 / 200 + 2 / 10 = 0.225, shown as "22.5%".
        if (chapterSize > 0) {
            chapterIndex--;
            percent = curPage / (chapterSize * totalPages * 1.0f) + chapterIndex / (chapterSize * 1.0f);
        }
        String percentText = percentFormat.format(percent * 100) + "%";
        canvas.drawText(percentText, paddingLeft + pageTextLength + padding, getViewHeight() - footerPadding - paddingBottom, textPaint);
    }

    /**
     * Lays lines out top-down: titles use the key-12 paint and sit topGap below the running top,
     * body lines use the key-8 paint, sit paragraphGap below it and are justified by drawLine.
     * Start top is contentTop, plus the badge gap when a badge is shown, minus headerGap and
     * bottomGap, e.g. 100 + 20 - (10 + 5) = 105. Returns the final running top, which drawContent
     * ignores.
     */
    @MainThread
    private float drawLines(Canvas canvas) {
        float topGap = style.getTopGap();
        float paragraphGap = style.getParagraphGap();
        float titleGap = style.getTitleGap();
        float bodyLineGap = style.getBodyLineGap();
        float lineGap = style.getLineGap();
        float paragraphEndGap = style.getParagraphEndGap();
        float contentTop = style.getContentTop();
        float paddingLeft = style.getPaddingLeft();

        if (style.hasBadge()) {
            contentTop += style.getBadgeGap();
        }
        final int size = lines.size();
        float top = contentTop - (style.getHeaderGap() + style.getBottomGap());
        int index = 0;
        int i = 0;
        while (i < lines.size()) {
            TextLine line = lines.get(i);
            float lineTop = 0f;
            if (line.isTitle) {
                Paint textPaint = style.getTextPaint(12);
                lineTop = top + topGap;
                canvas.drawText(line.text, paddingLeft, lineTop, textPaint);
                // After a title the next line moves down by lineSpacing plus titleGap when the
                // title ends its paragraph, or bodyLineGap otherwise.
                top = lineTop + ((line.isParagraphEnd ? titleGap : bodyLineGap) + lineSpacing);
            } else {
                Paint textPaint = style.getTextPaint(8);
                // 段落顶部的空隙
                lineTop = top + paragraphGap;
                drawLine(canvas, lineTop, paddingLeft, textPaint, line);
                // A body line ending a paragraph adds paragraphEndGap, except on the page's last
                // line where the normal lineGap is used.
                top = lineTop + (line.isParagraphEnd && index != lines.size() - 1
                        ? lineSpacing + paragraphEndGap : lineSpacing + lineGap);
            }
            // index mirrors i, so this returns after the last of the lines counted at entry.
            if (++index >= size) {
                return top;
            }
            i++;
        }
        return top;
    }

    /**
     * Last lines of a paragraph are drawn as-is; other lines are justified by drawing one
     * character at a time and adding the spare width dw after each. With content width 300,
     * natural width 270 and 11 characters, dw = 30 / 10 = 3 per gap.
     */
    @MainThread
    private void drawLine(Canvas canvas, float bl, float left, Paint paint, TextLine line) {
        if (line.isParagraphEnd) {
            //绘制段落最后一行
            canvas.drawText(line.text, left, bl, paint);
            return;
        }
        float dw; //每个字符之间补充的宽度
        float width = 0; //文本宽度
        int start;

        //先计算文字宽度
        int textLength = line.text.length();
        float[] widths = new float[textLength];
        paint.getTextWidths(line.text, widths); //获取字符数组的各字符宽度
        for (int i = 0; i < textLength; i++) {
            width += widths[i];
        }

        // A paragraph start indented with two full-width spaces keeps those two characters at
        // their natural width and spreads the spare width over the remaining textLength - 3 gaps.
        if (line.isParagraphStart && line.text.startsWith("　　")) {
            //绘制段落首行，缩进的两个字符不补充宽度
            start = 2;
            dw = (style.getContentWidth() - width) / (textLength - 1 - 2);
        } else {
            dw = (style.getContentWidth() - width) / (textLength - 1);
            start = 0;
        }
        char[] chars = line.text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            canvas.drawText(String.valueOf(chars[i]), left, bl, paint);
            float advance;
            // start counts down the indent characters that advance without the extra spacing.
            if (start > 0) {
                start--;
                advance = widths[i];
            } else {
                advance = widths[i] + dw;
            }
            left += advance;
        }
    }

    /**
     * 获取本页的内容概述，拼接的文本超过20个字符后停止
     *
     * @return The summary of the content in this page
     */
    public String getSummary() {
        // Whole lines are appended before the length check, so the result can pass 20 characters,
        // e.g. lines of 15 and 12 characters give 27; no lines give "".
        if (null != lines && !lines.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (TextLine line : lines) {
                sb.append(line.text);
                if (sb.length() > 20) {
                    return sb.toString();
                }
            }
            return sb.toString();
        }
        return "";
    }

    public int getStartOffset() {
        return startOffset;
    }

    public int getPageNumber() {
        return pageNumber;
    }


    public int getViewHeight() {
        return viewHeight;
    }

    public int getStatus() {
        return status;
    }

    /**
     * How far the page's content is scrolled; a local book's pages never scroll.
     */
    public int getScrollOffset() {
        return 0;
    }

    /**
     * Without a host the page counts as not cached; otherwise the host answers for this page's
     * chapterId and chapterOffset.
     */
    public boolean isCached() {
        if (host == null) {
            return false;
        }
        return host.isChapterAvailable(chapterId, chapterOffset);
    }

    public void recycle() {
    }

    /**
     * Coordinates are truncated to int and tested against the bounds from the most recent frame; a
     * rect zeroed by resetRects never matches.
     */
    public boolean hitBattery(float x, float y) {
        if (batteryRect == null) {
            return false;
        }
        return batteryRect.contains((int) x, (int) y);
    }

    public boolean hitRetry(float x, float y) {
        if (retryRect == null) {
            return false;
        }
        return retryRect.contains((int) x, (int) y);
    }

    public boolean hitSettings(float x, float y) {
        if (settingsRect == null) {
            return false;
        }
        return settingsRect.contains((int) x, (int) y);
    }

    /**
     * Draws the battery at the right of the footer: outline, a small nub, and either a fill
     * proportional to level/scale or a plug glyph while charging. The returned rect is the icon
     * padded by one pixel, used as the area repainted from the background when drawBackground is
     * true; missing canvas, style or host, or status 4, return an empty rect.
     */
    @MainThread
    public Rect drawBattery(Canvas canvas, boolean drawBackground) {
        synchronized (lock) {
            if (canvas == null || style == null || host == null) {
                return new Rect(0, 0, 0, 0);
            }
            PageSettings progress = style.getReadProgress();
            float strokeWidth = style.getStrokeWidth();
            float iconWidth = style.getIconWidth();
            float iconHeight = style.getIconHeight();
            float right = style.getPaddingLeft();
            float viewBottom = style.getPaddingBottom();
            float bottom = style.getFooterPadding();
            Paint textPaint = style.getTextPaint(16);
            if (status == 4) {
                return new Rect(0, 0, 0, 0);
            }
            // A scale of zero or below yields an empty fill instead of dividing by zero, e.g.
            // level 45 and scale 100 give 0.45.
            float progressWidth = progress.scale > 0 ? progress.level * 1f / progress.scale : 0;
            float rightBottom = viewWidth - right;

            float left = rightBottom - iconWidth;
            // Puts the icon's bottom edge half a dp below the footer baseline used by the clock
            // and brand.
            float top = getViewHeight() - bottom - (viewBottom + iconHeight - DensityUtil.dpToPxFloat(0.5f));
            float right1 = left + iconWidth;
            float bottom1 = top + iconHeight;
            Rect dest = new Rect((int) left - 1, (int) top - 1, (int) right1 + 1, (int) bottom1 + 1);
            if (drawBackground) {
                Bitmap bitmap = style.getBackgroundBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    canvas.drawBitmap(bitmap, dest, dest, null);
                }
            }
            //画电池外框
            textPaint.setStyle(Paint.Style.STROKE);
            textPaint.setStrokeWidth(strokeWidth);
            canvas.drawRect(left, top, right1, bottom1, textPaint);

            //画电池头
            textPaint.setStyle(Paint.Style.FILL);
            // The nub is 2 * strokeWidth wide and inset by an eighth of the icon height at top and
            // bottom.
            float dHeight = iconHeight / 8.0f;
            canvas.drawRect(right1, top + dHeight, right1 + 2 * strokeWidth, bottom1 - dHeight, textPaint);
            // 绘制电池内容
            if (progress.charging) {
                // 充电中：画插头图标
                float usableWidth = iconWidth - 5 * strokeWidth;
                // The plug glyph is built from usableWidth = iconWidth - 5 * strokeWidth: a
                // horizontal stem, a triangle pointing back toward the stem, a body usableWidth /
                // 2 wide, and two prongs usableWidth / 9 long near the top and bottom edges.
                float indicatorL = left + (2.5f * strokeWidth);
                float centerY = top + iconHeight / 2.0f;
                float halfStroke = strokeWidth / 2.0f;
                float indicatorR = indicatorL + usableWidth * 2.0f / 9.0f;
                canvas.drawRect(indicatorL, centerY - halfStroke, indicatorR + strokeWidth, centerY + halfStroke, textPaint);
                float y2 = top + strokeWidth;
                float arrowInset = 1.5f * strokeWidth;
                float y3 = y2 + arrowInset;
                float x2 = usableWidth / 6.0f + indicatorR;
                float y4 = bottom1 - strokeWidth;
                float y5 = y4 - arrowInset;
                arrowPath.reset();
                arrowPath.moveTo(indicatorR, centerY);
                arrowPath.lineTo(1 + x2, y3);
                arrowPath.lineTo(1 + x2, y5);
                arrowPath.close();
                canvas.drawPath(arrowPath, textPaint);
                float x3 = x2 + usableWidth / 2.0f;
                canvas.drawRect(x2, y3, x3, y5, textPaint);
                float prongOffset = strokeWidth * 2.2f;
                float y6 = y2 + prongOffset;
                float x4 = usableWidth / 9.0f + x3;
                canvas.drawRect(x3, y6, x4, y6 + strokeWidth, textPaint);
                float y7 = y4 - prongOffset;
                canvas.drawRect(x3, y7 - strokeWidth, x4, y7, textPaint);
            } else {
                //画电池内容
                float contentLeft = left + 2 * strokeWidth;
                // The fill is inset 2 * strokeWidth on every side, leaving a gap inside the
                // outline; e.g. icon width 60 and stroke 2 at 45% give 52 * 0.45 = 23.4 pixels of
                // fill.
                float contentTop = top + 2 * strokeWidth;
                float right2 = contentLeft + (iconWidth - 4 * strokeWidth) * progressWidth;
                float contentBottom = bottom1 - 2 * strokeWidth;
                canvas.drawRect(contentLeft, contentTop, right2, contentBottom, textPaint);// 画进度
            }
            return dest;
        }
    }

    /**
     * Called inside drawContent's lock. Places the badge in the top-right corner at y = 0 only
     * when the host reports this page's chapter as available, and records its bounds in
     * batteryRect for hitBattery; otherwise the returned rect is empty.
     */
    @MainThread
    public Rect drawBadge(Canvas canvas) {
        if (batteryRect == null) {
            batteryRect = new Rect(0, 0, 0, 0);
        } else {
            batteryRect.set(0, 0, 0, 0);
        }
        if (host == null || canvas == null || style == null || !host
                .isChapterAvailable(chapterId, chapterOffset)) {
            return batteryRect;
        }
        Bitmap badgeBitmap = style.getBadgeBitmap();
        if (badgeBitmap != null && !badgeBitmap.isRecycled()) {
            float right = style.getPaddingLeft();
            int left = (int) (viewWidth - right - badgeBitmap.getWidth());
            batteryRect.set(left, 0, left + badgeBitmap
                    .getWidth(), 0 + badgeBitmap.getHeight());
            canvas.drawBitmap(badgeBitmap, batteryRect.left, 0, null);
        }
        return batteryRect;
    }

    /**
     * Draws the badge at a given top without the chapter check, first copying the background back
     * over the same area so the badge can be redrawn on an already painted frame; the bounds are
     * recorded in batteryRect as in drawBadge.
     */
    @MainThread
    public Rect drawBadgeAt(Canvas canvas, float top) {
        synchronized (lock) {
            if (batteryRect == null) {
                batteryRect = new Rect(0, 0, 0, 0);
            } else {
                batteryRect.set(0, 0, 0, 0);
            }
            if (bitmapRect == null) {
                bitmapRect = new Rect(0, 0, 0, 0);
            } else {
                bitmapRect.set(0, 0, 0, 0);
            }
            if (style == null || host == null || canvas == null) {
                return batteryRect;
            }
            Bitmap bitmap = style.getBackgroundBitmap();
            Bitmap badgeBitmap = style.getBadgeBitmap();
            if (badgeBitmap == null) {
                return batteryRect;
            }
            float right = style.getPaddingLeft();
            int left = (int) (viewWidth - right - badgeBitmap.getWidth());
            int ctop = (int) top;
            bitmapRect.set(left, ctop, left + badgeBitmap
                    .getWidth(), ctop + badgeBitmap.getHeight());
            if (bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, bitmapRect, bitmapRect, null);
            }
            batteryRect.set(left, ctop, left + badgeBitmap
                    .getWidth(), ctop + badgeBitmap.getHeight());
            canvas.drawBitmap(badgeBitmap, batteryRect.left, ctop, null);
            return batteryRect;
        }
    }

    /**
     * Draws a centred label on the footer baseline; the text is chosen by the build flavor
     * reported by ReaderConfigUtil, and the paint color is set to the style's text color before
     * drawing.
     */
    @MainThread
    public void drawBrand(Canvas canvas) {
        if (canvas == null || style == null) {
            return;
        }
        Paint textPaint = style.getTextPaint(16);
        float bottom = style.getFooterPadding();
        float viewBottom = style.getPaddingBottom();
        String text;
        if (ReaderConfigUtil.isComicFlavor()) {
            text = "青柠绘本";
        } else if (ReaderConfigUtil.isNovelFlavor()) {
            text = "书海阅读";
        } else {
            text = "星河书苑";
        }
        float textLength = textPaint.measureText(text);
        // viewWidth / 2 is integer division, so an odd width centres half a pixel to the left.
        float left = (viewWidth / 2) - (textLength / 2);
        float top = getViewHeight() - bottom - viewBottom;
        textPaint.setColor(style.getTextColor());
        canvas.drawText(text, left, top, textPaint);
    }

    /**
     * Draws the current HH:mm time to the left of the battery, at x = viewWidth - paddingLeft -
     * iconWidth - (strokeWidth + textWidth + 20), e.g. 1080 - 30 - 60 - (2 + 80 + 20) = 888. The
     * returned rect spans the text width and iconSpacing above the baseline, padded by one pixel,
     * for partial background repaints.
     */
    @MainThread
    public Rect drawTime(Canvas canvas, boolean drawBackground) {
        if (status == 4) {
            return new Rect(0, 0, 0, 0);
        }
        synchronized (lock) {
            if (canvas == null || host == null || style == null) {
                return new Rect(0, 0, 0, 0);
            }
            float iconWidth = style.getIconWidth();
            float strokeWidth = style.getStrokeWidth();
            float right = style.getPaddingLeft();
            float vbl = style.getPaddingBottom();
            float iconSpacing = style.getIconSpacing();
            Paint textPaint = style.getTextPaint(16);

            String time = timeFormat.format(new Date());
            float timeWidth = textPaint.measureText(time);
            float targetWidth = viewWidth - right - iconWidth - (strokeWidth + timeWidth + 20);
            float top = getViewHeight() - style.getFooterPadding()
                    - vbl;
            Rect rect = new Rect((int) targetWidth - 1, (int) (top - iconSpacing) - 1, (int) (timeWidth + targetWidth) + 1, (int) (top) + 1);

            if (drawBackground) {
                Bitmap bitmap = style.getBackgroundBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    canvas.drawBitmap(bitmap, rect, rect, null);
                }
            }

            canvas.drawText(time, targetWidth, top, textPaint);
            return rect;
        }
    }

    /**
     * Copies the background back over the last badge bounds, erasing the badge; returns the same
     * rect, which is still null if no badge method has run yet.
     */
    @MainThread
    public Rect drawBackground(Canvas canvas) {
        synchronized (lock) {
            if (style == null || host == null || canvas == null) {
                return batteryRect;
            }
            Bitmap bitmap = style.getBackgroundBitmap();
            if (bitmap != null && !bitmap.isRecycled() && batteryRect != null) {
                canvas.drawBitmap(bitmap, batteryRect, batteryRect, null);
            }
            return batteryRect;
        }
    }

    /**
     * Synchronized so the host cannot change in the middle of a frame drawn under the same lock.
     */
    public void setHost(Host host) {
        synchronized (lock) {
            this.host = host;
        }
    }
}
