package com.zennora.reader.view;

public class SectionDecoration extends android.support.v7.widget.RecyclerView.ItemDecoration {
}
