/*
 * Plans a cycling route on a Baidu map and then plays a ride along it, driven by sport data from
 * the spinning bike controller. Long presses fill kMarkers in a fixed order: the hidden runner at
 * index 0, the start at 1, the end at 2 and via points from 3. getDirectionPath hands those
 * positions to RoutePlanSearch. onGetDrivingRouteResult draws the driving route, sets
 * mTargetDistance in kilometres, flattens the way points into the parallel lists mPath and
 * mPathPoints, and loads an elevation chart. Pressing Start starts the controller and a one-second
 * RefreshUI timer. Each tick, UpdateUI moves the runner along mPath in proportion to distance over
 * target. The target distance, the Stop button or a console disconnect leads to saveData, which
 * writes a History row and opens the summary screen. The favorites and MMF training modes pick
 * routes from a list and ignore long presses.
 */
package com.cynovia.spinningbike.baidu;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cynovia.spinningbike.ADApplication;
import com.cynovia.spinningbike.ADGymiRouteBaiduActivity;
import com.cynovia.spinningbike.ADSQLiteOpenHelper;
import com.cynovia.spinningbike.ADSettings;
import com.cynovia.spinningbike.ADWorkSummaryActivity;
import com.cynovia.spinningbike.R;
import com.cynovia.spinningbike.adapi.ADPushWorkoutToIConsole;
import com.cynovia.spinningbike.api.ADSpinningBikeController;
import com.cynovia.spinningbike.api.ADSportData;
import com.cynovia.spinningbike.api.constants.ADDistanceUnit;
import com.cynovia.spinningbike.api.constants.ADSpinningBikeStatus;
import com.cynovia.spinningbike.util.FavoriteListViewAdapter;
import com.cynovia.spinningbike.util.MmfListViewAdapter;
import com.cynovia.spinningbike.util.PathUtil;
import com.cynovia.spinningbike.util.RouteBrief;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.mapmyfitness.mmdk.Mmdk;
import com.mapmyfitness.mmdk.error.MmdkError;
import com.mapmyfitness.mmdk.route.MmdkRoute;
import com.mapmyfitness.mmdk.route.MmdkRouteFilter;
import com.mapmyfitness.mmdk.route.MmdkRouteList;
import com.mapmyfitness.mmdk.route.MmdkRouteManager;

import de.timroes.android.listview.EnhancedListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for POI, suggestion and route-plan searches, for the area popup
 * menu and for ADMapUtility callbacks, so every search result comes back to a method of this class
 * on the map SDK's callback.
 */
@SuppressLint("NewApi")
public class ADGymCenterBaiduMapActivity extends FragmentActivity  implements ADMapUtilityListener,
																			  OnGetRoutePlanResultListener,
																			  PopupMenu.OnMenuItemClickListener,
																			  OnGetSuggestionResultListener,
																			  OnGetPoiSearchResultListener{

	/**
	 * City keyword search driven by the search box; onGetPoiResult receives its results, and
	 * onDestroy releases it.
	 */
	private PoiSearch mPoiSearch = null;
    /**
     * Its listener is this activity, so results would reach onGetSuggestionResult; onDestroy
     * releases it.
     */
    private SuggestionSearch mSuggestionSearch = null;
	private MapView                        mMapView;
	private BaiduMap                       mMap;
	
	public  Button    AreaButton;
	
	/**
	 * drawchart replaces the whole list with each elevation answer, then hands it to the chart
	 * view.
	 */
	private ArrayList<ADElevationPoint>    mElevationPoints = new ArrayList<ADElevationPoint>();
	
	FragmentActivity		               mContext         = null;
	private LocationManager                mLocationManager = null;
	private boolean	                       mIsFirstZoomTo   = true;
	/**
	 * Index layout that getDirectionPath, reloadMapObjects and the start button depend on: 0 is
	 * the runner placed by initRunnerMarker, 1 the start, 2 the end, and 3 onward the via points
	 * in the order they go to the route search.
	 */
	private	List<Overlay>					   kMarkers	        = new ArrayList<Overlay>();
	/**
	 * Last map-refresh distance, rounded to two decimals; starting at -1 means the first positive
	 * distance always differs and triggers a refresh.
	 */
	private float                          mCurrentDistance = -1.0f;
	/**
	 * Route way points in travel order, set by onGetDrivingRouteResult; updateRunnerLocation
	 * indexes it by completion ratio, and it must be set before Start is pressed.
	 */
	private ArrayList<LatLng>			   mPath;
	/**
	 * Red line of the part already ridden; it is created on the first runner update and afterwards
	 * only has its points replaced.
	 */
	private Polyline						   	   mRiddenPathLine;
	/**
	 * Visible runner icon, created lazily by the first updateRunnerLocation and then only moved.
	 */
	private Marker															bicycle_marker;
	/**
	 * Copy of mTargetDistance taken while the route's way points are collected.
	 */
	private float                          mRouteDistance;
	
	/**
	 * Created once in onWindowFocusChanged, sized from the street view image; street view requests
	 * and distance updates go through it.
	 */
	private ADMapUtility                   mMapUtility      = null;
	private ImageView                      mImageViewStreet = null;
	private ProgressBar 				   loading;
	private View                           mInfoBar;
	/**
	 * Parallel to mPlaces: onGetPoiResult appends to both together, so a list position picks the
	 * matching coordinate.
	 */
	private List<LatLng>				   placeLatLngs	   = new ArrayList<LatLng>();
	/**
	 * Route length in kilometres, rounded to two decimals; UpdateUI ends the ride once sport
	 * distance reaches it, and the runner ratio divides by it.
	 */
	private float						   mTargetDistance  = 0f;
	private Button 						   mButtonStart     = null;
	private Button 						   mButtonPause     = null;
	private Button 						   mButtonStop	    = null;
	private Button						   mButtonBack	    = null;
	/**
	 * True until Start is first pressed; while true, via points can still be added or removed.
	 */
	private boolean 					   mIsFirstStart	= true;
	private TextView					   mTextViewBarDistance = null;
	private log 						   logger = new log();
	/**
	 * Runner position from the previous update, so street view can face from it towards iamhere.
	 */
	private LatLng						   iamhere_b = null;
	private LatLng						   iamhere = null;
	private String						   area = "全國";
	
	/**
	 * mDistance, mTimeMinute, mTimeSecond and mCalories hold the last values UpdateUI read from
	 * the controller; saveData stores these rather than reading the controller again.
	 */
	double mDistance;
	int    mTimeMinute;
	int    mTimeSecond;
	int    mCalories;
	
	/**
	 * One-second UI tick scheduled by the first Start; saveData and onDestroy cancel it and set it
	 * to null.
	 */
	private Timer mRefreshUI = null;
	
	private View mButtonLayer;
	private ImageView mImageViewLayer;
	private View mLayerItem;
	/**
	 * True means the layer panel is closed; a click flips it. mIncline and mSportData follow the
	 * same rule for their panels, and opening any panel closes the other two.
	 */
	private boolean mLayer = true;
	private View mLayerStandars;
	private View mLayerHybrid;
	private View mLayerStreetView;
	private View mIconStandars;
	private View mIconStreetView;
	private View mIconHybrid;
	
	private boolean mIncline = true;
	private ImageView mImageViewIncline;
	private View mInclineItem;
	
	private boolean mSportData = true;
	private ImageView mImageViewSportData;
	private View mSportDataItem;
	private TextView mTextViewTime;
	private TextView mTextViewDistance;
	private TextView mTextViewCalories;
	private TextView mTextViewSpeed;
	private TextView mTextViewRPM;
	private TextView mTextViewHeartRate;

	private View mGymBaiduMapIconStandars;
	private View mGymBaiduMapIconStreetView;
	private View mGymBaiduMapIconHybrid;
	
	private int mNowLoad = -1;

	/**
	 * mStart and mPause are set by the Start and Pause buttons and cleared by UpdateUI once the
	 * controller reports the matching status, which is when the buttons are enabled again.
	 */
	private boolean mStart = false;
	private boolean mPause = false;
	private Overlay 	   nSMarker;
	private Overlay 		   nEMarker;
	/**
	 * Start point chosen by long press; street view looks from here, heading 0, before any
	 * distance is ridden.
	 */
	private LatLng 			   start_latlng;
	/**
	 * Parallel to mPath, one entry per way point: onGetDrivingRouteResult sets each point's
	 * cumulative distance in metres and the bearing towards the next point.
	 */
	private List<ADPathPoint> mPathPoints = new ArrayList<ADPathPoint>();
	
	private EditText       mSearchEditText  = null;
	/**
	 * Rows for the place list; the keys placeName and placeDescription feed the two text lines of
	 * mSimpleAdapter.
	 */
	private List<Map<String, String>>      mPlaces          = new ArrayList<Map<String, String>>();
	private SimpleAdapter                  mSimpleAdapter   = null;
	private ListView                       mPlaceListView   = null;
	
	private ArrayAdapter<String> sugAdapter = null ;
	private Date time=new Date();
	private Date nextTime=new Date(); 
	/**
	 * Cleared by the first UpdateUI after it zeroes the controller's distance;
	 * updateDistanceTextView zeroes it too while this is true.
	 */
	private boolean firstRun=true;
	/**
	 * Number of updateDistanceTextView calls; the first ten show zero ridden distance.
	 */
	private int distanceCount=0;
	
	LatLng nodeLocation = null;
	String nodeTitle = null;
	
	/**
	 * Driving route line from the last successful plan and the overlay that draws it.
	 */
	RouteLine route = null;
	OverlayManager routeOverlay = null;
	
	int nodeIndex = -1; // 節點索引
	
	EnhancedListView mFavoriteListview = null;
	FavoriteListViewAdapter mFavoriteListviewAdapter = null;
	MmfListViewAdapter mMmfListviewAdapter = null;
	
	private long mStartTime;
	private long mEndTime;
	
	/**
	 * Set once by saveData so the row is written and the summary opened a single time, however
	 * many of Stop, the target check or the disconnect dialog call it.
	 */
	boolean bDataSaved = false;
	
	int count=0;
	
	double da001 = 0.0;
	// 街景方位角
	int mStreetViewHeading = 0;
	/**
	 * Watches the console link: a Bluetooth disconnect or a comwire timeout opens the
	 * stop-and-save dialog, and a headset plug event starts or stops comwire communication.
	 * onCreate chooses which actions are registered.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED
					.equals(action)) {
				System.out.println("BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED");

			} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
				System.out.println("BluetoothDevice.ACTION_ACL_DISCONNECTED");
				ShowMsgDialog();
			} else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
			} else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
				// Plug events are acted on only in service state 2 or 5 and only over a comwire
				// link.
				if (ADSpinningBikeController.getInstance().getServiceState() == 2
						|| ADSpinningBikeController.getInstance()
								.getServiceState() == 5) {

					if (ADSpinningBikeController.getInstance().isComWire()) {
						// The state extra defaults to 0 when missing; 1 starts communication and
						// any other value stops it.
						int reslut = intent.getIntExtra("state", 0);

						if (reslut == 1) {
							ADSpinningBikeController.getInstance()
									.startComwireComm();
						} else {
							ADSpinningBikeController.getInstance()
									.stopComwireComm();
						}
					}
				}
			}
			else if("__Comwire__Connection__Timeout__".equals(action)) {
				ShowMsgDialog();
			}
		}
	};
	/**
	 * Shared by SearchClicked and MyMmdkRouteListCallback; dismissProgressDialog closes it and
	 * sets it to null.
	 */
	ProgressDialog mProgressDialog = null;
	int i = 1;
	int flaggg = 0;

	
	/**
	 * Builds the screen, wires every button and list for the current training mode, and registers
	 * the console receiver last.
	 */
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map SDK is initialised before setContentView, because the layout inflates the
		// MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_adgym_center_map_baidu);
		// 保持螢幕別暗掉
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		   // 初始化泛用型搜尋
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(this);

        // 初始化建議搜尋
        mSuggestionSearch = SuggestionSearch.newInstance();
        mSuggestionSearch.setOnGetSuggestionResultListener(this);
        sugAdapter = new ArrayAdapter<String>(ADGymCenterBaiduMapActivity.this, android.R.layout.simple_dropdown_item_1line);
		// 當editView被選取時鍵盤不會被彈出
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// The policy only logs disk and network access on the main thread, so the elevation POST
		// made from the route callback shows up in the log rather than failing.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build();
		StrictMode.setThreadPolicy(policy);
		mContext = this;
		mLocationManager = (LocationManager)ADGymCenterBaiduMapActivity.this.getSystemService(Context.LOCATION_SERVICE);
		// Setting up the map before the buttons also puts the hidden runner at kMarkers index 0,
		// ahead of any long press.
		setUpMapIfNeeded();
		
		mImageViewStreet = (ImageView)findViewById(R.id.imageViewStreet);
		mInfoBar = findViewById(R.id.relativeLayout_info_bar);
		mButtonBack = (Button)findViewById(R.id.buttonBack);
		loading = (ProgressBar)findViewById(R.id.progBar);
		mButtonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// setUpIncline looks up the same layer views again and replaces the click listeners
		// setUpLayer set, so its listeners are the ones in effect.
		setUpLayer();
		setUpIncline();
		setUpSportData();
		
		mButtonStart = (Button)findViewById(R.id.buttonStart);
		// Start handler: the first press begins the ride and each later press resumes it. Both
		// paths disable all three buttons until UpdateUI sees the controller running.
		mButtonStart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				try {
				
				
				// In the favorites and MMF modes the first press also hides the route list, the
				// search box and the area button, and re-enables the panel buttons that the list
				// had disabled.
				if (mIsFirstStart) {
					ADApplication.baiduWorkoutStarted = true;
					if (ADApplication.TrainingMode == ADApplication.TrainingModeRouteFavorites)
					{
						mButtonLayer.setEnabled(true);
						mImageViewIncline.setEnabled(true);
						mImageViewSportData.setEnabled(true);
						mInclineItem.setVisibility(View.INVISIBLE);
						
						View hide = findViewById(R.id.iroute_hide_favorite_btn);
						View show = findViewById(R.id.iroute_show_favorite_btn);
						View listview_block = findViewById(R.id.iroute_favorite_block);
						hide.setVisibility(View.INVISIBLE);
						show.setVisibility(View.INVISIBLE);
						listview_block.setVisibility(View.INVISIBLE);
						updateDistanceTextView();
						mSearchEditText.setVisibility(View.INVISIBLE);
						AreaButton.setVisibility(View.INVISIBLE);
					}
					else if (ADApplication.TrainingMode == ADApplication.TrainingModeRouteMMF)
					{
						mButtonLayer.setEnabled(true);
						mImageViewIncline.setEnabled(true);
						mImageViewSportData.setEnabled(true);
						mInclineItem.setVisibility(View.INVISIBLE);
						
						View hide = findViewById(R.id.iroute_hide_favorite_btn);
						View show = findViewById(R.id.iroute_show_favorite_btn);
						View listview_block = findViewById(R.id.iroute_favorite_block);
						hide.setVisibility(View.INVISIBLE);
						show.setVisibility(View.INVISIBLE);
						listview_block.setVisibility(View.INVISIBLE);
						updateDistanceTextView();
						mSearchEditText.setVisibility(View.INVISIBLE);
						AreaButton.setVisibility(View.INVISIBLE);
					}
					
					mInfoBar.setVisibility(View.VISIBLE);
					setUpAPI();
					if (ADSettings.getInstance().getDistanceUnit() == ADDistanceUnit.Km) {
						ADSettings.getInstance().setDistanceUnit(ADDistanceUnit.Km);
					} else {
						ADSettings.getInstance().setDistanceUnit(ADDistanceUnit.Ml);
					}
					
					Date now = new Date();
					mStartTime = now.getTime();
					
					ADSpinningBikeController.getInstance().
					setHeartRateSensorType(ADSettings.getInstance().getHeartRateSensorType());
					
					// The controller starts with the distance unit and gear ratio from settings
					// and zero for the other arguments.
					ADSpinningBikeController.getInstance().start(0,
				    		0.0f,
				    		ADSettings.getInstance().getDistanceUnit(),
				    		0,
				    		ADSettings.getInstance().getGearRatio());
					
					
					// First tick at once, then every 1000 ms; each tick posts UpdateUI to the UI
					// thread.
					mRefreshUI = new Timer();
					mRefreshUI.schedule(new RefreshUI(), 0, 1000);
					
					// After this the start and end markers at kMarkers 1 and 2 can no longer be
					// dragged; with fewer than three entries the casts throw and the catch below
					// runs.
					mIsFirstStart=false;
					((Marker)kMarkers.get(0)).setDraggable(false);
					((Marker)kMarkers.get(1)).setDraggable(false);
					
					mButtonStop.setVisibility(View.VISIBLE);
					updateDistanceTextView();
					mTextViewBarDistance.setVisibility(View.VISIBLE);
					mButtonBack.setVisibility(View.INVISIBLE);
					updateLoad();
					// Puts the runner on the first route point; this needs mPath from a successful
					// route plan.
					updateRunnerLocation(0.0f);
					
					mButtonStart.setVisibility(View.INVISIBLE);
					mButtonPause.setVisibility(View.VISIBLE);
					// All buttons stay disabled until UpdateUI sees status Start with minute plus
					// second above zero, and then it enables Pause and Stop.
					mButtonStart.setEnabled(false);
					mButtonPause.setEnabled(false);
					mButtonStop.setEnabled(false);
					mStart = true;
					
				} else {
					mStart = true;
					ADSpinningBikeController.getInstance().resumeStart();
					mButtonStart.setVisibility(View.INVISIBLE);
					mButtonPause.setVisibility(View.VISIBLE);
					mButtonStart.setEnabled(false);
					mButtonPause.setEnabled(false);
					mButtonStop.setEnabled(false);
					
				}
				} catch (Exception e)
				{
					// Any failure above leaves the same button state as a successful press.
					mStart = true;
					mButtonStart.setVisibility(View.INVISIBLE);
					mButtonPause.setVisibility(View.VISIBLE);
					mButtonStart.setEnabled(false);
					mButtonPause.setEnabled(false);
					mButtonStop.setEnabled(false);
				}
			}
		});
		
		mButtonPause = (Button)findViewById(R.id.buttonPause);
		mButtonPause.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// UpdateUI clears mPause and enables Start and Stop once the controller reports
				// Pause.
				mPause = true;
				ADSpinningBikeController.getInstance().pause();
				
				mButtonStart.setVisibility(View.VISIBLE);
				mButtonPause.setVisibility(View.INVISIBLE);
				mButtonStart.setEnabled(false);
				mButtonPause.setEnabled(false);
				mButtonStop.setEnabled(false);
			}
		});
		
		mButtonStop = (Button)findViewById(R.id.buttonStop);
		mButtonStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Stops the controller first, then saveData writes the row and leaves for the
				// summary.
				ADSpinningBikeController.getInstance().stop();
				saveData();
				
			}
		});
		
		mTextViewBarDistance = (TextView)findViewById(R.id.textViewDistance);
		
		mPlaceListView = (ListView)findViewById(R.id.listviewPlace);
		mSimpleAdapter = new SimpleAdapter(ADGymCenterBaiduMapActivity.this,
				                           mPlaces,
				                           android.R.layout.simple_list_item_2,
				                           new String[] { "placeName", "placeDescription" },
				                           new int[] { android.R.id.text1, android.R.id.text2 });
		mPlaceListView.setAdapter(mSimpleAdapter);
		mPlaceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				// The list position indexes mPlaces, and the row id indexes placeLatLngs; a
				// SimpleAdapter row id equals its position, so both refer to the same POI.
				Map<String, String> place = mPlaces.get(position);
				mPlaceListView.setVisibility(View.INVISIBLE);
				String reference = place.get("reference");
				mSearchEditText.setText("");
				
				// Centres on the chosen place at zoom 18, the upper limit moveToLocation allows.
				moveToLocation(placeLatLngs.get((int)id), 18);
			}
		});
		
		mSearchEditText = (EditText)findViewById(R.id.editTextSearch);
		mSearchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable editable) {
				// Fewer than two characters hides the list. Two or more start a city search, where
				// the city is the area button's text and a page holds 20 results, and
				// onGetPoiResult shows them.
				if (editable.length() < 2) {
					mPlaceListView.setVisibility(View.INVISIBLE);
				} else {
					// 使用百度搜尋功能搜尋地點
					String search_city = AreaButton.getText().toString();
					String search_keyword = editable.toString();
					mPoiSearch.searchInCity((new PoiCitySearchOption())
				            .city(search_city)
				            .keyword(search_keyword)
				            .pageCapacity(20));                // 設定每頁容量
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count){}
		});
		mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            boolean handled = false;
	            // The search key runs the same city search, but on one character or none it shows
	            // an error on the box instead.
	            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
	    			
	    			if (mSearchEditText.getText().toString().length() > 1) {
	    				
	    				// 透過百度服務搜尋地點
	    				String search_city = AreaButton.getText().toString();
	    				String search_keyword = mSearchEditText.getText().toString();
	    				mPoiSearch.searchInCity((new PoiCitySearchOption())
	    			            .city(search_city)
	    			            .keyword(search_keyword)
	    			            .pageCapacity(20));                // 設定每頁容量
	    			} else {
	    				mPlaceListView.setVisibility(View.INVISIBLE);
	    				mSearchEditText.setError(Html.fromHtml("<font color='red'>必须大于2字元</font>"));
	    			}
	                handled = true;
	            }
	            return handled;
	        }
	    });
		
		if (ADApplication.TrainingMode == ADApplication.TrainingModeRouteFavorites)
		{
			// Favorites mode opens with the list of saved route briefs and its hide button shown.
			View favorite_listview_block = findViewById(R.id.iroute_favorite_block);
			favorite_listview_block.setVisibility(View.VISIBLE);
			
			Button hide_favorite_btn = (Button)findViewById(R.id.iroute_hide_favorite_btn);
			hide_favorite_btn.setVisibility(View.VISIBLE);

			TextView distance_label = (TextView)favorite_listview_block.findViewById(R.id.favorite_listview_header_distance);
			if (ADSettings.getInstance().getDistanceUnit() == ADDistanceUnit.Km) {
				distance_label.setText(String.format("Dist(%s)", "KMs"));
			} else {
				distance_label.setText(String.format("Dist(%s)", "Miles"));
			}
			
			// Items come from PathUtil.getRouteBriefs; a tap loads the brief through
			// onFavoriteItemSelected.
			mFavoriteListviewAdapter = new FavoriteListViewAdapter(mContext);
			mFavoriteListviewAdapter.setItems(PathUtil.getRouteBriefs());
			mFavoriteListview = (EnhancedListView)findViewById(R.id.iroute_favorite_listview);
			mFavoriteListview.setAdapter(mFavoriteListviewAdapter);
			mFavoriteListview.setTranscriptMode(EnhancedListView.TRANSCRIPT_MODE_NORMAL);

			mFavoriteListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
	          	@Override
	            public void onItemClick(AdapterView<?> parent, View view,
	                                int position, long id) {
	           		RouteBrief brief = (RouteBrief)mFavoriteListviewAdapter.getItem(position);
	           		if (null!=brief) {
	           			onFavoriteItemSelected(brief);
	           		}
	          	}
			});
		
			mFavoriteListview.setDismissCallback(new EnhancedListView.OnDismissCallback() {
				@Override
				public EnhancedListView.Undoable onDismiss(EnhancedListView listView, final int position) {
					// Delete item
					List<RouteBrief> briefs = PathUtil.getRouteBriefs();
					// The index is read before removal, so undo can reinsert the brief at its old
					// place; both removal and undo reload the list filtered by the current search
					// text.
					final RouteBrief brief = (RouteBrief)mFavoriteListviewAdapter.getItem(position);
					final EnhancedListView.Undoable undoable;
					
					if(null!=brief) {
						final int index = briefs.indexOf(brief);
						PathUtil.removeRouteBrief(brief);
						mFavoriteListviewAdapter.setItems(PathUtil.getRouteBriefs(), 
														  mSearchEditText.getText().toString());
						mFavoriteListviewAdapter.notifyDataSetChanged();
						undoable = new EnhancedListView.Undoable() {
	        		
							@Override
							public void undo() {
								if(null!=brief)
									PathUtil.storeRouteBrief(index, brief);

								mFavoriteListviewAdapter.setItems(PathUtil.getRouteBriefs(), 
																  mSearchEditText.getText().toString());
								mFavoriteListviewAdapter.notifyDataSetChanged();
							}
						};
					} else {
		        		// Do nothing
						undoable = new EnhancedListView.Undoable() {
							
							@Override
							public void undo() {
							}
						};
					}
					return undoable;
				}
			});
			mFavoriteListview.enableSwipeToDismiss();
			mFavoriteListview.setSwipeDirection(EnhancedListView.SwipeDirection.BOTH);
			mFavoriteListview.setUndoStyle(EnhancedListView.UndoStyle.SINGLE_POPUP);
		
			// A second text watcher filters the favorites list on every change; the POI search
			// watcher added above still runs too.
			mSearchEditText.addTextChangedListener(new TextWatcher() {
			
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					mFavoriteListviewAdapter.setItems(PathUtil.getRouteBriefs(),
													  mSearchEditText.getText().toString());
					mFavoriteListviewAdapter.notifyDataSetChanged();
				}
			
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
											  int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		
		}
		
		if (ADApplication.TrainingMode == ADApplication.TrainingModeRouteMMF)
		{
			// MMF mode clears the header labels and widens the list and its header to the full
			// width; SearchClicked fills the list.
			View favorite_listview_block = findViewById(R.id.iroute_favorite_block);
			
			TextView tv = (TextView)favorite_listview_block.findViewById(R.id.favorite_listview_header_distance);
			tv.setText("");
			tv = (TextView)favorite_listview_block.findViewById(R.id.favorite_listview_header_name);
			tv.setText("");
			
			
			mMmfListviewAdapter = new MmfListViewAdapter(mContext);
			mFavoriteListview = (EnhancedListView)findViewById(R.id.iroute_favorite_listview);
			mFavoriteListview.setAdapter(mMmfListviewAdapter);
			mFavoriteListview.setTranscriptMode(EnhancedListView.TRANSCRIPT_MODE_NORMAL);
			
			mFavoriteListview.setSelector(R.drawable.mmf_log_bg_selected);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mFavoriteListview.getLayoutParams();
			lp.width = RelativeLayout.LayoutParams.FILL_PARENT;
			mFavoriteListview.setLayoutParams(lp);
			
			View header = findViewById(R.id.favorite_listview_header_block);
			RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams)header.getLayoutParams();
			lp2.width = RelativeLayout.LayoutParams.FILL_PARENT;
			header.setLayoutParams(lp2);			
			
			mFavoriteListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
	          @Override
	          public void onItemClick(AdapterView<?> parent, View view,
	                                int position, long id) {
	           		MmdkRoute route = (MmdkRoute)mMmfListviewAdapter.getItem(position);
	           		if (null!=route) {
	           			onMmfItemSelected(route);
	           		}
	          }
			});
			mFavoriteListview.disableSwipeToDismiss();
			
			mSearchEditText.setRawInputType(InputType.TYPE_CLASS_TEXT);
			mSearchEditText.setImeOptions(EditorInfo.IME_ACTION_GO);
			// Replaces the search-key listener set above: search, done, go or a bare Enter key
			// runs SearchClicked with the typed text, then clears the box.
			mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		        @Override
		        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        	boolean handled = false;
		        	if(ADApplication.TrainingMode==ADApplication.TrainingModeRouteMMF){
			            if (actionId == EditorInfo.IME_ACTION_SEARCH ||
			            	actionId == EditorInfo.IME_ACTION_DONE ||
			            	actionId == EditorInfo.IME_ACTION_GO ||
			            	event.getAction() == EditorInfo.IME_NULL && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			    			new SearchClicked(mSearchEditText.getText().toString()).execute();
	
			    			mSearchEditText.setText("", TextView.BufferType.EDITABLE);
			                handled = true;
			            }
		        	}
		            return handled;
		        }
		    });
		}
		
		IntentFilter filter = new IntentFilter();

		// Bluetooth link events are registered for a Bluetooth console, and plug and timeout
		// events for a comwire console.
		if (!ADSpinningBikeController.getInstance().isComWire()) {
			filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
			filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		} else {
			filter.addAction(Intent.ACTION_HEADSET_PLUG);
			filter.addAction("__Comwire__Connection__Timeout__");
		}
		
		loading.setVisibility(View.INVISIBLE);
		
		nextTime.setYear(115);
		nextTime.setMonth(4);
		nextTime.setDate(15);
		
		// Registered after all setup; onDestroy unregisters it.
		registerReceiver(mReceiver, filter);
	}
	
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Creating the map utility here rather than in onCreate gives it the street view image's
        // laid-out size, because a view reports zero width and height before layout; the null
        // check makes it happen once.
        try {
			super.onWindowFocusChanged(hasFocus);
			if (mMapUtility == null) {
			    mMapUtility = new ADMapUtility(this, mImageViewStreet.getWidth(), mImageViewStreet.getHeight(), ADSettings.getInstance().getDistanceUnit());
			}
		} catch (Exception e) {
			logger.pass("38:錯誤:"+e.toString());
		}
    }
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		try
		{
			getMenuInflater().inflate(R.menu.admap_test, menu);
		}
		catch (Exception e)
		{
			logger.pass("39:錯誤:"+e.toString());
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume recentres the map on the last known device location, if there is one.
		setUpMapIfNeeded();
		moveToCurrentLocation();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
		// The ticks, the map view and the searches end with the screen.
		if (null!=mRefreshUI) {
			mRefreshUI.cancel();
			mRefreshUI = null;
		}
		mMapView.onDestroy();
		mPoiSearch.destroy();
		mSuggestionSearch.destroy();
	}
	
	@Override
    public void onBackPressed() {
        // Back always returns to ADGymiRouteBaiduActivity and finishes this screen, including
        // during a ride, since the Back button is hidden only after Start.
        Intent intent = new Intent(this, ADGymiRouteBaiduActivity.class);
        startActivity(intent);
        
        finish();
        System.gc();
    }
	
	private void setUpLayer() {
		// Looks up the layer panel views and sets the standard map as the selected layer;
		// setUpIncline then sets the same views up again.
		mButtonLayer = findViewById(R.id.relativeLayout_layer);
		mImageViewLayer = (ImageView)findViewById(R.id.button_layer);
		mLayerItem = findViewById(R.id.linearLayout_layer);
		mLayerStandars = findViewById(R.id.linearLayout_standars);
		mLayerHybrid = findViewById(R.id.linearLayout_hybrid);
		mLayerStreetView = findViewById(R.id.linearLayout_street_view);
		
		mIconStandars = findViewById(R.id.button_standars);
		mIconStreetView = findViewById(R.id.button_streetview);
		mIconHybrid = findViewById(R.id.button_hybrid);
		
		mIconStandars.setEnabled(true);
		mIconStreetView.setEnabled(false);
		mIconHybrid.setEnabled(false);
		
		mGymBaiduMapIconStandars = findViewById(R.id.gym_baidu_map_icon_standars);
		mGymBaiduMapIconStreetView = findViewById(R.id.gym_baidu_map_icon_streetview);
		mGymBaiduMapIconHybrid = findViewById(R.id.gym_baidu_map_icon_hybrid);
		
		mGymBaiduMapIconStandars.setEnabled(true);
		mGymBaiduMapIconStreetView.setEnabled(false);
		mGymBaiduMapIconHybrid.setEnabled(false);
		
		mButtonLayer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Opening the layer panel closes the incline and sport data panels and resets
				// their flags, so only one panel is open at a time.
				if (mLayer) {
					mImageViewLayer.setBackgroundResource(R.drawable.gym_center_button_change_view_highlighted);
					mLayer = false;
					mLayerItem.setVisibility(View.VISIBLE);
					
					mInclineItem.setVisibility(View.INVISIBLE);
					mIncline = true;
					
					mSportDataItem.setVisibility(View.INVISIBLE);
					mImageViewSportData.setBackgroundResource(R.drawable.gym_center_button_screen_display_default);
					mSportData = true;
				} else {
					mImageViewLayer.setBackgroundResource(R.drawable.gym_center_button_change_view_default);
					mLayer = true;
					mLayerItem.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		mLayerStandars.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Log.d("TG", "地圖模式");
				mIconStandars.setEnabled(true);
				mIconStreetView.setEnabled(false);
				mIconHybrid.setEnabled(false);
				
				mGymBaiduMapIconStandars.setEnabled(true);
				mGymBaiduMapIconStreetView.setEnabled(false);
				mGymBaiduMapIconHybrid.setEnabled(false);
				
				mImageViewLayer.setBackgroundResource(R.drawable.gym_center_button_change_view_default);
				mLayer = true;
				mLayerItem.setVisibility(View.INVISIBLE);
				
				// Choosing the standard map also turns street view off if it is showing.
				mMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
				if (mImageViewStreet.getVisibility() == View.VISIBLE) {
				    mMapUtility.setStreetViewEnable(false);
				    mImageViewStreet.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		mLayerStreetView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Log.d("TG", "街景模式");
				mIconStandars.setEnabled(false);
				mIconStreetView.setEnabled(true);
				mIconHybrid.setEnabled(false);
				
				mGymBaiduMapIconStandars.setEnabled(false);
				mGymBaiduMapIconStreetView.setEnabled(true);
				mGymBaiduMapIconHybrid.setEnabled(false);
				
				mImageViewLayer.setBackgroundResource(R.drawable.gym_center_button_change_view_default);
				mLayer = true;
				mLayerItem.setVisibility(View.INVISIBLE);
				// The street view entry toggles the street image without changing the map type.
				if (mImageViewStreet.getVisibility() == View.VISIBLE) {
					mMapUtility.setStreetViewEnable(false);
					mImageViewStreet.setVisibility(View.INVISIBLE);
				} else {
					mMapUtility.setStreetViewEnable(true);
					mImageViewStreet.setVisibility(View.VISIBLE);
				}
			}
		});
		
		mLayerHybrid.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Log.d("TG", "衛星模式");
				mIconStandars.setEnabled(false);
				mIconStreetView.setEnabled(false);
				mIconHybrid.setEnabled(true);
				
				mGymBaiduMapIconStandars.setEnabled(false);
				mGymBaiduMapIconStreetView.setEnabled(false);
				mGymBaiduMapIconHybrid.setEnabled(true);
				
				mImageViewLayer.setBackgroundResource(R.drawable.gym_center_button_change_view_default);
				mLayer = true;
				mLayerItem.setVisibility(View.INVISIBLE);
				
				mMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
				if (mImageViewStreet.getVisibility() == View.VISIBLE) {
					mMapUtility.setStreetViewEnable(false);
					mImageViewStreet.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		// The area button opens the area popup menu, and onMenuItemClick handles the choice.
		AreaButton = (Button) findViewById(R.id.area);

		// 點擊區域按鈕時顯示區域選單
		AreaButton.setOnClickListener(new View.OnClickListener(){
 
			    @SuppressLint("NewApi")
				@Override
			    public void onClick(View view) {
			        PopupMenu popupMenu = new PopupMenu(ADGymCenterBaiduMapActivity.this, view);
 
			        popupMenu.setOnMenuItemClickListener(ADGymCenterBaiduMapActivity.this);
			        popupMenu.inflate(R.menu.area_menu);
			        popupMenu.show();
			 }
		 });
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Each area menu item stores its centre as "lat,lng" in its condensed title, for example
		// "1.5,2.5" becomes LatLng(1.5, 2.5) at zoom 13. The item title becomes the area button
		// text, which city searches then use. A malformed value is logged and the method returns
		// false.
		try {
			// 位置移動
			LatLng areaCenter = strtolatlng(item.getTitleCondensed().toString());
			moveToLocation(areaCenter, 13);
			
			area = item.getTitle().toString();
			AreaButton.setText(area);
			return true;
		}
		catch(Exception e)
		{
			logger.pass("100:錯誤:選取區域時把畫面移動到目標區域:"+e.toString());
		}
		return false;
	} 
	
	private LatLng strtolatlng(String str_latlng)
	{
		// Text without a comma throws ArrayIndexOutOfBoundsException and a non-number throws
		// NumberFormatException; onMenuItemClick catches both.
		String[] parts = str_latlng.split(",");
		double tmp_lat = Double.parseDouble(parts[0]);
		double tmp_lng = Double.parseDouble(parts[1]);
		return new LatLng(tmp_lat, tmp_lng);
	}

	private void setUpIncline() {
		// Sets up the layer panel again with the same view lookups; its closed-state icon differs
		// from setUpLayer's, and its street view listener also aims the camera.
		mButtonLayer = findViewById(R.id.relativeLayout_layer);
		mImageViewLayer = (ImageView)findViewById(R.id.button_layer);
		mLayerItem = findViewById(R.id.linearLayout_layer);
		mLayerStandars = findViewById(R.id.linearLayout_standars);
		mLayerHybrid = findViewById(R.id.linearLayout_hybrid);
		mLayerStreetView = findViewById(R.id.linearLayout_street_view);
		
		mIconStandars = findViewById(R.id.button_standars);
		mIconStreetView = findViewById(R.id.button_streetview);
		mIconHybrid = findViewById(R.id.button_hybrid);
		
		mIconStandars.setEnabled(true);
		mIconStreetView.setEnabled(false);
		mIconHybrid.setEnabled(false);
		
		// Same one-panel-at-a-time toggle as in setUpLayer, with this method's closed-state icon.
		mButtonLayer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (mLayer) {
					mImageViewLayer.setBackgroundResource(R.drawable.gym_center_button_change_view_highlighted);
					mLayer = false;
					mLayerItem.setVisibility(View.VISIBLE);
					
					mInclineItem.setVisibility(View.INVISIBLE);
					mIncline = true;
					
					mSportDataItem.setVisibility(View.INVISIBLE);
					mImageViewSportData.setBackgroundResource(R.drawable.gym_center_button_screen_display_default);
					mSportData = true;
				} else {
					mImageViewLayer.setBackgroundResource(R.drawable.profile_log_out_default);
					mLayer = true;
					mLayerItem.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		mLayerStandars.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Log.d("TG", "地圖模式");
				mIconStandars.setEnabled(true);
				mIconStreetView.setEnabled(false);
				mIconHybrid.setEnabled(false);
				
				mGymBaiduMapIconStandars.setEnabled(true);
				mGymBaiduMapIconStreetView.setEnabled(false);
				mGymBaiduMapIconHybrid.setEnabled(false);
				
				mImageViewLayer.setBackgroundResource(R.drawable.profile_log_out_default);
				mLayer = true;
				mLayerItem.setVisibility(View.INVISIBLE);
				
				mMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
				if (mImageViewStreet.getVisibility() == View.VISIBLE) {
				    mMapUtility.setStreetViewEnable(false);
				    mImageViewStreet.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		mLayerStreetView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Log.d("TG", "街景模式");
				mIconStandars.setEnabled(false);
				mIconStreetView.setEnabled(true);
				mIconHybrid.setEnabled(false);
				
				mGymBaiduMapIconStandars.setEnabled(false);
				mGymBaiduMapIconStreetView.setEnabled(true);
				mGymBaiduMapIconHybrid.setEnabled(false);
				
				mImageViewLayer.setBackgroundResource(R.drawable.profile_log_out_default);
				mLayer = true;
				mLayerItem.setVisibility(View.INVISIBLE);
				if (mImageViewStreet.getVisibility() == View.VISIBLE) {
					mMapUtility.setStreetViewEnable(false);
					mImageViewStreet.setVisibility(View.INVISIBLE);
				} else {
					Toast.makeText(getApplicationContext(), "開啟街景模式", Toast.LENGTH_SHORT).show();
					mMapUtility.setStreetViewEnable(true);
					mImageViewStreet.setVisibility(View.VISIBLE);

					// Zero ridden distance means no ride progress yet, so the view looks from the
					// start point with heading 0. Otherwise it faces from the previous runner
					// position to the current one, with heading 0 until there are two positions.
					ADSportData sportData = ADSpinningBikeController.getInstance().getSportData();
					Log.d("TG", "檢查distance:" + Math.abs(sportData.getDistance()));
					if (Math.abs(sportData.getDistance()) == 0) {
						// 尚未開始騎乘，座標指向起始座標
						mMapUtility.getStreetViewRequset(start_latlng, 0);
					} else {
						// 正在騎乘中，指向前進方向
						int degree = 0;
						
						if(iamhere_b != null)	
							degree = (int)ADGymCenterBaiduMapActivity.calculateBearing(iamhere_b, iamhere);
						mMapUtility.getStreetViewRequset(iamhere, degree);
					}
					logger.pass("24:成功:成功開啟街景模式");
				}
			}
		});
		
		mLayerHybrid.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Log.d("TG", "衛星模式");
				logger.pass("24:成功:成功開啟衛星模式");
				mIconStandars.setEnabled(false);
				mIconStreetView.setEnabled(false);
				mIconHybrid.setEnabled(true);
				
				mGymBaiduMapIconStandars.setEnabled(false);
				mGymBaiduMapIconStreetView.setEnabled(false);
				mGymBaiduMapIconHybrid.setEnabled(true);
				
				mImageViewLayer.setBackgroundResource(R.drawable.profile_log_out_default);
				mLayer = true;
				mLayerItem.setVisibility(View.INVISIBLE);
				
				mMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
				if (mImageViewStreet.getVisibility() == View.VISIBLE) {
				    mMapUtility.setStreetViewEnable(false);
				    mImageViewStreet.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		mImageViewIncline = (ImageView)findViewById(R.id.button_incline);
		mInclineItem = findViewById(R.id.relativeLayout_incline);
		
		mImageViewIncline.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Opening the incline panel closes the layer and sport data panels and resets
				// their flags.
				if (mIncline) {
					mIncline = false;
					mInclineItem.setVisibility(View.VISIBLE);

					mSportDataItem.setVisibility(View.INVISIBLE);
					mImageViewSportData.setBackgroundResource(R.drawable.gym_center_button_screen_display_default);
					mSportData = true;
					
					mLayerItem.setVisibility(View.INVISIBLE);
					mImageViewLayer.setBackgroundResource(R.drawable.profile_log_out_default);
					mLayer = true;
				} else {
					mIncline = true;
					mInclineItem.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
	
	private void setUpSportData() {
		// Finds the six value fields that UpdateUI writes each tick and wires the sport data panel
		// toggle.
		mImageViewSportData = (ImageView)findViewById(R.id.button_sportdata);
		mSportDataItem = findViewById(R.id.relativeLayout_sportdata);
		
		mTextViewTime = (TextView)findViewById(R.id.textViewTimeContext);
		mTextViewDistance = (TextView)findViewById(R.id.textViewDistanceContext);
		mTextViewCalories = (TextView)findViewById(R.id.textViewCaloriesContext);
		mTextViewSpeed = (TextView)findViewById(R.id.textViewSpeedContext);
		mTextViewRPM = (TextView)findViewById(R.id.textViewRpmContext);
		mTextViewHeartRate = (TextView)findViewById(R.id.textViewHeartRateContext);
		
		mImageViewSportData.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Opening the sport data panel closes the other two panels, following the same
				// rule as the layer and incline toggles.
				if (mSportData) {
					mImageViewSportData.setBackgroundResource(R.drawable.gym_center_button_screen_display_highlighted);
					mSportData = false;
					mSportDataItem.setVisibility(View.VISIBLE);

					mLayerItem.setVisibility(View.INVISIBLE);
					mImageViewLayer.setBackgroundResource(R.drawable.profile_log_out_default);
					mLayer = true;
					
					mInclineItem.setVisibility(View.INVISIBLE);
					mIncline = true;
				} else {
					mSportDataItem.setVisibility(View.INVISIBLE);
					mImageViewSportData.setBackgroundResource(R.drawable.gym_center_button_screen_display_default);
					mSportData = true;
				}
			}
		});
	}
	
	private void saveData() {
		// The flag is tested and set under a lock, so the body below runs at most once per
		// activity.
		synchronized(getClass()) {
			if (bDataSaved) {
				return;
			}
			bDataSaved = true;
		}
		
		Date now = new Date();
		mEndTime = now.getTime();
		
		// Cancelling the timer stops further UpdateUI ticks, which would otherwise try to save
		// again.
		if (null!=mRefreshUI) {
			mRefreshUI.cancel();
			mRefreshUI = null;
		}
		
		ADSportData sportData = ADSpinningBikeController.getInstance().getSportData();
		
		ADSQLiteOpenHelper sqliteOpenHelper = ADSQLiteOpenHelper.getInstance(ADApplication.getAppContext());
		
		SQLiteDatabase database = sqliteOpenHelper.getWritableDatabase();
		
		ContentValues contentValues = new ContentValues();
		
		ADSettings settings = ADSettings.getInstance();
		
		System.out.println("mTargetDistance:"+mTargetDistance);
		System.out.println("ADSportData.Distance:"+sportData.getDistance());
		System.out.println("Math.abs(mTargetDistance - mDistance):"+ 
							Math.abs(mTargetDistance - sportData.getDistance()));
		
		// The row stores the values UpdateUI last copied, with Duration in whole seconds: 3 min 20
		// s gives 200.
		contentValues.put("Account"  , settings.getAccount());		
		contentValues.put("Distance"  ,mDistance);
		contentValues.put("StartTime", mStartTime);
		contentValues.put("EndTime"  , mEndTime);
		contentValues.put("Duration"  , mTimeMinute * 60 + mTimeSecond);
		contentValues.put("Calories"  , mCalories);
		
		// 經過時間為零時以1秒計算，避免除以零
		int temp_time_seconds = mTimeSecond;
		// Average speed is distance times 3600 over elapsed seconds: 5.0 over 10 min 0 s gives 5 ×
		// 3600 / 600 = 30.0 units per hour. Zero elapsed time counts as 1 s.
		if(mTimeMinute==0 && mTimeSecond == 0)
			temp_time_seconds = 1; 
		try{
			contentValues.put("AverageSpeed" , 
				(float) Math.abs( mDistance * ( 3600.0 / ( mTimeMinute * 60 + temp_time_seconds ) ) )	
			);
		}catch (Exception e)
		{
			logger.pass("40:錯誤:"+e.toString());
			contentValues.put("AverageSpeed" , 0.0);
		}
		
		contentValues.put("MachineType", settings.getMachineType());
		contentValues.put("Uploaded"     , false);
		
		// Uploaded starts false for the new row, and the push to the iConsole session runs after
		// the insert.
		database.insert("History", null, contentValues);

		database.close();
		
	    // Put the data to iConsole server
		ADPushWorkoutToIConsole.sharedSession(this).push();

		Intent mIntentADWorkoutSummary=new Intent(this,ADWorkSummaryActivity.class);
 		Bundle mBundle=new Bundle();
		// The summary gets the distance rounded to one decimal: -2.46 formats as "-2.5", which
		// parses back and becomes 2.5 after the absolute value. The English locale keeps the
		// decimal point parseable.
		mBundle.putInt("Time_Minute", mTimeMinute);
		mBundle.putInt("Time_Second", mTimeSecond);
		// The distance cannot be negative number
		mBundle.putDouble("Distance", Math.abs(Double.valueOf(String.format(Locale.ENGLISH,"%.1f",mDistance))));
		mBundle.putInt("Calories", mCalories);
		mIntentADWorkoutSummary.putExtras(mBundle);
		
		startActivity(mIntentADWorkoutSummary);
		
		finish();
		System.gc();
	}
	
	private void setUpAPI() {
	}
	
	private void UpdateUI() {
		// Runs on the UI thread once a second: it syncs the buttons with the controller status,
		// fills the panel, ends the ride at the target, and moves the runner.
		ADSportData sportData = ADSpinningBikeController.getInstance().getSportData();
		
		int spinningBikeStatus = ADSpinningBikeController.getInstance().getSpinningBikeStatus();
		
		// The first tick zeroes the controller's distance field.
		if(firstRun)
		{
			sportData.mDistance=(float) 0.0; 
			firstRun=false;
		}

		
		
		if (spinningBikeStatus != ADSpinningBikeStatus.Stop) {
			// The Start press is confirmed only once the controller reports Start and the clock
			// has moved; then Stop and Pause become usable.
			if (mStart && spinningBikeStatus == ADSpinningBikeStatus.Start && (sportData.getMinute() + sportData.getSecond()) > 0) {
				mStart = false;
				mButtonStop.setEnabled(true);
				mButtonStart.setEnabled(false);
				mButtonPause.setEnabled(true);
			}
			// The Pause press is confirmed once the controller reports Pause, which re-enables
			// Start and Stop.
			if (mPause && spinningBikeStatus == ADSpinningBikeStatus.Pause) {
				mPause = false;
				mButtonStop.setEnabled(true);
				mButtonStart.setEnabled(true);
				mButtonPause.setEnabled(false);
			}
			
			if (ADSettings.getInstance().getDistanceUnit() == ADDistanceUnit.Km) {
				mTextViewDistance.setText(String.format("%.1f %s",
						Math.abs(sportData.getDistance()),
						getString(R.string.distance_metric_unit)));
				mTextViewSpeed.setText(String.format("%.01f %s",
						sportData.getSpeed(),
						getString(R.string.speed_metric_unit)));
			} else {
				mTextViewDistance.setText(String.format("%.1f %s",
						Math.abs(sportData.getDistance()),       
						getString(R.string.distance_imperial_unit)));
				mTextViewSpeed.setText(String.format("%.01f %s",
						sportData.getSpeed(),
						getString(R.string.speed_imperial_unit)));
			}
			
			mTextViewTime.setText(String.format("%02d", sportData.getMinute())+ ":" + String.format("%02d", sportData.getSecond()));
			mTextViewCalories.setText(String.valueOf(sportData.getCalories())+ " " + getString(R.string.calories_unit));
			mTextViewRPM.setText(String.valueOf(sportData.getSpeedRpm()));
			mTextViewHeartRate.setText(String.valueOf(sportData.getPulse()) + " " + "BPM");

			// These copies are what saveData stores, so they have to be refreshed before the
			// target check below can save.
			mTimeMinute   = sportData.getMinute();
			mTimeSecond   = sportData.getSecond();
			mCalories     = sportData.getCalories();
			mDistance     = sportData.getDistance();
			
			updateDistanceTextView();
		
			// Reaching the target stops the controller and saves; while mTargetDistance is still
			// 0, the first tick ends the ride. The runner update below still runs in this tick.
			if(sportData.getDistance()>=mTargetDistance)
			{
				// 到達目標距離，先停止再儲存
				ADSpinningBikeController.getInstance().stop();
				saveData();
				
			}
			
			// 只有在距離變更時才更新地圖
			if (sportData.getDistance() > 0) {
				// Map work happens only when the distance changes in the second decimal: 1.234 and
				// 1.231 both give 1.23 and are skipped, while 1.236 gives 1.24 and redraws.
				// Exceptions from the map update are swallowed.
				float newDistance = (float)roundToDecimals(sportData.getDistance(),2);
				if (mCurrentDistance != newDistance) {
					try {
					mCurrentDistance = newDistance;
					
					updateRunnerLocation(sportData.getDistance());
					
					updateLoad();
					} catch (Exception e)
					{
					}
				}
			}
		}
	}
	
	
	private void updateLoad() {
	}
	
	private void setUpMapIfNeeded() {
		// The map is set up once; a later call from onResume finds mMap set and does nothing.
		if (mMap == null) {
			mMapView = (MapView)findViewById(R.id.map);
			mMapView.showZoomControls(true);
			mMap = mMapView.getMap();
			if (mMap != null) {
				setUpMap();
			}
		}
	}
	
	//預先新增一個runner到mMap
	//因為Runner的經緯度尚未確定
	//所以將他放到0,0的位置並且先隱藏
	private void initRunnerMarker() {
		
		MarkerOptions newOption = new MarkerOptions()
		.position(new LatLng(0, 0))
        .visible(false)              // 標記不可見
        .anchor(0.5f, 1)           // 設定錨點
        .draggable(false)            // 不可拖動
        .icon(BitmapDescriptorFactory.												// 標記圖示
        		fromResource(R.drawable.gym_center_plan_route_icon_1));
		
		// The runner is added to the end of kMarkers; every caller empties the list first, so it
		// lands at index 0.
		Overlay omarker = mMap.addOverlay(newOption);
		kMarkers.add(omarker);
	}
	
	//地圖上長按點擊事件
	//1.如果模式ID為102或103則不觸發任何動作
	//2.如果kMarkers的長度為1,則新增目前點擊地點為起點
	//3.如果kMarkers長度為2,則新增終點並規劃路線
	//4.如果kMarkers長度>2且<11,則視為中間路線節點的新增
	private void setUpMap() {
		// Enables zoom gestures and the location layer, then wires long press, marker click and
		// drag; the runner marker is added last.
		try
		{
			mMap.getUiSettings().setZoomGesturesEnabled(true);
			mMap.setMyLocationEnabled(true);
			
			mMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {
			
				@Override
				public void onMapLongClick(LatLng latLng) {
					// In the list modes the route comes from the list, so long presses do nothing.
					if(ADApplication.TrainingMode==ADApplication.TrainingModeRouteFavorites ||
						ADApplication.TrainingMode==ADApplication.TrainingModeRouteMMF)
					{
						return;
					}

					// The list size tells the next role: 1 (runner only) places the start, and 2
					// places the end and starts planning.
					int size=kMarkers.size();
					if (size == 1)
					{
					MarkerOptions newOption = new MarkerOptions()
				    .position(latLng)					// 標記位置
				    .title("起点")               // 設定標記說明
				    .anchor(0.263f, 0.758f)
				    .draggable(true)            // 可拖動
				    .icon(BitmapDescriptorFactory   // 標記圖示
				    .fromResource(R.drawable.icon_st));
					nSMarker = mMap.addOverlay(newOption);
					kMarkers.add(nSMarker);
					//起點位置
					start_latlng=latLng;
					}
					else if(size ==2)
					{
						//終點
						MarkerOptions newOption = new MarkerOptions()
				        .position(latLng)					// 標記位置
				        .title("终点")               // 設定標記說明
				        .anchor(0.263f, 0.758f)
				        .draggable(true)            // 可拖動
				        .icon(BitmapDescriptorFactory   // 標記圖示
				        .fromResource(R.drawable.icon_en));
						// Adding the end gives kMarkers three entries, the minimum
						// getDirectionPath needs; the spinner stays on until the route result
						// arrives.
						nEMarker = mMap.addOverlay(newOption);
						kMarkers.add(nEMarker);
						getDirectionPath();
						loading.setVisibility(View.VISIBLE);
					}
					else if(size>2 && size<11 && ADApplication.TrainingMode!=ADApplication.TrainingModeRouteMMF)
					{
						// This branch is reached for sizes 3 to 10 outside mode 103, so via points
						// fill indexes 3 to 10, at most eight. None are added once the ride has started.
						if(mIsFirstStart)
						{
							
						
							// A via point is added only before the first Start; reloadMapObjects
							// then redraws every marker and plans the route again.
							MarkerOptions newOption = new MarkerOptions()
					        .position(latLng)					// 標記位置
					        .title("途经点")               // 設定標記說明
					        .anchor(0.5f, 1)            // 設定錨點
					        .draggable(true)            // 可拖動
					        .icon(BitmapDescriptorFactory   // 標記圖示
					        .fromResource(R.drawable.gym_center_plan_route_icon_path_point));
							Overlay viaMarker = mMap.addOverlay(newOption);
							kMarkers.add(viaMarker);
							reloadMapObjects();
							loading.setVisibility(View.VISIBLE);
						}
						
					}
				}
			});
		} catch(Exception e) {
			Toast.makeText(getApplicationContext(), "#b"+e.toString(), Toast.LENGTH_SHORT).show();
			logger.pass("27:錯誤:地圖初始化錯誤:"+e.toString());
		}
		
		//點擊中間節點時在開始騎乘前將其移除並刷新地圖
		mMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			
			// Before the first Start, clicking a via point at index 3 or above removes it and
			// plans again; returning true consumes the click. Start, end and runner clicks pass
			// through.
			@Override
			public boolean onMarkerClick(Marker marker) {
				boolean b = false;
				if(mIsFirstStart)
				{
					int index = kMarkers.indexOf(marker);
					if (index >= 3 && index <= kMarkers.size()) {
						marker.remove();
						kMarkers.remove(marker);
						reloadMapObjects();
						b = true;
					}
				}
				return b;
			}
		});
		
		mMap.setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {
			
			@Override
			public void onMarkerDragStart(Marker arg0) {
				
			}
			
			@Override
			public void onMarkerDragEnd(Marker arg0) {
				// Dropping a dragged marker redraws from the markers' current positions and plans
				// the route again.
				reloadMapObjects();
			}
			
			@Override
			public void onMarkerDrag(Marker arg0) {
				
			}
		});
		// The runner goes in after the listeners, as the first kMarkers entry.
		initRunnerMarker();
	}
	
	/**
	 * GPS wins over network. With both off, it takes the best enabled provider that an empty
	 * Criteria allows, which can be null; it is also null without a location manager.
	 */
	private String getLocationProvider() {
		String provider = null;
		
		if (mLocationManager != null) {
			boolean gpsIsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean networkIsEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			if (gpsIsEnabled) {
				provider = LocationManager.GPS_PROVIDER;
			} else if (networkIsEnabled) {
				provider = LocationManager.NETWORK_PROVIDER;
			} else {
								Criteria criteria = new Criteria();
				provider = mLocationManager.getBestProvider(criteria, true);
			}
		}
		return provider;
	}
	
	/**
	 * Returns the provider's last known fix without requesting a new one, so it can be null or
	 * stale.
	 */
	private Location getCurrentLocation() {
		Location location = null;
		
		if (mLocationManager != null) {
			String provider = getLocationProvider();
			if (provider != null) {
				location = mLocationManager.getLastKnownLocation(provider);
			}
		}
		return location;
	}
	/**
	 * The first fix found is shown at zoom 15; later calls pass -1 so moveToLocation builds the
	 * status without clamping.
	 */
	private void moveToCurrentLocation() {
		Location location = getCurrentLocation();
		if (location != null) {
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			LatLng latLng = new LatLng(latitude, longitude);
			
			if (mIsFirstZoomTo) {
				mIsFirstZoomTo = false;
				moveToLocation(latLng, 15);
			} else {
				moveToLocation(latLng, -1);
			}
		}
	}
	
	/**
	 * Levels other than -1 are clamped to 3..18: 20 becomes 18 and 1 becomes 3. A null position
	 * does nothing.
	 */
	private void moveToLocation(LatLng latLng, int level) {
		if (latLng != null) {
			if (level != -1) {
				if (level < 3) {
					level = 3;
				} else if (level > 18) {
					level = 18;
				}
                
				MapStatus mapStatus = new MapStatus.Builder().target(latLng).zoom(level).build();
                MapStatusUpdate statusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
                mMap.setMapStatus(statusUpdate);
			} else {
                // The -1 case passes -1 straight to the builder as the zoom.
                MapStatus mapStatus = new MapStatus.Builder().target(latLng).zoom(level).build();
                MapStatusUpdate statusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
                mMap.setMapStatus(statusUpdate);
			}
		}
	}
	
	/**
	 * Rebuilds every marker from the current kMarkers positions after a change, then plans again.
	 * The old overlays are read only for their positions after the map is cleared.
	 */
	private void reloadMapObjects() {
		mMap.clear();
		// The positions are copied out before the list is cleared, so the runner can be put back
		// at index 0 and the rest re-added in their old order.
		Overlay[] markers = kMarkers.toArray(new Overlay[0]);
		kMarkers.clear();
		initRunnerMarker();

		int size = markers.length;
		if (size > 1) {
			// Indexes 1 and 2 come back as draggable start and end markers.
			for (int index = 1; index < size && index < 3; index++) {
				String title;
				int    resourceId;
				
				if (index == 1) {
					title = "Start";
				} else {
					title = "End";
				}
				if (index == 1) {
					resourceId = R.drawable.gym_center_plan_route_icon_start;
				} else {
					resourceId = R.drawable.gym_center_plan_route_icon_end;
				}
				try {
					MarkerOptions newOption = new MarkerOptions()
				    .position(((Marker) markers[index]).getPosition())	
				    .title(title)               				
				    .draggable(true)            				
				    .icon(BitmapDescriptorFactory   			
				    .fromResource(resourceId))
				    .anchor(0.263f, 0.758f);
					mMap.addOverlay(newOption);
					
					mMap.setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {
						
						@Override
						public void onMarkerDragStart(Marker arg0) {
							
						}
						
						@Override
						public void onMarkerDragEnd(Marker arg0) {
							reloadMapObjects();
						}
						
						@Override
						public void onMarkerDrag(Marker arg0) {
							
						}
					});
					
					// The overlay returned here is the one stored in kMarkers for later lookups.
					Overlay newOverlay = mMap
					.addOverlay(newOption);

					kMarkers.add(newOverlay);

				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "#e"+e.toString(), Toast.LENGTH_SHORT).show();
					logger.pass("29:錯誤"+e.toString());
				}
			}
			
			// Via points come back from index 3 and cannot be dragged; they are removed with a
			// click.
			for (int index = 3; index < size; index++) {
				try {
					MarkerOptions newOption = new MarkerOptions()
				    .position(((Marker) markers[index]).getPosition())                			
				    .draggable(false)            				
				    .anchor(0.5f, 1)
				    .icon(BitmapDescriptorFactory  
				    .fromResource(R.drawable.gym_center_plan_route_icon_path_point));
					mMap.addOverlay(newOption);
					
					Overlay newOverlay = mMap
					.addOverlay(newOption);

					kMarkers.add(newOverlay);
				} catch (Exception e) {
					logger.pass("43:錯誤:"+e.toString());
					Toast.makeText(getApplicationContext(), "#f"+e.toString(), Toast.LENGTH_SHORT).show();
				}
			}
		}
		// A replan is always requested; getDirectionPath skips it while there are fewer than three
		// entries.
		getDirectionPath();
	}
	
	
	
	//向百度路線服務請求路線規劃
	//條件為有起點與終點
	//結果會回到onGetDrivingRouteResult()
	private void getDirectionPath() {
		// Nothing is sent until the start and end exist beside the runner. Every via point is
		// passed in list order, and the result arrives at onGetDrivingRouteResult.
		try {
			if (kMarkers.size() >= 3) {
				RoutePlanSearch mSearch = RoutePlanSearch.newInstance();
			    mSearch.setOnGetRoutePlanResultListener(this);
			    // The previous route is forgotten before the new request, and each call creates
			    // its own RoutePlanSearch.
			    route = null;
			    //起點與終點
			    PlanNode stNode = PlanNode.withLocation(((Marker) kMarkers.get(1)).getPosition());
			    PlanNode enNode = PlanNode.withLocation(((Marker) kMarkers.get(2)).getPosition());
			    //中間路徑節點
			    List<PlanNode> passNode = new ArrayList<PlanNode>();
			    // Via points are read from index 3 onward, after the runner, the start and the
			    // end.
			    for (int i = 3; i < kMarkers.size(); i++) {
			    	PlanNode tmpNode = PlanNode.withLocation(((Marker) kMarkers.get(i)).getPosition());
			    	passNode.add(tmpNode);
			    }
			    mSearch.drivingSearch((new DrivingRoutePlanOption())
            .passBy(passNode)
            .from(stNode)
            .to(enNode));
			}
		} catch (Exception e) {
			logger.pass("44:錯誤:"+e.toString());
			
			Toast.makeText(getApplicationContext(), "#e"+e.toString(), Toast.LENGTH_SHORT).show();
		}
	}
	
	// 依據騎乘距離移動runner位置
	private void updateRunnerLocation(float distance) {
	       // The runner index is the point count times the ridden share: 200 points with 3.0 of
	       // 12.0 km ridden gives 200 × 0.25 = 50. A share of 1 or more points at or past the end
	       // of the list, and the exception is swallowed by UpdateUI.
	       int pointCount = mPath.size(); // 所有座標點的數量
	       //路線完成率
	       double doneRatio = distance / mTargetDistance;
	       int pointIndex = (int)(pointCount * doneRatio);
	       
	       // log
	       Log.d("TG", "目前距離:" + distance + "/" + mTargetDistance);
	       Log.d("TG", "完成率:" + doneRatio);
	       Log.d("TG", "目前座標:" + pointIndex + "/" + pointCount + " (" + mPath.get(pointIndex) + ")");
	       
	       
	       //取得經緯度
	       if(iamhere!=null)
	       {
	    	   // The old position is kept before the update so street view can take a heading from
	    	   // it.
	    	   iamhere_b=iamhere;
	       }
	       iamhere = mPath.get(pointIndex);
	  	       // The runner icon is created on the first call and only moved after that.
	  	       if (bicycle_marker == null) {
	  	    	   MarkerOptions runner_marker= new MarkerOptions()
	  	    			   .position(mPath.get(pointIndex))                 
	  	    			   .title("Runner")               
	  	    			   .draggable(false)            
	  	    			   .icon(BitmapDescriptorFactory  
	  	    			   .fromResource(R.drawable.gym_center_plan_route_icon_1))
	  	    			   .anchor(0.263f, 0.758f);
	  	    			// 在地圖上新增一個runner圖示
	  	    			bicycle_marker = (Marker) mMap.addOverlay(runner_marker);
	  	       }
	  	       bicycle_marker.setPosition(mPath.get(pointIndex));
	  	       
	  	       // 紀錄已走過的路線
	  	       ArrayList<LatLng> riddenPoints = new ArrayList<LatLng>();
	  	       // The ridden line covers every route point from the first up to the runner's, both
	  	       // included.
	  	       for(int i=0;i<=pointIndex;i++)
	  	       {
	  	    	   riddenPoints.add(mPath.get(i));
	  	       }
	  	       
	  	       Log.d("TG", "已經走過的路:" + riddenPoints.size());
	  	       if (mRiddenPathLine == null) {
	  	    	   PolylineOptions pathed = new PolylineOptions()
	  	    	   .color(Color.RED)
	  	    	   .zIndex(10)
	  			.width(10)
	  			.points(riddenPoints);
	  	    	   mRiddenPathLine = (Polyline) mMap.addOverlay(pathed);
	  	    	   
	  	       }
	  	       mRiddenPathLine.setPoints(riddenPoints);
	  	       
	  	       // 街景開啟時依據距離(公尺)更新街景
	  	       float distanceInMeters = distance * 1000.0f;
	  	       // mPathPoints distances are in metres, so the ridden distance is multiplied by
	  	       // 1000 for the segment lookup below.
	  	       if (mImageViewStreet.getVisibility() == View.VISIBLE) {
	  	    	   // In street view the image is taken at a position interpolated inside the
	  	    	   // current segment, facing that segment's bearing rather than the rounded route
	  	    	   // point.
	  	    	   int index = getBasePathPointIndex(distanceInMeters);
	  	    	   LatLng location = getRunnerLocation(index, distanceInMeters);
	  	    	   mMapUtility.getStreetViewRequset(location, mStreetViewHeading);
	  	       }
	  	       // The camera follows the runner at zoom 18, and the map utility gets the raw
	  	       // distance.
	  	       moveToLocation(iamhere, 18);
	  	       mMapUtility.updateCurrentDistance(distance);
	}
	
	/**
	 * Returns the index i whose segment holds the distance, where cumulative[i] <= distance <
	 * cumulative[i+1]. As a side effect it stores that segment's bearing in mStreetViewHeading for the
	 * street view heading. It returns the last index once the loop reaches it, and -1 for an empty
	 * list. At the last index the bearing reads mPath.get(i-1), so a single point throws.
	 */
	private int getBasePathPointIndex(double distance) {
		int size = mPathPoints.size()	;
		
		for(int i=0;i<size;i++)	{
			if(i==size-1)	{
				mStreetViewHeading = (int)calculateBearing(mPath.get(i-1), mPath.get(i));
				
				return i;
			}
			else	{
				if(mPathPoints.get(i).getDistance()<=distance && mPathPoints.get(i+1).getDistance()>distance)	{
					mStreetViewHeading = (int)calculateBearing(mPath.get(i), mPath.get(i+1));
					
					return i;
				}
			}
		}
		
		return -1;
	}
	
	/**
	 * Places the runner between two route points in proportion to the metres ridden. The last
	 * index returns its own point, and a distance outside the segment returns null.
	 */
	private LatLng getRunnerLocation(int baseIndex,double distance) {
		
		int size = mPathPoints.size();
		
		if(baseIndex==size-1)	{
			
			return mPath.get(baseIndex);
		}
		else	{


			Log.e("da001","mPathPoints.get(baseIndex + 1):" + mPathPoints.get(baseIndex + 1).getDistance() + " ");
			Log.e("da001","mPathPoints.get(baseIndex + 1):" + distance + " ");


			
			// With the segment running from 100 m to 300 m and 150 m ridden, the fraction is (150
			// − 100) / (300 − 100) = 0.25, so the runner sits a quarter of the way from start to
			// end.
			if(mPathPoints.get(baseIndex).getDistance()<=distance && mPathPoints.get(baseIndex + 1).getDistance()>distance) {
				double startDistance = mPathPoints.get(baseIndex).getDistance();
				
				double endDistance = mPathPoints.get(baseIndex + 1).getDistance();
				
				LatLng start = mPath.get(baseIndex);
				LatLng end = mPath.get(baseIndex + 1);
	
				// 在兩點之間線性內插
				double lat = start.latitude + (distance - startDistance) * (end.latitude - start.latitude) / (endDistance - startDistance);
				// The same fraction is applied to longitude, with the difference taken in degrees
				// directly.
				double lng = start.longitude + (distance - startDistance) * (end.longitude - start.longitude) / (endDistance - startDistance);
				
				return new LatLng(lat, lng);
			}
			// Null reaches the street view request as its position.
			return null;
		}
	}
	
	// 前10次更新顯示0距離
	private void updateDistanceTextView() {
		// Writes "ridden/target" with the unit on the info bar, for example "0.0/12.5 KM".
		ADSportData sportData = ADSpinningBikeController.getInstance().getSportData();
		
		mTextViewBarDistance.setVisibility(View.VISIBLE);
		
		// While firstRun is set, the controller's distance is zeroed here as well.
		if(firstRun)
		{
			sportData.mDistance=(float) 0.0;
		}
		
		// The first ten calls, from Start, route results and ticks alike, show 0.0 ridden whatever
		// the controller reports.
		if(distanceCount<10)
		{

			
			if (ADSettings.getInstance().getDistanceUnit() == ADDistanceUnit.Km) {
				mTextViewBarDistance.setText(String.format("%.1f/%.1f KM", 0.0, mTargetDistance));
			} else {
				mTextViewBarDistance.setText(String.format("%.1f/%.1f ML", 0.0, mTargetDistance));
			}
			distanceCount++;
			

		}
		else
		{
			if (ADSettings.getInstance().getDistanceUnit() == ADDistanceUnit.Km) {

				mTextViewBarDistance.setText(String.format("%.1f/%.1f KM",
						Math.abs(sportData.getDistance()),
						mTargetDistance));
			} else {
				mTextViewBarDistance.setText(String.format("%.1f/%.1f ML",
						Math.abs(sportData.getDistance()),
						mTargetDistance));
			}
		}
	}
	
	// 四捨五入到小數點後兩位
	private double roundToDecimals(double number, int n) {
	    // The scale is 10² whatever n is: 3.14159 gives 314.159, which rounds to 314, then 3.14.
	    double p = Math.pow(10, 2);
	    return Math.round(number * p) / p;
	}
	// 取得兩點之間的距離
	private static double calculateDistance(LatLng latLng1, LatLng latLng2) {
	    // Returns the straight distance in metres between the two points, using
	    // Location.distanceTo; the provider name is empty because only the coordinates matter.
	    Location locationA = new Location("");
	    locationA.setLatitude(latLng1.latitude);
	    locationA.setLongitude(latLng1.longitude);
	    Location locationB = new Location("");
	    locationB.setLatitude(latLng2.latitude);
	    locationB.setLongitude(latLng2.longitude);
	 
	    return locationA.distanceTo(locationB);
	}
	
	
	/**
	 * Public with a View argument, so it can be a layout click handler; hiding the list also hides
	 * the info bar and the incline panel.
	 */
	public void hideFavoriteBtnPressed(View view) {
		View hide = findViewById(R.id.iroute_hide_favorite_btn);
		View show = findViewById(R.id.iroute_show_favorite_btn);
		View listview_block = findViewById(R.id.iroute_favorite_block);
		
		hide.setVisibility(View.INVISIBLE);
		show.setVisibility(View.VISIBLE);
		listview_block.setVisibility(View.INVISIBLE);
		mInfoBar.setVisibility(View.INVISIBLE);
		mInclineItem.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * While the list is shown, the layer, incline and sport data buttons are disabled; the first
	 * Start enables them again.
	 */
	public void showFavoriteBtnPressed(View view) {
		View hide = findViewById(R.id.iroute_hide_favorite_btn);
		View show = findViewById(R.id.iroute_show_favorite_btn);
		View listview_block = findViewById(R.id.iroute_favorite_block);
		
		hide.setVisibility(View.VISIBLE);
		show.setVisibility(View.INVISIBLE);
		listview_block.setVisibility(View.VISIBLE);
		
		mInfoBar.setVisibility(View.VISIBLE);
		mInclineItem.setVisibility(View.VISIBLE);
		
		mButtonLayer.setEnabled(false);
		mImageViewIncline.setEnabled(false);
		mImageViewSportData.setEnabled(false);
	}

	@Override
	public void onMapUtilityGetStreetView(Bitmap bitmap) {
	    // The street image is drawn onto a new ARGB_8888 bitmap of the same size, and that copy is
	    // shown.
	    WeakReference<Bitmap> weakBitmap = new WeakReference<Bitmap>(Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888));
	    Canvas canvas = new Canvas(weakBitmap.get());
	    canvas.drawBitmap(bitmap, 0, 0, null);
	    mImageViewStreet.setImageBitmap(weakBitmap.get());
	    System.gc();
	}
	
	// 收藏選項被選中的動作
	private void onFavoriteItemSelected(RouteBrief brief){
		// Same panel setup as showing the list; the brief's toRouteFavorite runs, then the map and
		// kMarkers are emptied and the runner is put back at index 0.
		mInfoBar.setVisibility(View.VISIBLE);
		mInclineItem.setVisibility(View.VISIBLE);
		mButtonLayer.setEnabled(false);
		mImageViewIncline.setEnabled(false);
		mImageViewSportData.setEnabled(false);
		
		// load route for this brief.
		brief.toRouteFavorite();
		
		// clear the map points
		mMap.clear();
		kMarkers.clear();

		initRunnerMarker();
		
		Toast.makeText(getApplicationContext(), "selected item", Toast.LENGTH_LONG).show();
	}
	
	// MMF路線被選中的動作
	private void onMmfItemSelected(MmdkRoute route){
		// Clears the map and kMarkers and puts the runner back at index 0, with the same panel
		// setup as a favorite.
		mInfoBar.setVisibility(View.VISIBLE);
		mInclineItem.setVisibility(View.VISIBLE);
		mButtonLayer.setEnabled(false);
		mImageViewIncline.setEnabled(false);
		mImageViewSportData.setEnabled(false);
		
		mMap.clear();
		kMarkers.clear();

		initRunnerMarker();
	}

	private void ShowMsgDialog() {

		// The dialog can't be cancelled; its only button stops the controller and saves, and the
		// saveData flag makes repeated dialogs harmless.
		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(ADGymCenterBaiduMapActivity.this);
		MyAlertDialog.setTitle("Warning");
		MyAlertDialog.setMessage("Console is disconnected!");
		DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ADSpinningBikeController.getInstance().stop();
				saveData();
			}
		};
		MyAlertDialog.setNeutralButton("OK", OkClick);
		MyAlertDialog.setCancelable(false);
		MyAlertDialog.show();
    }

	@Override
	public void onMapUtilityGetDirectionPath(double totalDistance,
			Iterable<LatLng> points) {
		mButtonStart.setEnabled(true);
		// The target is rounded to two decimals: 12.345 × 100 = 1234.5 rounds to 1235, giving
		// 12.35.
		mTargetDistance = Math.round(totalDistance*100.0)/100.0f;
		if (ADApplication.TrainingMode != ADApplication.TrainingModeRouteFavorites && ADApplication.TrainingMode != ADApplication.TrainingModeRouteMMF) {
			updateDistanceTextView();
			mSearchEditText.setVisibility(View.INVISIBLE);
			AreaButton.setVisibility(View.INVISIBLE);
		}
		
		// The route line is semi-transparent blue and 8 wide, at z-index 5, below the red ridden
		// line at 10.
		PolylineOptions routeLine = new PolylineOptions()
		.points((List<LatLng>) points)
		.width(8)
		.color(0xAA1E90FF)
		.zIndex(5);
		mMap.addOverlay(routeLine);
	}

	@Override
	public void onMapUtilityGetDirectionPath(double totalDistance,
			List<com.baidu.mapapi.model.LatLng> points) {
		//將路線點繪製到地圖上

		mButtonStart.setEnabled(true);
		mTargetDistance = Math.round(totalDistance*100.0)/100.0f;
		if (ADApplication.TrainingMode != ADApplication.TrainingModeRouteFavorites && ADApplication.TrainingMode != ADApplication.TrainingModeRouteMMF) {
			updateDistanceTextView();
			mSearchEditText.setVisibility(View.INVISIBLE);
			AreaButton.setVisibility(View.INVISIBLE);
		}
		
		PolylineOptions routeLine = new PolylineOptions()
		.points(points)
		.width(8)
		.color(0xAA1E90FF)
		.zIndex(5);
		mMap.addOverlay(routeLine);
	}

	@Override
	public void onMapUtilityGetLocation(
			com.google.android.gms.maps.model.LatLng location) {
		
	}

	@Override
	public void onMaputilityApplyStartStopLocation(
			com.google.android.gms.maps.model.LatLng start,
			com.google.android.gms.maps.model.LatLng stop) {
		
	}
	
	/**
	 * Shows the runner at kMarkers 0 if hidden, centres on the location without changing zoom, and
	 * draws a red trail once there are more than two points.
	 */
	@Override
	public void onMapUtilityGetLocation(LatLng location, List<LatLng> points) {
		
		if (!kMarkers.get(0).isVisible()) {
			kMarkers.get(0).setVisible(true);
		}
		
		MapStatus mapStatus = new MapStatus.Builder().target(location).build();
        MapStatusUpdate statusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
        mMap.setMapStatus(statusUpdate);
        if(points.size() > 2) {
        	PolylineOptions trail = new PolylineOptions()
        	.points(points)
        	.width(9)
        	.color(Color.RED)
        	.zIndex(10);
        	mMap.addOverlay(trail);
    	}
	}

	/**
	 * Adds the start and stop markers, which land at kMarkers 1 and 2 when the runner is the only
	 * entry, then centres on the start at zoom 15.
	 */
	@Override
	public void onMaputilityApplyStartStopLocation(LatLng start, LatLng stop) {
		MarkerOptions start_marker = new MarkerOptions()
				.position(start)                 
				.title("Start")               
				.draggable(false)            
				.icon(BitmapDescriptorFactory  
						.fromResource(R.drawable.gym_center_plan_route_icon_start))
						.anchor(0.263f, 0.758f);
		mMap.addOverlay(start_marker);
		
		Overlay start_markerOverlay = mMap.addOverlay(start_marker);
		kMarkers.add(start_markerOverlay);
		
		MarkerOptions stop_marker = new MarkerOptions()
				.position(stop)                 
				.title("Stop")               
				.draggable(false)            
				.icon(BitmapDescriptorFactory  
						.fromResource(R.drawable.gym_center_plan_route_icon_end))
						.anchor(0.263f, 0.758f);
		mMap.addOverlay(stop_marker);
		
		Overlay stop_markerOverlay = mMap.addOverlay(stop_marker);
		kMarkers.add(stop_markerOverlay);
		
	       MapStatus mapStatus = new MapStatus.Builder().target(start).zoom(15).build();
	        MapStatusUpdate statusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
	        mMap.setMapStatus(statusUpdate);
	}

	//路線規劃結果
	//之後會進入MapUtilityGetDirectionPath()
	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
	    // Any error, including a null result, removes every marker overlay from the map, puts the
	    // hidden runner back and ends handling here.
	    if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) { 
	        Toast.makeText(getApplicationContext(), "抱歉，尚未找到路徑", Toast.LENGTH_SHORT).show();
	        logger.pass("18:錯誤:路徑沒有找到");
	        loading.setVisibility(View.INVISIBLE);
	        
	        //如果路線沒有找到
	        //那就全部起點終點都不要了
	        for(int m=0;m<kMarkers.size();m++)
	        {
	        	kMarkers.get(m).remove();
	        }
	        // The removed markers leave the list too and the runner comes back at index 0, so the
	        // next long press places a new start.
	        kMarkers.clear();
	        initRunnerMarker();
	        return;
	    }
	    
	    if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
	        Toast.makeText(getApplicationContext(), "#19抱歉，SDK規劃錯誤", Toast.LENGTH_SHORT).show();
	        logger.pass("19:錯誤:SDK規劃錯誤:");
	        loading.setVisibility(View.INVISIBLE);
	        for(int m=0;m<kMarkers.size();m++)
	        {
	        	kMarkers.get(m).remove();
	        }
	        return;
	    }
	    
	    // getDistance gives whole metres, so the km value comes from integer division: 12345 m
	    // gives 12, times 100 is 1200, giving 12.0.
	    float routeDistance=Math.round(result.getRouteLines().get(0).getDistance()/1000*100)/100.0f;

	    // A plan over 99.9 km only shows the limit message; no route is drawn and the markers stay
	    // for editing.
	    if(routeDistance>99.9){
	    	String unit = mContext.getString(R.string.distance_metric_unit);
	    	Toast.makeText(this, String.format(mContext.getString(R.string.the_distance_limit_is_99),unit), Toast.LENGTH_SHORT).show();
	    	loading.setVisibility(View.INVISIBLE);
	    	
	    }
	    else if (result.error== SearchResult.ERRORNO.NO_ERROR) {
	    	logger.pass("20:成功:路徑規劃成功");
	    	
	        try{
	        	// The first route line is drawn and the map zoomed to it; the target is first set
	        	// by the same integer division as above.
	        	route = result.getRouteLines().get(0);
	        	DrivingRouteOverlay overlay = new DrivingRouteOverlay(mMap);
	        	routeOverlay = overlay;
	        	//加上該路線
	        	overlay.setData(result.getRouteLines().get(0));
	        	overlay.addToMap();
	        	overlay.zoomToSpan();
	        	mButtonStart.setEnabled(true);
	        	//以公里為單位
	        	mTargetDistance = Math.round(route.getDistance()/1000*100)/100.0f;
	        	updateDistanceTextView();
	        	mSearchEditText.setVisibility(View.INVISIBLE);
	        	AreaButton.setVisibility(View.INVISIBLE);

	        } catch (Exception e) {
	        	logger.pass("46:錯誤:UI更新錯誤:"+e.toString());
	        }
	        
	        try	{
	        //收集路線上的所有座標點

	        int stepCount = result.getRouteLines().get(0).getAllStep().size();
	        Log.d("海拔", "路徑數量:" + stepCount);
	        // Flattens the way points of every step into routePoints and mPathPoints in the same order,
	        // skipping null points, so the loops below index both lists with one i.
	        ArrayList<LatLng> routePoints = new ArrayList<LatLng>();
	        mPathPoints.clear();
	        for(int xi=0;xi<stepCount;xi++)	{
	            int points_num = result.getRouteLines().get(0).getAllStep().get(xi).getWayPoints().size();
	            Log.d("海拔", "路徑編號:" + xi + ", 座標數:" + points_num);
	            if(points_num!=0) {
		            for(int yi=0;yi<points_num;yi++) {
		            	
		            	if(result.getRouteLines().get(0).getAllStep().get(xi).getWayPoints().get(yi)!=null) {
		            		
		            		routePoints.add(result.getRouteLines().get(0).getAllStep().get(xi).getWayPoints().get(yi));
	                        
		                    ADPathPoint pathPoint = new ADPathPoint();
		    				pathPoint.setLat(result.getRouteLines().get(0).getAllStep().get(xi).getWayPoints().get(yi).latitude);
		    				pathPoint.setLng(result.getRouteLines().get(0).getAllStep().get(xi).getWayPoints().get(yi).longitude);
		    				mPathPoints.add(pathPoint);
	            		}
		            }
	            }
	        }
	        
	        // 更新全域變數
			mRouteDistance = mTargetDistance;
			// 存到陣列中
			mPath = routePoints;
			// 計算每點的累計距離與方位角

			double distanceSum=0;

			// Each segment's length is added to the next point's distance, and each point gets the
			// bearing to the next: segments of 100 m and 50 m give 100 at index 1 and 150 at index
			// 2. The first point's distance is not set here.
			for (int i = 0; i < mPathPoints.size(); i++) {
				LatLng coordinate_curr = mPath.get(i);
				// The last point takes the bearing of the segment before it; a one-point route
				// fails on index -1, and the catch below logs it.
				if(i==mPathPoints.size()-1)	{
					
					double degree = calculateBearing(mPath.get(i-1), coordinate_curr);
					
					mPathPoints.get(i).setDegree(degree);
				}
				else	{
					LatLng coordinate_next = mPath.get(i+1);

					double distance = calculateDistance(coordinate_curr,coordinate_next);

					distanceSum+=distance;

					mPathPoints.get(i+1).setDistance(distanceSum);

					double degree = calculateBearing(coordinate_curr,
													 coordinate_next);
								
					mPathPoints.get(i).setDegree(degree);
					
				
					
					Log.e("degree",distanceSum + " ");
				}
			}

	        //json data
	        JSONParser jParser = new JSONParser();
	        // The elevation host comes from a system property with a built-in default. The request
	        // sends the first and last route points, every point, and the truncated target;
	        // drawchart then draws the answer.
	        String json = jParser.getJSONFromUrlPost("http://" + System.getProperty("elevation.host", "203.0.113.1") + "/map/e.php", routePoints.get(0),  
	                                routePoints.get(routePoints.size() - 1),
	                                routePoints,
	       	                        (int) mTargetDistance);
	        Log.e("json"	,json);
	        drawchart(json);
	        

	    	} catch (Exception e) {
	    		logger.pass("17:錯誤:海拔載入錯誤:"+e.toString());
	    	}
	    			        
	    	try	{
	    		// This runs after the elevation request, even when that fails, and sets the final
	    		// target distance.
	    		MapUtilityGetDirectionPath(route.getDistance(),route);
	    	} catch (Exception e) {
	    		logger.pass("46:錯誤:UI更新錯誤:"+e.toString());
	    	}
	      	        loading.setVisibility(View.INVISIBLE);
	    }
	}
	/**
	 * Sets mTargetDistance again from metres with floating division: 12345 m gives 12.345 × 100 =
	 * 1234.5, rounded to 1235, giving 12.35 km. So the ride target keeps two decimals, while
	 * mRouteDistance and the elevation call kept the earlier 12.0.
	 */
	public void MapUtilityGetDirectionPath(double totalDistance,RouteLine route) {
		try	{
		mButtonStart.setEnabled(true);
		mTargetDistance = Math.round(totalDistance/1000 * 100) / 100.0f;
		if (ADApplication.TrainingMode != ADApplication.TrainingModeRouteFavorites && ADApplication.TrainingMode != ADApplication.TrainingModeRouteMMF) {
			updateDistanceTextView();
	 		mSearchEditText.setVisibility(View.INVISIBLE);
			AreaButton.setVisibility(View.INVISIBLE);
		}
		} catch (Exception e) {
			logger.pass("37:錯誤:完成路徑規劃後錯誤:"+e.toString());
		}
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult arg0) {
		
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult arg0) {
		
	}

	//獲取兩經緯度間的距離
	private static double calculatedistance(LatLng latLng1, LatLng latLng2) {
	    Location locationA = new Location("");
	    locationA.setLatitude(latLng1.latitude);
	    locationA.setLongitude(latLng1.longitude);
	    Location locationB = new Location("");
	    locationB.setLatitude(latLng2.latitude);
	    locationB.setLongitude(latLng2.longitude);
	 
	    return locationA.distanceTo(locationB);
	}
	
	//獲取兩點之間的角度
	private static double calculateBearing(LatLng latLng1, LatLng latLng2) {
	    Location locationA = new Location("");
	    locationA.setLatitude(latLng1.latitude);
	    locationA.setLongitude(latLng1.longitude);
	    Location locationB = new Location("");
	    locationB.setLatitude(latLng2.latitude);
	    locationB.setLongitude(latLng2.longitude);
	 
	    return locationA.bearingTo(locationB);
	}

	
	/**
	 * Network helpers for elevation data; the fields carry the stream and the last text that
	 * getJSONFromUrl read.
	 */
	public class JSONParser {
		InputStream is = null;
		JSONObject jObj = null;
		String json = "";

	    /**
	     * Posts an empty request and reads the reply line by line as ISO-8859-1. Each failure is
	     * shown and logged, and the method returns the json field, which keeps its previous value
	     * ("" at first) when reading fails.
	     */
	    public String getJSONFromUrl(String url) {
	        // Making HTTP request
	        try {
	            DefaultHttpClient httpClient = new DefaultHttpClient();
	            HttpPost httpPost = new HttpPost(url);
	 
	            HttpResponse httpResponse = httpClient.execute(httpPost);
	            HttpEntity httpEntity = httpResponse.getEntity();
	            is = httpEntity.getContent();
	        } catch (UnsupportedEncodingException e) {
	        	Toast.makeText(getApplicationContext(), "網路存取錯誤#01 : " + e.toString(), Toast.LENGTH_SHORT).show();
	        	logger.pass("30:錯誤:網路存取錯誤:"+e.toString());
	            e.printStackTrace();
	        } catch (ClientProtocolException e) {
	        	Toast.makeText(getApplicationContext(), "網路存取錯誤#02 : " + e.toString(), Toast.LENGTH_SHORT).show();
	        	logger.pass("31:錯誤:網路存取錯誤:"+e.toString());
	            e.printStackTrace();
	        } catch (IOException e) {
	        	Toast.makeText(getApplicationContext(), "網路存取錯誤#03 : " + e.toString(), Toast.LENGTH_SHORT).show();
	        	logger.pass("32:錯誤:網路存取錯誤:"+e.toString());
	            e.printStackTrace();
	        }
	        try {
	            BufferedReader reader = new BufferedReader(new InputStreamReader(
	                    is, "iso-8859-1"), 8);
	            StringBuilder sb = new StringBuilder();
	            String line = null;
	            while ((line = reader.readLine()) != null) {
	                sb.append(line + "\n");
	            }
	            json = sb.toString();
	            is.close();
	        } catch (Exception e) {
	        	Toast.makeText(getApplicationContext(), "網路存取錯誤#04 : " + e.toString(), Toast.LENGTH_SHORT).show();
	        	logger.pass("33:錯誤:網路存取錯誤:"+e.toString());
	            Log.e("Buffer Error", "Error converting result " + e.toString());
	        }
	 
	        return json;
	 
	    }
	    
	    // 以POST向伺服器要求路線海拔，失敗時產生假的海拔資料
	    public String getJSONFromUrlPost(String url, LatLng origin, LatLng destination, List<LatLng> polylines, int point) {
	        try {
	        	// The path is the origin, the sampled route points, the last route point and the
	        	// destination, joined by "%7C", the URL-encoded form of '|'.
	        	String pathParam="";
				pathParam += Double.toString(origin.latitude);
				pathParam += ",";
				pathParam += Double.toString(origin.longitude);

				int pointCount = polylines.size();
				// At most 50 evenly spaced samples: step is the count over min(count, 50). With
				// 230 points, step is 4, so indexes 0, 4, …, 228 give 58 samples; index 229, the
				// last, is added separately, so there are 59. An empty list divides by zero.
				int sampleLimit = 50;
				sampleLimit = (pointCount < sampleLimit)? pointCount: sampleLimit;
				int step = pointCount / sampleLimit;
				int index = 0;
				int sampleCount = 0;
				for (LatLng latlng : polylines) {
					if (index % step == 0 && index != pointCount - 1) {
						pathParam +="%7C";
						pathParam += Double.toString(latlng.latitude);
						pathParam += ",";
						pathParam += Double.toString(latlng.longitude);
						sampleCount++;
					}
					if (index == pointCount - 1) {
						pathParam +="%7C";
						pathParam += Double.toString(latlng.latitude);
						pathParam += ",";
						pathParam += Double.toString(latlng.longitude);
						sampleCount++;
					}
					index++;
				}			
	        	pathParam +="%7C";
				pathParam += Double.toString(destination.latitude);
				pathParam += ",";
				pathParam += Double.toString(destination.longitude);
				
				// The samples value counts the sampled points and the last point but not the
				// origin or destination.
				String msamples = String.valueOf(sampleCount);
				String msensor = "false";

	            // Preparing post params
	            HttpPost httpRequest=new HttpPost(url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("path", pathParam));
				params.add(new BasicNameValuePair("samples", msamples));
				params.add(new BasicNameValuePair("sensor", msensor));

				httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpParams httpParameters = new BasicHttpParams();
				// The connect timeout is 200 ms and the socket timeout 500 ms; a timeout goes to
				// the catch below, which builds the made-up reply.
				int timeoutConnection = 200;
				int timeoutSocket = 500;
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

				DefaultHttpClient httpClient=new DefaultHttpClient(httpParameters);

				HttpResponse httpResponse=httpClient.execute(httpRequest);
				
	            
	            if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String strResult= EntityUtils.toString(httpResponse.getEntity());
					logger.pass("48-2:成功:POST存取成功:網路狀態:"+httpResponse.getStatusLine().getStatusCode());
					return strResult;
		  	 
	            } else {
	            	// A status other than 200 returns "", which drawchart cannot parse, so the
	            	// chart keeps its previous points.
	            	logger.pass("48-1:錯誤:POST存取失敗:網路狀態:"+httpResponse.getStatusLine().getStatusCode());
	                return "";
	            }
	        } catch (Exception e) {
	        	logger.pass("48:錯誤:POST存取失敗:"+e.toString());
		   		logger.pass("48-N:成功:載入假的incline:"+e.toString());
				// Mirrors the sampling above, so the made-up reply has as many results as the
				// request would have had samples.
				int pointCount = polylines.size();
				int sampleLimit = 50;
				sampleLimit = (pointCount < sampleLimit)? pointCount: sampleLimit;
				int step = pointCount / sampleLimit;
				int index = 0;
				int sampleCount = 0;
			    
				String fakeResponse = "{\n";
			    fakeResponse += "\"results\" : [\n";
			    // Each point moves the elevation by a random step of roughly -6 to +7, clamped to
			    // 1..30: from 15, adding 4.2 truncates to 19, and subtracting 2.5 truncates to 16.
			    int incline_last = 15;
			    for (LatLng latlng : polylines) {
			    	incline_last = (int) ((int) (incline_last + Math.random() * 7 + 1) - Math.random() * 7);
			    	if(incline_last >= 30){
			    		incline_last = 30;
			    	}
			    	if(incline_last <= 1){
			    		incline_last = 1;
			    	}
			    	
			    	int i = (int)(Math.random()*16)+1;
			    	int elevation = incline_last; 
					// Sampled entries end with "},"; only the last route point's entry closes with
					// "}", which keeps the array valid JSON.
					if (index % step == 0 && index != pointCount - 1) {
						fakeResponse += "\t{\n";
						fakeResponse += "\t\t\"elevation\" : " + elevation +",\n";
						fakeResponse += "\t\t\"location\" : {\n";
						fakeResponse += "\t\t\t\"lat\" : " + Double.toString(latlng.latitude) +",\n";
						fakeResponse += "\t\t\t\"lng\" : " + Double.toString(latlng.longitude) + "\n";
						fakeResponse += "\t\t},\n";
						fakeResponse += "\t\t\"resolution\" : 0\n";
						fakeResponse += "\t},\n";							
						sampleCount++;
					}
					if (index == pointCount - 1) {
						fakeResponse += "\t{\n";
						fakeResponse += "\t\t\"elevation\" : " + elevation +",\n";
						fakeResponse += "\t\t\"location\" : {\n";
						fakeResponse += "\t\t\t\"lat\" : " + Double.toString(latlng.latitude) +",\n";
						fakeResponse += "\t\t\t\"lng\" : " + Double.toString(latlng.longitude) + "\n";
						fakeResponse += "\t\t},\n";
						fakeResponse += "\t\t\"resolution\" : 0\n";
						fakeResponse += "\t}\n";
						sampleCount++;
					}
					index++;
				}   
			    // The reply ends with status "OK", the same shape drawchart reads from the server.
			    fakeResponse += "],\n";
			    fakeResponse += "\t\"status\" : \"OK\"\n";
			    fakeResponse += "}";
			    return fakeResponse;
	        }
	        
	    }
	}
	
	/**
	 * Geocodes the typed text in the background and shows the progress dialog through
	 * runOnUiThread. In mode 103 it asks for the routes around the place found: distance 1000 to
	 * 99000, radius 5000, starting at record 0. MyMmdkRouteListCallback closes the dialog.
	 */
	private class SearchClicked extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Text typed into the search box; the first geocoder match is kept in address.
		 */
		private String toSearch;
		private Address address;
		public SearchClicked(String toSearch) {
			this.toSearch = toSearch;
		}

		@Override
		protected Boolean doInBackground(Void... voids) {
			// doInBackground runs off the UI thread, so the dialog is shown through runOnUiThread;
			// any earlier dialog is dismissed first so only one stays open.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					mProgressDialog = ProgressDialog.show(mContext,
							null, "Loading...");
				}
			});
	
			try {
				// The geocoder is asked for at most one match in the device's default locale.
				Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
				List<Address> results = geocoder.getFromLocationName(toSearch, 1);
				// No match closes the dialog, says so and returns false. Any exception dismisses the
				// dialog and shows a toast.
				if (results.size() == 0) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissProgressDialog();
							Toast.makeText(mContext, getString(R.string.no_place_found), Toast.LENGTH_SHORT).show();
						}
					});
					return false;
				}
				address = results.get(0);
				double latitude = address.getLatitude();
				double longitude = address.getLongitude();
				Location location = new Location(LocationManager.GPS_PROVIDER);
				location.setLatitude(latitude);
				location.setLongitude(longitude);
				if(ADApplication.TrainingMode==ADApplication.TrainingModeRouteMMF)
				{
					// The search centre is the geocoded place; the route list callback both closes
					// the dialog and fills the list.
					MmdkRouteManager routeManager = Mmdk.getFactory().getRouteManager();
					MmdkRouteFilter filter = routeManager.getRouteFilter();
					filter.setIncludeUnsaved(false)
							.setRouteType(MmdkRouteFilter.MmdkRouteType.NEARBY)
							.setMaxDistance(99000)
							.setMinDistance(1000)
							.setSearchRadius(5000)
							.setStartRecordIndex(0)
							.setLocation(location);
					routeManager.getRouteList(filter, new MyMmdkRouteListCallback());
				}
			} catch (Exception e) {
				logger.pass("45:錯誤:"+e.toString());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						Toast.makeText(mContext, "Reboot your android device, and try again.", Toast.LENGTH_LONG).show();
					}
				});
				return false;
			}
			return true;
		}

	}
	
	/**
	 * Runs on the Timer's thread, so it posts UpdateUI to the UI thread, where views may be
	 * changed.
	 */
	public class RefreshUI extends TimerTask {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UpdateUI();
				}
			});
		}
	}

	/**
	 * Setting the field to null afterwards lets SearchClicked tell that no dialog is open.
	 */
	private void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
	}

	/**
	 * Receives the route list from the route manager, possibly off the UI thread, so every view
	 * change goes through runOnUiThread.
	 */
	private class MyMmdkRouteListCallback implements MmdkRouteManager.MmdkRouteListCallback {
		@Override
		public void onCallback(final MmdkRouteList data, final MmdkError error) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The dialog closes whatever the outcome.
					dismissProgressDialog();
					
				}
			});

			if (null != data) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The list takes the new routes on the UI thread, an empty result too.
						mMmfListviewAdapter.setItems(data.getRoutesList());
						mMmfListviewAdapter.notifyDataSetChanged();
						// A non-empty result sets up the screen as when a favorite is chosen and
						// shows the list block if it was hidden.
						if (mMmfListviewAdapter.getCount() > 0) {
							mInfoBar.setVisibility(View.VISIBLE);
							mInfoBar.setVisibility(View.VISIBLE);
							mInclineItem.setVisibility(View.VISIBLE);
							mButtonLayer.setEnabled(false);
							mImageViewIncline.setEnabled(false);
							mImageViewSportData.setEnabled(false);
							mMmfListviewAdapter.notifyDataSetChanged();
							
							View favorite_listview_block = mContext.findViewById(R.id.iroute_favorite_block);
							if (favorite_listview_block.getVisibility() != View.VISIBLE ) {
								favorite_listview_block.setVisibility(View.VISIBLE);
								Button hide_favorite_btn = (Button)mContext.findViewById(R.id.iroute_hide_favorite_btn);        		
								hide_favorite_btn.setVisibility(View.VISIBLE);
							}
						}
					}
				});
				
		   } else if (null != error.getException()) {
				error.getErrorType();
				error.getException();
			}
		}
	}
	
	@Override
    public void onGetSuggestionResult(SuggestionResult res) {
    }

    @Override
    public void onGetPoiDetailResult(final PoiDetailResult res) {
    	logger.pass("152");
    }

    /**
     * Handles the city search answer. Not found hides the list. Success rebuilds the place rows,
     * suggestion strings and coordinates together. An ambiguous keyword lists the suggested cities
     * in a toast. Other errors change nothing.
     */
    @Override
    public void onGetPoiResult(PoiResult res) {
        if (res == null || res.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            Toast.makeText(getApplicationContext(), "尚未搜尋到結果", Toast.LENGTH_SHORT).show();
            mPlaceListView.setVisibility(View.INVISIBLE);
            return;
        }
        if (res.error == SearchResult.ERRORNO.NO_ERROR) {
        	mPlaceListView.setVisibility(View.VISIBLE);
        	mPlaces.clear();
        	sugAdapter.clear();
        	placeLatLngs.clear();
        	try {
		        for (int ii=0;ii< res.getAllPoi().size(); ii++) {
		            // POIs without a name are skipped in all three lists at once, so a list
		            // position still matches its coordinate in placeLatLngs.
		            if (res.getAllPoi().get(ii).name != null) {
		            	HashMap<String, String> place = new HashMap<String, String>();
		    				place.put("placeName", res.getAllPoi().get(ii).name);
		    				place.put("placeDescription", "[" + res.getAllPoi().get(ii).city + "]" + res.getAllPoi().get(ii).address);
		    			
		        		sugAdapter.add(res.getAllPoi().get(ii).name);
		        		mPlaces.add(place);
		        		placeLatLngs.add(res.getAllPoi().get(ii).location);
		            }
		        }
		        // Setting the adapter again makes the list redraw from the rebuilt mPlaces.
		        mPlaceListView.setAdapter(mSimpleAdapter);
		        sugAdapter.notifyDataSetChanged();
		        return;
        	} catch(Exception e) {
		    		logger.pass("101:錯誤:"+e.toString());
        	}
            return;
        }
        
        if (res.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {

            // The suggested cities are joined with commas inside the message, for example "A,B,".
            String strInfo = "在";
            for (CityInfo cityInfo : res.getSuggestCityList()) {
                strInfo += cityInfo.city;
                strInfo += ",";
            }
            strInfo += "找到结果";
            Toast.makeText(getApplicationContext(), strInfo,Toast.LENGTH_SHORT).show();
            mPlaceListView.setVisibility(View.INVISIBLE);
        }
	}
	
	// 組出向伺服器要求海拔資料的網址
	private String makeElevationURL(LatLng origin, LatLng destination, List<LatLng> polylines, int point) {
		// Builds the elevation request as one query string. Its sample test lacks the last-index
		// exclusion of getJSONFromUrlPost, so when the last index is a multiple of step, that
		// point appears and is counted twice.
		String url = "";
		url += "http://203.0.113.1/map/elevation.php";
		url += "?path=";
		url += Double.toString(origin.latitude);
		url += ",";
		url += Double.toString(origin.longitude);
		int pointCount = polylines.size();
		int sampleLimit = 50;
		sampleLimit = (pointCount < sampleLimit)? pointCount: sampleLimit;
		int step = pointCount / sampleLimit;
		int index = 0;
		int sampleCount = 0;
		for (LatLng latlng : polylines) {
			if (index % step == 0) {
				url += "%7C";
				url += Double.toString(latlng.latitude);
				url += ",";
				url += Double.toString(latlng.longitude);
				sampleCount++;
			}
			if (index == pointCount - 1) {
				url += "%7C";
				url += Double.toString(latlng.latitude);
				url += ",";
				url += Double.toString(latlng.longitude);
				sampleCount++;
			}
			index++;
		}
		url += "%7C";
		url += Double.toString(destination.latitude);
		url += ",";
		url += Double.toString(destination.longitude);
		url += "&samples=" + String.valueOf(sampleCount);
		return url + "&sensor=false";
	}
	
	// The answer's elevations replace the last plan's and are drawn in the incline panel. An answer
	// that can't be parsed throws before either changes, and the caller logs it.
	private void drawchart(String result) throws JSONException {
		JSONArray results = new JSONObject(result).getJSONArray("results");
		ArrayList<ADElevationPoint> points = new ArrayList<ADElevationPoint>();
		for (int i = 0; i < results.length(); i++) {
			ADElevationPoint point = new ADElevationPoint();
			// Only each result's elevation is read; its location and resolution are ignored, so
			// the chart has one bar per result in reply order.
			point.setElevation(results.getJSONObject(i).getDouble("elevation"));
			points.add(point);
		}
		mElevationPoints = points;
		((ADElevationChartView) findViewById(R.id.elevation_chart)).setPoints(mElevationPoints);
	}
	
}
