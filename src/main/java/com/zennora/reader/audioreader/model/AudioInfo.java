/*
 * Describes the chapter the audio reader plays: book and chapter ids, neighbour chapter ids,
 * display names, cover and voice type. An instance usually starts from create with only ids and
 * voice type. It is then filled in place either by applyChapter, which needs setBookDetail called
 * first, or by applyBean from a server response. getNext and getPrev step through chapters by
 * making a new bare instance for the neighbour id, which must be filled the same way before its
 * names or neighbours mean anything.
 */
package com.zennora.reader.audioreader.model;

import android.support.annotation.Nullable;

import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.database.model.BookDetailModel;
import com.zennora.reader.mvp.model.RespBean.AudioResp;
import com.zennora.reader.util.StringUtils;

import java.io.Serializable;
import java.util.List;

public class AudioInfo {

    private int bookId;
    private int chapterId;
    private int nextChapterId;
    private int prevChapterId;
    private String chapterName;
    private String bookName;
    private String cover;
    private String voiceType;
    private List<VoiceInfo> voiceInfos;

    /**
     * Not set through the builder; stays null until setBookDetail, and applyChapter reads the book
     * name, id and cover from it.
     */
    private BookDetailModel bookDetail;
    private BookChapterModel chapter;

    public static AudioInfo create(int bookId, int chapterId, String voiceType) {
        return new AudioInfoBuilder().withBookId(bookId).withChapterId(chapterId).withVoiceType(voiceType).build();
    }

    /**
     * Builder fields with no with-method (book name, neighbour ids, voice infos) arrive at their
     * defaults, so they stay 0 or null until an apply method runs; bookDetail and chapter are
     * never taken from the builder.
     */
    private AudioInfo(AudioInfoBuilder builder) {
        bookId = builder.bookId;
        chapterId = builder.chapterId;
        voiceType = builder.voiceType;
        chapterName = builder.chapterName;
        bookName = builder.bookName;
        prevChapterId = builder.prevChapterId;
        nextChapterId = builder.nextChapterId;
        cover = builder.cover;
        voiceInfos = builder.voiceInfos;
    }

    public List<VoiceInfo> getVoiceInfos() {
        return voiceInfos;
    }

    @Nullable
    public BookDetailModel getBookDetail() {
        return bookDetail;
    }

    public int getBookId() {
        return bookId;
    }

    /**
     * The name and cover getters return "" instead of null or empty, so views can show them
     * directly.
     */
    public String getBookName() {
        return StringUtils.isEmpty(bookName) ? "" : bookName;
    }

    public int getChapterId() {
        return chapterId;
    }

    public String getCover() {
        return StringUtils.isEmpty(cover) ? "" : cover;
    }

    /**
     * Falls back to 0 when no chapter model has been attached by setChapter, applyChapter or
     * applyBean.
     */
    public int getChapterSeqId() {
        BookChapterModel chapter = getChapter();
        return chapter == null ? 0 : chapter.seq_id;
    }

    @Nullable
    public BookChapterModel getChapter() {
        return chapter;
    }

    public int getNextChapterId() {
        return nextChapterId;
    }

    public int getPrevChapterId() {
        return prevChapterId;
    }

    public String getChapterName() {
        return StringUtils.isEmpty(chapterName) ? "" : chapterName;
    }

    public String getVoiceType() {
        return voiceType;
    }

    /**
     * An id of 0 or below means there is no next chapter and yields null; otherwise, for example,
     * nextChapterId 42 gives create(bookId, 42, voiceType) with empty names and neighbour ids of
     * 0.
     */
    public AudioInfo getNext() {
        if (nextChapterId <= 0) {
            return null;
        }
        return AudioInfo.create(bookId, nextChapterId, voiceType);
    }

    /**
     * Same rule as getNext, applied to the previous chapter.
     */
    public AudioInfo getPrev() {
        if (prevChapterId <= 0) {
            return null;
        }
        return AudioInfo.create(bookId, prevChapterId, voiceType);
    }

    public void setBookDetail(BookDetailModel bookDetail) {
        this.bookDetail = bookDetail;
    }

    public void setChapter(BookChapterModel chapter) {
        this.chapter = chapter;
    }

    public void setNextChapterId(int nextChapterId) {
        this.nextChapterId = nextChapterId;
    }

    public void setPrevChapterId(int prevChapterId) {
        this.prevChapterId = prevChapterId;
    }

    public void setVoiceType(String voiceType) {
        this.voiceType = voiceType;
    }

    /**
     * Does nothing unless both the chapter and an earlier set book detail exist. Book id, name and
     * cover come from the book detail, the rest from the chapter; voiceType and voiceInfos are
     * kept.
     */
    public void applyChapter(BookChapterModel newChapter) {
        if (newChapter == null || getBookDetail() == null) {
            return;
        }
        BookDetailModel bookDetail = getBookDetail();
        this.prevChapterId = newChapter.prev_chapter_id;
        this.nextChapterId = newChapter.next_chapter_id;
        this.chapterName = newChapter.name;
        this.bookName = bookDetail.getName();
        this.bookId = bookDetail.id;
        this.chapterId = newChapter.id;
        this.cover = bookDetail.getCover();
        this.chapter = newChapter;
    }

    /**
     * Overwrites every field from the response, including voice type and voice list, but leaves
     * bookDetail as it was; a null bean is ignored.
     */
    public void applyBean(AudioResp.DataBean bean) {
        if (bean == null) {
            return;
        }
        this.prevChapterId = bean.getTing_prev_chapter_id();
        this.nextChapterId = bean.getTing_next_chapter_id();
        this.chapterName = bean.getTing_chapter_name();
        this.bookName = bean.getBook_name();
        this.bookId = bean.getBook_id();
        this.chapterId = bean.getTing_chapter_id();
        this.cover = bean.getBook_cover();
        this.voiceType = bean.getVoice_type();
        this.chapter = bean.getCurrentBookChapterModel();
        this.voiceInfos = bean.getAudio_info();
    }

    public static class VoiceInfo implements Serializable {
        private String dr;
        private String vt;

        public String getDr() {
            return dr;
        }

        public String getVt() {
            return vt;
        }

        public void setDr(String dr) {
            this.dr = dr;
        }

        public void setVt(String vt) {
            this.vt = vt;
        }
    }

    /**
     * Only ids, cover, chapter name and voice type can be set here; build passes the builder to
     * the private constructor.
     */
    public static class AudioInfoBuilder {
        private int bookId;
        private int chapterId;
        private int prevChapterId;
        private int nextChapterId;
        private String voiceType;
        private String chapterName;
        private String bookName;
        private String cover;
        private List<VoiceInfo> voiceInfos;

        public AudioInfoBuilder withBookId(int bookId) {
            this.bookId = bookId;
            return this;
        }

        public AudioInfo build() {
            return new AudioInfo(this);
        }

        public AudioInfoBuilder withChapterId(int chapterId) {
            this.chapterId = chapterId;
            return this;
        }

        public AudioInfoBuilder withCover(String cover) {
            this.cover = cover;
            return this;
        }

        public AudioInfoBuilder withChapterName(String chapterName) {
            this.chapterName = chapterName;
            return this;
        }

        public AudioInfoBuilder withVoiceType(String voiceType) {
            this.voiceType = voiceType;
            return this;
        }
    }

}
