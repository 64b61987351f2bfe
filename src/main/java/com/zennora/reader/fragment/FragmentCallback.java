/*
 * Declares one hook through which an implementer receives a Loadable callback.
 */
package com.zennora.reader.fragment;

public interface FragmentCallback {
    void setListener(Loadable callback);
}
