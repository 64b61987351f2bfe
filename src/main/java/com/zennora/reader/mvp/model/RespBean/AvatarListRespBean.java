package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.bean.AvatarInfoBean;
import java.util.List;

public class AvatarListRespBean extends BaseRespBean<List<AvatarInfoBean>> {
}
