package com.zennora.reader.mvp.model.RespBean;

public class RewardAllRankRespBean extends BaseRespBean<RewardRankRespBean.DataBean> {
}
