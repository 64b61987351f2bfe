package com.zennora.reader.mvp.presenter;

public class PickupPresenter {
    private static PickupPresenter instance;

    public static synchronized PickupPresenter getInstance() {
        if (instance == null) {
            instance = new PickupPresenter();
        }
        return instance;
    }
}
