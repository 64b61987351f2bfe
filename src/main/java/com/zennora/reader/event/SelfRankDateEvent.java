package com.zennora.reader.event;

import com.zennora.reader.mvp.model.RespBean.RewardRankRespBean;

/**
 * Carries the user's own rank; the message holds the rank period's suffix.
 */
public class SelfRankDateEvent extends BaseEvent<RewardRankRespBean.DataBean.RankBean> {
}
