package com.zennora.reader.mvp.model.RespBean;

public class GetMyRecConfResp extends BaseRespBean<GetMyRecConfResp.Data> {
    public static class Data {
        private String content;
        private String content2;
        private String title;
        private String title2;
        private int user_status;
        private int user_status2;

        public String getContent() {
            return content;
        }

        public String getContent2() {
            return content2;
        }

        public String getTitle() {
            return title;
        }

        public String getTitle2() {
            return title2;
        }

        public int getUser_status() {
            return user_status;
        }

        public int getUser_status2() {
            return user_status2;
        }
    }
}
