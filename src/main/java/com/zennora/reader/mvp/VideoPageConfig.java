package com.zennora.reader.mvp;

import java.io.Serializable;

/**
 * How a reward video page is shown: the scene that opened it, the reward it grants, whether it
 * may be closed early and the tip it shows. It travels in the video fragment's arguments.
 */
public class VideoPageConfig implements Serializable {
    private int scenes;
    private int rewardActionType;
    private int is_close;
    private String video_page_tips;
    private int operator;
    private int chapter_id = -1;
    private int open_status;

    public int getScenes() {
        return scenes;
    }

    public void setScenes(int scenes) {
        this.scenes = scenes;
    }

    public int getRewardActionType() {
        return rewardActionType;
    }

    public void setRewardActionType(int rewardActionType) {
        this.rewardActionType = rewardActionType;
    }

    public int getIs_close() {
        return is_close;
    }

    public void setIs_close(int is_close) {
        this.is_close = is_close;
    }

    public String getVideo_page_tips() {
        return video_page_tips;
    }

    public void setVideo_page_tips(String video_page_tips) {
        this.video_page_tips = video_page_tips;
    }

    public int getOperator() {
        return operator;
    }

    public int getChapter_id() {
        return chapter_id;
    }

    public int getOpen_status() {
        return open_status;
    }
}
