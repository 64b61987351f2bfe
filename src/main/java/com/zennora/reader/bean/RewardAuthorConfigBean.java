package com.zennora.reader.bean;

import java.util.List;

public class RewardAuthorConfigBean {
    public List<String> author_tips;
    public List<String> gift_guide;
    public List<String> like_guide;
    public int like_update_frequency;
    public List<String> reward_guide;
    public int style;
}
