package com.zennora.reader.mvp.model;

import com.zennora.reader.bean.ReportBaseModel;
import java.util.List;

public class RequestBookDetailExtParams {
    private final ExtParams extParams;

    private RequestBookDetailExtParams(ExtParams extParams) {
        this.extParams = extParams;
    }

    public ExtParams getExtParams() {
        return extParams;
    }

    public boolean isOpenBookOperator() {
        return extParams.reportBaseModel != null;
    }

    public boolean hasInitExceptionList() {
        return extParams.mExceptions != null;
    }

    public static class Builder {
        private final ExtParams extParams = new ExtParams();

        public Builder bookid(int bookid) {
            extParams.bookid = bookid;
            return this;
        }

        public Builder reportBaseModel(ReportBaseModel reportBaseModel) {
            extParams.reportBaseModel = reportBaseModel;
            return this;
        }

        public Builder uniqidInfoWithOpenBook(String uniqidInfo) {
            extParams.uniqidInfo = uniqidInfo;
            return this;
        }

        public Builder exceptions(List<Exception> exceptions) {
            extParams.mExceptions = exceptions;
            return this;
        }

        public RequestBookDetailExtParams build() {
            return new RequestBookDetailExtParams(extParams);
        }
    }

    public static class ExtParams {
        public int bookid;
        public transient List<Exception> mExceptions;
        public ReportBaseModel reportBaseModel;
        public String uniqidInfo;
    }
}
