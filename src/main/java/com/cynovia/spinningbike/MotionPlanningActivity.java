/*
 * Shows a web page in a WebView under a title, using the "url" and "title" extras sent by
 * GcmIntentService notifications. JavaScript and DOM storage are on, every link loads in the same
 * view with the cache cleared, cookies are flushed after each page finishes, and JavaScript alerts
 * appear as native dialogs. The back key walks web history, with a special case for returning to
 * the starting url that is tracked in backPressStep. The on-screen back button finishes when no
 * "subject" extra was given; otherwise it opens ADMainActivity.
 */
package com.cynovia.spinningbike;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

@SuppressLint("SetJavaScriptEnabled")
public class MotionPlanningActivity extends Activity {
	TextView textView1;
	Button buttonbksw1;
	WebView webViewwb1;
	String url;
	Activity mContext = null;

	/**
	 * "NO" means the intent had no "subject" extra, and that decides what the on-screen back
	 * button does.
	 */
	String Content = null;
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adworkout_shareview);

		mContext = this;

		Intent intent = getIntent();
		url = intent.getStringExtra("url");

		String title = intent.getStringExtra("title");
		// Only whether "subject" is present matters here; the value stored is the title.
		if(intent.getStringExtra("subject")!=null){
			Content = intent.getStringExtra("title");
		}
		else{
			Content = "NO";
		}
		Log.e("QQ", url);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		textView1 = (TextView) findViewById(R.id.textView1);
		textView1.setText(title);
		textView1.setVisibility(View.VISIBLE);
	
		buttonbksw1 = (Button) findViewById(R.id.buttonbksw1);
		buttonbksw1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(Content.equals("NO")){
					finish();
				}
				else{
					Intent intent=new Intent(MotionPlanningActivity.this,ADMainActivity.class);
					startActivity(intent);
				}
				

			}
		});

		webViewwb1 = (WebView) findViewById(R.id.webview);
		WebSettings websettings = webViewwb1.getSettings();
		websettings.setJavaScriptEnabled(true);
		websettings.setSaveFormData(true);
		websettings.setSavePassword(true);
		websettings.setBuiltInZoomControls(true);
		websettings.setAllowFileAccess(false);
		websettings.setSupportZoom(false);
		// This later false call overrides the earlier setBuiltInZoomControls(true).
		websettings.setBuiltInZoomControls(false);
		websettings.setDomStorageEnabled(true);
		websettings.setDatabaseEnabled(true);
		websettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webViewwb1.setVerticalScrollBarEnabled(false);
		webViewwb1.setHorizontalScrollBarEnabled(false);
		webViewwb1.requestFocusFromTouch();
		webViewwb1.clearCache(true);
		
		webViewwb1.setWebViewClient(new WebViewClient() {
			
			// Writes cookies to persistent storage after each page: CookieManager.flush on API 21
			// and later, CookieSyncManager.sync on older versions.
			public void onPageFinished(WebView view, String url) {
				if (Build.VERSION.SDK_INT >= 21){
					flushCookies();
					}
					else{
					CookieSyncManager.getInstance().sync();
					}
	        }
			@TargetApi(21)
            private void flushCookies() {
                CookieManager.getInstance().flush();
            }
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,String url) {
				Log.e("url===", url);
				view.clearCache(true);
				view.loadUrl(url);
				return true;
			}
			
			// Form data is resent without asking the user.
			public void onFormResubmission(WebView view, Message dontResend,
					Message resend) {
				resend.sendToTarget();
			}
		});

		webViewwb1.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				new AlertDialog.Builder(MotionPlanningActivity.this)
						.setTitle("javaScript dialog").setMessage(message)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										result.confirm();
									}
								}).setCancelable(false).create().show();
				return true;
			}

			@Override
			public void onCloseWindow(WebView window) {
				super.onCloseWindow(window);
			}

			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog,
					boolean isUserGesture, Message resultMsg) {
				return true;
			}
		});
		webViewwb1.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		WebBackForwardList mWebBackForwardList = null;
		if (webViewwb1.canGoBack() && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
			mWebBackForwardList = webViewwb1.copyBackForwardList();
			if (mWebBackForwardList.getCurrentIndex() == 1){
				if(webViewwb1.getUrl().equals(url)){
					finish();
				}
				else{
					webViewwb1.loadUrl(url);
					if(backPressStep == 1)
						finish();
					backPressStep=1;
				}
			}
			else if(mWebBackForwardList.getCurrentIndex() == 0)
				finish();
			else{
				backPressStep=0;
			      webViewwb1.goBack();
			    } 
			return true;

		} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// only back closes the page; other keys (volume and so on) go on as usual
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Set to 1 after a back press reloads the starting url from history index 1, and reset to 0
	 * when stepping back deeper, so a second back press in the same state finishes the activity.
	 */
	int backPressStep=0;
}
