package com.zennora.reader.engine.view;

import android.content.Context;
import android.view.View;

import com.zennora.reader.view.AdSingleNewPage;
import com.zennora.reader.view.AdSingleNewPageV2;
import com.zennora.reader.view.reader.BookLongDescriptionHeadLayout;

/**
 * Makes the views the reader draws onto its pages.
 */
public class ViewFactory {

    public enum ViewType {
        AD_SINGLE_NEW_PAGE, AD_SINGLE_NEW_PAGE_V2, LONG_DESCRIPTION_RECOMMEND_HEAD_VIEW
    }

    public static View createView(Context context, ViewType type) {
        switch (type) {
            case AD_SINGLE_NEW_PAGE_V2:
                return new AdSingleNewPageV2(context);
            case LONG_DESCRIPTION_RECOMMEND_HEAD_VIEW:
                return new BookLongDescriptionHeadLayout(context);
            case AD_SINGLE_NEW_PAGE:
            default:
                return new AdSingleNewPage(context);
        }
    }
}
