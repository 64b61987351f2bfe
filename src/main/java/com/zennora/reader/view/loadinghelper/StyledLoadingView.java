package com.zennora.reader.view.loadinghelper;

import android.view.View;
import android.widget.TextView;

/**
 * The footer of the styled book store: the plain footer's text between two short lines, in the
 * store's red while loading.
 */
public class StyledLoadingView extends LoadingHelper.DefaultLoadingView {

    @Override
    public void bind(View view, int footerState) {
        super.bind(view, footerState);
        TextView text = (TextView) view;
        text.setText("— " + text.getText() + " —");
        text.setTextColor(footerState == LoadingHelper.FOOTER_LOADING ? 0xFFD33C33 : 0xFF999999);
    }
}
