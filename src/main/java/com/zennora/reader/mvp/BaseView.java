package com.zennora.reader.mvp;

import com.zennora.reader.bean.ReportBaseModel;

/**
 * What every presenter's view offers: a message to the user and the page's report model.
 */
public interface BaseView {

    void showMessage(String message);

    ReportBaseModel getReportBaseModel();
}
