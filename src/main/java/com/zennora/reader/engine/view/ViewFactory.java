package com.zennora.reader.engine.view;

public class ViewFactory {
}
