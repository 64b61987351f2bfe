package com.zennora.reader.engine;

/**
 * Page types: -1 error, 0 loading, 2 text, 4/8/9/12 ad, 5 book removed, 6 recommendation,
 * 7 book cover, 10 inserted comment page, 11 long description, 13 book end.
 */
public class PageTypeChecker {

    public static boolean isSpecialType(int pageType) {
        return pageType == 10;
    }

    public static boolean isBookDetailType(int pageType) {
        return pageType == 7;
    }

    public static boolean isInteractive(int pageType) {
        return pageType == 5 || pageType == 7 || pageType == 13;
    }
}
