package com.zennora.reader.engine.ad;

/**
 * Kinds of the ads the reader places.
 */
public class AdSupport {

    public static final class AdType {
        public static final int AD_TYPE_PAGE = 0;
        public static final int AD_TYPE_CHAPTER = 1;
    }
}
