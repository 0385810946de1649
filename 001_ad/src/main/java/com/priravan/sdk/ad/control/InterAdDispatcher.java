/*
 * Passes interstitial-ad events to every registered listener in registration order. The list is
 * created lazily on the first add, so a callback before any registration does nothing, and
 * listeners are never removed.
 */
package com.priravan.sdk.ad.control;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class InterAdDispatcher {
    public static InterAdDispatcher mInstance;
    private List<InterAdListener> listeners;

    public static InterAdDispatcher getInstance() {
        if (mInstance == null) {
            mInstance = new InterAdDispatcher();
        }
        return mInstance;
    }

    public void addCalls(InterAdListener adListener) {
        // Null listeners are ignored, so callback never reaches a null entry.
        if (adListener == null) {
            return;
        }
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(adListener);
    }

    public void callback(long id, int type, View view, MotionEvent event) {
        if (listeners == null || listeners.size() == 0) {
            return;
        }
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).interCallByid(id, type, view, event);
        }

    }
}
