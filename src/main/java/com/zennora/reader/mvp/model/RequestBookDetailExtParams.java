package com.zennora.reader.mvp.model;

import com.zennora.reader.engine.exceptions.RequestBookDetailException;
import java.util.List;

public class RequestBookDetailExtParams {
    private ExtParamsBean extParams;
    private boolean openBookOperator;

    public boolean isOpenBookOperator() {
        return openBookOperator;
    }

    public ExtParamsBean getExtParams() {
        return extParams;
    }

    public boolean hasInitExceptionList() {
        // TODO
        return false;
    }

    public static class Builder {
        public void bookid(int arg0) {
            // TODO
        }
    }

    public static class ExtParamsBean {
        public List<RequestBookDetailException> mExceptions;
    }
}
