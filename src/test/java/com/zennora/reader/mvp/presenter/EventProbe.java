package com.zennora.reader.mvp.presenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Collects what the presenters post on the event bus, on the posting thread, for the tests to wait
 * for.
 */
public final class EventProbe {
    private final LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<>();

    EventProbe register() {
        EventBus.getDefault().register(this);
        return this;
    }

    void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    /**
     * The next event of the type that matches, or null after the timeout.
     */
    <T> T await(Class<T> type, long timeoutMillis, Matcher<T> matcher) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            Object event = events.poll(left, TimeUnit.MILLISECONDS);
            if (type.isInstance(event) && (matcher == null || matcher.matches(type.cast(event)))) {
                return type.cast(event);
            }
        }
    }

    interface Matcher<T> {
        boolean matches(T event);
    }
}
