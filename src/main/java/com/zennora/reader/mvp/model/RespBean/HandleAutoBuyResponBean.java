package com.zennora.reader.mvp.model.RespBean;

import java.util.List;

public class HandleAutoBuyResponBean extends BaseRespBean<List<Integer>> {
}
