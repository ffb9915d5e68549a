/*
 * Stand-in for the MapMyFitness SDK's sign-in page (the SDK is not served): the user signs in,
 * and the page returns RESULT_OK to the app that started it.
 */
package com.mapmyfitness.mmdk;

import android.app.Activity;
import android.os.Bundle;

public class MmdkSignInActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Mmdk.signIn();
		setResult(RESULT_OK);
		finish();
	}
}
