package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.mvp.model.GiftBean;
import java.util.List;

public class RewardGiftListRespBean extends BaseRespBean<List<GiftBean>> {
}
