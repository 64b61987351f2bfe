package com.zennora.reader.listener;

public interface ProgressListener {
}
