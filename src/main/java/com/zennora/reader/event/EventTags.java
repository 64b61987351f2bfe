package com.zennora.reader.event;

/**
 * Tags that name the screen a chapter list is loaded for.
 */
public class EventTags {
    public static final String BOOK_CHAPTER_FRAGMENT = "BookChapterFragment";
    public static final String NEW_BOOK_CHAPTER_FRAGMENT = "NewBookChapterFragment";
    public static final String DOWNLOAD_ACTIVITY = "DownloadActivity";
}
