package com.zennora.reader.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A link inside a text (an agreement's name): drawn in the given colour, underlined only when
 * asked, and handing the tap to its listener.
 */
public class LinkClickableSpan extends ClickableSpan {

    private final int color;
    private final boolean underline;
    private final View.OnClickListener listener;

    public LinkClickableSpan(int color, View.OnClickListener listener) {
        this(color, false, listener);
    }

    public LinkClickableSpan(int color, boolean underline, View.OnClickListener listener) {
        this.color = color;
        this.underline = underline;
        this.listener = listener;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(underline);
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            listener.onClick(widget);
        }
    }
}
