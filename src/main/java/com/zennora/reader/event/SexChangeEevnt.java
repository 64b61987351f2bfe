package com.zennora.reader.event;

import com.zennora.reader.mvp.model.RespBean.BaseRespBean;

/**
 * Carries the answer to a change of the reader's sex; the tag names the screen that asked.
 */
public class SexChangeEevnt extends BaseEvent<BaseRespBean> {
    public boolean fromBookShelfFragmentSexDialog() {
        return "BookshelfFragment".equals(getTag());
    }

    /**
     * The shelf is refreshed by force only when the server took the change.
     */
    public boolean requireForceRefreshShelf() {
        return getData() != null && getData().getCode() == 0;
    }
}
