package com.zennora.reader.mvp.model;

import java.io.Serializable;

public class BannerInfoBean implements Serializable {
    private String ac_id;
    private int bookid;
    private String cover;
    private String cpack_uni_rec_id;
    private String estr;
    private int interval;
    private String itemcode;
    private String key;
    private String msg_cover;
    private String upack_rec_id;
    private String url;

    public String getAc_id() {
        return ac_id;
    }

    public int getBookid() {
        return bookid;
    }

    public String getCover() {
        return cover;
    }

    public String getCpack_uni_rec_id() {
        return cpack_uni_rec_id;
    }

    public String getEstr() {
        return estr;
    }

    public int getInterval() {
        return interval;
    }

    public String getItemcode() {
        return itemcode;
    }

    public String getKey() {
        return key;
    }

    public String getMsg_cover() {
        return msg_cover;
    }

    public String getUpack_rec_id() {
        return upack_rec_id;
    }

    public String getUrl() {
        return url;
    }
}
