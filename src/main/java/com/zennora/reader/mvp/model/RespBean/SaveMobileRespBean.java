package com.zennora.reader.mvp.model.RespBean;

public class SaveMobileRespBean extends BaseRespBean<SaveMobileRespBean.DataBean> {
    public static class DataBean {
        private String mask_code;

        public String getMask_code() {
            return mask_code;
        }
    }
}
