package com.zennora.reader.view;

public class WapScrollTopMenu extends android.widget.LinearLayout {
    public WapScrollTopMenu(android.content.Context context) {
        super(context);
    }

    public WapScrollTopMenu(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
