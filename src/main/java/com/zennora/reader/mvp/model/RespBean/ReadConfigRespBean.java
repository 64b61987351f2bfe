package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.mvp.model.ReadConfigBean;

public class ReadConfigRespBean extends BaseRespBean<ReadConfigBean> {
}
