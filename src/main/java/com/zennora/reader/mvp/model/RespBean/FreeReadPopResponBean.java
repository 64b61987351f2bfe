package com.zennora.reader.mvp.model.RespBean;

import java.util.List;

public class FreeReadPopResponBean extends BaseRespBean<List<Integer>> {
}
