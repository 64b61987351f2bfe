/*
 * Carries everything the player needs to open one stream: a UrlSource, a loop flag, optional
 * request headers and a start offset. Instances are built once through PlayDataSourceBuilder,
 * usually via create or createWith, and expose only getters afterwards.
 */
package com.zennora.reader.audioreader.model;

import com.zennora.reader.player.util.StringUtils;

import java.util.Map;

public class PlayDataSource {

    private boolean looping;

    private UrlSource dataSource;

    private Map<String, String> headers;

    private long startPosition;

    private PlayDataSource(PlayDataSourceBuilder builder) {
        this.looping = builder.looping;
        this.dataSource = builder.dataSource;
        this.headers = builder.headers;
        this.startPosition = builder.startPosition;
    }

    /**
     * 创建数据源
     *
     * @param startPosition 起始位置
     */
    public static PlayDataSource create(UrlSource dataSource, long startPosition) {
        // Shortcut for a single, non-looping play with no headers, so getHeaders returns null for
        // such sources.
        return createWith(dataSource, false, null, startPosition);
    }

    /**
     * 创建数据源
     *
     * @param startPosition 起始位置
     */
    public static PlayDataSource createWith(UrlSource dataSource,
                                            boolean looping,
                                            Map<String, String> headers,
                                            long startPosition) {

        // The constructor copies each builder field, so later changes to the builder do not reach
        // the built object; the headers map itself is shared by reference.
        PlayDataSource.PlayDataSourceBuilder playDataSourceBuilder
                = new PlayDataSource.PlayDataSourceBuilder();
        playDataSourceBuilder.setDataSource(dataSource);
        playDataSourceBuilder.setLooping(looping);
        playDataSourceBuilder.setHeaders(headers);
        playDataSourceBuilder.setStartPosition(startPosition);
        return playDataSourceBuilder.build();
    }

    public String getUrl() {
        // Returns "" when there is no source or its URL is empty, so callers only need an isEmpty
        // check, never a null check.
        if (dataSource == null || StringUtils.isEmpty(dataSource.getUrl())) {
            return "";
        }
        return dataSource.getUrl();
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public long getStartPosition() {
        return startPosition;
    }

    public boolean isLooping() {
        return looping;
    }

    @Override
    public String toString() {
        // startPosition is not printed; the source appears through its own toString.
        return "PlayDataSource{" +
                "mLooping=" + looping +
                ", mAudioMode='" + dataSource + '\'' +
                ", mHeadMap=" + headers +
                '}';
    }

    /**
     * Unset fields keep Java defaults: not looping, null source and headers, start at 0.
     */
    public static class PlayDataSourceBuilder {

        private boolean looping;
        private UrlSource dataSource;
        private Map<String, String> headers;
        private long startPosition;

        public PlayDataSource build() {
            return new PlayDataSource(this);
        }

        /**
         * 数据源
         */
        public PlayDataSourceBuilder setDataSource(UrlSource audioModel) {
            this.dataSource = audioModel;
            return this;
        }

        public PlayDataSourceBuilder setHeaders(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        /**
         * 设置循环播放
         */
        public PlayDataSourceBuilder setLooping(boolean looping) {
            this.looping = looping;
            return this;
        }

        /**
         * 设置起播位置
         */
        public PlayDataSourceBuilder setStartPosition(long startPosition) {
            this.startPosition = startPosition;
            return this;
        }
    }

}
