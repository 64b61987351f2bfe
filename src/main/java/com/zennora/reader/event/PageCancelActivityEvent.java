package com.zennora.reader.event;

/**
 * Posted when a page-cancel activity dialog was acted on in a scene.
 */
public class PageCancelActivityEvent {
    private int action;
    private int scene;

    public PageCancelActivityEvent(int action, int scene) {
        this.action = action;
        this.scene = scene;
    }

    public int getAction() {
        return action;
    }

    public int getScene() {
        return scene;
    }
}
