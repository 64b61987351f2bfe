package com.zennora.reader.stat;

public interface StatEventSink {
}
