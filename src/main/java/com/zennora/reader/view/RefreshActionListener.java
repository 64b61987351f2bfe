package com.zennora.reader.view;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;

/**
 * An {@link OnMultiPurposeListener} that does nothing, for listeners that only need some of its
 * callbacks.
 */
public abstract class RefreshActionListener implements OnMultiPurposeListener {

    @Override
    public void onHeaderFinish(RefreshHeader header, boolean success) {
    }
}
