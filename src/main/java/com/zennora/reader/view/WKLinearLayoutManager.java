package com.zennora.reader.view;

public class WKLinearLayoutManager extends android.support.v7.widget.LinearLayoutManager {
}
