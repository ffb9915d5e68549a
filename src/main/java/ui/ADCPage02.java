/*
 * Shows exercise totals (time, distance and calories, per the query column comments) as a row of
 * histogram columns, with a line chart of average speed over them. One button cycles three views:
 * six months of a half-year, seven days of a week, or the Sunday-to-Saturday weeks of a month. The
 * field c holds the date being viewed: onCreate sets it to now, and the previous and next buttons
 * move it through redataDB, which picks the step from dateSi. reMonthdata, reDaydata and
 * reWeekdata each open an ADDatabaseAdapter, fill val02, val03, val04 and ntext slot by slot,
 * record each slot's range in datearraystatr and datearrayend, then call redata and restart the
 * line chart. Tapping a column or its button opens ADPageInfo02 with that slot's range and the
 * current dateSi.
 */
package ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynovia.spinningbike.ADMainActivity;
import com.cynovia.spinningbike.ADWorkoutHistoryActivity;
import com.baidu.navisdk.R;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * The lint suppression covers the SimpleDateFormat instances below, each built from a pattern
 * alone with no Locale. The fields hold both view references and chart data. The reload methods
 * rewrite the data arrays, and the click listeners read them later, so a listener sees whatever
 * the last reload left.
 */
@SuppressLint("SimpleDateFormat")
public class ADCPage02 extends FragmentActivity {
	/**
	 * Looked up again with findViewById just before each use, so this field only keeps the result
	 * of the latest lookup.
	 */
	private LineChartView chartView;
	/**
	 * One view per slot. Views 5 to 7 sit in layouts that are hidden or shown per view mode, and
	 * only day view gives view 7 data through redata.
	 */
	private HistogramView HistogramViewchart01, HistogramViewchart02,
			HistogramViewchart03, HistogramViewchart04, HistogramViewchart05,
			HistogramViewchart06, HistogramViewchart07;
	/**
	 * Static and shared by all seven setchart methods. Each sets it to 2 right before a column's
	 * start call and to 3 right after, so after the first setchart call it rests at 3.
	 */
	public static int flag1 = 2;
	/**
	 * Passed unchanged to every chartView.start call in this class.
	 */
	public static int flag2 = 1;
	public static int flag3 = 1;
	/**
	 * TextViewdateN shows slot N's label, TextViewtitlencN shows slot N's coloured values, and
	 * textViewdatetitle3 shows the title of the whole period.
	 */
	TextView TextViewdate1, TextViewdate2, TextViewdate3, TextViewdate4,
			TextViewdate5, TextViewdate6, TextViewdate7, TextViewtitlenc01,
			TextViewtitlenc02, TextViewtitlenc03, TextViewtitlenc04,
			TextViewtitlenc05, TextViewtitlenc06, TextViewtitlenc07,
			textViewdatetitle3;
	/**
	 * buttonboo01 to 03 each show a single series, and buttonboo05 shows all three. buttonprevious
	 * and buttonnext step the period, buttondatechamge cycles the view mode, and Buttonbbb01 to 07
	 * open the same detail page as the matching column.
	 */
	Button buttonboo01, buttonboo02, buttonboo03, buttonboo04, buttonboo05,
			buttonprevious, buttonnext, buttondatechamge, Buttonbbb01,
			Buttonbbb02, Buttonbbb03, Buttonbbb04, Buttonbbb05, Buttonbbb06,
			Buttonbbb07;
	/**
	 * Containers for columns 5 to 7. They are switched together with RButtonbbbd05 to 07 when a
	 * view mode has fewer slots.
	 */
	LinearLayout LLRLayoutHistogramViewchart05, LLRLayoutHistogramViewchart06,
			LLRLayoutHistogramViewchart07;
	/**
	 * Paired with the LLRLayoutHistogramViewchart containers. Each reload sets the visibility of
	 * both for slots 5 to 7.
	 */
	RelativeLayout RButtonbbbd05, RButtonbbbd06, RButtonbbbd07;
	/**
	 * Integer average speed per slot. Every reload replaces it with a new array sized to its slot
	 * count, and then hands that same array to LineChartView.text. onCreate's reMonthdata call
	 * replaces these starting numbers before anything draws from them.
	 */
	int[] ntext = { 0, 67, 88, 9, 10, 30, 0 };
	/**
	 * Time per slot after the query sum is divided by 3,600,000. Indexes 0 to 6 line up with the
	 * seven columns, and redata reads index 6 only in day view.
	 */
	double[] val02 = { 2000, 8899, 2345, 6677, 7000, 5000, 5000 };
	/**
	 * Distance sum per slot, stored as the query returns it.
	 */
	double[] val03 = { 6000, 3899, 6345, 5577, 9000, 1000, 5000 };
	/**
	 * Calorie sum per slot, stored as the query returns it.
	 */
	double[] val04 = { 1000, 1899, 1345, 6677, 5000, 3000, 5000 };
	/**
	 * Three drawable ids. The chosen entry goes to each column's start call, and setchartXX
	 * compares it against these entries in order to pick the single text colour in one-series
	 * mode.
	 */
	int[] sbg = new int[] {
			R.drawable.nsdk_drawable_rg_assist_blindslope_down,
			R.drawable.nsdk_drawable_rg_assist_blindslope_up,
			R.drawable.nsdk_drawable_rg_assist_bridge };
	/**
	 * Stays null until onCreate assigns six labels. Half-year and week views use six entries and
	 * day view uses seven.
	 */
	String[] columnLabels = null;

	/**
	 * Scratch date string. onCreate and redataDB write it as yyyy-MM-dd, while the week and day
	 * reloads overwrite it with each slot's yyyy/MM/dd start.
	 */
	String nowdata = "";
	/**
	 * The date being viewed. Only onCreate and redataDB change it, and the reload methods copy it
	 * into their own calendars so that walking slots leaves it untouched.
	 */
	Calendar c;
	/**
	 * seriesMode 3 shows all three values per column, and 1 shows only the first.
	 */
	int seriesMode = 3;
	/**
	 * Its listener leaves for ADWorkoutHistoryActivity.
	 */
	ImageButton activities_btn_delete;
	/**
	 * Per-slot start value sent to ADPageInfo02. It is the year in half-year view, the day in day
	 * view and the Sunday in week view. Every entry is empty until a reload fills it.
	 */
	String[] datearraystatr = { "", "", "", "", "", "", "" };
	/**
	 * Per-slot end value sent to ADPageInfo02. It is the two-digit month in half-year view, the
	 * same day again in day view and the Saturday in week view.
	 */
	String[] datearrayend = { "", "", "", "", "", "", "" };
	/**
	 * View mode: 0 is the half-year by month, 1 is a week by day, and 2 is a month by week.
	 * buttondatechamge sets it, and redataDB, redata and every detail listener read it.
	 */
	int dateSi = 0;

	/**
	 * Forwards to onBackPressed, so this route and the back key lead to the same place.
	 */
	public void backButtonPressed(View v) {
		onBackPressed();
	}

	/**
	 * Does not call super. It starts ADMainActivity with tabIndex 3 in its extras and finishes
	 * this activity, so back returns to the main screen instead of just popping this page.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, ADMainActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("tabIndex", 3);
		intent.putExtras(bundle);
		startActivity(intent);
		finish(); // 必須加上
	}

	/**
	 * Looks up every view, loads the half-year that holds today, then attaches the listeners.
	 * reMonthdata must come after the lookups, because it changes layout visibility and reads the
	 * chart view.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and the strings come from the R class imported at the top, while every view
		// id below is qualified with the app package's R class.
		setContentView(R.layout.nsdk_layout_rg_bubble_view);

		activities_btn_delete = (ImageButton) findViewById(com.cynovia.spinningbike.R.id.activities_btn_delete);
		// The new activity is started before this one finishes, so the history screen replaces
		// this page and this page does not stay behind it.
		activities_btn_delete.setOnClickListener(new OnClickListener() { // 按鈕的觸發事件
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ADCPage02.this,
								ADWorkoutHistoryActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION); // 沒有畫面效果
						startActivity(intent);
						ADCPage02.this.finish();
					}
				});

		RButtonbbbd05 = (RelativeLayout) findViewById(com.cynovia.spinningbike.R.id.RButtonbbbd05);
		RButtonbbbd06 = (RelativeLayout) findViewById(com.cynovia.spinningbike.R.id.RButtonbbbd06);
		RButtonbbbd07 = (RelativeLayout) findViewById(com.cynovia.spinningbike.R.id.RButtonbbbd07);
		// Hidden at start, because the first view is the half-year with six slots.
		RButtonbbbd07.setVisibility(View.GONE);

		Buttonbbb01 = (Button) findViewById(com.cynovia.spinningbike.R.id.Buttonbbbd01);
		Buttonbbb02 = (Button) findViewById(com.cynovia.spinningbike.R.id.Buttonbbbd02);
		Buttonbbb03 = (Button) findViewById(com.cynovia.spinningbike.R.id.Buttonbbbd03);
		Buttonbbb04 = (Button) findViewById(com.cynovia.spinningbike.R.id.Buttonbbbd04);
		Buttonbbb05 = (Button) findViewById(com.cynovia.spinningbike.R.id.Buttonbbbd05);
		Buttonbbb06 = (Button) findViewById(com.cynovia.spinningbike.R.id.Buttonbbbd06);
		Buttonbbb07 = (Button) findViewById(com.cynovia.spinningbike.R.id.Buttonbbbd07);
		buttonprevious = (Button) findViewById(com.cynovia.spinningbike.R.id.buttonprevious);
		buttonnext = (Button) findViewById(com.cynovia.spinningbike.R.id.buttonnext);
		buttondatechamge = (Button) findViewById(com.cynovia.spinningbike.R.id.buttondatechamge);
		buttonboo01 = (Button) findViewById(com.cynovia.spinningbike.R.id.buttonboo01);
		buttonboo02 = (Button) findViewById(com.cynovia.spinningbike.R.id.buttonboo02);
		buttonboo03 = (Button) findViewById(com.cynovia.spinningbike.R.id.buttonboo03);
		buttonboo04 = (Button) findViewById(com.cynovia.spinningbike.R.id.buttonboo04);
		buttonboo05 = (Button) findViewById(com.cynovia.spinningbike.R.id.buttonboo05);
		TextViewtitlenc01 = (TextView) findViewById(com.cynovia.spinningbike.R.id.TextViewtitlenc01);
		TextViewtitlenc02 = (TextView) findViewById(com.cynovia.spinningbike.R.id.TextViewtitlenc02);
		TextViewtitlenc03 = (TextView) findViewById(com.cynovia.spinningbike.R.id.TextViewtitlenc03);
		TextViewtitlenc04 = (TextView) findViewById(com.cynovia.spinningbike.R.id.TextViewtitlenc04);
		TextViewtitlenc05 = (TextView) findViewById(com.cynovia.spinningbike.R.id.TextViewtitlenc05);
		TextViewtitlenc06 = (TextView) findViewById(com.cynovia.spinningbike.R.id.TextViewtitlenc06);
		TextViewtitlenc07 = (TextView) findViewById(com.cynovia.spinningbike.R.id.TextViewtitlenc07);
		textViewdatetitle3 = (TextView) findViewById(com.cynovia.spinningbike.R.id.textViewdatetitle3);
		HistogramViewchart01 = (HistogramView) findViewById(com.cynovia.spinningbike.R.id.HistogramViewchart01);
		HistogramViewchart02 = (HistogramView) findViewById(com.cynovia.spinningbike.R.id.HistogramViewchart02);
		HistogramViewchart03 = (HistogramView) findViewById(com.cynovia.spinningbike.R.id.HistogramViewchart03);
		HistogramViewchart04 = (HistogramView) findViewById(com.cynovia.spinningbike.R.id.HistogramViewchart04);
		HistogramViewchart05 = (HistogramView) findViewById(com.cynovia.spinningbike.R.id.HistogramViewchart05);
		HistogramViewchart06 = (HistogramView) findViewById(com.cynovia.spinningbike.R.id.HistogramViewchart06);
		HistogramViewchart07 = (HistogramView) findViewById(com.cynovia.spinningbike.R.id.HistogramViewchart07);

		TextViewdate1 = (TextView) findViewById(com.cynovia.spinningbike.R.id.TextViewdate1);
		TextViewdate2 = (TextView) findViewById(com.cynovia.spinningbike.R.id.TextViewdate2);
		TextViewdate3 = (TextView) findViewById(com.cynovia.spinningbike.R.id.TextViewdate3);
		TextViewdate4 = (TextView) findViewById(com.cynovia.spinningbike.R.id.TextViewdate4);
		TextViewdate5 = (TextView) findViewById(com.cynovia.spinningbike.R.id.TextViewdate5);
		TextViewdate6 = (TextView) findViewById(com.cynovia.spinningbike.R.id.TextViewdate6);
		TextViewdate7 = (TextView) findViewById(com.cynovia.spinningbike.R.id.TextViewdate7);
		LLRLayoutHistogramViewchart05 = (LinearLayout) findViewById(com.cynovia.spinningbike.R.id.LLRLayoutHistogramViewchart05);
		LLRLayoutHistogramViewchart06 = (LinearLayout) findViewById(com.cynovia.spinningbike.R.id.LLRLayoutHistogramViewchart06);
		LLRLayoutHistogramViewchart07 = (LinearLayout) findViewById(com.cynovia.spinningbike.R.id.LLRLayoutHistogramViewchart07);
		// Column 7's container is hidden for the same reason as its button above.
		LLRLayoutHistogramViewchart07.setVisibility(View.GONE);

		// columnLabels needs six entries before reMonthdata runs. The branch below replaces it with the
		// labels for the chosen half-year.
		columnLabels = new String[] {
				getString(R.string.nsdk_string_route_plan_lack_data_3),
				getString(R.string.nsdk_string_route_plan_lack_data_4),
				getString(R.string.nsdk_string_route_plan_lack_data_5),
				getString(R.string.nsdk_string_route_plan_lack_data_6),
				getString(R.string.nsdk_string_route_plan_lack_data_7),
				getString(R.string.nsdk_string_route_plan_lack_data_8) };

		// Set before reMonthdata below creates the first ADDatabaseAdapter of this page.
		ADDatabaseAdapter.DATABASE_NAME = "app-device.db";
		// c starts at the current moment. Later navigation moves it with Calendar.add.
		c = Calendar.getInstance();
		Date date = new Date();
		c.setTime(date);
		// This pattern uses dashes, while the reload methods format their slot dates with slashes.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// Starts as the second half of the year, and the branch below overwrites all six entries.
		String[] dataM = { "07", "08", "09", "10", "11", "12" };

		// Today's date as yyyy-MM-dd.
		nowdata = dateFormat.format(c.getTime());
		// The page opens on the half-year that contains today. The two branches are complementary.
		if (c.get(Calendar.MONTH) > Calendar.JUNE) {
			// Calendar.MONTH counts from 0, so JUNE is 5 and months 6 to 11 (July to December)
			// land here. Example: August gives 7, which is greater than 5.
			textViewdatetitle3.setText(c.get(Calendar.YEAR)
					+ " "
					+ getString(R.string.nsdk_string_alert_iknown));
			// The two-digit month strings go straight to getMonthData together with the year
			// string.
			dataM[0] = "07";
			dataM[1] = "08";
			dataM[2] = "09";
			dataM[3] = "10";
			dataM[4] = "11";
			dataM[5] = "12";

			// Labels for the July-to-December columns, in column order.
			columnLabels = new String[] {
					getString(R.string.nsdk_string_route_plan_lack_data_3),
					getString(R.string.nsdk_string_route_plan_lack_data_4),
					getString(R.string.nsdk_string_route_plan_lack_data_5),
					getString(R.string.nsdk_string_route_plan_lack_data_6),
					getString(R.string.nsdk_string_route_plan_lack_data_7),
					getString(R.string.nsdk_string_route_plan_lack_data_8) };
		} else if (c.get(Calendar.MONTH) < Calendar.JULY) {
			// Months 0 to 5 (January to June) land here. Example: March gives 2, which is less
			// than JULY (6).
			textViewdatetitle3
					.setText(c.get(Calendar.YEAR)
							+ " "
							+ getString(R.string.nsdk_string_search_online));
			// The months of the first half, as two-digit strings.
			dataM[0] = "01";
			dataM[1] = "02";
			dataM[2] = "03";
			dataM[3] = "04";
			dataM[4] = "05";
			dataM[5] = "06";

			// Labels for the January-to-June columns, in column order.
			columnLabels = new String[] {
					getString(R.string.nsdk_string_search_download_offline_data),
					getString(R.string.nsdk_string_search_network_tip),
					getString(R.string.nsdk_string_negative),
					getString(R.string.nsdk_string_route_plan_lack_data_0),
					getString(R.string.nsdk_string_route_plan_lack_data_1),
					getString(R.string.nsdk_string_route_plan_lack_data_2) };
		}

		// The year as a decimal string for getMonthData.
		String yearstr = c.get(Calendar.YEAR) + "";
		// dateSi is still 0 here, so redata fills columns 1 to 6 and leaves column 7 alone.
		reMonthdata(yearstr, dataM);

		// Shows only the first series passed to redata, in the colour that goes with sbg[0].
		buttonboo01.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With seriesMode 1 only the first array passed to redata is shown, in the colour
				// paired with sbg[0]. The choice stays in seriesMode for later reloads.
				int sbgi = sbg[0];

				// The chart is looked up again, then its maxvalues is rebuilt from ntext. After
				// any reload, ntext is the array the reload left in LineChartView.text.
				chartView = (LineChartView) findViewById(com.cynovia.spinningbike.R.id.chart);
				chartView.maxvalues = 0;
				for (int ii = 0; ii < ntext.length; ii++) {
					if (ntext[ii] > chartView.maxvalues) {
						chartView.maxvalues = ntext[ii];
					}
				}

				// Reassigns the same array the reload already stored, so the chart and ntext share
				// storage.
				LineChartView.text = ntext;
				// Saved in the field, so the next reload, navigation step or mode change keeps
				// single-series display.
				seriesMode = 1;
				// val02 goes first, so its rounded value is the one shown. sbg[0] makes setchartXX
				// use the "#00a000" text colour.
				redata(seriesMode, val02, val03, val04, columnLabels, sbgi);

				// Restarts the line chart after the columns have been set.
				chartView.start(flag2);

			}
		});

		// Shows only the second series, using sbg[1] and the "#f55d4f" text colour.
		buttonboo02.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// sbg[1] is the id that setchartXX matches against to pick its second colour.
				int sbgi = sbg[1];

				// Same maxvalues rebuild as the first series button.
				chartView = (LineChartView) findViewById(com.cynovia.spinningbike.R.id.chart);
				chartView.maxvalues = 0;
				for (int ii = 0; ii < ntext.length; ii++) {
					if (ntext[ii] > chartView.maxvalues) {
						chartView.maxvalues = ntext[ii];
					}
				}

				// Reassigns the shared array reference, as in the first series button.
				LineChartView.text = ntext;
				// Saved so later reloads keep showing one series.
				seriesMode = 1;
				// With seriesMode 1 only the first array counts, so val03 is the series shown here.
				redata(seriesMode, val03, val04, val04, columnLabels, sbgi);

				// Restarts the line chart after the columns have been updated.
				chartView.start(flag2);

			}
		});

		// Shows only the third series, using sbg[2] and the "#776b5f" text colour.
		buttonboo03.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// sbg[2] selects the third colour branch in setchartXX.
				int sbgi = sbg[2];

				// Same maxvalues rebuild over ntext as the other series buttons.
				chartView = (LineChartView) findViewById(com.cynovia.spinningbike.R.id.chart);
				chartView.maxvalues = 0;
				for (int ii = 0; ii < ntext.length; ii++) {
					if (ntext[ii] > chartView.maxvalues) {
						chartView.maxvalues = ntext[ii];
					}
				}

				// Reassigns the shared array reference again.
				LineChartView.text = ntext;
				// Saved so later reloads keep showing one series.
				seriesMode = 1;
				// In single-series mode only the first array is shown, so repeating val04 in the
				// other two places changes nothing on screen.
				redata(seriesMode, val04, val04, val04, columnLabels, sbgi);

				// Restarts the line chart after the columns have been updated.
				chartView.start(flag2);

			}
		});

		buttonboo04.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// Goes back to showing all three series in every column.
		buttonboo05.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With seriesMode 3, setchartXX ignores this id for the text and passes it only to
				// each column's start call.
				int sbgi = sbg[0];

				// Same maxvalues rebuild over ntext as the single-series buttons.
				chartView = (LineChartView) findViewById(com.cynovia.spinningbike.R.id.chart);
				chartView.maxvalues = 0;
				for (int ii = 0; ii < ntext.length; ii++) {
					if (ntext[ii] > chartView.maxvalues) {
						chartView.maxvalues = ntext[ii];
					}
				}

				LineChartView.text = ntext;
				// seriesMode 3 goes back to showing all three values in each column.
				seriesMode = 3;
				// The three arrays are passed in their own order, so each column gets time,
				// distance and calories.
				redata(seriesMode, val02, val03, val04, columnLabels, sbgi);

				// Restarts the line chart after all columns have been updated.
				chartView.start(flag2);
			}
		});

		// Cycles the view mode 0 → 1 → 2 → 0 and reloads. The button text is set to the name
		// string of the mode just entered.
		buttondatechamge.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// dateSi is raised before reDaydata runs, because redata inside it checks for 1 to
				// decide whether to fill column 7.
				if (dateSi == 0) {
					buttondatechamge.setText(ADCPage02.this
							.getString(R.string.nsdk_string_rp_confirm));
					dateSi++;
					reDaydata();
				} else if (dateSi == 1) {
					buttondatechamge.setText(ADCPage02.this
							.getString(R.string.nsdk_string_rp_online_network_error));
					dateSi++;
					Log.e("getFirstDayOfWeek", nowdata);
					reWeekdata();

				} else if (dateSi == 2) {
					buttondatechamge.setText(ADCPage02.this
							.getString(R.string.nsdk_string_rp_network_tip));
					dateSi = 0;
					// Default months are rebuilt here, and the branch below picks the half that
					// contains c.
					String[] dataM = { "07", "08", "09", "10", "11", "12" };
					SimpleDateFormat dateFormat = new SimpleDateFormat(
							"yyyy-MM-dd");
					// Refreshes nowdata in the same format onCreate uses.
					nowdata = dateFormat.format(c.getTime());
					// Same half-year test as onCreate: months 6 to 11 take this branch.
					if (c.get(Calendar.MONTH) > Calendar.JUNE) {
						textViewdatetitle3
								.setText(c.get(Calendar.YEAR)
										+ " "
										+ getString(R.string.nsdk_string_alert_iknown));
						// Second-half months, matching the labels assigned next.
						dataM[0] = "07";
						dataM[1] = "08";
						dataM[2] = "09";
						dataM[3] = "10";
						dataM[4] = "11";
						dataM[5] = "12";

						// Labels for July to December.
						columnLabels = new String[] {
								getString(R.string.nsdk_string_route_plan_lack_data_3),
								getString(R.string.nsdk_string_route_plan_lack_data_4),
								getString(R.string.nsdk_string_route_plan_lack_data_5),
								getString(R.string.nsdk_string_route_plan_lack_data_6),
								getString(R.string.nsdk_string_route_plan_lack_data_7),
								getString(R.string.nsdk_string_route_plan_lack_data_8) };
					} else if (c.get(Calendar.MONTH) < Calendar.JULY) {
						// Months 0 to 5 take this branch.
						textViewdatetitle3
								.setText(c.get(Calendar.YEAR)
										+ " "
										+ getString(R.string.nsdk_string_search_online));
						// First-half months, matching the labels assigned next.
						dataM[0] = "01";
						dataM[1] = "02";
						dataM[2] = "03";
						dataM[3] = "04";
						dataM[4] = "05";
						dataM[5] = "06";

						// Labels for January to June.
						columnLabels = new String[] {
								getString(R.string.nsdk_string_search_download_offline_data),
								getString(R.string.nsdk_string_search_network_tip),
								getString(R.string.nsdk_string_negative),
								getString(R.string.nsdk_string_route_plan_lack_data_0),
								getString(R.string.nsdk_string_route_plan_lack_data_1),
								getString(R.string.nsdk_string_route_plan_lack_data_2) };
					}
					// The year comes from c, so after stepping across a year boundary it is that
					// year.
					String yearstr = c.get(Calendar.YEAR) + "";
					// Reloads six months. redata skips column 7 now that dateSi is 0.
					reMonthdata(yearstr, dataM);
				}
			}
		});

		// A step of -6. redataDB only uses its sign in day and week views and uses the full value
		// as months in half-year view.
		buttonprevious.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				redataDB(-6);

			}
		});

		// A step of +6, read the same way as the previous button's step.
		buttonnext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				redataDB(6);
			}
		});

		// Sends slot 0's start and end strings with dateSi. The format of those strings depends on
		// the mode: year and month, the same day twice, or Sunday and Saturday.
		HistogramViewchart01.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ADCPage02.this, ADPageInfo02.class);
				Bundle bundle = new Bundle();
				bundle.putString("datearraystatr", datearraystatr[0]);
				bundle.putString("datearrayend", datearrayend[0]);
				bundle.putInt("dateSi", dateSi);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// Slot 1's range and the current mode go to the detail page.
		HistogramViewchart02.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ADCPage02.this, ADPageInfo02.class);
				Bundle bundle = new Bundle();
				bundle.putString("datearraystatr", datearraystatr[1]);
				bundle.putString("datearrayend", datearrayend[1]);
				bundle.putInt("dateSi", dateSi);
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});
		// Slot 2's range and the current mode go to the detail page.
		HistogramViewchart03.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ADCPage02.this, ADPageInfo02.class);
				Bundle bundle = new Bundle();
				bundle.putString("datearraystatr", datearraystatr[2]);
				bundle.putString("datearrayend", datearrayend[2]);
				bundle.putInt("dateSi", dateSi);
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});
		// Slot 3's range and the current mode go to the detail page.
		HistogramViewchart04.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ADCPage02.this, ADPageInfo02.class);
				Bundle bundle = new Bundle();
				bundle.putString("datearraystatr", datearraystatr[3]);
				bundle.putString("datearrayend", datearrayend[3]);
				bundle.putInt("dateSi", dateSi);
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});
		// Slot 4's range. This column is only visible when the current mode gives it a slot.
		HistogramViewchart05.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ADCPage02.this, ADPageInfo02.class);
				Bundle bundle = new Bundle();
				bundle.putString("datearraystatr", datearraystatr[4]);
				bundle.putString("datearrayend", datearrayend[4]);
				bundle.putInt("dateSi", dateSi);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// Slot 5's range. This column is shown in half-year and day view, and in week view only
		// with six weeks.
		HistogramViewchart06.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ADCPage02.this, ADPageInfo02.class);
				Bundle bundle = new Bundle();
				bundle.putString("datearraystatr", datearraystatr[5]);
				bundle.putString("datearrayend", datearrayend[5]);
				bundle.putInt("dateSi", dateSi);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// Slot 6's range, which only day view fills. In the other modes it keeps whatever an
		// earlier day view stored, or the empty string.
		HistogramViewchart07.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ADCPage02.this, ADPageInfo02.class);
				Bundle bundle = new Bundle();
				bundle.putString("datearraystatr", datearraystatr[6]);
				bundle.putString("datearrayend", datearrayend[6]);
				bundle.putInt("dateSi", dateSi);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		// Same extras as tapping column 1, so the button and the column lead to the same detail
		// page.
		Buttonbbb01.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ADCPage02.this, ADPageInfo02.class);
				Bundle bundle = new Bundle();
				bundle.putString("datearraystatr", datearraystatr[0]);
				bundle.putString("datearrayend", datearrayend[0]);
				bundle.putInt("dateSi", dateSi);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// Same extras as tapping column 2.
		Buttonbbb02.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ADCPage02.this, ADPageInfo02.class);
				Bundle bundle = new Bundle();
				bundle.putString("datearraystatr", datearraystatr[1]);
				bundle.putString("datearrayend", datearrayend[1]);
				bundle.putInt("dateSi", dateSi);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// Same extras as tapping column 3.
		Buttonbbb03.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ADCPage02.this, ADPageInfo02.class);
				Bundle bundle = new Bundle();
				bundle.putString("datearraystatr", datearraystatr[2]);
				bundle.putString("datearrayend", datearrayend[2]);
				bundle.putInt("dateSi", dateSi);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// Same extras as tapping column 4.
		Buttonbbb04.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ADCPage02.this, ADPageInfo02.class);
				Bundle bundle = new Bundle();
				bundle.putString("datearraystatr", datearraystatr[3]);
				bundle.putString("datearrayend", datearrayend[3]);
				bundle.putInt("dateSi", dateSi);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// Same extras as tapping column 5.
		Buttonbbb05.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ADCPage02.this, ADPageInfo02.class);
				Bundle bundle = new Bundle();
				bundle.putString("datearraystatr", datearraystatr[4]);
				bundle.putString("datearrayend", datearrayend[4]);
				bundle.putInt("dateSi", dateSi);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// Same extras as tapping column 6.
		Buttonbbb06.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ADCPage02.this, ADPageInfo02.class);
				Bundle bundle = new Bundle();
				bundle.putString("datearraystatr", datearraystatr[5]);
				bundle.putString("datearrayend", datearrayend[5]);
				bundle.putInt("dateSi", dateSi);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// Same extras as tapping column 7.
		Buttonbbb07.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ADCPage02.this, ADPageInfo02.class);
				Bundle bundle = new Bundle();
				bundle.putString("datearraystatr", datearraystatr[6]);
				bundle.putString("datearrayend", datearrayend[6]);
				bundle.putInt("dateSi", dateSi);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
	/**
	 * Returns the Sunday of the Sunday-to-Saturday week that holds date, keeping its time of day.
	 * A Sunday returns itself. Example: Wednesday 15 May 2024 gives Sunday 12 May 2024. It uses
	 * its own calendar, so the caller's calendar is not moved.
	 */
	public static Date getFirstDayOfWeek(Date date) {  
	    Calendar cc = new GregorianCalendar();  
	    cc.setFirstDayOfWeek(Calendar.SUNDAY);  
	    cc.setTime(date);  
	    cc.set(Calendar.DAY_OF_WEEK, cc.getFirstDayOfWeek());  
	    return cc.getTime();  
	}  
	/**
	 * Moves c by one period and reloads the current mode. In half-year view the full value is
	 * added as months, in day view only its sign counts for ±7 days, and in week view only its
	 * sign counts for ±1 month. A value of 0 reloads the half-year and does nothing in the other
	 * two modes.
	 */
	public void redataDB(int values) {
		if (dateSi == 0) {
			Log.e("c.get(Calendar.MONTH)", c.get(Calendar.MONTH) + " ");
			String[] dataM = { "07", "08", "09", "10", "11", "12" };
			// Example: August 2024 minus 6 months gives February 2024, and February 2024 minus 6
			// gives August 2023, so the year and the half are both worked out again below.
			c.add(Calendar.MONTH, values);
			Log.e("c.get(Calendar.MONTH)AA", c.get(Calendar.MONTH) + " ");
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			// nowdata follows the moved c.
			nowdata = dateFormat.format(c.getTime());
			// The two branches are complementary, so exactly one of them sets the title, dataM and
			// columnLabels.
			if (c.get(Calendar.MONTH) > Calendar.JUNE) {
				// Months 6 to 11 take this branch.
				textViewdatetitle3
						.setText(c.get(Calendar.YEAR)
								+ " "
								+ getString(R.string.nsdk_string_alert_iknown));
				// Second-half months, matching the labels assigned next.
				dataM[0] = "07";
				dataM[1] = "08";
				dataM[2] = "09";
				dataM[3] = "10";
				dataM[4] = "11";
				dataM[5] = "12";

				// Labels for July to December.
				columnLabels = new String[] {
						getString(R.string.nsdk_string_route_plan_lack_data_3),
						getString(R.string.nsdk_string_route_plan_lack_data_4),
						getString(R.string.nsdk_string_route_plan_lack_data_5),
						getString(R.string.nsdk_string_route_plan_lack_data_6),
						getString(R.string.nsdk_string_route_plan_lack_data_7),
						getString(R.string.nsdk_string_route_plan_lack_data_8) };
			} else if (c.get(Calendar.MONTH) < Calendar.JULY) {
				// Months 0 to 5 take this branch.
				textViewdatetitle3
						.setText(c.get(Calendar.YEAR)
								+ " "
								+ getString(R.string.nsdk_string_search_online));
				// First-half months, matching the labels assigned next.
				dataM[0] = "01";
				dataM[1] = "02";
				dataM[2] = "03";
				dataM[3] = "04";
				dataM[4] = "05";
				dataM[5] = "06";

				// Labels for January to June.
				columnLabels = new String[] {
						getString(R.string.nsdk_string_search_download_offline_data),
						getString(R.string.nsdk_string_search_network_tip),
						getString(R.string.nsdk_string_negative),
						getString(R.string.nsdk_string_route_plan_lack_data_0),
						getString(R.string.nsdk_string_route_plan_lack_data_1),
						getString(R.string.nsdk_string_route_plan_lack_data_2) };
			}
			// The year is read after the move, so a step across New Year queries the new year.
			String yearstr = c.get(Calendar.YEAR) + "";
			// dateSi is 0 in this branch, so redata skips column 7.
			reMonthdata(yearstr, dataM);
		} else if (dateSi == 1) {
			// A positive step moves c to the same weekday next week, and reDaydata then goes back
			// to that week's Sunday.
			if (values > 0) {
				c.add(Calendar.DATE, 7);
				reDaydata();

			} else if (values < 0) {
				// A negative step moves c one week back.
				c.add(Calendar.DATE, -7);
				reDaydata();
			}
		} else if (dateSi == 2) {
			// Calendar clamps the day when the next month is shorter. Example: 31 January 2024
			// plus one month gives 29 February 2024. reWeekdata only uses c's month because it
			// resets the day to 1.
			if (values > 0) {
				c.add(Calendar.MONTH, 1);
				reWeekdata();
			} else if (values < 0) {
				// A negative step moves c one month back.
				c.add(Calendar.MONTH, -1);
				reWeekdata();
			}

		}
	}

	/**
	 * Fills one slot per week of c's month, from the Sunday on or before the 1st. Slots 5 and 6
	 * are shown only when the count reaches them, and slot 7 is always hidden. columnLabels is written in
	 * place and must already hold six entries.
	 */
	public void reWeekdata() {
		// All three extra slots start hidden. Slots 5 and 6 are shown again below only when
		// weekCount reaches them.
		LLRLayoutHistogramViewchart05.setVisibility(View.GONE);
		LLRLayoutHistogramViewchart06.setVisibility(View.GONE);
		LLRLayoutHistogramViewchart07.setVisibility(View.GONE);
		RButtonbbbd05.setVisibility(View.GONE);
		RButtonbbbd06.setVisibility(View.GONE);
		RButtonbbbd07.setVisibility(View.GONE);

		// yyyy/MM/dd strings go to the queries, the title and the detail extras, while MM/dd
		// strings go into the column labels.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
		SimpleDateFormat dateFormat01 = new SimpleDateFormat("MM/dd");
		// One adapter serves every slot query below and is closed once after the last one.
		ADDatabaseAdapter mADDatabaseAdapter = new ADDatabaseAdapter(ADCPage02.this);
		mADDatabaseAdapter.open();

		// The slots are walked on this copy, so c stays on the date the user is viewing.
		Calendar slotDate = new GregorianCalendar();
		slotDate.setTime(c.getTime());

			// Number of weeks shown for the month of c
			Calendar lastDate = new GregorianCalendar();
			// lastDate is used only to count the weeks, with Sunday as the first day of the week.
			lastDate.setFirstDayOfWeek(Calendar.SUNDAY);  
			   // With seven minimal days, week 1 of a year is its first full Sunday-to-Saturday
			   // week, and earlier January days report the previous year's last week. Example: 1
			   // January 2024 is a Monday, so week 1 starts on Sunday 7 January and 1 January
			   // reports week 53.
			   lastDate.setMinimalDaysInFirstWeek(7);
			    lastDate.setTime(c.getTime());
			   Log.e("lastdata01",dateFormat.format(lastDate.getTime()));
			   // Moves to the 1st of c's month. The time of day is kept, which does not change the
			   // week numbers.
			   lastDate.set(Calendar.DATE,1);
			   Log.e("lastdata02",dateFormat.format(lastDate.getTime()));
			   String lastdata=dateFormat.format(lastDate.getTime());
			   // Week number of the 1st, under the Sunday-first, seven-minimal-day rule.
			   int firstWeek = lastDate.get(Calendar.WEEK_OF_YEAR);
			   // Adding a month to the 1st and then going back one day lands on the last day of
			   // the month. Example: 1 February 2024 → 1 March → 29 February.
			   lastDate.add(Calendar.MONTH, 1);
			   Log.e("lastdata03",dateFormat.format(lastDate.getTime()));
			    lastDate.add(Calendar.DATE, -1);
			   Log.e("lastdata04",dateFormat.format(lastDate.getTime()));
			   lastdata=dateFormat.format(lastDate.getTime());
			   // Week number of the month's last day, under the same rule.
			   int lastWeek = lastDate.get(Calendar.WEEK_OF_YEAR);
			   int weekCount=0;
			   // Near the start of the year the 1st of the month can still report week 52 or 53 of
			   // the previous year, so a subtraction would give nonsense. When the last day's week
			   // is below 6, that week number is the count, plus one for the slot of the previous
			   // year's last week when the 1st is not a Sunday. Example: a last day in week 4 gives
			   // 5 slots.
			   if(lastWeek<6){
				   weekCount=firstWeek>6 ? lastWeek+1 : lastWeek;
			   }else{
			   // Example: May 2024 runs from week 17 (starting 28 April) to week 21 (starting 26
			   // May), so 21 − 17 = 4, plus one gives five slots for the weeks starting 28 April,
			   // 5, 12, 19 and 26 May.
			   weekCount = lastWeek - firstWeek;
			   if (weekCount > 0) {
				weekCount = weekCount+1;
			  }else{
				weekCount=Math.abs(weekCount);
			  }
			 }
			   
		Log.e("lastdata", lastdata+" ");
		Log.e("ccooo01", firstWeek+" ");
		Log.e("ccooo02", lastWeek+" ");
		Log.e("ccooo", weekCount+" ");
		// ntext is sized to the week count, so writes to ntext[4] and ntext[5] below must stay
		// behind the weekCount >= 5 and weekCount >= 6 checks.
		ntext = new int[weekCount];
		for (int i = 0; i < ntext.length; i++) {
			ntext[i] = 0;
		}

		int weekNumber=0;
		String nowdataog ;
		String nowdata2,nowdata2OG;
		Date weekStart;
		String title ;
		// The slot walk starts from the 1st of c's month.
		slotDate.set(Calendar.DATE, 1);
		// slotDate is a plain GregorianCalendar with the default locale's week rules, so this label's
		// week number can differ from the count made with lastDate above.
		weekNumber = slotDate.get(Calendar.WEEK_OF_YEAR);
		// Example: Wednesday 1 May 2024 gives Sunday 28 April, so the first slot can begin in the
		// previous month.
		weekStart = getFirstDayOfWeek(slotDate.getTime());
		Log.e("EEE",dateFormat.format(weekStart));
		// nowdataog is the short MM/dd label form, and nowdata is the query form.
		nowdataog=dateFormat01.format(weekStart);
		nowdata = dateFormat.format(weekStart);
		// slotDate moves to the slot's Sunday and then six days on to its Saturday. The next slot
		// starts one day after that Saturday.
		slotDate.setTime(weekStart);
		slotDate.add(Calendar.DATE, 6);
		nowdata2 = dateFormat.format(slotDate.getTime());
		nowdata2OG=dateFormat01.format(slotDate.getTime());
		// The title starts with the first Sunday, and the five- and six-slot cases below append
		// the last Saturday.
		title = nowdata;

		// The detail page gets this slot's Sunday and Saturday as yyyy/MM/dd strings.
		datearraystatr[0] = nowdata;
		datearrayend[0] = nowdata2;
		// Label text: the week number, the short start date, a dash and the short end date, each
		// on its own line.
		columnLabels[0] = "Week " + weekNumber +"\n"+ nowdataog + "\n-\n"
				+ nowdata2OG;

		// Both bounds are yyyy/MM/dd strings for the slot's Sunday and Saturday.
		Cursor mListCursor = mADDatabaseAdapter.getWeekData(nowdata, nowdata2);
		mListCursor.moveToFirst(); // 移動到第一筆資料
		// Each row overwrites slot 0, so if more than one row comes back, the last row's values
		// are kept.
		while (!mListCursor.isAfterLast()) {

			// The column is found by its literal aggregate name, so the query must select exactly
			// "SUM(" plus the key plus ")". Otherwise getColumnIndexOrThrow throws.
			val02[0] = mListCursor.getDouble(mListCursor.getColumnIndexOrThrow("SUM("
					+ ADDatabaseAdapter.KEY_TIME_MINUTE + ")"));// 時間
			val03[0] = mListCursor.getDouble(mListCursor.getColumnIndexOrThrow("SUM("
					+ ADDatabaseAdapter.KEY_DISTANCE + ")"));// 距離
			val04[0] = mListCursor.getDouble(mListCursor.getColumnIndexOrThrow("SUM("
					+ ADDatabaseAdapter.KEY_CALORIES + ")"));// 卡路里
			// getInt keeps the integer part of the average for ntext, which feeds the line chart's
			// height.
			ntext[0] = mListCursor.getInt(mListCursor.getColumnIndexOrThrow("AVG("
					+ ADDatabaseAdapter.KEY_AVG_SPEED + ")"));
			// Divides the time sum by 3,600,000. Example: 5,400,000 becomes 1.5.
			val02[0] = val02[0] / 60 / 60 / 1000;
			// The full double average is kept in LineChartView.text001, next to the integer copy
			// in ntext.
			LineChartView.text001[0] = mListCursor
					.getDouble(mListCursor.getColumnIndexOrThrow("AVG("
							+ ADDatabaseAdapter.KEY_AVG_SPEED + ")"));
			mListCursor.moveToNext(); // 移動到下一筆資料
		}
		// Closed before the next slot's query opens another cursor.
		mListCursor.close();

		Log.e("DEBUG", val02[0] + " " + val03[0] + " " + val04[0] + " "
				+ ntext[0]);

		
		// slotDate sits on the previous slot's Saturday, so one day forward lands on the next Sunday.
		// getFirstDayOfWeek then returns that same Sunday.
		slotDate.add(Calendar.DATE, 1);
		// This week number comes from slotDate, which sits on the slot's Sunday here.
		weekNumber = slotDate.get(Calendar.WEEK_OF_YEAR);
		weekStart = getFirstDayOfWeek(slotDate.getTime());
		// Slot 1's start, in query form.
		nowdata = dateFormat.format(weekStart);
		nowdataog=dateFormat01.format(weekStart);
		slotDate.setTime(weekStart);
		slotDate.add(Calendar.DATE, 6);
		nowdata2 = dateFormat.format(slotDate.getTime());
		nowdata2OG=dateFormat01.format(slotDate.getTime());
		// Slot 1's range for the detail page.
		datearraystatr[1] = nowdata;
		datearrayend[1] = nowdata2;
		// Label for slot 1, built in the same layout as slot 0.
		columnLabels[1] = "Week "+weekNumber+"\n" + nowdataog + "\n-\n"
				+ nowdata2OG;
		// Queries the second week's range.
		Cursor mListCursor0 = mADDatabaseAdapter.getWeekData(nowdata, nowdata2);
		mListCursor0.moveToFirst(); // 移動到第一筆資料
		while (!mListCursor0.isAfterLast()) {
			ntext[1] = 0;
			// Slot 1's three totals, with time divided by 3,600,000 as in slot 0.
			val02[1] = mListCursor0.getDouble(mListCursor0
					.getColumnIndexOrThrow("SUM(" + ADDatabaseAdapter.KEY_TIME_MINUTE + ")"));// 時間
			val03[1] = mListCursor0.getDouble(mListCursor0
					.getColumnIndexOrThrow("SUM(" + ADDatabaseAdapter.KEY_DISTANCE + ")"));// 距離
			val04[1] = mListCursor0.getDouble(mListCursor0
					.getColumnIndexOrThrow("SUM(" + ADDatabaseAdapter.KEY_CALORIES + ")"));// 卡路里
			ntext[1] = mListCursor0.getInt(mListCursor0
					.getColumnIndexOrThrow("AVG(" + ADDatabaseAdapter.KEY_AVG_SPEED + ")"));
			val02[1] = val02[1] / 60 / 60 / 1000;
			Log.e("ntext[1]", ntext[1]+"");
			LineChartView.text001[1] = mListCursor0
					.getDouble(mListCursor0.getColumnIndexOrThrow("AVG("
							+ ADDatabaseAdapter.KEY_AVG_SPEED + ")"));
			mListCursor0.moveToNext(); // 移動到下一筆資料
		}
		// Closed before slot 2 is queried.
		mListCursor0.close();

		
		
		// Third week: one day past the previous Saturday gives the next Sunday.
		slotDate.add(Calendar.DATE, 1);
		weekNumber = slotDate.get(Calendar.WEEK_OF_YEAR);
		weekStart = getFirstDayOfWeek(slotDate.getTime());
		nowdata = dateFormat.format(weekStart);
		nowdataog=dateFormat01.format(weekStart);
		slotDate.setTime(weekStart);
		slotDate.add(Calendar.DATE, 6);
		nowdata2 = dateFormat.format(slotDate.getTime());
		// Slot 2's range, filled in the same steps as slot 1.
		datearraystatr[2] = nowdata;
		nowdata2OG=dateFormat01.format(slotDate.getTime());
		datearrayend[2] = nowdata2;
		columnLabels[2] = "Week "+weekNumber+"\n" + nowdataog + "\n-\n"
				+ nowdata2OG;
		// Queries the third week's range.
		Cursor mListCursor2 = mADDatabaseAdapter.getWeekData(nowdata, nowdata2);
		mListCursor2.moveToFirst(); // 移動到第一筆資料
		while (!mListCursor2.isAfterLast()) {
			val02[2] = mListCursor2.getDouble(mListCursor2
					.getColumnIndexOrThrow("SUM("
							+ ADDatabaseAdapter.KEY_TIME_MINUTE + ")"));// 時間
			val03[2] = mListCursor2.getDouble(mListCursor2
					.getColumnIndexOrThrow("SUM("
							+ ADDatabaseAdapter.KEY_DISTANCE + ")"));// 距離
			val04[2] = mListCursor2.getDouble(mListCursor2
					.getColumnIndexOrThrow("SUM("
							+ ADDatabaseAdapter.KEY_CALORIES + ")"));// 卡路里
			ntext[2] = mListCursor2.getInt(mListCursor2
					.getColumnIndexOrThrow("AVG("
							+ ADDatabaseAdapter.KEY_AVG_SPEED + ")"));
			val02[2] = val02[2] / 60 / 60 / 1000;
			LineChartView.text001[2] = mListCursor2
					.getDouble(mListCursor2.getColumnIndexOrThrow("AVG("
							+ ADDatabaseAdapter.KEY_AVG_SPEED + ")"));
			mListCursor2.moveToNext(); // 移動到下一筆資料
		}
		// Closed before slot 3 is queried.
		mListCursor2.close();

		
		
		// Fourth week. This is the last slot filled without a weekCount check.
		slotDate.add(Calendar.DATE, 1);
		weekNumber = slotDate.get(Calendar.WEEK_OF_YEAR);
		weekStart = getFirstDayOfWeek(slotDate.getTime());
		nowdata = dateFormat.format(weekStart);
		nowdataog=dateFormat01.format(weekStart);
		slotDate.setTime(weekStart);
		slotDate.add(Calendar.DATE, 6);
		nowdata2 = dateFormat.format(slotDate.getTime());
		nowdata2OG=dateFormat01.format(slotDate.getTime());
		// Slot 3's range for the detail page.
		datearraystatr[3] = nowdata;
		datearrayend[3] = nowdata2;
		columnLabels[3] = "Week "+weekNumber+"\n" + nowdataog + "\n-\n"
				+ nowdata2OG;
		// Queries the fourth week's range.
		Cursor mListCursor3 = mADDatabaseAdapter.getWeekData(nowdata, nowdata2);
		mListCursor3.moveToFirst(); // 移動到第一筆資料
		while (!mListCursor3.isAfterLast()) {
			val02[3] = mListCursor3.getDouble(mListCursor3
					.getColumnIndexOrThrow("SUM("
							+ ADDatabaseAdapter.KEY_TIME_MINUTE + ")"));// 時間
			val03[3] = mListCursor3.getDouble(mListCursor3
					.getColumnIndexOrThrow("SUM("
							+ ADDatabaseAdapter.KEY_DISTANCE + ")"));// 距離
			val04[3] = mListCursor3.getDouble(mListCursor3
					.getColumnIndexOrThrow("SUM("
							+ ADDatabaseAdapter.KEY_CALORIES + ")"));// 卡路里
			ntext[3] = mListCursor3.getInt(mListCursor3
					.getColumnIndexOrThrow("AVG("
							+ ADDatabaseAdapter.KEY_AVG_SPEED + ")"));
			val02[3] = val02[3] / 60 / 60 / 1000;
			LineChartView.text001[3] = mListCursor3
					.getDouble(mListCursor3.getColumnIndexOrThrow("AVG("
							+ ADDatabaseAdapter.KEY_AVG_SPEED + ")"));
			mListCursor3.moveToNext(); // 移動到下一筆資料
		}
		// Closed before the optional fifth and sixth weeks.
		mListCursor3.close();

		// The fifth column and its button are shown only when the month touches at least five
		// weeks. Otherwise they stay hidden from the start of this method.
		if(weekCount>=5){
			LLRLayoutHistogramViewchart05.setVisibility(View.VISIBLE);
			RButtonbbbd05.setVisibility(View.VISIBLE);
			// Steps to the fifth Sunday.
			slotDate.add(Calendar.DATE, 1);
			weekNumber = slotDate.get(Calendar.WEEK_OF_YEAR);
			weekStart = getFirstDayOfWeek(slotDate.getTime());
			nowdata = dateFormat.format(weekStart);
			nowdataog=dateFormat01.format(weekStart);
			Log.e("EEElabw",nowdata);
			slotDate.setTime(weekStart);
			slotDate.add(Calendar.DATE, 6);
			nowdata2 = dateFormat.format(slotDate.getTime());
			nowdata2OG=dateFormat01.format(slotDate.getTime());
			// Slot 4's range for the detail page.
			datearraystatr[4] = nowdata;
			datearrayend[4] = nowdata2;
			columnLabels[4] = "Week "+weekNumber+"\n" + nowdataog + "\n-\n"
					+ nowdata2OG; 
			// Queries the fifth week's range.
			Cursor mListCursor4 = mADDatabaseAdapter.getWeekData(nowdata, nowdata2);
			mListCursor4.moveToFirst(); // 移動到第一筆資料
			while (!mListCursor4.isAfterLast()) {
				val02[4] = mListCursor4.getDouble(mListCursor4
						.getColumnIndexOrThrow("SUM("
								+ ADDatabaseAdapter.KEY_TIME_MINUTE + ")"));// 時間
				val03[4] = mListCursor4.getDouble(mListCursor4
						.getColumnIndexOrThrow("SUM("
								+ ADDatabaseAdapter.KEY_DISTANCE + ")"));// 距離
				val04[4] = mListCursor4.getDouble(mListCursor4
						.getColumnIndexOrThrow("SUM("
								+ ADDatabaseAdapter.KEY_CALORIES + ")"));// 卡路里
				// ntext[4] exists here, because weekCount is at least 5 and ntext was sized to
				// weekCount.
				ntext[4] = mListCursor4.getInt(mListCursor4
						.getColumnIndexOrThrow("AVG("
								+ ADDatabaseAdapter.KEY_AVG_SPEED + ")"));
				val02[4] = val02[4] / 60 / 60 / 1000;
				LineChartView.text001[4] = mListCursor4
						.getDouble(mListCursor4.getColumnIndexOrThrow("AVG("
								+ ADDatabaseAdapter.KEY_AVG_SPEED + ")"));
				mListCursor4.moveToNext(); // 移動到下一筆資料
			}
			// Closed before the optional sixth week.
			mListCursor4.close();

			
			// With exactly five weeks, the fifth Saturday closes the title. With six weeks the
			// sixth block below appends the end instead.
			if (weekCount == 5) {
						title = title + "-" + nowdata2;
			}


		}
		// The sixth column is shown only when the month touches six weeks.
		if(weekCount>=6){
			LLRLayoutHistogramViewchart06.setVisibility(View.VISIBLE);
			RButtonbbbd06.setVisibility(View.VISIBLE);
			// Steps to the sixth Sunday.
			slotDate.add(Calendar.DATE, 1);
			weekNumber = slotDate.get(Calendar.WEEK_OF_YEAR);
			Log.e("EEEaaa",dateFormat.format(slotDate.getTime()));
			weekStart = getFirstDayOfWeek(slotDate.getTime());
			nowdata = dateFormat.format(weekStart);
			nowdataog=dateFormat01.format(weekStart);
			Log.e("EEElabw",nowdata);
			slotDate.setTime(weekStart);
			slotDate.add(Calendar.DATE, 6);
			nowdata2 = dateFormat.format(slotDate.getTime());
			nowdata2OG=dateFormat01.format(slotDate.getTime());
			 // The sixth Saturday closes the title.
			 title = title + "-" + nowdata2;
			// Slot 5's range for the detail page.
			datearraystatr[5] = nowdata;
			datearrayend[5] = nowdata2;
			columnLabels[5] = "Week "+weekNumber
					+"\n" + nowdataog + "\n-\n" + nowdata2OG;
			// Queries the sixth week's range.
			Cursor mListCursor5 = mADDatabaseAdapter.getWeekData(nowdata, nowdata2);
			mListCursor5.moveToFirst(); // 移動到第一筆資料
			while (!mListCursor5.isAfterLast()) {
				val02[5] = mListCursor5.getDouble(mListCursor5
						.getColumnIndexOrThrow("SUM("
								+ ADDatabaseAdapter.KEY_TIME_MINUTE + ")"));// 時間
				val03[5] = mListCursor5.getDouble(mListCursor5
						.getColumnIndexOrThrow("SUM("
								+ ADDatabaseAdapter.KEY_DISTANCE + ")"));// 距離
				val04[5] = mListCursor5.getDouble(mListCursor5
						.getColumnIndexOrThrow("SUM("
								+ ADDatabaseAdapter.KEY_CALORIES + ")"));// 卡路里
				// ntext[5] exists here, because weekCount is at least 6.
				ntext[5] = mListCursor5.getInt(mListCursor5
						.getColumnIndexOrThrow("AVG("
								+ ADDatabaseAdapter.KEY_AVG_SPEED + ")"));
				val02[5] = val02[5] / 60 / 60 / 1000;
				LineChartView.text001[5] = mListCursor5
						.getDouble(mListCursor5.getColumnIndexOrThrow("AVG("
								+ ADDatabaseAdapter.KEY_AVG_SPEED + ")"));
				mListCursor5.moveToNext(); // 移動到下一筆資料
			}
			// The last cursor of this method is closed here.
			mListCursor5.close();

			Log.e("DEBUG",val02[5] + " " + val03[5] + " " + val04[5] + " "
					+ ntext[5]);
		}



		// Closed after the last query, which may be slot 3, 4 or 5 depending on weekCount.
		mADDatabaseAdapter.close();
		// Shows the period text built from the first Sunday and, with five or six weeks, the last
		// Saturday.
		textViewdatetitle3.setText(title);
		int sbgi = sbg[0];

		// The chart is looked up again before its maxvalues and text are set.
		chartView = (LineChartView) findViewById(com.cynovia.spinningbike.R.id.chart);
		chartView.maxvalues = 0;
		// LineChartView.text and ntext are now the same array, so the rewrite below also changes
		// ntext.
		LineChartView.text = ntext;

		// The largest integer average across the weeks becomes maxvalues.
		for(int ii = 0; ii < ntext.length; ii++ ){
			if(ntext[ii] > chartView.maxvalues){
				chartView.maxvalues = ntext[ii];
			}
		}
		// Each entry becomes the distance below the maximum. Example: {20, 35, 0, 10} gives a
		// maximum of 35 and becomes {15, 0, 35, 25}.
		for(int ii = 0; ii < ntext.length; ii++ ){
			Log.e("ntext", ntext[ii]+" ");
			LineChartView.text[ii] = (chartView.maxvalues-LineChartView.text[ii]);
		}
		 
		// dateSi is 2 on this path, so redata fills columns 1 to 6 and leaves column 7 alone.
		redata(seriesMode, val02, val03, val04, columnLabels, sbgi);
		// The line chart is restarted after the columns.
		chartView.start(flag2);

	}

	/**
	 * Loads the seven days, Sunday to Saturday, of the week holding c, one slot per day. Each
	 * slot's start and end are the same day, and redata fills column 7 because dateSi is 1
	 * whenever the shown callers reach this method.
	 */
	public void reDaydata() {
		// All seven columns and buttons are shown, since every day of the week gets a slot.
		LLRLayoutHistogramViewchart05.setVisibility(View.VISIBLE);
		LLRLayoutHistogramViewchart06.setVisibility(View.VISIBLE);
		LLRLayoutHistogramViewchart07.setVisibility(View.VISIBLE);
		RButtonbbbd05.setVisibility(View.VISIBLE);
		RButtonbbbd06.setVisibility(View.VISIBLE);
		RButtonbbbd07.setVisibility(View.VISIBLE);

		// The weekday names start with Sunday, so DAY_OF_WEEK − 1 indexes them directly.
		String[] weekd = { 
			getString(R.string.nsdk_string_route_plan_lack_data_9),//sun
					getString(R.string.nsdk_string_route_plan_lack_data_10),
					getString(R.string.nsdk_string_route_plan_lack_data_11),
					getString(R.string.nsdk_string_route_plan_lack_data_12), 
					getString(R.string.nsdk_string_route_plan_lack_data_13), 
					getString(R.string.nsdk_string_route_plan_lack_data_14),
					getString(R.string.nsdk_string_route_plan_lack_data_15) };// sat
		// Seven integer averages, one per day, and they start at 0.
		ntext = new int[7];
		// columnLabels is replaced with seven entries. Each label is the MM/dd date above the weekday
		// name.
		columnLabels = new String[] { "", "", "", "", "", "", "" };

		// Days go to the queries, the title and the detail extras in this format.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
		// One adapter serves all seven day queries and is closed after the last one.
		ADDatabaseAdapter mADDatabaseAdapter = new ADDatabaseAdapter(this);
		mADDatabaseAdapter.open();

		// The days are walked on this copy, so c stays on the date the user chose.
		Calendar slotDate = new GregorianCalendar();
		slotDate.setTime(c.getTime());

		Log.e("EEE", dateFormat.format(c.getTime()));
		// Subtracting DAY_OF_WEEK from SUNDAY goes back to the Sunday of the same week. Example: a
		// Wednesday (4) moves back three days.
		slotDate.add(Calendar.DATE, Calendar.SUNDAY - slotDate.get(Calendar.DAY_OF_WEEK));// 將日期放到最近的一星期天
		// Sunday's date in query form.
		nowdata = dateFormat.format(slotDate.getTime());
		
		SimpleDateFormat dateFormat01 = new SimpleDateFormat("MM/dd");
		String nowdataog = dateFormat01.format(slotDate.getTime());
		// Start and end are the same string, so each day query covers one day.
		String nowdata2 = dateFormat.format(slotDate.getTime());
		// The title starts with the Sunday, and the Saturday is appended at the end.
		String title = nowdata;
		// slotDate is on Sunday here, so the index is 0.
		int week_index = slotDate.get(Calendar.DAY_OF_WEEK) - 1;
		if(week_index<0){
			week_index = 0;
		}

		// The detail page receives the same date as both start and end.
		datearraystatr[0] = nowdata;
		datearrayend[0] = nowdata2;
		// Label: the short date on the first line and the weekday name below it.
		columnLabels[0] = nowdataog + "\n" + weekd[week_index];
		// Queries Sunday alone.
		Cursor mListCursor = mADDatabaseAdapter.getDayData(nowdata, nowdata2);
		mListCursor.moveToFirst(); // 移動到第一筆資料
		// Each row overwrites slot 0, so if more than one row comes back, the last row's values
		// are kept.
		while (!mListCursor.isAfterLast()) {
			val02[0] = mListCursor.getDouble(mListCursor.getColumnIndexOrThrow("SUM("
					+ ADDatabaseAdapter.KEY_TIME_MINUTE + ")"));// 時間
			val03[0] = mListCursor.getDouble(mListCursor.getColumnIndexOrThrow("SUM("
					+ ADDatabaseAdapter.KEY_DISTANCE + ")"));// 距離
			val04[0] = mListCursor.getDouble(mListCursor.getColumnIndexOrThrow("SUM("
					+ ADDatabaseAdapter.KEY_CALORIES + ")"));// 卡路里
			ntext[0] = mListCursor.getInt(mListCursor.getColumnIndexOrThrow("AVG("
					+ ADDatabaseAdapter.KEY_AVG_SPEED + ")"));
			// Divides by 3,600,000, as in the other views.
			val02[0] = val02[0] / 60 / 60 / 1000;
			LineChartView.text001[0] = mListCursor
					.getDouble(mListCursor.getColumnIndexOrThrow("AVG("
							+ ADDatabaseAdapter.KEY_AVG_SPEED + ")"));
			mListCursor.moveToNext(); // 移動到下一筆資料
		}

		Log.e("DEBUG", val02[0] + " " + val03[0] + " " + val04[0] + " "
				+ ntext[0]);

		slotDate.add(Calendar.DATE, 1);// 未來這天
		// From Sunday, each one-day step raises the index by one, up to 6 on Saturday.
		week_index = slotDate.get(Calendar.DAY_OF_WEEK) - 1;
		nowdata = dateFormat.format(slotDate.getTime());
		nowdataog=dateFormat01.format(slotDate.getTime());
		nowdata2 = dateFormat.format(slotDate.getTime());

		if(week_index<0){
			week_index = 0;
		}

		// Monday's date as both start and end.
		datearraystatr[1] = nowdata;
		datearrayend[1] = nowdata2;
		columnLabels[1] = nowdataog + "\n" + weekd[week_index];
		// Queries Monday alone.
		Cursor mListCursor0 = mADDatabaseAdapter.getDayData(nowdata, nowdata2);
		mListCursor0.moveToFirst(); // 移動到第一筆資料
		while (!mListCursor0.isAfterLast()) {
			val02[1] = mListCursor0.getDouble(mListCursor0
					.getColumnIndexOrThrow("SUM("
							+ ADDatabaseAdapter.KEY_TIME_MINUTE + ")"));// 時間
			val03[1] = mListCursor0.getDouble(mListCursor0
					.getColumnIndexOrThrow("SUM("
							+ ADDatabaseAdapter.KEY_DISTANCE + ")"));// 距離
			val04[1] = mListCursor0.getDouble(mListCursor0
					.getColumnIndexOrThrow("SUM("
							+ ADDatabaseAdapter.KEY_CALORIES + ")"));// 卡路里
			ntext[1] = mListCursor0.getInt(mListCursor0
					.getColumnIndexOrThrow("AVG("
							+ ADDatabaseAdapter.KEY_AVG_SPEED + ")"));
			val02[1] = val02[1] / 60 / 60 / 1000;
			LineChartView.text001[1] = mListCursor0
					.getDouble(mListCursor0.getColumnIndexOrThrow("AVG("
							+ ADDatabaseAdapter.KEY_AVG_SPEED + ")"));
			mListCursor0.moveToNext(); // 移動到下一筆資料
		}

		slotDate.add(Calendar.DATE, 1);// 未來這天
		// Tuesday's index, 2.
		week_index = slotDate.get(Calendar.DAY_OF_WEEK) - 1;
		nowdata = dateFormat.format(slotDate.getTime());
		nowdataog=dateFormat01.format(slotDate.getTime());
		nowdata2 = dateFormat.format(slotDate.getTime());
		if(week_index<0){
			week_index = 0;
		}
		// Tuesday's date as both start and end.
		datearraystatr[2] = nowdata;
		datearrayend[2] = nowdata2;
		columnLabels[2] = nowdataog + "\n" + weekd[week_index];
		// Queries Tuesday alone.
		Cursor mListCursor2 = mADDatabaseAdapter.getDayData(nowdata, nowdata2);
		mListCursor2.moveToFirst(); // 移動到第一筆資料
		while (!mListCursor2.isAfterLast()) {
			val02[2] = mListCursor2.getDouble(mListCursor2
					.getColumnIndexOrThrow("SUM("
							+ ADDatabaseAdapter.KEY_TIME_MINUTE + ")"));// 時間
			val03[2] = mListCursor2.getDouble(mListCursor2
					.getColumnIndexOrThrow("SUM("
							+ ADDatabaseAdapter.KEY_DISTANCE + ")"));// 距離
			val04[2] = mListCursor2.getDouble(mListCursor2
					.getColumnIndexOrThrow("SUM("
							+ ADDatabaseAdapter.KEY_CALORIES + ")"));// 卡路里
			ntext[2] = mListCursor2.getInt(mListCursor2
					.getColumnIndexOrThrow("AVG("
							+ ADDatabaseAdapter.KEY_AVG_SPEED + ")"));
			LineChartView.text001[2] = mListCursor2
					.getDouble(mListCursor2.getColumnIndexOrThrow("AVG("
							+ ADDatabaseAdapter.KEY_AVG_SPEED + ")"));
			// The time sum is divided after text001 is set, and the two do not depend on each
			// other, so the order here does not change the result.
			val02[2] = val02[2] / 60 / 60 / 1000;
			mListCursor2.moveToNext(); // 移動到下一筆資料
		}

		slotDate.add(Calendar.DATE, 1);// 未來這天
		// Wednesday's index, 3.
		week_index = slotDate.get(Calendar.DAY_OF_WEEK) - 1;
		nowdata = dateFormat.format(slotDate.getTime());
		nowdataog=dateFormat01.format(slotDate.getTime());
		nowdata2 = dateFormat.format(slotDate.getTime());
		
		if(week_index<0){
			week_index = 0;
		}

		// Wednesday's date as both start and end.
		datearraystatr[3] = nowdata;
		datearrayend[3] = nowdata2;
		columnLabels[3] = nowdataog + "\n" + weekd[week_index];
		// Queries Wednesday alone.
		Cursor mListCursor3 = mADDatabaseAdapter.getDayData(nowdata, nowdata2);
		mListCursor3.moveToFirst(); // 移動到第一筆資料
		while (!mListCursor3.isAfterLast()) {
			val02[3] = mListCursor3.getDouble(mListCursor3
					.getColumnIndexOrThrow("SUM("
							+ ADDatabaseAdapter.KEY_TIME_MINUTE + ")"));// 時間
			val03[3] = mListCursor3.getDouble(mListCursor3
					.getColumnIndexOrThrow("SUM("
							+ ADDatabaseAdapter.KEY_DISTANCE + ")"));// 距離
			val04[3] = mListCursor3.getDouble(mListCursor3
					.getColumnIndexOrThrow("SUM("
							+ ADDatabaseAdapter.KEY_CALORIES + ")"));// 卡路里
			ntext[3] = mListCursor3.getInt(mListCursor3
					.getColumnIndexOrThrow("AVG("
							+ ADDatabaseAdapter.KEY_AVG_SPEED + ")"));
			val02[3] = val02[3] / 60 / 60 / 1000;
			LineChartView.text001[3] = mListCursor3
					.getDouble(mListCursor3.getColumnIndexOrThrow("AVG("
							+ ADDatabaseAdapter.KEY_AVG_SPEED + ")"));
			mListCursor3.moveToNext(); // 移動到下一筆資料
		}

		Log.e("EEEaaa",dateFormat.format(slotDate.getTime()));
		// Thursday.
		slotDate.add(Calendar.DATE, 1);
		week_index = slotDate.get(Calendar.DAY_OF_WEEK) - 1;
		nowdata = dateFormat.format(slotDate.getTime());
		nowdataog=dateFormat01.format(slotDate.getTime());
		nowdata2 = dateFormat.format(slotDate.getTime());
		
		if(week_index<0){
			week_index = 0;
		}

		// Thursday's date as both start and end.
		datearraystatr[4] = nowdata;
		datearrayend[4] = nowdata2;
		columnLabels[4] = nowdataog + "\n" + weekd[week_index];
		// Queries Thursday alone.
		Cursor mListCursor4 = mADDatabaseAdapter.getDayData(nowdata, nowdata2);
		mListCursor4.moveToFirst(); // 移動到第一筆資料
		while (!mListCursor4.isAfterLast()) {
			val02[4] = mListCursor4.getDouble(mListCursor4
					.getColumnIndexOrThrow("SUM("
							+ ADDatabaseAdapter.KEY_TIME_MINUTE + ")"));// 時間
			val03[4] = mListCursor4.getDouble(mListCursor4
					.getColumnIndexOrThrow("SUM("
							+ ADDatabaseAdapter.KEY_DISTANCE + ")"));// 距離
			val04[4] = mListCursor4.getDouble(mListCursor4
					.getColumnIndexOrThrow("SUM("
							+ ADDatabaseAdapter.KEY_CALORIES + ")"));// 卡路里
			ntext[4] = mListCursor4.getInt(mListCursor4
					.getColumnIndexOrThrow("AVG("
							+ ADDatabaseAdapter.KEY_AVG_SPEED + ")"));
			val02[4] = val02[4] / 60 / 60 / 1000;
			LineChartView.text001[4] = mListCursor4
					.getDouble(mListCursor4.getColumnIndexOrThrow("AVG("
							+ ADDatabaseAdapter.KEY_AVG_SPEED + ")"));
			mListCursor4.moveToNext(); // 移動到下一筆資料
		}

		
		// Friday.
		slotDate.add(Calendar.DATE, 1);
		week_index = slotDate.get(Calendar.DAY_OF_WEEK) - 1;
		Log.e("EEEaaa",dateFormat.format(slotDate.getTime()));
		nowdata = dateFormat.format(slotDate.getTime());
		nowdata2 = dateFormat.format(slotDate.getTime());
		nowdataog=dateFormat01.format(slotDate.getTime());
		if(week_index<0){
			week_index = 0;
		}

		// Friday's date as both start and end.
		datearraystatr[5] = nowdata;
		datearrayend[5] = nowdata2;
		columnLabels[5] = nowdataog + "\n" + weekd[week_index];
		// Queries Friday alone.
		Cursor mListCursor5 = mADDatabaseAdapter.getDayData(nowdata, nowdata2);
		mListCursor5.moveToFirst(); // 移動到第一筆資料
		while (!mListCursor5.isAfterLast()) {
			val02[5] = mListCursor5.getDouble(mListCursor5
					.getColumnIndexOrThrow("SUM("
							+ ADDatabaseAdapter.KEY_TIME_MINUTE + ")"));// 時間
			val03[5] = mListCursor5.getDouble(mListCursor5
					.getColumnIndexOrThrow("SUM("
							+ ADDatabaseAdapter.KEY_DISTANCE + ")"));// 距離
			val04[5] = mListCursor5.getDouble(mListCursor5
					.getColumnIndexOrThrow("SUM("
							+ ADDatabaseAdapter.KEY_CALORIES + ")"));// 卡路里
			ntext[5] = mListCursor5.getInt(mListCursor5
					.getColumnIndexOrThrow("AVG("
							+ ADDatabaseAdapter.KEY_AVG_SPEED + ")"));
			val02[5] = val02[5] / 60 / 60 / 1000;
			LineChartView.text001[5] = mListCursor5
					.getDouble(mListCursor5.getColumnIndexOrThrow("AVG("
							+ ADDatabaseAdapter.KEY_AVG_SPEED + ")"));
			mListCursor5.moveToNext(); // 移動到下一筆資料
		}

		Log.e("DEBUG", val02[5] + " " + val03[5] + " " + val04[5] + " "
				+ ntext[5]);

		
		// Saturday, the last day of the slot walk.
		slotDate.add(Calendar.DATE, 1);
		week_index = slotDate.get(Calendar.DAY_OF_WEEK) - 1;
		Log.e("EEEaaa",dateFormat.format(slotDate.getTime()));
		nowdata = dateFormat.format(slotDate.getTime());
		nowdataog=dateFormat01.format(slotDate.getTime());
		nowdata2 = dateFormat.format(slotDate.getTime());
		// The Saturday closes the title, for example 2024/05/12-2024/05/18.
		title = title + "-" + nowdata;

		if(week_index<0){
			week_index = 0;
		}

		// Saturday's date as both start and end.
		datearraystatr[6] = nowdata;
		datearrayend[6] = nowdata2;
		columnLabels[6] = nowdataog + "\n" + weekd[week_index];
		// Queries Saturday alone.
		Cursor mListCursor6 = mADDatabaseAdapter.getDayData(nowdata, nowdata2);
		mListCursor6.moveToFirst(); // 移動到第一筆資料
		while (!mListCursor6.isAfterLast()) {
			val02[6] = mListCursor6.getDouble(mListCursor6
					.getColumnIndexOrThrow("SUM("
							+ ADDatabaseAdapter.KEY_TIME_MINUTE + ")"));// 時間
			val03[6] = mListCursor6.getDouble(mListCursor6
					.getColumnIndexOrThrow("SUM("
							+ ADDatabaseAdapter.KEY_DISTANCE + ")"));// 距離
			val04[6] = mListCursor6.getDouble(mListCursor6
					.getColumnIndexOrThrow("SUM("
							+ ADDatabaseAdapter.KEY_CALORIES + ")"));// 卡路里
			ntext[6] = mListCursor6.getInt(mListCursor6
					.getColumnIndexOrThrow("AVG("
							+ ADDatabaseAdapter.KEY_AVG_SPEED + ")"));
			val02[6] = val02[6] / 60 / 60 / 1000;
			LineChartView.text001[6] = mListCursor6
					.getDouble(mListCursor6.getColumnIndexOrThrow("AVG("
							+ ADDatabaseAdapter.KEY_AVG_SPEED + ")"));
			mListCursor6.moveToNext(); // 移動到下一筆資料
		}

		Log.e("DEBUG", val02[6] + " " + val03[6] + " " + val04[6] + " "
				+ ntext[6]);

		// Closed after Saturday's query.
		mADDatabaseAdapter.close();
		// Shows the Sunday-to-Saturday title.
		textViewdatetitle3.setText(title);
		int sbgi = sbg[0];

		chartView = (LineChartView) findViewById(com.cynovia.spinningbike.R.id.chart);
		chartView.maxvalues = 0;
		// The bound is fixed at 7, which matches the array created at the start of this method.
		for (int ii = 0; ii < 7; ii++) {
			if (ntext[ii] > chartView.maxvalues) {
				chartView.maxvalues = ntext[ii];
			}
		}

		// As in week view, LineChartView.text now shares ntext's storage, so the seven lines below
		// rewrite ntext too.
		LineChartView.text = ntext;
		// Each day becomes the maximum minus its own value. The day with the highest average ends
		// at 0.
		LineChartView.text[0] = (chartView.maxvalues-LineChartView.text[0]);
		LineChartView.text[1] = (chartView.maxvalues-LineChartView.text[1]);
		LineChartView.text[2] = (chartView.maxvalues-LineChartView.text[2]);
		LineChartView.text[3] = (chartView.maxvalues-LineChartView.text[3]);
		LineChartView.text[4] = (chartView.maxvalues-LineChartView.text[4]);
		LineChartView.text[5] = (chartView.maxvalues-LineChartView.text[5]);
		LineChartView.text[6] = (chartView.maxvalues-LineChartView.text[6]);
		
		// With dateSi at 1, redata also fills column 7 from index 6 of each array and labels[6].
		redata(seriesMode, val02, val03, val04, columnLabels, sbgi);

		// The line chart is restarted after the columns.
		chartView.start(flag2);

	}

	/**
	 * Loads six months of yearstr, whose two-digit numbers come from dataM, one slot per month.
	 * Callers set columnLabels and the title beforehand, because this method reads the labels but
	 * never writes them. dataM must hold six entries.
	 */
	public void reMonthdata(String yearstr, String[] dataM) {
		// Columns 5 and 6 are shown and column 7 is hidden, since six months fill six slots.
		LLRLayoutHistogramViewchart05.setVisibility(View.VISIBLE);
		LLRLayoutHistogramViewchart06.setVisibility(View.VISIBLE);
		LLRLayoutHistogramViewchart07.setVisibility(View.GONE);
		RButtonbbbd05.setVisibility(View.VISIBLE);
		RButtonbbbd06.setVisibility(View.VISIBLE);
		RButtonbbbd07.setVisibility(View.GONE);

		// Six integer averages, one per month.
		ntext = new int[6];
		// One adapter serves all six month queries and is closed after the last one.
		ADDatabaseAdapter mADDatabaseAdapter = new ADDatabaseAdapter(ADCPage02.this);
		mADDatabaseAdapter.open();

		// In this view the detail page gets the year as the start and the two-digit month as the
		// end.
		datearraystatr[0] = yearstr;
		datearrayend[0] = dataM[0];
		// Queries one month by year string and month string.
		Cursor mListCursor = mADDatabaseAdapter.getMonthData(yearstr, dataM[0]);
		mListCursor.moveToFirst(); // 移動到第一筆資料
		// Each row overwrites slot 0, so if more than one row comes back, the last row's values
		// are kept.
		while (!mListCursor.isAfterLast()) {

			val02[0] = mListCursor.getDouble(mListCursor
					.getColumnIndexOrThrow("SUM("
							+ ADDatabaseAdapter.KEY_TIME_MINUTE + ")"));// 時間
			val03[0] = mListCursor.getDouble(mListCursor
					.getColumnIndexOrThrow("SUM("
							+ ADDatabaseAdapter.KEY_DISTANCE + ")"));// 距離
			val04[0] = mListCursor.getDouble(mListCursor
					.getColumnIndexOrThrow("SUM("
							+ ADDatabaseAdapter.KEY_CALORIES + ")"));// 卡路里
			// Divides by 3,600,000, as in the other views.
			val02[0] = val02[0] / 60 / 60 / 1000;
			LineChartView.text001[0] = mListCursor
					.getDouble(mListCursor.getColumnIndexOrThrow("AVG("
							+ ADDatabaseAdapter.KEY_AVG_SPEED + ")"));
			// Here ntext is derived from the double average with a cast, which drops the fraction.
			// Example: 23.7 becomes 23.
			ntext[0] = (int) LineChartView.text001[0];
			mListCursor.moveToNext(); // 移動到下一筆資料
		}
		mListCursor.close();

		// Second month of the half-year.
		datearraystatr[1] = yearstr;
		datearrayend[1] = dataM[1];
		// Queries the second month.
		Cursor mListCursor0 = mADDatabaseAdapter.getMonthData(yearstr, dataM[1]);
		mListCursor0.moveToFirst(); // 移動到第一筆資料
		while (!mListCursor0.isAfterLast()) {

			val02[1] = mListCursor0.getDouble(mListCursor0
					.getColumnIndexOrThrow("SUM("
							+ ADDatabaseAdapter.KEY_TIME_MINUTE + ")"));// 時間
			val03[1] = mListCursor0.getDouble(mListCursor0
					.getColumnIndexOrThrow("SUM("
							+ ADDatabaseAdapter.KEY_DISTANCE + ")"));// 距離
			val04[1] = mListCursor0.getDouble(mListCursor0
					.getColumnIndexOrThrow("SUM("
							+ ADDatabaseAdapter.KEY_CALORIES + ")"));// 卡路里
			val02[1] = val02[1] / 60 / 60 / 1000;
			LineChartView.text001[1] = mListCursor0
					.getDouble(mListCursor0.getColumnIndexOrThrow("AVG("
							+ ADDatabaseAdapter.KEY_AVG_SPEED + ")"));
			ntext[1] = (int) LineChartView.text001[1];
			mListCursor0.moveToNext(); // 移動到下一筆資料
		}
		mListCursor0.close();

		// Third month.
		datearraystatr[2] = yearstr;
		datearrayend[2] = dataM[2];
		// Queries the third month.
		Cursor mListCursor2 = mADDatabaseAdapter.getMonthData(yearstr, dataM[2]);
		mListCursor2.moveToFirst(); // 移動到第一筆資料
		while (!mListCursor2.isAfterLast()) {

			val02[2] = mListCursor2.getDouble(mListCursor2
					.getColumnIndexOrThrow("SUM("
							+ ADDatabaseAdapter.KEY_TIME_MINUTE + ")"));// 時間
			val03[2] = mListCursor2.getDouble(mListCursor2
					.getColumnIndexOrThrow("SUM("
							+ ADDatabaseAdapter.KEY_DISTANCE + ")"));// 距離
			val04[2] = mListCursor2.getDouble(mListCursor2
					.getColumnIndexOrThrow("SUM("
							+ ADDatabaseAdapter.KEY_CALORIES + ")"));// 卡路里
			val02[2] = val02[2] / 60 / 60 / 1000;
			LineChartView.text001[2] = mListCursor2
					.getDouble(mListCursor2.getColumnIndexOrThrow("AVG("
							+ ADDatabaseAdapter.KEY_AVG_SPEED + ")"));
			ntext[2] = (int) LineChartView.text001[2];
			mListCursor2.moveToNext(); // 移動到下一筆資料
		}
		mListCursor2.close();

		// Fourth month.
		datearraystatr[3] = yearstr;
		datearrayend[3] = dataM[3];
		// Queries the fourth month.
		Cursor mListCursor3 = mADDatabaseAdapter.getMonthData(yearstr, dataM[3]);
		mListCursor3.moveToFirst(); // 移動到第一筆資料
		while (!mListCursor3.isAfterLast()) {

			val02[3] = mListCursor3.getDouble(mListCursor3
					.getColumnIndexOrThrow("SUM("
							+ ADDatabaseAdapter.KEY_TIME_MINUTE + ")"));// 時間
			val03[3] = mListCursor3.getDouble(mListCursor3
					.getColumnIndexOrThrow("SUM("
							+ ADDatabaseAdapter.KEY_DISTANCE + ")"));// 距離
			val04[3] = mListCursor3.getDouble(mListCursor3
					.getColumnIndexOrThrow("SUM("
							+ ADDatabaseAdapter.KEY_CALORIES + ")"));// 卡路里
			val02[3] = val02[3] / 60 / 60 / 1000;
			LineChartView.text001[3] = mListCursor3
					.getDouble(mListCursor3.getColumnIndexOrThrow("AVG("
							+ ADDatabaseAdapter.KEY_AVG_SPEED + ")"));
			ntext[3] = (int) LineChartView.text001[3];
			mListCursor3.moveToNext(); // 移動到下一筆資料
		}
		mListCursor3.close();

		// Fifth month.
		datearraystatr[4] = yearstr;
		datearrayend[4] = dataM[4];
		// Queries the fifth month.
		Cursor mListCursor4 = mADDatabaseAdapter.getMonthData(yearstr, dataM[4]);
		mListCursor4.moveToFirst(); // 移動到第一筆資料
		while (!mListCursor4.isAfterLast()) {

			val02[4] = mListCursor4.getDouble(mListCursor4
					.getColumnIndexOrThrow("SUM("
							+ ADDatabaseAdapter.KEY_TIME_MINUTE + ")"));// 時間
			val03[4] = mListCursor4.getDouble(mListCursor4
					.getColumnIndexOrThrow("SUM("
							+ ADDatabaseAdapter.KEY_DISTANCE + ")"));// 距離
			val04[4] = mListCursor4.getDouble(mListCursor4
					.getColumnIndexOrThrow("SUM("
							+ ADDatabaseAdapter.KEY_CALORIES + ")"));// 卡路里
			val02[4] = val02[4] / 60 / 60 / 1000;
			LineChartView.text001[4] = mListCursor4
					.getDouble(mListCursor4.getColumnIndexOrThrow("AVG("
							+ ADDatabaseAdapter.KEY_AVG_SPEED + ")"));
			ntext[4] = (int) LineChartView.text001[4];
			mListCursor4.moveToNext(); // 移動到下一筆資料
		}
		mListCursor4.close();

		// Sixth month.
		datearraystatr[5] = yearstr;
		datearrayend[5] = dataM[5];
		// Queries the sixth month.
		Cursor mListCursor5 = mADDatabaseAdapter.getMonthData(yearstr, dataM[5]);
		mListCursor5.moveToFirst(); // 移動到第一筆資料
		while (!mListCursor5.isAfterLast()) {

			val02[5] = mListCursor5.getDouble(mListCursor5
					.getColumnIndexOrThrow("SUM("
							+ ADDatabaseAdapter.KEY_TIME_MINUTE + ")"));// 時間
			val03[5] = mListCursor5.getDouble(mListCursor5
					.getColumnIndexOrThrow("SUM("
							+ ADDatabaseAdapter.KEY_DISTANCE + ")"));// 距離
			val04[5] = mListCursor5.getDouble(mListCursor5
					.getColumnIndexOrThrow("SUM("
							+ ADDatabaseAdapter.KEY_CALORIES + ")"));// 卡路里
			val02[5] = val02[5] / 60 / 60 / 1000;
			LineChartView.text001[5] = mListCursor5
					.getDouble(mListCursor5.getColumnIndexOrThrow("AVG("
							+ ADDatabaseAdapter.KEY_AVG_SPEED + ")"));
			ntext[5] = (int) LineChartView.text001[5];
			mListCursor5.moveToNext(); // 移動到下一筆資料
		}
		mListCursor5.close();

		// Closed after the last month's query.
		mADDatabaseAdapter.close();
		int sbgi = sbg[0];

		chartView = (LineChartView) findViewById(com.cynovia.spinningbike.R.id.chart);
		chartView.maxvalues = 0;
		// The maximum is taken over the six monthly averages.
		for (int ii = 0; ii < 6; ii++) {
			if (ntext[ii] > chartView.maxvalues) {
				chartView.maxvalues = ntext[ii];
			}
		}

		// From here ntext and LineChartView.text are one array, so the rewrites below change both.
		LineChartView.text = ntext;
		// Each month becomes the maximum minus its own average. Example: {12, 30, 18, 0, 25, 30}
		// becomes {18, 0, 12, 30, 5, 0}.
		LineChartView.text[0] = (chartView.maxvalues-LineChartView.text[0]);
		LineChartView.text[1] = (chartView.maxvalues-LineChartView.text[1]);
		LineChartView.text[2] = (chartView.maxvalues-LineChartView.text[2]);
		LineChartView.text[3] = (chartView.maxvalues-LineChartView.text[3]);
		LineChartView.text[4] = (chartView.maxvalues-LineChartView.text[4]);
		LineChartView.text[5] = (chartView.maxvalues-LineChartView.text[5]);
		
		// On the shown paths dateSi is 0 here, so redata draws columns 1 to 6.
		redata(seriesMode, val02, val03, val04, columnLabels, sbgi);

		chartView.start(flag2);
	}

	/**
	 * Spreads the three series over the columns. sadi is passed on to each column, and sbgi picks the
	 * single colour when sadi is 1.
	 */
	public void redata(int sadi, double[] val02, double[] val03,
			double[] val04, String[] labels, int sbgi) {
		// These static maxima are shared by every HistogramView, so they are reset and recomputed
		// before any column's start call below.
		HistogramView.maxvalues[0] = 0;
		HistogramView.maxvalues[1] = 0;
		HistogramView.maxvalues[2] = 0;
		// The maxima are taken per series over indexes 0 to 5. Example: a time array of {1.5, 0,
		// 2.25, 0.5, 0, 1} gives 2.25 as maxvalues[0].
		for (int ii = 0; ii < 6; ii++) {
			if (val02[ii] > HistogramView.maxvalues[0]) {
				HistogramView.maxvalues[0] = val02[ii];
			}
			if (val03[ii] > HistogramView.maxvalues[1]) {
				HistogramView.maxvalues[1] = val03[ii];
			}
			if (val04[ii] > HistogramView.maxvalues[2]) {
				HistogramView.maxvalues[2] = val04[ii];

			}
		}

		// Column 7 is set up first in day view. By then the maxima above are already in place.
		if (dateSi == 1) {
			Log.e("日日日日日日日日", "日日日日日日日日");
			// Only day view fills the seventh column. labels and the value arrays must then hold at
			// least seven entries.
			setchart07(sadi, val02[6], val03[6], val04[6], labels[6], sbgi);

		}

		// Columns 1 to 6 each get one index from all three arrays and its matching label.
		setchart01(sadi, val02[0], val03[0], val04[0], labels[0], sbgi);
		setchart02(sadi, val02[1], val03[1], val04[1], labels[1], sbgi);
		setchart03(sadi, val02[2], val03[2], val04[2], labels[2], sbgi);
		setchart04(sadi, val02[3], val03[3], val04[3], labels[3], sbgi);
		setchart05(sadi, val02[4], val03[4], val04[4], labels[4], sbgi);
		setchart06(sadi, val02[5], val03[5], val04[5], labels[5], sbgi);

	}

	/**
	 * Fills column 1: it rounds the first two values, builds its coloured value text, starts its
	 * HistogramView and sets its label. The later setchart methods do the same for their own
	 * column.
	 */
	public void setchart01(int sadi, double d01, double d02, double d03,
			String datems, int rds) {
		// new BigDecimal(double) takes the exact binary value, and HALF_UP keeps one decimal.
		// Example: 1.25 is exact in binary and becomes 1.3.
		BigDecimal bc = new BigDecimal(d01);
		bc = bc.setScale(1, BigDecimal.ROUND_HALF_UP);
		d01 = bc.doubleValue();

		// The second value is rounded the same way. The third value is passed on unrounded.
		BigDecimal bc0 = new BigDecimal(d02);
		bc0 = bc0.setScale(1, BigDecimal.ROUND_HALF_UP);
		d02 = bc0.doubleValue();

		// Three lines in three colours, one per series. Html.fromHtml turns the font and br tags
		// into styled text.
		String sss = "<font color=\"#00a000\">" + d01
				+ "</font><br/><font color=\"#f55d4f\">" + d02
				+ "</font><br/><font color=\"#776b5f\">" + d03 + "</font>";
		// In one-series mode only d01 is shown, coloured by which sbg entry rds matches. If rds
		// matches none of them, the three-line text stays.
		if(sadi == 1){
			if(rds == sbg[0]){
				sss = "<font color=\"#00a000\">" + d01 + "</font>";
			}else if(rds == sbg[1]){
				sss = "<font color=\"#f55d4f\">" + d01 + "</font>";
			}else if(rds == sbg[2]){
				sss = "<font color=\"#776b5f\">" + d01 + "</font>";
			}
		}
		// The HTML is parsed into styled text for the value label.
		TextViewtitlenc01.setText(Html.fromHtml(sss));
		// The static flag is 2 while this column starts and 3 afterwards.
		flag1 = 2;
		// The rounded values go to the view, together with the mode and the sbg id.
		HistogramViewchart01.start(flag1, sadi, d01, d02, d03, 5000, 5000,
				5000, rds);

		 flag1 = 3;
		// The slot label: month name, weekday with date, or week range.
		TextViewdate1.setText(datems);
	}

	/**
	 * Same steps as setchart01, for column 2 and its two text views.
	 */
	public void setchart02(int sadi, double d01, double d02, double d03,
			String datems, int rds) {
		// Rounds to one decimal, half up.
		BigDecimal bc = new BigDecimal(d01);
		bc = bc.setScale(1, BigDecimal.ROUND_HALF_UP);
		d01 = bc.doubleValue();

		BigDecimal bc0 = new BigDecimal(d02);
		bc0 = bc0.setScale(1, BigDecimal.ROUND_HALF_UP);
		d02 = bc0.doubleValue();

		// Three coloured lines, unless one-series mode replaces them below.
		String sss = "<font color=\"#00a000\">" + d01
				+ "</font><br/><font color=\"#f55d4f\">" + d02
				+ "</font><br/><font color=\"#776b5f\">" + d03 + "</font>";
		// Keeps only d01 in the colour matched by rds.
		if(sadi == 1){
			if(rds == sbg[0]){
				sss = "<font color=\"#00a000\">" + d01 + "</font>";
			}else if(rds == sbg[1]){
				sss = "<font color=\"#f55d4f\">" + d01 + "</font>";
			}else if(rds == sbg[2]){
				sss = "<font color=\"#776b5f\">" + d01 + "</font>";
			}
		}
		// Column 2's value text.
		TextViewtitlenc02.setText(Html.fromHtml(sss));
		// Flag pattern as in setchart01: 2 during the start call, then 3.
		flag1 = 2;
		HistogramViewchart02.start(flag1, sadi, d01, d02, d03, 5000, 5000,
				5000, rds);
		
		flag1 = 3;
		// Column 2's label.
		TextViewdate2.setText(datems);
	}

	/**
	 * Same steps as setchart01, for column 3.
	 */
	public void setchart03(int sadi, double d01, double d02, double d03,
			String datems, int rds) {
		// Rounds to one decimal, half up.
		BigDecimal bc = new BigDecimal(d01);
		bc = bc.setScale(1, BigDecimal.ROUND_HALF_UP);
		d01 = bc.doubleValue();

		BigDecimal bc0 = new BigDecimal(d02);
		bc0 = bc0.setScale(1, BigDecimal.ROUND_HALF_UP);
		d02 = bc0.doubleValue();

		// Three coloured lines, unless one-series mode replaces them below.
		String sss = "<font color=\"#00a000\">" + d01
				+ "</font><br/><font color=\"#f55d4f\">" + d02
				+ "</font><br/><font color=\"#776b5f\">" + d03 + "</font>";
		
		// In one-series mode only d01 is kept, in the colour matched by rds.
		if(sadi == 1){
			if(rds == sbg[0]){
				sss = "<font color=\"#00a000\">" + d01 + "</font>";
			}else if(rds == sbg[1]){
				sss = "<font color=\"#f55d4f\">" + d01 + "</font>";
			}else if(rds == sbg[2]){
				sss = "<font color=\"#776b5f\">" + d01 + "</font>";
			}
		}
		
		// Column 3's value text.
		TextViewtitlenc03.setText(Html.fromHtml(sss));
		// Flag pattern as in setchart01: 2 during the start call, then 3.
		flag1 = 2;
		HistogramViewchart03.start(flag1, sadi, d01, d02, d03, 5000, 5000,
				5000, rds);
		
		flag1 = 3;
		// Column 3's label.
		TextViewdate3.setText(datems);
		
	}

	/**
	 * Same steps as setchart01, for column 4.
	 */
	public void setchart04(int sadi, double d01, double d02, double d03,
			String datems, int rds) {
		// Rounds to one decimal, half up.
		BigDecimal bc = new BigDecimal(d01);
		bc = bc.setScale(1, BigDecimal.ROUND_HALF_UP);
		d01 = bc.doubleValue();

		BigDecimal bc0 = new BigDecimal(d02);
		bc0 = bc0.setScale(1, BigDecimal.ROUND_HALF_UP);
		d02 = bc0.doubleValue();

		// Three coloured lines, unless one-series mode replaces them below.
		String sss = "<font color=\"#00a000\">" + d01
				+ "</font><br/><font color=\"#f55d4f\">" + d02
				+ "</font><br/><font color=\"#776b5f\">" + d03 + "</font>";

		// In one-series mode only d01 is kept.
		if(sadi == 1){
			if(rds == sbg[0]){
				sss = "<font color=\"#00a000\">" + d01 + "</font>";
			}else if(rds == sbg[1]){
				sss = "<font color=\"#f55d4f\">" + d01 + "</font>";
			}else if(rds == sbg[2]){
				sss = "<font color=\"#776b5f\">" + d01 + "</font>";
			}
		}
		
		// Column 4's value text.
		TextViewtitlenc04.setText(Html.fromHtml(sss));

		// Flag pattern as in setchart01: 2 during the start call, then 3.
		flag1 = 2;
		HistogramViewchart04.start(flag1, sadi, d01, d02, d03, 5000, 5000,
				5000, rds);

		 flag1 = 3;
		// Column 4's label.
		TextViewdate4.setText(datems);
	}

	/**
	 * Same steps as setchart01, for column 5, which may be inside a hidden container in week view.
	 */
	public void setchart05(int sadi, double d01, double d02, double d03,
			String datems, int rds) {
		// Rounds to one decimal, half up.
		BigDecimal bc = new BigDecimal(d01);
		bc = bc.setScale(1, BigDecimal.ROUND_HALF_UP);
		d01 = bc.doubleValue();

		BigDecimal bc0 = new BigDecimal(d02);
		bc0 = bc0.setScale(1, BigDecimal.ROUND_HALF_UP);
		d02 = bc0.doubleValue();

		// Three coloured lines, unless one-series mode replaces them below.
		String sss = "<font color=\"#00a000\">" + d01
				+ "</font><br/><font color=\"#f55d4f\">" + d02
				+ "</font><br/><font color=\"#776b5f\">" + d03 + "</font>";

		// In one-series mode only d01 is kept.
		if(sadi == 1){
			if(rds == sbg[0]){
				sss = "<font color=\"#00a000\">" + d01 + "</font>";
			}else if(rds == sbg[1]){
				sss = "<font color=\"#f55d4f\">" + d01 + "</font>";
			}else if(rds == sbg[2]){
				sss = "<font color=\"#776b5f\">" + d01 + "</font>";
			}
		}
		
		// Column 5's value text.
		TextViewtitlenc05.setText(Html.fromHtml(sss));
		// Flag pattern as in setchart01: 2 during the start call, then 3.
		flag1 = 2;
		HistogramViewchart05.start(flag1, sadi, d01, d02, d03, 5000, 5000,
				5000, rds);

		flag1 = 3;
		// Column 5's label.
		TextViewdate5.setText(datems);
	}

	/**
	 * Same steps as setchart01, for column 6.
	 */
	public void setchart06(int sadi, double d01, double d02, double d03,
			String datems, int rds) {
		// Rounds to one decimal, half up.
		BigDecimal bc = new BigDecimal(d01);
		bc = bc.setScale(1, BigDecimal.ROUND_HALF_UP);
		d01 = bc.doubleValue();

		BigDecimal bc0 = new BigDecimal(d02);
		bc0 = bc0.setScale(1, BigDecimal.ROUND_HALF_UP);
		d02 = bc0.doubleValue();

		// Three coloured lines, unless one-series mode replaces them below.
		String sss = "<font color=\"#00a000\">" + d01
				+ "</font><br/><font color=\"#f55d4f\">" + d02
				+ "</font><br/><font color=\"#776b5f\">" + d03 + "</font>";
		// In one-series mode only d01 is kept.
		if(sadi == 1){
			if(rds == sbg[0]){
				sss = "<font color=\"#00a000\">" + d01 + "</font>";
			}else if(rds == sbg[1]){
				sss = "<font color=\"#f55d4f\">" + d01 + "</font>";
			}else if(rds == sbg[2]){
				sss = "<font color=\"#776b5f\">" + d01 + "</font>";
			}
		}
		
		// Column 6's value text.
		TextViewtitlenc06.setText(Html.fromHtml(sss));
		// Flag pattern as in setchart01: 2 during the start call, then 3.
		flag1 = 2;
		HistogramViewchart06.start(flag1, sadi, d01, d02, d03, 5000, 5000,
				5000, rds);
		
		flag1 = 3;
		// Column 6's label.
		TextViewdate6.setText(datems);
	}

	/**
	 * Same steps as setchart01, for column 7. redata calls it only when dateSi is 1.
	 */
	public void setchart07(int sadi, double d01, double d02, double d03,
			String datems, int rds) {
		// Rounds to one decimal, half up.
		BigDecimal bc = new BigDecimal(d01);
		bc = bc.setScale(1, BigDecimal.ROUND_HALF_UP);
		d01 = bc.doubleValue();

		BigDecimal bc0 = new BigDecimal(d02);
		bc0 = bc0.setScale(1, BigDecimal.ROUND_HALF_UP);
		d02 = bc0.doubleValue();

		// Three coloured lines, unless one-series mode replaces them below.
		String sss = "<font color=\"#00a000\">" + d01
				+ "</font><br/><font color=\"#f55d4f\">" + d02
				+ "</font><br/><font color=\"#776b5f\">" + d03 + "</font>";
		
		// In one-series mode only d01 is kept.
		if(sadi == 1){
			if(rds == sbg[0]){
				sss = "<font color=\"#00a000\">" + d01 + "</font>";
			}else if(rds == sbg[1]){
				sss = "<font color=\"#f55d4f\">" + d01 + "</font>";
			}else if(rds == sbg[2]){
				sss = "<font color=\"#776b5f\">" + d01 + "</font>";
			}
		}
		
		// Column 7's value text.
		TextViewtitlenc07.setText(Html.fromHtml(sss));
		// Flag pattern as in setchart01: 2 during the start call, then 3.
		flag1 = 2;
		HistogramViewchart07.start(flag1, sadi, d01, d02, d03, 5000, 5000,
				5000, rds);

		
		flag1 = 3;
		// Saturday's date and name in day view.
		TextViewdate7.setText(datems);
	}
}
