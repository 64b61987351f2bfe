package com.zennora.reader.util;

/**
 * The server's ad settings of this install (config key "ad_setting"), with defaults while none
 * came.
 */
public class AdSettingHolder {
    private static final AdSettingHolder INSTANCE = new AdSettingHolder();

    public static AdSettingHolder getInstance() {
        return INSTANCE;
    }

    public AdSetting getAdSetting() {
        AdSetting setting = ConfigCacheUtil.getObject("ad_setting", AdSetting.class);
        return setting != null ? setting : new AdSetting();
    }

    /**
     * Field names are the JSON keys.
     */
    public static class AdSetting {
        private int ad_enable = 1;
        private int ad_template;
        private int position;
        private int is_report_delay;
        private int video_speed = 1;
        private int horiz_ad_animot_enable;

        public int getAd_enable() {
            return ad_enable;
        }

        public int getAd_template() {
            return ad_template;
        }

        public int getPosition() {
            return position;
        }

        public int getIs_report_delay() {
            return is_report_delay;
        }

        public int getVideo_speed() {
            return video_speed;
        }

        public int getHoriz_ad_animot_enable() {
            return horiz_ad_animot_enable;
        }
    }
}
