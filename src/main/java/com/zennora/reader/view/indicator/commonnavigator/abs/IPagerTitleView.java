package com.zennora.reader.view.indicator.commonnavigator.abs;

public interface IPagerTitleView {
}
