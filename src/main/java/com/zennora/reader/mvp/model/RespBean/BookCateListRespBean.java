package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.bean.CateRankOptionsBean;
import java.util.List;

public class BookCateListRespBean extends BaseRespBean<Object> {
    private List<CateRankOptionsBean> optionsData;

    public List<CateRankOptionsBean> getOptionsData() {
        return optionsData;
    }
}
