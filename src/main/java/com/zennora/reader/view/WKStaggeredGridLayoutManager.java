package com.zennora.reader.view;

public class WKStaggeredGridLayoutManager extends android.support.v7.widget.StaggeredGridLayoutManager {
}
