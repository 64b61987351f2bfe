package com.zennora.reader.download;

import java.util.Collection;

public class DownloadUtil {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
