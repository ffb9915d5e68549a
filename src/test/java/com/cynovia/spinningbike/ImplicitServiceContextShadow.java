package com.cynovia.spinningbike;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Android refuses an implicit service intent only to apps that target Lollipop or later;
 * Robolectric refuses it to all. This lets the host judge by the app's target, as a phone does.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ImplicitServiceContextShadow extends ShadowContextImpl {
    @RealObject private Context self;

    @Override
    protected void validateServiceIntent(Intent service) {
        if (self.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            super.validateServiceIntent(service);
        }
    }
}
