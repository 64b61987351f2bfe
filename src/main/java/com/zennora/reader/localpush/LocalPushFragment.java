/*
 * Base class for fragments that display a local push. The key hooks return false, meaning the
 * event was not handled. reportExtInfo forwards to LocalPushManager with its two arguments in the
 * reverse order, and finishHost closes the hosting activity only while the fragment is attached.
 */
package com.zennora.reader.localpush;

import android.view.KeyEvent;

import com.zennora.reader.bean.LocalPushDataBean;
import com.zennora.reader.fragment.BaseFragment;
import com.zennora.reader.mvp.presenter.LocalPushManager;

public abstract class LocalPushFragment extends BaseFragment {

    /**
     * Does nothing by default; subclasses override it to react when the push has been displayed.
     */
    public void onPushShown() {
    }

    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
    
    public boolean handleKeyUp(int keyCode, KeyEvent event) {
        return false;
    }
    
    protected void reportExtInfo(int source, LocalPushDataBean.ExtInfoData extInfo) {
        LocalPushManager.getInstance().reportExtInfo(extInfo, source);
    }

    public void finishHost() {
        if(getActivity() != null) {
            getActivity().finish();
        }
    }

}
