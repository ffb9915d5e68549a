/*
 * Shows the user's workout history web page inside a WebView and lets them switch between the
 * history and chart views. onCreate sets up the WebView and its clients, then builds the first URL
 * from the device id, phone model, a registration id, the account email, the saved unit and a
 * language code taken from the locale, and loads it. The two image buttons rebuild that URL, for
 * history or for the chart, and store it in the shared url field. onKeyDown compares the WebView's
 * current page and history position against that field to decide whether back steps through pages,
 * reloads url or closes the screen.
 */
package ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.cynovia.spinningbike.ADMainActivity;
import com.cynovia.spinningbike.ADSettings;
import com.baidu.navisdk.R;

import java.util.Locale;

public class ADCPage03 extends FragmentActivity {

	/**
	 * Holds the URL built most recently by onCreate or by either button; onKeyDown treats it as
	 * the home page, so after the chart button it points at the chart address rather than history.
	 */
	String url;
	WebView webViewwb1;
	ImageButton activities_btn_select_all;
	ImageButton activities_btn_delete;
	/**
	 * Both base addresses end in "?", so each query string is appended with no separator;
	 * recodestr serves history and chartstr the chart.
	 */
	String recodestr = "https://app.fitness-vendor.example/mobile/history.asp?";
	String chartstr = "https://app.fitness-vendor.example/mobile/ChartView.asp?";
	/**
	 * Set once in onCreate and reused unchanged by both button listeners each time they rebuild
	 * the URL.
	 */
	String smpIMEI, mpPhoneType;

	public void backButtonPressed(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// finish() closes the screen without calling super; System.gc() only asks for a collection
		// and guarantees none.
		finish();
		System.gc();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.nsdk_layout_rg_exitdialog_text);

		webViewwb1 = (WebView) findViewById(com.cynovia.spinningbike.R.id.webViewadcp3);

		WebSettings websettings = webViewwb1.getSettings();
		// JavaScript must be on for the page's scripts to run, and for onJsAlert below to ever
		// receive an alert.
		websettings.setJavaScriptEnabled(true);// 可用JS
		websettings.setSupportZoom(false);
		websettings.setBuiltInZoomControls(false);
		// Lets scripts call window.open without a user gesture; such requests are routed to
		// onCreateWindow below.
		websettings.setJavaScriptCanOpenWindowsAutomatically(true);

		webViewwb1.setVerticalScrollBarEnabled(false); // 垂直不显示
		webViewwb1.setHorizontalScrollBarEnabled(false);// 水平不显示

		webViewwb1.requestFocusFromTouch();// 触摸焦点起作用

		webViewwb1.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 在webview中从新打开一个他的链接
				view.loadUrl(url);
				// Loading the link in this same view and returning true keeps navigation inside
				// the WebView; each page opened here adds a history entry that onKeyDown later
				// walks.
				return true;
			}

			@Override
			public void onFormResubmission(WebView view, Message dontResend,
					Message resend) {
				// Resends the POST data without asking the user, so reloading a page built from a
				// form never stalls waiting for a choice.
				resend.sendToTarget();
			}
		});

		webViewwb1.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {

				// Replaces the page's alert with a native dialog; because it is not cancelable, OK
				// is the only way out, and that confirms the JsResult that the page's script is
				// waiting on.
				AlertDialog.Builder b = new AlertDialog.Builder(ADCPage03.this);
				b.setTitle("javaScript dialog");
				b.setMessage(message);
				b.setPositiveButton(android.R.string.ok,
						new AlertDialog.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								result.confirm();
							}
						});
				b.setCancelable(false);
				b.create().show();

				// Returning true tells the WebView this handler took charge of the alert, so it
				// shows no default dialog of its own.
				return true;
			};

			@Override
			public void onCloseWindow(WebView window) {
				super.onCloseWindow(window);
			}

			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog,
					boolean isUserGesture, Message resultMsg) {
				// Returns true without sending resultMsg, so no new WebView is attached for the
				// window the page asked for.
				return true;
			}
		});

		// 使用TelephonyManager获取信息
		TelephonyManager mTelManager;
		mTelManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The device id goes into every URL as mpIMEI; a null result would be concatenated as the
		// text "null".
		smpIMEI = mTelManager.getDeviceId();

		// 抓手机型号
		mpPhoneType = Build.MODEL;

		// 語言地區判斷1
		if (Locale.getDefault().getLanguage().equals("zh")) { // 中文

			Log.e("url", "語言" + Locale.getDefault().getLanguage());
			// 地區判斷
			if (Locale.getDefault().getCountry().equals("TW")) { // 台灣
				// Only country TW maps to Lang=zh; any other Chinese locale, such as zh_CN or
				// zh_HK, takes the branch below and sends Lang=cn.
				Log.e("url", "地區" + Locale.getDefault().getCountry());

				// 抓取儲存單位
				SharedPreferences mpUnitState = getSharedPreferences("mpUnit",
						Context.MODE_PRIVATE);
				// A single space is the default when no unit was saved, so the URL then ends in
				// "&mpUnit= ".
				String mpUnit = mpUnitState.getString("mpUnit", " ");

				url = recodestr + "os=" + "Android&mpIMEI=" + smpIMEI
						+ "&mpPhoneType=" + mpPhoneType + "&mpDeviceID="
						+ ADMainActivity.regid + "&iApp=" + 5 + "&Lang="
						+ "zh&Email="
						+ android.net.Uri.encode(ADSettings.getInstance().getAccount()) + "&mpMID="
						+ 5 + "&mpUnit=" + mpUnit;

			} else {
				Log.e("url", "其他" + Locale.getDefault().getCountry());

				// 抓取儲存單位
				SharedPreferences mpUnitState = getSharedPreferences("mpUnit",
						Context.MODE_PRIVATE);
				String mpUnit = mpUnitState.getString("mpUnit", " ");

				url = recodestr + "os=" + "Android&mpIMEI=" + smpIMEI
						+ "&mpPhoneType=" + mpPhoneType + "&mpDeviceID="
						+ ADMainActivity.regid + "&iApp=" + 5 + "&Lang="
						+ "cn&Email="
						+ android.net.Uri.encode(ADSettings.getInstance().getAccount()) + "&mpMID="
						+ 5 + "&mpUnit=" + mpUnit;

			}
		} else {
			// A non-Chinese locale sends its bare language code, e.g. en_US yields Lang=en and
			// de_DE yields Lang=de.
			Log.e("url", "其他地區" + Locale.getDefault().getCountry());

			// 抓取儲存單位
			SharedPreferences mpUnitState = getSharedPreferences("mpUnit", Context.MODE_PRIVATE);
			String mpUnit = mpUnitState.getString("mpUnit", " ");

			url = recodestr + "os=" + "Android&mpIMEI=" + smpIMEI
					+ "&mpPhoneType=" + mpPhoneType + "&mpDeviceID="
					+ ADMainActivity.regid + "&iApp=" + 5 + "&Lang="
					+ Locale.getDefault().getLanguage() + "&Email="
					+ android.net.Uri.encode(ADSettings.getInstance().getAccount()) + "&mpMID=" + 5
					+ "&mpUnit=" + mpUnit;
		}

		Log.e("url", url);

		// This first load becomes history entry 0, the page onKeyDown returns to or closes on.
		webViewwb1.loadUrl(url);

		activities_btn_select_all = (ImageButton) findViewById(com.cynovia.spinningbike.R.id.activities_btn_select_all);
		activities_btn_delete = (ImageButton) findViewById(com.cynovia.spinningbike.R.id.activities_btn_delete);
		// 刪除鈕
		this.activities_btn_delete.setOnClickListener(new View.OnClickListener() {
			// Repeats the onCreate URL rules with the current locale and saved unit, stores the
			// result in url and reloads it, so the view returns to the start of the history page
			// from wherever it was.
			public void onClick(View v) {

				// 語言地區判斷1
				if (Locale.getDefault().getLanguage().equals("zh")) { // 中文

					Log.e("url", "語言" + Locale.getDefault().getLanguage());
					// 地區判斷
					if (Locale.getDefault().getCountry().equals("TW")) { // 台灣
						Log.e("url",
								"地區" + Locale.getDefault().getCountry());

						// 抓取儲存單位
						SharedPreferences mpUnitState = getSharedPreferences(
								"mpUnit", Context.MODE_PRIVATE);
						String mpUnit = mpUnitState.getString("mpUnit", " ");

						url = recodestr + "os=" + "Android&mpIMEI=" + smpIMEI
								+ "&mpPhoneType=" + mpPhoneType + "&mpDeviceID="
								+ ADMainActivity.regid + "&iApp=" + 5 + "&Lang="
								+ "zh&Email="
								+ android.net.Uri.encode(ADSettings.getInstance().getAccount()) + "&mpMID="
								+ 5 + "&mpUnit=" + mpUnit;

					} else {
						Log.e("url",
								"其他" + Locale.getDefault().getCountry());

						// 抓取儲存單位
						SharedPreferences mpUnitState = getSharedPreferences(
								"mpUnit", Context.MODE_PRIVATE);
						String mpUnit = mpUnitState.getString("mpUnit", " ");

						url = recodestr + "os=" + "Android&mpIMEI=" + smpIMEI
								+ "&mpPhoneType=" + mpPhoneType + "&mpDeviceID="
								+ ADMainActivity.regid + "&iApp=" + 5 + "&Lang="
								+ "cn&Email="
								+ android.net.Uri.encode(ADSettings.getInstance().getAccount()) + "&mpMID="
								+ 5 + "&mpUnit=" + mpUnit;

					}
				} else {
					Log.e("url", "其他地區" + Locale.getDefault().getCountry());

					// 抓取儲存單位
					SharedPreferences mpUnitState = getSharedPreferences(
							"mpUnit", Context.MODE_PRIVATE);
					String mpUnit = mpUnitState.getString("mpUnit", " ");

					url = recodestr + "os=" + "Android&mpIMEI=" + smpIMEI
							+ "&mpPhoneType=" + mpPhoneType + "&mpDeviceID="
							+ ADMainActivity.regid + "&iApp=" + 5 + "&Lang="
							+ Locale.getDefault().getLanguage() + "&Email="
							+ android.net.Uri.encode(ADSettings.getInstance().getAccount()) + "&mpMID=" + 5
							+ "&mpUnit=" + mpUnit;
				}


				webViewwb1.loadUrl(url);
			}
		});

		// 圖表鈕
		this.activities_btn_select_all
				.setOnClickListener(new View.OnClickListener() {
					// Works out the same Lang code once, then builds the address on chartstr; from
					// here on url holds the chart address, which onKeyDown treats as the home
					// page.
					public void onClick(View v) {
						String selectchartlang = "";

						if (Locale.getDefault().getLanguage().equals("zh")) { // 中文
							Log.e("url", "語言：" + Locale.getDefault().getLanguage());
							if (Locale.getDefault().getCountry().equals("TW")) { // 台灣
								selectchartlang = "zh";
								Log.e("url", "台灣" + selectchartlang);

							} else {
								selectchartlang = "cn";
								Log.e("url", "其他" + selectchartlang);
							}
						} else {
							Log.e("url", selectchartlang);
							selectchartlang = Locale.getDefault().getLanguage();
						}

						// 抓取儲存單位
						SharedPreferences mpUnitState = getSharedPreferences(
								"mpUnit", Context.MODE_PRIVATE);
						String mpUnit = mpUnitState.getString("mpUnit", " ");
						url = chartstr + "os=" + "Android&mpIMEI=" + smpIMEI
								+ "&mpPhoneType=" + mpPhoneType + "&mpDeviceID="
								+ ADMainActivity.regid + "&iApp=" + 5 + "&Lang="
								+ selectchartlang
								+ "&Email="
								+ android.net.Uri.encode(ADSettings.getInstance().getAccount()) + "&mpMID="
								+ 5 + "&mpUnit=" + mpUnit;

						webViewwb1.loadUrl(url);
						Log.e("url", url);
					}
				});

	}

	/**
	 * Set to 1 after a back press at history index 1 has reloaded url; a second press in that
	 * state closes the screen, and a step back from deeper history resets it to 0.
	 */
	int backNavigationFlag = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// 判斷曾今用過返回鍵才返回app，反之回到主頁
		if (webViewwb1.canGoBack() == true && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

			// 获取当前页面的WebBackForwardList对象
			WebBackForwardList mWebBackForwardList = webViewwb1
					.copyBackForwardList();

			// 获取当前页面的索引
			if (mWebBackForwardList.getCurrentIndex() == 1) {

				// At index 1, if the current page already is url the screen closes; otherwise url
				// reloads, and the next back press in this state finishes because the flag is then
				// 1.
				if (webViewwb1.getUrl().equals(url)) {

					finish();
				} else {
					webViewwb1.loadUrl(url);
					if (backNavigationFlag == 1) {
						finish();
					}
					backNavigationFlag = 1;
				}

			} else if (mWebBackForwardList.getCurrentIndex() == 0) {
				finish();

			} else {
				// Deeper in history this is an ordinary step back; resetting the flag makes the
				// two-press rule at index 1 start over.
				backNavigationFlag = 0;
				webViewwb1.goBack();
			}

		} else {
			// only back closes the page; other keys (volume and so on) go on as usual
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				finish();
			}
			return super.onKeyDown(keyCode, event);
		}

		// Returning true consumes the back key, so the activity's default handling does not also
		// run.
		return true;
	}

}
