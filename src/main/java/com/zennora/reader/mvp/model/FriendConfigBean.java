package com.zennora.reader.mvp.model;

public class FriendConfigBean {
    private String friend_list_action;
    private String invite_action;
    private String sub_title;

    public String getFriend_list_action() {
        return friend_list_action;
    }

    public String getInvite_action() {
        return invite_action;
    }

    public String getSub_title() {
        return sub_title;
    }
}
