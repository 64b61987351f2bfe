package com.zennora.reader.k;

import android.arch.lifecycle.MutableLiveData;

import com.zennora.reader.event.SwitchFragmentEvent;

/**
 * Asks a page to switch to another tab; the latest request waits for its observer.
 */
public class SwitchFragmentBus {
    private static final MutableLiveData<SwitchFragmentEvent> BUS = new MutableLiveData<>();

    public static MutableLiveData<SwitchFragmentEvent> get() {
        return BUS;
    }
}
