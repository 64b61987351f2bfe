package com.zennora.reader.view.callback;

public interface BatchSubscribeCallback {
}
