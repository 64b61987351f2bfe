package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.database.model.ThemeClassifyResourceModel;

public class BookThemeResourceRespBean extends BaseRespBean<ThemeClassifyResourceModel> {
}
