/*
 * Stand-in for the Baidu navigation SDK's pick-point listener (the SDK can't be had): the one
 * who opened the pick-point view.
 */
package com.baidu.navisdk.ui.routeguide.subview;

public interface PickPointListener {
}
