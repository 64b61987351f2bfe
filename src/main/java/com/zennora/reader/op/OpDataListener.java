package com.zennora.reader.op;

public interface OpDataListener {
}
