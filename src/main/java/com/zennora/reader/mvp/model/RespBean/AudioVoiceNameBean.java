package com.zennora.reader.mvp.model.RespBean;

public class AudioVoiceNameBean {
    public static class DataBean {
        private String voice_name;
        private String voice_type;

        public DataBean() {
        }

        public DataBean(String voiceName, String voiceType) {
            this.voice_name = voiceName;
            this.voice_type = voiceType;
        }

        public String getVoice_name() {
            return voice_name;
        }

        public String getVoice_type() {
            return voice_type;
        }
    }
}
