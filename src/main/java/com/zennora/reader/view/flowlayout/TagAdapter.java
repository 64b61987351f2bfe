package com.zennora.reader.view.flowlayout;

public abstract class TagAdapter {
}
