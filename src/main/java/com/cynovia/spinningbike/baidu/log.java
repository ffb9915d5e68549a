package com.cynovia.spinningbike.baidu;

import android.util.Log;

/**
 * The map screens' trace: each pass() is one numbered step ("NN:成功:..." or "NN:錯誤:...").
 */
public class log {
	public void pass(String message) {
		Log.d("ADMap", message);
	}
}
