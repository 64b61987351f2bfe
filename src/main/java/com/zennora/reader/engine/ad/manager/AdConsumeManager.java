package com.zennora.reader.engine.ad.manager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The ads whose reading consumption the server has confirmed in this session.
 */
public class AdConsumeManager {

    private static final AdConsumeManager instance = new AdConsumeManager();

    private final Set<Integer> reportedAds = Collections.synchronizedSet(new HashSet<Integer>());

    public static AdConsumeManager getInstance() {
        return instance;
    }

    public void onConsumeReported(int adId) {
        reportedAds.add(adId);
    }
}
