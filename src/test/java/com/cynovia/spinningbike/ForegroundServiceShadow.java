package com.cynovia.spinningbike;

import android.app.Notification;
import android.app.Service;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowService;

/**
 * Android takes startForeground with id 0 as "not in the foreground" and never reads its
 * notification; Robolectric reads it. This lets the host do as a phone does.
 */
@Implements(Service.class)
public class ForegroundServiceShadow extends ShadowService {
    @Override
    @Implementation
    protected void startForeground(int id, Notification notification) throws Exception {
        if (id != 0) {
            super.startForeground(id, notification);
        }
    }
}
