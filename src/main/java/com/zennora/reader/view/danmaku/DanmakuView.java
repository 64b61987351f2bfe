package com.zennora.reader.view.danmaku;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.zennora.reader.mvp.model.DanmakuBean;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Reward messages drifting right to left across the view in three lanes. Waiting messages enter
 * a lane once the message before them in it has moved clear; when few are left waiting the data
 * source is asked for more, and once it has no more the messages already shown come round again.
 * A message the reader just sent comes first and is highlighted. stopDanmakus() stops the drift; the
 * messages stay until released.
 */
public class DanmakuView extends View {

    public interface DanmakuDataSource {
        void loadMoreDanmaku();
    }

    private static final int LANES = 3;
    private static final int LOW_WATER = 5;

    private static class Item {
        final DanmakuBean bean;
        final String text;
        final int lane;
        float x;
        final float width;

        Item(DanmakuBean bean, String text, int lane, float x, float width) {
            this.bean = bean;
            this.text = text;
            this.lane = lane;
            this.x = x;
            this.width = width;
        }
    }

    private final LinkedList<DanmakuBean> waiting = new LinkedList<>();
    private final List<DanmakuBean> shown = new ArrayList<>();
    private final List<Item> moving = new ArrayList<>();
    private final List<DanmakuBean> own = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float speed;
    private final float gap;
    private DanmakuDataSource dataSource;
    private boolean loadingMore;
    private boolean noMore;
    private boolean paused;
    private boolean stopped;
    private int style;
    private long lastFrame;

    public DanmakuView(Context context) {
        this(context, null);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        speed = 0.06f * density;
        gap = 24 * density;
        textPaint.setTextSize(13 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setColor(0xFFFFFFFF);
        setDanmakuStyle(0);
    }

    public void setDanmakuLoader(DanmakuDataSource source) {
        this.dataSource = source;
    }

    /**
     * Style 1 puts the messages on light bubbles with dark text; style 0 on dark ones.
     */
    public void setDanmakuStyle(int style) {
        this.style = style;
        bubblePaint.setColor(style == 1 ? 0xCCFFFFFF : 0x66000000);
        textPaint.setColor(style == 1 ? 0xFF333333 : 0xFFFFFFFF);
        invalidate();
    }

    /**
     * A page of messages from the data source, queued after those still waiting.
     */
    public void setDanmakuBeans(List<DanmakuBean> beans) {
        loadingMore = false;
        if (beans != null) {
            waiting.addAll(beans);
        }
        invalidate();
    }

    /**
     * The reader's own message: it goes before all the waiting ones.
     */
    public void addDanmaku(DanmakuBean bean) {
        if (bean != null) {
            own.add(bean);
            waiting.addFirst(bean);
            invalidate();
        }
    }

    public void onNoMoreDanmaku() {
        loadingMore = false;
        noMore = true;
    }

    public void clearDanmakus() {
        waiting.clear();
        shown.clear();
        moving.clear();
        own.clear();
        noMore = false;
        loadingMore = false;
        invalidate();
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
        lastFrame = 0;
        invalidate();
    }

    /**
     * Stops the drift for good.
     */
    public void stopDanmakus() {
        stopped = true;
    }

    public void releaseDanmakus() {
        clearDanmakus();
        dataSource = null;
    }

    private static String textOf(DanmakuBean bean) {
        String nick = bean.getNick_name();
        String text = bean.getText();
        return (nick == null || nick.isEmpty() ? "" : nick + "：") + (text == null ? "" : text);
    }

    private float laneHeight() {
        return getHeight() / (float) LANES;
    }

    private void spawn() {
        float padding = gap / 2;
        for (int lane = 0; lane < LANES && !waiting.isEmpty(); lane++) {
            boolean free = true;
            for (Item item : moving) {
                if (item.lane == lane && item.x + item.width + gap > getWidth()) {
                    free = false;
                    break;
                }
            }
            if (free) {
                DanmakuBean bean = waiting.removeFirst();
                String text = textOf(bean);
                moving.add(new Item(bean, text, lane, getWidth(), textPaint.measureText(text) + padding * 2));
            }
        }
        if (waiting.size() < LOW_WATER) {
            if (!noMore && !loadingMore && dataSource != null) {
                loadingMore = true;
                dataSource.loadMoreDanmaku();
            } else if (noMore && waiting.isEmpty() && !shown.isEmpty()) {
                waiting.addAll(shown);
                shown.clear();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        long elapsed = lastFrame == 0 || paused || stopped ? 0 : Math.min(100, now - lastFrame);
        lastFrame = now;
        if (!paused && !stopped) {
            spawn();
        }
        float lane = laneHeight();
        float bubbleHeight = Math.min(lane * 0.8f, textPaint.getTextSize() * 1.8f);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        for (int i = moving.size() - 1; i >= 0; i--) {
            Item item = moving.get(i);
            item.x -= speed * elapsed;
            if (item.x + item.width < 0) {
                moving.remove(i);
                if (!own.remove(item.bean)) {
                    shown.add(item.bean);
                }
                continue;
            }
            float top = item.lane * lane + (lane - bubbleHeight) / 2;
            rect.set(item.x, top, item.x + item.width, top + bubbleHeight);
            bubblePaint.setAlpha(own.contains(item.bean) ? 255 : style == 1 ? 204 : 102);
            canvas.drawRoundRect(rect, bubbleHeight / 2, bubbleHeight / 2, bubblePaint);
            canvas.drawText(item.text, item.x + gap / 2, rect.centerY() - (fm.ascent + fm.descent) / 2, textPaint);
        }
        if (!paused && !stopped && getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
