package com.zennora.reader.view;

public class TopSmoothScroller extends android.support.v7.widget.LinearSmoothScroller {
}
