package com.zennora.reader.event;

import com.zennora.reader.config.User;

/**
 * Posted when the user's level changed.
 */
public class UserLevelChangedEvent {
    private User.UserAccount.LevelInfo levelInfo;

    public UserLevelChangedEvent(User.UserAccount.LevelInfo levelInfo) {
        this.levelInfo = levelInfo;
    }

    public User.UserAccount.LevelInfo getLevelInfo() {
        return levelInfo;
    }
}
