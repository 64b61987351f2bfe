package com.zennora.reader.stat;

public enum StatEventType {
}
