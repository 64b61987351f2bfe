package com.zennora.reader.view.callback;

public interface EpubSubscribeCallback {
}
