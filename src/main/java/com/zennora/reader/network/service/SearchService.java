package com.zennora.reader.network.service;

import com.zennora.reader.mvp.model.RespBean.SearchRecommendResp;

/**
 * Search suggestions.
 */
public class SearchService extends BaseService<SearchService> {

    private static final SearchService instance = new SearchService();

    public static SearchService getInstance() {
        return instance;
    }

    public SearchRecommendResp getSearchRecommend() {
        return get(Api.GET_SEARCH_RECOMMEND, SearchRecommendResp.class);
    }
}
