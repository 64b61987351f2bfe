package com.zennora.reader.view;

public class ExposureScrollListener extends android.support.v7.widget.RecyclerView.OnScrollListener {
}
