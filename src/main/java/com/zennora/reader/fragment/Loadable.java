package com.zennora.reader.fragment;

/**
 * 是否加载的接口
 */
public interface Loadable {

    /**
     * 当前页面是否已经加载
     */
    boolean isLoaded();
}
