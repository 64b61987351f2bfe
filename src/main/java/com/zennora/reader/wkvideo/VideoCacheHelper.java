package com.zennora.reader.wkvideo;

/**
 * Holds the source the next opened media player plays, as set before a player prepares.
 */
public class VideoCacheHelper {

    private static VideoDataSource dataSource;

    public static VideoDataSource getDataSource() {
        return dataSource;
    }

    public static void setDataSource(VideoDataSource source) {
        dataSource = source;
    }
}
