package com.zennora.reader.event;

import com.zennora.reader.mvp.model.RespBean.ReadDurationResp;

/**
 * Carries the answer to the read duration request.
 */
public class ReadDuartionRespEvent extends BaseEvent<ReadDurationResp> {
}
