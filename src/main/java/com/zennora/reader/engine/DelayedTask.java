package com.zennora.reader.engine;

public class DelayedTask {
}
