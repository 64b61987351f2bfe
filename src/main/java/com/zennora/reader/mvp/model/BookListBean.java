package com.zennora.reader.mvp.model;

import java.io.Serializable;

public class BookListBean implements Serializable {
    public String desc;
    public String id;
    public int mark;
    public String sub_desc;
}
