package com.zennora.reader.view.indicator.commonnavigator.abs;

public abstract class CommonNavigatorAdapter {
}
