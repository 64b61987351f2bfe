package com.zennora.reader.livedata;

import android.arch.lifecycle.MutableLiveData;

import com.zennora.reader.mvp.model.RespBean.RankChannelRespBean;

/**
 * The rank channels last loaded, shared by the category pages that show rank tabs.
 */
public class RankChannelLiveData extends MutableLiveData<RankChannelRespBean> {
    private static final RankChannelLiveData INSTANCE = new RankChannelLiveData();

    public static RankChannelLiveData getInstance() {
        return INSTANCE;
    }
}
