package com.zennora.reader.core.callback;

public interface AdCallback {
}
