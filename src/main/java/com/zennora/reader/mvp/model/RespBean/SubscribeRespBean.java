package com.zennora.reader.mvp.model.RespBean;

import java.util.List;

public class SubscribeRespBean extends BaseRespBean<SubscribeRespBean.DataBean> {
    public static class DataBean {
        private List<SubscribeActivityInfo> activity;
        private List<DefaultBannerInfo> banner_list;
        private List<ChapterSubscribeOptions> chapter_options;
        private boolean freeDownloaded;
        private OnePointDataBean one_point_data;
        private int style;
        private List<TimeSubscribeOptions> time_options;

        public List<SubscribeActivityInfo> getActivity() {
            return activity;
        }

        public List<DefaultBannerInfo> getBanner_list() {
            return banner_list;
        }

        public List<ChapterSubscribeOptions> getChapter_options() {
            return chapter_options;
        }

        public boolean isFreeDownloaded() {
            return freeDownloaded;
        }

        public OnePointDataBean getOne_point_data() {
            return one_point_data;
        }

        public int getStyle() {
            return style;
        }

        public List<TimeSubscribeOptions> getTime_options() {
            return time_options;
        }

        public boolean hasSubscribeOptions() {
            return chapter_options != null && !chapter_options.isEmpty() || time_options != null && !time_options.isEmpty();
        }

        public static class OnePointDataBean {
            private String description;
            private OnePointChargeInfo one_point_charge;

            public String getDescription() {
                return description;
            }

            public OnePointChargeInfo getOne_point_charge() {
                return one_point_charge;
            }
        }
    }
}
