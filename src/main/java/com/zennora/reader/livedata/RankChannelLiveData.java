package com.zennora.reader.livedata;

public class RankChannelLiveData {
    private static final RankChannelLiveData INSTANCE = new RankChannelLiveData();

    public static RankChannelLiveData getInstance() {
        return INSTANCE;
    }

}
