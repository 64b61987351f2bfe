package com.zennora.reader.mvp.model;

import com.zennora.reader.bean.BaseBookDetailBean;
import com.zennora.reader.mvp.model.RespBean.TagModel;
import java.io.Serializable;
import java.util.List;

public class BookInfoBean extends BaseBookDetailBean {
    private int audio_flag;
    private String author_name;
    public int badge_type;
    public BookBean book;
    private String bookTagsIds;
    private String book_comment;
    private String book_grade;
    private List<TagModel> book_tags;
    private String cate1_name;
    private String cate2_name;
    private String cate3_name;
    private String cover;
    private String cpack_uni_rec_id;
    private String created_cn;
    private String description;
    private String finish_cn;
    private String grade_str;
    private int h5_id;
    public String hot_tag_info;
    public int hot_tag_status;
    private int id;
    private String intro;
    private boolean is_ad_desc;
    private int is_already_bookshelf;
    private int is_hot;
    private int is_like;
    private int liked_num;
    private int mark;
    private String name;
    private String rank_color;
    private String read_count_cn;
    private String upack_rec_id;
    private String url;
    private int word_count;
    private String word_count_cn;
    private String zhulang_icon;

    public int getAudio_flag() {
        return audio_flag;
    }

    public String getAuthor_name() {
        return author_name;
    }

    public String getBookTagsIds() {
        return bookTagsIds;
    }

    public String getBook_comment() {
        return book_comment;
    }

    public String getBook_grade() {
        return book_grade;
    }

    public List<TagModel> getBook_tags() {
        return book_tags;
    }

    public String getCate1_name() {
        return cate1_name;
    }

    public String getCate2_name() {
        return cate2_name;
    }

    public String getCate3_name() {
        return cate3_name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCpack_uni_rec_id() {
        return cpack_uni_rec_id;
    }

    public String getCreated_cn() {
        return created_cn;
    }

    public String getDescription() {
        return description;
    }

    public String getFinish_cn() {
        return finish_cn;
    }

    public String getGrade_str() {
        return grade_str;
    }

    public int getH5_id() {
        return h5_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public int getIs_already_bookshelf() {
        return is_already_bookshelf;
    }

    public int getIs_hot() {
        return is_hot;
    }

    public int getIs_like() {
        return is_like;
    }

    public void setIs_like(int is_like) {
        this.is_like = is_like;
    }

    public int getLiked_num() {
        return liked_num;
    }

    public void setLiked_num(int liked_num) {
        this.liked_num = liked_num;
    }

    public int getMark() {
        return mark;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRank_color() {
        return rank_color;
    }

    public String getRead_count_cn() {
        return read_count_cn;
    }

    public String getUpack_rec_id() {
        return upack_rec_id;
    }

    public String getUrl() {
        return url;
    }

    public int getWord_count() {
        return word_count;
    }

    public String getWord_count_cn() {
        return word_count_cn;
    }

    public String getZhulang_icon() {
        return zhulang_icon;
    }

    public boolean hasBookTags() {
        return book_tags != null && !book_tags.isEmpty();
    }

    public boolean is_ad_desc() {
        return is_ad_desc;
    }

    public static class BookBean implements Serializable {
        private String author_name;
        private String cover;
        private String description;
        private int id;
        private String name;
        public float recommend_star;
        public String short_intro;

        public String getAuthor_name() {
            return author_name;
        }

        public String getCover() {
            return cover;
        }

        public String getDescription() {
            return description;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
