package com.zennora.reader.bean;

import java.util.List;

public class HighValueAdConfig {
    private List<AdExpireConf> ad_expire_conf_list;
    private int bidding_cache_limit;
    private List<BiddingConf> bidding_conf_list;
    private int bidding_min_price;
    private long refresh_frequency;
    private long refresh_timer;
    private int refresh_type;
    private List<SceneAdExpireConf> scene_ad_expire_list;
    private List<SceneConf> scene_conf_list;
    private List<SceneGroupConf> scene_group_conf_list;
    private int status;

    public List<AdExpireConf> getAd_expire_conf_list() {
        return ad_expire_conf_list;
    }

    public int getBidding_cache_limit() {
        return bidding_cache_limit;
    }

    public List<BiddingConf> getBidding_conf_list() {
        return bidding_conf_list;
    }

    public int getBidding_min_price() {
        return bidding_min_price;
    }

    public long getRefresh_frequency() {
        return refresh_frequency;
    }

    public long getRefresh_timer() {
        return refresh_timer;
    }

    public int getRefresh_type() {
        return refresh_type;
    }

    public List<SceneAdExpireConf> getScene_ad_expire_list() {
        return scene_ad_expire_list;
    }

    public List<SceneConf> getScene_conf_list() {
        return scene_conf_list;
    }

    public List<SceneGroupConf> getScene_group_conf_list() {
        return scene_group_conf_list;
    }

    public int getStatus() {
        return status;
    }

    public long getRefresh_timer(String sceneId) {
        SceneConf conf = findScene(sceneId);
        return conf != null ? conf.refresh_timer : refresh_timer;
    }

    public int getRefresh_type(String sceneId) {
        SceneConf conf = findScene(sceneId);
        return conf != null ? conf.refresh_type : refresh_type;
    }

    public long getRefresh_frequency(String sceneId) {
        SceneConf conf = findScene(sceneId);
        return conf != null ? conf.refresh_frequency : refresh_frequency;
    }

    public int getBidding_min_price(String sceneId) {
        SceneConf conf = findScene(sceneId);
        return conf != null ? conf.bidding_min_price : bidding_min_price;
    }

    public int getBidding_cache_limit(String sceneId) {
        SceneConf conf = findScene(sceneId);
        return conf != null ? conf.bidding_cache_limit : bidding_cache_limit;
    }

    private SceneConf findScene(String sceneId) {
        if (scene_conf_list != null) {
            for (SceneConf conf : scene_conf_list) {
                if (conf != null && String.valueOf(conf.sceneId).equals(sceneId)) {
                    return conf;
                }
            }
        }
        return null;
    }

    public static class AdExpireConf {
        private int dsp_id;
        private long expire_time;

        public int getDsp_id() {
            return dsp_id;
        }

        public long getExpire_time() {
            return expire_time;
        }
    }

    public static class BiddingConf {
        private List<BiddingGroupConf> bidding_group_conf_list;
        private String pl_slot_id;

        public List<BiddingGroupConf> getBidding_group_conf_list() {
            return bidding_group_conf_list;
        }

        public String getPl_slot_id() {
            return pl_slot_id;
        }
    }

    public static class BiddingGroupConf {
        private int cache_count;
        private int priority;

        public int getCache_count() {
            return cache_count;
        }

        public int getPriority() {
            return priority;
        }
    }

    public static class GroupItemConf {
        private int cache_count;
        private int ecpm_max;
        private int ecpm_min;
        private int priority;
        private int timeout;

        public int getCache_count() {
            return cache_count;
        }

        public int getEcpm_max() {
            return ecpm_max;
        }

        public int getEcpm_min() {
            return ecpm_min;
        }

        public int getPriority() {
            return priority;
        }

        public int getTimeout() {
            return timeout;
        }
    }

    public static class SceneAdExpireConf {
        private List<AdExpireConf> ad_expire_conf_list;
        private String scene_id;

        public List<AdExpireConf> getAd_expire_conf_list() {
            return ad_expire_conf_list;
        }

        public String getScene_id() {
            return scene_id;
        }
    }

    public static class SceneConf {
        private int bidding_cache_limit;
        private int bidding_min_price;
        private long refresh_frequency;
        private long refresh_timer;
        private int refresh_type;
        private int sceneId;
        private int status;

        public int getSceneId() {
            return sceneId;
        }

        public int getStatus() {
            return status;
        }
    }

    public static class SceneGroupConf {
        private List<GroupItemConf> group_conf_list;
        private String scene_id;

        public List<GroupItemConf> getGroup_conf_list() {
            return group_conf_list;
        }

        public String getScene_id() {
            return scene_id;
        }
    }
}
