package com.zennora.reader.event;

import com.zennora.reader.mvp.model.ReadCommentListResp;

/**
 * Carries the comments shown on a book's cover page.
 */
public class CoverCommentEvent extends BaseEvent<ReadCommentListResp.DataBean> {
}
