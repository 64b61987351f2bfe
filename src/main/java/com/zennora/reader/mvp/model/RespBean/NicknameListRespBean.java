package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.bean.NicknameInfoBean;
import java.util.List;

public class NicknameListRespBean extends BaseRespBean<List<NicknameInfoBean>> {
}
