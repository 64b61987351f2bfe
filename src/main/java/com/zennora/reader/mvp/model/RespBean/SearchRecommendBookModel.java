package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.bean.TopicInfoModel;

public class SearchRecommendBookModel extends TopicInfoModel {
}
