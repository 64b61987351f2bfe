package com.zennora.reader.mvp.presenter;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.mvp.model.RespBean.BaseRespBean;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of the presenters and managers: runs their requests off the main thread and posts the
 * answers on the event bus. A presenter with a view receives events while started.
 */
public class BasePresenter<V> {

    protected V mView;

    public BasePresenter() {
    }

    public BasePresenter(V view) {
        this.mView = view;
    }

    /** Whether the presenter receives events while started. */
    protected boolean isEventBusEnabled() {
        return false;
    }

    public void onStart() {
        if (isEventBusEnabled() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void onStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void onDestroy() {
        onStop();
        mView = null;
    }

    /** Whether the presenter logs its steps for debugging. */
    public boolean isDebug() {
        return false;
    }

    protected void runOnBackground(Runnable runnable) {
        WKRApplication.getInstance().getThreadPool().execute(runnable);
    }

    protected void postEvent(Object event) {
        EventBus.getDefault().post(event);
    }

    /** Posts an answer tagged; an empty success counts as a failure. */
    protected void post(BaseRespBean respBean, Object tag) {
        if (respBean.getCode() == 0 && !respBean.hasData()) {
            respBean.setCode(-1);
        }
        respBean.setTag(tag);
        postEvent(respBean);
    }
}
