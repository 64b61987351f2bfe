package com.zennora.reader.engine.ad.cache;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The chapters whose ad has already been cached for the reader.
 */
public class ChapterAdCache {

    private static final ChapterAdCache instance = new ChapterAdCache();

    private final Set<Integer> chapterIds = Collections.synchronizedSet(new HashSet<Integer>());

    public static ChapterAdCache getInstance() {
        return instance;
    }

    public boolean contains(int chapterId) {
        return chapterIds.contains(chapterId);
    }
}
