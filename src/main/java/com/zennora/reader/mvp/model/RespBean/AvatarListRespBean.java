package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.bean.AvatarInfoBean;
import java.util.Collection;

public class AvatarListRespBean extends BaseRespBean<Collection<? extends AvatarInfoBean>> {
}
