package com.zennora.reader.event;

import com.zennora.reader.mvp.model.RespBean.GetMyRecConfResp;

/**
 * Carries the answer to the personal recommendation settings request.
 */
public class RecommendSettingEvent extends BaseEvent<GetMyRecConfResp> {
}
