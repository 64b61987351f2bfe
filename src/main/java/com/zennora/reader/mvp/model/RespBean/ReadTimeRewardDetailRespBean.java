package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.mvp.model.BookInfoBean;
import java.util.List;

public class ReadTimeRewardDetailRespBean extends BaseRespBean<ReadTimeRewardDetailRespBean.DataBean> {
    public static class DataBean {
        private BookDataBean book_data;
        private TimeRewardData time_reward_data;
        private VideoRewardDate video_reward_data;

        public BookDataBean getBook_data() {
            return book_data;
        }

        public TimeRewardData getTime_reward_data() {
            return time_reward_data;
        }

        public VideoRewardDate getVideo_reward_data() {
            return video_reward_data;
        }

        public static class BookDataBean {
            private List<BookInfoBean> recommend_books;
            private String title;

            public List<BookInfoBean> getRecommend_books() {
                return recommend_books;
            }

            public String getTitle() {
                return title;
            }
        }

        public static class TimeRewardData {
            private int gain_type;
            private int is_close;
            private int slot_id;
            private List<TimeReward> time_rewards;

            public int getGain_type() {
                return gain_type;
            }

            public int getIs_close() {
                return is_close;
            }

            public int getSlot_id() {
                return slot_id;
            }

            public List<TimeReward> getTime_rewards() {
                return time_rewards;
            }

            public static class TimeReward {
                private int gain_status;

                public int getGain_status() {
                    return gain_status;
                }
            }
        }

        public static class VideoRewardDate {
            private int is_close;
            private int prize_type;
            private int slot_id;
            private List<VideoReward> video_rewards;

            public int getIs_close() {
                return is_close;
            }

            public int getPrize_type() {
                return prize_type;
            }

            public int getSlot_id() {
                return slot_id;
            }

            public List<VideoReward> getVideo_rewards() {
                return video_rewards;
            }

            public static class VideoReward {
                private int gain_status;

                public int getGain_status() {
                    return gain_status;
                }
            }
        }
    }
}
