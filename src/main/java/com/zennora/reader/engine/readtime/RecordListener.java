/*
 * Callbacks from ReadTimeRecorder; onPageRecorded returning true forces the chapter record to be
 * stored and uploaded, and onReportResult arrives on the main thread.
 */
package com.zennora.reader.engine.readtime;

import com.zennora.reader.mvp.model.RespBean.ReadTimeReportRespBean;

public interface RecordListener {

    void onRecordStart(int startChapterId, int startPageStyle);

    void onReportResult(int bookId, ReadTimeReportRespBean bean);

    void onRecordEnd(int endChapterId, int endPageStyle, long loaderDuration);

    boolean onPageRecorded(int chapterId, int pageStyle, long recordDuration, long cumulative, long duration);

}
