package com.zennora.reader.mvp.model.RespBean;

public class WifiAdRespBean extends BaseRespBean<WFADRespBean.DataBean> {
    public WFADRespBean covertToAdxBean(String requestId, int slotId) {
        WFADRespBean bean = new WFADRespBean();
        bean.setCode(getCode());
        bean.setMessage(getMessage());
        bean.setData(getData());
        if (getData() != null && getData().getAds() != null) {
            for (WFADRespBean.DataBean.AdsBean ad : getData().getAds()) {
                ad.setUniqid(requestId);
                ad.setSlot_id(slotId);
            }
        }
        return bean;
    }
}
