package com.zennora.reader.mvp.presenter;

import com.zennora.reader.util.AppUtil;

public class CoverStylePresenter {

    /**
     * Whether the lists show books with the big cover, as the auth's cover config says.
     */
    public static boolean isBigCover() {
        return AppUtil.getBigCoverConf() == 1;
    }
}
