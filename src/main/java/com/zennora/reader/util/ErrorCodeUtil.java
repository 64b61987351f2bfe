package com.zennora.reader.util;

import com.zennora.reader.mvp.model.RespBean.BaseRespBean;

/**
 * The code a response carries for the stat reports: the server's code, or -1 when there is no
 * response at all.
 */
public class ErrorCodeUtil {

    public static int getErrorCode(BaseRespBean respBean) {
        return respBean == null ? -1 : respBean.getCode();
    }
}
