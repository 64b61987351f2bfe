/*
 * Hands the player a URL through UrlSource; createFromBean copies it from the audio response, and
 * both factories dereference their argument, so it must not be null.
 */
package com.zennora.reader.audioreader.model;

import android.support.annotation.NonNull;

import com.zennora.reader.mvp.model.RespBean.AudioResp;

public class AudioSource implements UrlSource {

    private String url;

    /**
     * Private so that sources are made only by the static factories.
     */
    private AudioSource() {

    }

    public static AudioSource createFromInfo(AudioInfo info, long startPosition) {
        AudioSource source = new AudioSource();
        info.getBookId();
        info.getChapterId();
        return source;
    }

    public static AudioSource createFromBean(AudioResp.DataBean bean) {
        AudioSource source = new AudioSource();
        bean.getBook_id();
        bean.getTing_chapter_id();
        source.url = bean.getUrl();
        bean.getVoice_type();
        return source;
    }

    @NonNull
    @Override
    public String getUrl() {
        return url;
    }
}
