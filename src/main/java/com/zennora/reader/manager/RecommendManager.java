package com.zennora.reader.manager;

/**
 * The name some callers use for com.zennora.reader.dao.RecommendManager.
 */
public class RecommendManager extends com.zennora.reader.dao.RecommendManager {

    private RecommendManager() {
    }
}
