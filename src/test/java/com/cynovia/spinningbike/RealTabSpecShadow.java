package com.cynovia.spinningbike;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Companion of RealTabHostShadow: replaces ShadowTabHost.ShadowTabSpec so the real TabSpec runs. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpecShadow {
}
