package com.zennora.reader.helper;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

/**
 * Appends text in which the parts between &lt;red&gt; and &lt;/red&gt; are coloured; without such
 * tags the range start..end is (end -1 for the text's end).
 */
public class SpanTextHelper {

    private static final String OPEN = "<red>";
    private static final String CLOSE = "</red>";

    /**
     * style 1 also sets the coloured parts in bold.
     */
    public static void appendColoredText(SpannableStringBuilder builder, String text, int start, int end, int style, int color) {
        if (text == null) {
            return;
        }
        if (text.contains(OPEN)) {
            int index = 0;
            while (index < text.length()) {
                int open = text.indexOf(OPEN, index);
                if (open < 0) {
                    builder.append(text.substring(index));
                    break;
                }
                builder.append(text.substring(index, open));
                int close = text.indexOf(CLOSE, open + OPEN.length());
                String part = close < 0 ? text.substring(open + OPEN.length()) : text.substring(open + OPEN.length(), close);
                span(builder, part, style, color);
                index = close < 0 ? text.length() : close + CLOSE.length();
            }
            return;
        }
        int from = Math.max(0, Math.min(start, text.length()));
        int to = end < 0 ? text.length() : Math.max(from, Math.min(end, text.length()));
        builder.append(text.substring(0, from));
        span(builder, text.substring(from, to), style, color);
        builder.append(text.substring(to));
    }

    private static void span(SpannableStringBuilder builder, String part, int style, int color) {
        int begin = builder.length();
        builder.append(part);
        builder.setSpan(new ForegroundColorSpan(color), begin, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (style == 1) {
            builder.setSpan(new StyleSpan(Typeface.BOLD), begin, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
