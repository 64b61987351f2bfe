package com.zennora.reader.ad.listener;

public interface ImageLoadListener {

    void onLoadSuccess();
}
