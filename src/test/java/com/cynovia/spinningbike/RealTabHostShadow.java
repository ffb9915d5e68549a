package com.cynovia.spinningbike;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's built-in ShadowTabHost fakes addTab/setCurrentTab (no indicator views, no content
 * switching). Registering this empty shadow for TabHost (robolectric.properties: shadows=...)
 * replaces it, so the real android.widget.TabHost code runs.
 */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {
}
