package com.zennora.reader.view;

public class WkListView extends android.widget.ExpandableListView {
    public WkListView(android.content.Context context) {
        super(context);
    }

    public WkListView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
