package com.zennora.reader.view;

public class WKGridLayoutManager extends android.support.v7.widget.GridLayoutManager {
}
