package com.zennora.reader.subscribe;

import android.app.Activity;
import android.content.Intent;

import com.zennora.reader.subscribe.callback.SubscribeListener;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Opens the subscription screen of a book: subscribe() shows the chapter options to buy,
 * start() the benefits (activities and the reward video that unlock chapters). The opener's
 * listener hears of the chapters bought, until the next subscription of the book.
 */
public class SubscribeApi {
    private static SubscribeApi instance;
    private static volatile Params currentParams;

    private final Map<Integer, SubscribeListener> listeners = new ConcurrentHashMap<>();

    public static synchronized SubscribeApi getInstance() {
        if (instance == null) {
            instance = new SubscribeApi();
        }
        return instance;
    }

    /**
     * The params of the screen opened last; blank ones before any.
     */
    public static Params getCurrentParams() {
        Params params = currentParams;
        return params != null ? params : createParams();
    }

    public static Params createParams() {
        return new Params();
    }

    public void subscribe(Activity activity, Params params, SubscribeListener listener) {
        open(activity, params, listener, SubscribeActivity.MODE_SUBSCRIBE);
    }

    public void start(Activity activity, Params params, SubscribeListener listener) {
        open(activity, params, listener, SubscribeActivity.MODE_BENEFIT);
    }

    private void open(Activity activity, Params params, SubscribeListener listener, int mode) {
        if (activity == null || params == null) {
            return;
        }
        currentParams = params;
        if (listener != null) {
            listeners.put(params.bookid, listener);
        } else {
            listeners.remove(params.bookid);
        }
        Intent intent = new Intent(activity, SubscribeActivity.class);
        intent.putExtra(SubscribeActivity.EXTRA_PARAMS, params);
        intent.putExtra(SubscribeActivity.EXTRA_MODE, mode);
        activity.startActivity(intent);
    }

    public SubscribeListener getSubscribeListener(int bookId) {
        return listeners.get(bookId);
    }

    public static class Params implements Serializable {
        public int bookid;
        public int chapterid;
        public int buttonType;
        public String fromItemCode;
        public String uPackRecId;
        public String cPackUniRecId;
        public String pageCode;
        public String posCode;
    }

    public static class Builder {
        private final Params params = new Params();

        public Builder(int bookId) {
            params.bookid = bookId;
        }

        public Builder setPageCode(String pageCode) {
            params.pageCode = pageCode;
            return this;
        }

        public Builder setPosCode(String posCode) {
            params.posCode = posCode;
            return this;
        }

        public Builder setUpackRecId(String upackRecId) {
            params.uPackRecId = upackRecId;
            return this;
        }

        public Builder setCpackUniRecId(String cpackUniRecId) {
            params.cPackUniRecId = cpackUniRecId;
            return this;
        }

        public Params build() {
            return params;
        }
    }
}
