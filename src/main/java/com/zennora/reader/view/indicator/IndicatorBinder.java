package com.zennora.reader.view.indicator;

public class IndicatorBinder {
}
