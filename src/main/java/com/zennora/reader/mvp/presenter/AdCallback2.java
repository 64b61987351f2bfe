package com.zennora.reader.mvp.presenter;

import com.zennora.reader.mvp.model.RespBean.WFADRespBean;

/**
 * The steps of a reward video that AdManager loads and shows: the request, the load or its
 * failure, the show, a click, the reward, a skip and the close. AdCallbackAdapter lets a caller
 * pick the steps it needs.
 */
public interface AdCallback2 {

    void onRequesting(int source);

    void onLoaded(WFADRespBean.DataBean.AdsBean ad, boolean isPreload, int scene);

    void onLoadFailed(int source, WFADRespBean.DataBean.AdsBean ad, int errorCode);

    void onShow(WFADRespBean.DataBean.AdsBean ad);

    void onClick(WFADRespBean.DataBean.AdsBean ad);

    void onRewarded(WFADRespBean.DataBean.AdsBean ad, int amount);

    void onSkipped(WFADRespBean.DataBean.AdsBean ad, boolean checked, int code);

    void onClosed(WFADRespBean.DataBean.AdsBean ad);

    class AdCallbackAdapter implements AdCallback2 {

        @Override
        public void onRequesting(int source) {
        }

        @Override
        public void onLoaded(WFADRespBean.DataBean.AdsBean ad, boolean isPreload, int scene) {
        }

        @Override
        public void onLoadFailed(int source, WFADRespBean.DataBean.AdsBean ad, int errorCode) {
        }

        @Override
        public void onShow(WFADRespBean.DataBean.AdsBean ad) {
        }

        @Override
        public void onClick(WFADRespBean.DataBean.AdsBean ad) {
        }

        @Override
        public void onRewarded(WFADRespBean.DataBean.AdsBean ad, int amount) {
        }

        @Override
        public void onSkipped(WFADRespBean.DataBean.AdsBean ad, boolean checked, int code) {
        }

        @Override
        public void onClosed(WFADRespBean.DataBean.AdsBean ad) {
        }
    }
}
