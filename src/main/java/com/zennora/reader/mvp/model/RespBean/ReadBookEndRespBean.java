package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.mvp.model.ChapterBannerBookModel;
import com.zennora.reader.mvp.model.Unnamed;
import java.util.List;

public class ReadBookEndRespBean extends BaseRespBean<ReadBookEndRespBean.DataBean> {
    public static class DataBean {
        public int bookId;
        public BookRecBean book_rec;
        public List<Unnamed.P2234Bean> buttons;
        public ReadRecBean read_rec;

        public static class BookRecBean {
            public List<Unnamed.P2310Bean> list;
        }

        public static class ReadRecBean {
            public List<ChapterBannerBookModel> list;
        }
    }
}
