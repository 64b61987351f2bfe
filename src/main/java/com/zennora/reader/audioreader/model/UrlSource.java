/*
 * Minimal contract for anything playable by address: getUrl must not return null.
 */
package com.zennora.reader.audioreader.model;

import android.support.annotation.NonNull;

public interface UrlSource {

    @NonNull String getUrl();

}
