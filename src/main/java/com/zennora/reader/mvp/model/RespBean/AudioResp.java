package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.audioreader.model.AudioInfo;
import com.zennora.reader.database.model.BookChapterModel;
import java.util.List;

public class AudioResp extends BaseRespBean<AudioResp.DataBean> {
    public static class DataBean {
        private List<AudioInfo.VoiceInfo> audio_info;
        private String book_cover;
        private int book_id;
        private String book_name;
        private BookChapterModel currentBookChapterModel;
        private int ting_chapter_id;
        private String ting_chapter_name;
        private int ting_next_chapter_id;
        private int ting_prev_chapter_id;
        private String url;
        private String voice_type;

        public List<AudioInfo.VoiceInfo> getAudio_info() {
            return audio_info;
        }

        public String getBook_cover() {
            return book_cover;
        }

        public int getBook_id() {
            return book_id;
        }

        public String getBook_name() {
            return book_name;
        }

        public BookChapterModel getCurrentBookChapterModel() {
            return currentBookChapterModel;
        }

        public int getTing_chapter_id() {
            return ting_chapter_id;
        }

        public String getTing_chapter_name() {
            return ting_chapter_name;
        }

        public int getTing_next_chapter_id() {
            return ting_next_chapter_id;
        }

        public int getTing_prev_chapter_id() {
            return ting_prev_chapter_id;
        }

        public String getUrl() {
            return url;
        }

        public String getVoice_type() {
            return voice_type;
        }
    }
}
