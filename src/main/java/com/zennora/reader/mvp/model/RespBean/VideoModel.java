package com.zennora.reader.mvp.model.RespBean;

import java.io.Serializable;

public class VideoModel implements Serializable {
    private int book_id;
    private String btn_text;
    private String cpack_uni_rec_id;
    private boolean enableAddShelf;
    private String text;
    private String upack_rec_id;
    private boolean valid;
    private String video_cover_url;
    private String video_inner_text;
    private String video_url;

    public int getBook_id() {
        return book_id;
    }

    public String getBtn_text() {
        return btn_text;
    }

    public String getCpack_uni_rec_id() {
        return cpack_uni_rec_id;
    }

    public boolean isEnableAddShelf() {
        return enableAddShelf;
    }

    public String getText() {
        return text;
    }

    public String getUpack_rec_id() {
        return upack_rec_id;
    }

    public boolean isValid() {
        return valid;
    }

    public String getVideo_cover_url() {
        return video_cover_url;
    }

    public String getVideo_inner_text() {
        return video_inner_text;
    }

    public String getVideo_url() {
        return video_url;
    }
}
