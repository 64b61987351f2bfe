package com.zennora.reader.player;

/**
 * The chapter audio the server gave: its address and the voice it is read in.
 */
public class PlaybackSource {

    private final String url;
    private final String voiceType;

    public PlaybackSource(String url, String voiceType) {
        this.url = url;
        this.voiceType = voiceType;
    }

    public String getUrl() {
        return url;
    }

    public String getVoiceType() {
        return voiceType;
    }
}
