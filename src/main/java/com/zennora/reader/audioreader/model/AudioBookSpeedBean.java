package com.zennora.reader.audioreader.model;

import java.util.List;

public class AudioBookSpeedBean {
    public static class AudioBookSpeedData {
        public AudioBookSpeedData() {
        }

        public AudioBookSpeedData(int arg0, int arg1) {
        }

        public int GetBookid() {
            // TODO
            return 0;
        }

        public int GetQuaterTimes() {
            // TODO
            return 0;
        }
    }

    public static class AudioBookSpeedDataList {
        private List<AudioBookSpeedData> list;

        public List<AudioBookSpeedData> getList() {
            return list;
        }

        public void setList(List<AudioBookSpeedData> list) {
            this.list = list;
        }
    }
}
