package com.zennora.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text cut to a number of lines. Once laid out it tells its listener whether the text is longer
 * than that, so the owner can show or hide an "expand" control.
 */
public class ExpandTextView extends TextView {

    public interface OnExpandStateListener {
        void onShowExpand();

        void onHideExpand();
    }

    private int showMaxLines = Integer.MAX_VALUE;
    private OnExpandStateListener onExpandStateListener;

    public ExpandTextView(Context context) {
        super(context);
    }

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnExpandStateListener(OnExpandStateListener listener) {
        this.onExpandStateListener = listener;
    }

    public void setShowMaxLines(int lines) {
        showMaxLines = lines;
        setMaxLines(lines);
        checkExpand();
    }

    public void setExpandText(CharSequence text) {
        setText(text);
        checkExpand();
    }

    private void checkExpand() {
        post(new Runnable() {
            @Override
            public void run() {
                if (onExpandStateListener == null || getLayout() == null) {
                    return;
                }
                int lines = getLayout().getLineCount();
                if (lines > showMaxLines || (lines > 0 && getLayout().getEllipsisCount(lines - 1) > 0)) {
                    onExpandStateListener.onShowExpand();
                } else {
                    onExpandStateListener.onHideExpand();
                }
            }
        });
    }
}
