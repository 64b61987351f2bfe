package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.mvp.model.BookReadModel;

public class ChapterTextAdInfoRespBean extends BaseRespBean<BookReadModel.ChapterTextAdInfo> {
}
