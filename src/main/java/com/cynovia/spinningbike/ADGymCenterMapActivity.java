/*
 * Runs the map screen where a bike ride route is planned or picked and then followed while the
 * bike reports sport data. The map markers are kept in mMarkers: the runner first, then start and
 * end, then path points. Long presses, clicks and drags change that list, and reloadMapObjects
 * then rebuilds the markers and asks ADMapUtility for a direction path, which returns through
 * onMapUtilityGetDirectionPath. ADApplication.TrainingMode decides whether the search box geocodes
 * a place, filters stored favorite routes, or queries nearby Mmdk routes through SearchClicked.
 * During a ride, each sport data update from ADSpinningBikeController moves the runner along the
 * route, and the ride is stopped once the route's total distance is reached, which opens the work
 * summary. mMapUtility exists only after onWindowFocusChanged has run, and every map utility call
 * depends on that.
 */
package com.cynovia.spinningbike;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.cynovia.spinningbike.ADPlaceUtility.ADPlaceUtilityGetLocationListener;
import com.cynovia.spinningbike.api.ADSpinningBikeActionListener;
import com.cynovia.spinningbike.api.ADSpinningBikeBackgroundDisconnectListener;
import com.cynovia.spinningbike.api.ADSpinningBikeController;
import com.cynovia.spinningbike.api.ADSportData;
import com.cynovia.spinningbike.api.constants.ADDistanceUnit;
import com.cynovia.spinningbike.api.constants.ADSpinningBikeConnectionStatus;
import com.cynovia.spinningbike.api.constants.ADSpinningBikeStatus;
import com.cynovia.spinningbike.util.FavoriteListViewAdapter;
import com.cynovia.spinningbike.util.MmfListViewAdapter;
import com.cynovia.spinningbike.util.PathUtil;
import com.cynovia.spinningbike.util.RouteBrief;
import com.cynovia.spinningbike.util.RouteFavorite;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.GoogleMap.OnMapLongClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerDragListener;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mapmyfitness.mmdk.Mmdk;
import com.mapmyfitness.mmdk.error.MmdkError;
import com.mapmyfitness.mmdk.route.MmdkRoute;
import com.mapmyfitness.mmdk.route.MmdkRouteFilter;
import com.mapmyfitness.mmdk.route.MmdkRouteList;
import com.mapmyfitness.mmdk.route.MmdkRouteManager;

import de.timroes.android.listview.EnhancedListView;
import de.timroes.android.listview.EnhancedListView.OnDismissCallback;
import de.timroes.android.listview.EnhancedListView.Undoable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Receives bike events only between onResume and onPause, because the controller's action listener
 * is set and cleared there. Results from ADMapUtility arrive through the ADMapUtilityListener
 * methods near the end of the class.
 */
public class ADGymCenterMapActivity extends FragmentActivity implements ADSpinningBikeActionListener, ADMapUtilityListener
{
    /**
     * Null until the map fragment hands out a map. setUpMapIfNeeded retries in onCreate and
     * onResume, so any code that reads mMap before then must check it for null.
     */
    private GoogleMap                       mMap;
    private LocationManager                 mLocationManager = null;
    // for moveToLocation() use
    private boolean                         mIsFirstZoomTo = true;  
    // index 0 is the runner, 1 the start, 2 the end, from 3 on the path points
    private List<Marker>                    mMarkers = new ArrayList<Marker>();
    // last distance, rounded to two decimals
    private float                           mCurrentDistance = -1.0f;
    /**
     * Created once in onWindowFocusChanged, sized to the street image view. It stays null before
     * the first focus change, so the handlers that use it assume the window has already gained
     * focus.
     */
    private ADMapUtility                    mMapUtility = null;
    private ImageView                       mImageViewStreet = null;
    
    /**
     * Start serves both as the first start and as resume after a pause; mIsFirstStart picks which
     * one. Pause and Start swap visibility in spinningBikeStatusChanged, not in their click
     * handlers.
     */
    private Button                          mButtonStart = null;
    private Button                          mButtonPause = null;
    private Button                          mButtonStop = null;
    private Button                          mButtonBack = null;
    private Button                          mButtonMapStyle = null;
    private Button                          mButtonMapStyleStandard = null;
    private Button                          mButtonMapStyleStreetView = null;
    private Button                          mButtonMapStyleHybrid = null;
    private Button                          mButtonSportData = null;
    
    /**
     * Stays true until the bike first reports Start. While it is true, Start opens a new session
     * rather than resuming, path points can be removed by clicking them, and the connection error
     * dialog leads to the main screen instead of the work summary.
     */
    private boolean                         mIsFirstStart = true;
    
    /**
     * Shows the ridden distance over the route total, as "ridden/total unit".
     */
    private TextView                        mTextViewTargetDistance = null;
    private TextView                        mTextViewTime = null;
    private TextView                        mTextViewDistance = null;
    private TextView                        mTextViewCalories = null;
    private TextView                        mTextViewSpeed = null;
    private TextView                        mTextViewRpm = null;
    private TextView                        mTextViewHeartRate = null; 
    
    /**
     * At most one of the two dashboards is visible at a time, because each toggle button hides the
     * other one first.
     */
    private RelativeLayout                  mMapStyleDashboardRelativeLayout;
    private RelativeLayout                  mSportDataDashboardRelativeLayout;
    private RelativeLayout                  mRelativeLayoutBottom = null;
    /**
     * Its role depends on the training mode: place search in plain route mode, a live filter over
     * stored favorites in favorites mode, or the place query for nearby Mmdk routes in MMF mode.
     */
    private EditText                        mSearchEditText = null;
    private ADPlaceUtility                  mPlaceUtility = null;

    /**
     * Set up in favorites mode and in MMF mode only; in every other mode it stays null and its
     * block is left as the layout defines it.
     */
    EnhancedListView						mFavoriteListview = null;
    /**
     * Only one of the two adapters is created, chosen by the training mode in onCreate.
     */
    FavoriteListViewAdapter					mFavoriteListviewAdapter = null;  
    MmfListViewAdapter						mMmfListviewAdapter = null;

	/**
	 * The same object as this. The inner listeners and the AsyncTask use it as their Context.
	 */
	FragmentActivity mContext = null;
	/**
	 * The loading dialog of a running Mmdk search. It is replaced by each new search and is closed
	 * through dismissProgressDialog.
	 */
	ProgressDialog mProgressDialog = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        // The layout has to be set before any of the findViewById calls below, or they return
        // null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adgym_center_map);
        
        mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        mContext = this;
        // The map may not be ready yet, in which case mMap stays null until onResume calls this
        // again.
        setUpMapIfNeeded();
        
        mPlaceUtility = new ADPlaceUtility(this);
        
        mImageViewStreet = (ImageView)findViewById(R.id.imageViewStreet);
        
        mButtonBack = (Button)findViewById(R.id.buttonBack);
        
        mButtonBack.setOnClickListener(new OnClickListener()                                           
        {
            public void onClick(View view)
            {
                // Goes back to the route activity and finishes this one, so the map screen does
                // not stay underneath it.
                Intent intent = new Intent(ADGymCenterMapActivity.this, ADGymiRouteActivity.class);
                startActivity(intent);
                finish();
            }
        });
        
        mButtonStart = (Button)findViewById(R.id.buttonStart);
        
        mButtonStart.setOnClickListener(new OnClickListener()                                           
        {
            public void onClick(View view)
            {
                // Takes the first branch until the controller reports Start, because
                // spinningBikeStatusChanged clears the flag at that point. Every later press
                // resumes a paused session.
                if (mIsFirstStart == true)
                {
                	// The favorite route was already stored by onFavoriteItemSelected, so here
                	// only the list, the search box and the toggle buttons are hidden and the
                	// target distance is refreshed.
                	if (ADApplication.TrainingMode == ADApplication.TrainingModeRouteFavorites) {
        			    View hide_btn = findViewById(R.id.iroute_hide_favorite_btn);
        			    View show_btn = findViewById(R.id.iroute_show_favorite_btn);
        			    View listview_block = findViewById(R.id.iroute_favorite_block);

        				hide_btn.setVisibility(View.INVISIBLE);
        				show_btn.setVisibility(View.INVISIBLE);
        				listview_block.setVisibility(View.INVISIBLE);
        				updateDistanceTextView();
        				mSearchEditText.setVisibility(View.INVISIBLE);
                	} else if (ADApplication.TrainingMode == ADApplication.TrainingModeRouteMMF) {
        			    View hide_btn = findViewById(R.id.iroute_hide_favorite_btn);
        			    View show_btn = findViewById(R.id.iroute_show_favorite_btn);
        			    View listview_block = findViewById(R.id.iroute_favorite_block);

        				hide_btn.setVisibility(View.INVISIBLE);
        				show_btn.setVisibility(View.INVISIBLE);
        				listview_block.setVisibility(View.INVISIBLE);
        				updateDistanceTextView();
        				mSearchEditText.setVisibility(View.INVISIBLE);

                        RouteFavorite route_favorite = mMapUtility.packCurrentPath();
                        
                        ADApplication.setRouteFavorite(route_favorite);
                	} else {
                        // Save path and distance for further start
                        RouteFavorite route_favorite = mMapUtility.packCurrentPath();
                        
                        ADApplication.setRouteFavorite(route_favorite);
                	}
                    
                    // Hides the keyboard, which the search box may have left open.
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
                    
                    // The sensor type comes from the settings before start, so the session begins
                    // with the configured type.
                    ADSpinningBikeController.getInstance().setHeartRateSensorType(ADSettings.getInstance().getHeartRateSensorType());
                    // The session starts with the configured distance unit and gear ratio. The
                    // button and marker changes follow later, in onSpinningBikeStatusChanged, once
                    // the controller reports the new status.
                    ADSpinningBikeController.getInstance().start(0, 0.0f, ADSettings.getInstance().getDistanceUnit(), 0, ADSettings.getInstance().getGearRatio());        
                }
                else
                {   
                    // Continues the paused session; the counters are not reset.
                    ADSpinningBikeController.getInstance().resumeStart();
                }
            }
        });

        mButtonPause = (Button)findViewById(R.id.buttonPause);

        mButtonPause.setOnClickListener(new OnClickListener()                                           
        {
            public void onClick(View view)
            {
                // Only asks the controller to pause. Start and Pause swap visibility when the
                // controller reports the Pause status.
                ADSpinningBikeController.getInstance().pause();
            }
        });
        
        mButtonStop = (Button)findViewById(R.id.buttonStop);

        mButtonStop.setOnClickListener(new OnClickListener()                                           
        {
            public void onClick(View view)
            {
                // Only asks the controller to stop. The work summary opens from
                // onSpinningBikeStatusChanged when the Stop status arrives.
                ADSpinningBikeController.getInstance().stop(); 
            }
        });
        
        mTextViewTargetDistance = (TextView)findViewById(R.id.textViewTargetDistance);
        
        mMapStyleDashboardRelativeLayout = (RelativeLayout)findViewById(R.id.relativeLayoutMapStyleDashboard);
        
        mButtonMapStyle = (Button)findViewById(R.id.buttonMapStyle);

        mButtonMapStyle.setOnClickListener(new OnClickListener()                                           
        {
            public void onClick(View view)
            {
                // Opening the style dashboard closes the sport data dashboard and returns its
                // button image to the closed state, so the two panels never overlap.
                if (mSportDataDashboardRelativeLayout.getVisibility() == View.VISIBLE)
                {
                    mSportDataDashboardRelativeLayout.setVisibility(View.INVISIBLE);
                    
                    // MapStyleButton displayed, set SportDataButton back to enable mode
                    mButtonSportData.setBackgroundResource(R.drawable.gym_center_map_sport_data_enable_button);
                }
                
                if (mMapStyleDashboardRelativeLayout.getVisibility() == View.VISIBLE)
                {                
                    mMapStyleDashboardRelativeLayout.setVisibility(View.INVISIBLE);
                }
                else
                {
                    // The icons are refreshed before the panel opens, so they mark the style now
                    // in use.
                    setMapStyleButtonsImage();
                    
                    mMapStyleDashboardRelativeLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        mButtonMapStyleStandard = (Button)findViewById(R.id.buttonMapStyleStandard);
        
        mButtonMapStyleStandard.setOnClickListener(new OnClickListener()                                           
        {
            public void onClick(View view)
            {
                // Picking the standard style leaves street view, both in mMapUtility and on
                // screen.
                if (mImageViewStreet.getVisibility() == View.VISIBLE)
                {
                	mMapUtility.setStreetViewEnable(false);
                    mImageViewStreet.setVisibility(View.INVISIBLE);
                }
                
                // mMap can still be null if the map fragment had no map yet.
                if (mMap != null)
                {
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);  
                }
                
                // The style button takes the icon of the chosen style only when the choice was
                // made from the open dashboard.
                if (mMapStyleDashboardRelativeLayout.getVisibility() == View.VISIBLE)
                {
                    mMapStyleDashboardRelativeLayout.setVisibility(View.INVISIBLE);
                    
                    mButtonMapStyle.setBackgroundResource(R.drawable.gym_center_map_style_standard_button);
                }
            }
        });
        
        mButtonMapStyleStreetView = (Button)findViewById(R.id.buttonMapStyleStreetView);
        
        mButtonMapStyleStreetView.setOnClickListener(new OnClickListener()                                           
        {
            public void onClick(View view)
            {
                // Street view leaves the map type unchanged and only shows the street image on top
                // of the map.
                if (mImageViewStreet.getVisibility() == View.INVISIBLE)
                {
                	mMapUtility.setStreetViewEnable(true);
                    mImageViewStreet.setVisibility(View.VISIBLE);
                }

                if (mMapStyleDashboardRelativeLayout.getVisibility() == View.VISIBLE)
                {
                    mMapStyleDashboardRelativeLayout.setVisibility(View.INVISIBLE);
                    
                    mButtonMapStyle.setBackgroundResource(R.drawable.gym_center_map_style_street_view_button);
                }
            }
        });
       
        mButtonMapStyleHybrid = (Button)findViewById(R.id.buttonMapStyleHybrid);
        
        mButtonMapStyleHybrid.setOnClickListener(new OnClickListener()                                           
        {
            public void onClick(View view)
            {
                // Leaves street view in the same way as the standard style does.
                if (mImageViewStreet.getVisibility() == View.VISIBLE)
                {
                	mMapUtility.setStreetViewEnable(false);
                    mImageViewStreet.setVisibility(View.INVISIBLE);
                }
                
                if (mMap != null)
                {
                    // Switches the map to the hybrid map type.
                    mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);   
                }
                
                if (mMapStyleDashboardRelativeLayout.getVisibility() == View.VISIBLE)
                {
                    mMapStyleDashboardRelativeLayout.setVisibility(View.INVISIBLE);
                    
                    mButtonMapStyle.setBackgroundResource(R.drawable.gym_center_map_style_hybrid_button);
                }
            }
        });
        
        mSportDataDashboardRelativeLayout = (RelativeLayout)findViewById(R.id.relativeLayoutSportDataDashboard);
        
        mButtonSportData = (Button)findViewById(R.id.buttonSportData);

        mButtonSportData.setOnClickListener(new OnClickListener()                                           
        {
            public void onClick(View view)
            {
                // The style dashboard is closed first, so both panels are never open together.
                if (mMapStyleDashboardRelativeLayout.getVisibility() == View.VISIBLE)
                {                
                    mMapStyleDashboardRelativeLayout.setVisibility(View.INVISIBLE);
                }
                
                if (mSportDataDashboardRelativeLayout.getVisibility() == View.VISIBLE)
                {
                    mSportDataDashboardRelativeLayout.setVisibility(View.INVISIBLE);
                    
                    // The enable background marks the panel as closed and the disable background
                    // marks it as open.
                    mButtonSportData.setBackgroundResource(R.drawable.gym_center_map_sport_data_enable_button);
                }
                else
                {
                    setMapStyleButtonsImage();
                    
                    mSportDataDashboardRelativeLayout.setVisibility(View.VISIBLE);
                    
                    mButtonSportData.setBackgroundResource(R.drawable.gym_center_map_sport_data_disable_button);
                }
            }
        });
        
        // These fields are filled by onSpinningBikeDidReceiveSportData on each update.
        mTextViewTime = (TextView)findViewById(R.id.textViewTimeContext);
        mTextViewDistance = (TextView)findViewById(R.id.textViewDistanceContext);
        mTextViewCalories = (TextView)findViewById(R.id.textViewCaloriesContext);    
        mTextViewSpeed = (TextView)findViewById(R.id.textViewSpeedContext);
        mTextViewRpm = (TextView)findViewById(R.id.textViewRpmContext);
        mTextViewHeartRate = (TextView)findViewById(R.id.textViewHeartRateContext);
        
        // The bottom bar is shown once the first Start is reported.
        mRelativeLayoutBottom  = (RelativeLayout)findViewById(R.id.relativeLayoutBottom);
        
        mSearchEditText = (EditText)findViewById(R.id.editTextSearch);
        
        mSearchEditText.setOnEditorActionListener(new OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean handled = false;
                
                // Only plain route mode geocodes here. Favorites mode filters through the text
                // watcher added below, and MMF mode replaces this listener with its own.
                if (ADApplication.TrainingMode != ADApplication.TrainingModeRouteFavorites 
                	&& ADApplication.TrainingMode != ADApplication.TrainingModeRouteMMF 
                	&& actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
                    
                    // The result arrives through the callback. A null location means no place
                    // matched, and the user sees a toast instead of a camera move.
                    mPlaceUtility.getPlaceLatLng(mSearchEditText.getText().toString(), new ADPlaceUtilityGetLocationListener()
                    {
                        @Override
                        public void onADPlaceUtilityGetLocation(LatLng location)
                        {
                            if (location != null)
                            {
                                // Zoom 15 is the same level used when the map first centers on the
                                // current location.
                                moveToLocation(location, 15);
                            }
                            else
                            {
                                Toast.makeText(ADGymCenterMapActivity.this, getString(R.string.no_place_found), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    
                    // Returning true consumes the search action, so the editor does not handle it
                    // any further.
                    handled = true;
                }
                
                return handled;
            }
        });
        
        
		// Favorites mode opens with the stored route list visible and lets the user pick a route
		// to apply.
		if (ADApplication.TrainingMode == ADApplication.TrainingModeRouteFavorites) {
			/* Favorite list view */
			View listview_block = findViewById(R.id.iroute_favorite_block);
			listview_block.setVisibility(View.VISIBLE);
			final Button hide_btn = (Button) findViewById(R.id.iroute_hide_favorite_btn);
			hide_btn.setVisibility(View.VISIBLE);
     	    // set header
    	    TextView distance_header = (TextView) listview_block.findViewById(R.id.favorite_listview_header_distance);
    	    // The distance column header takes its unit from the settings, metric for Km and
    	    // imperial otherwise.
    	    if (ADSettings.getInstance().getDistanceUnit() == ADDistanceUnit.Km) {
    	    	distance_header.setText(String.format(getString(R.string.dist) + "(%s)", getString(R.string.distance_metric_unit_s)));
    	    } else {
    	    	distance_header.setText(String.format(getString(R.string.dist) + "(%s)", getString(R.string.distance_imperial_unit_s)));
    	    }

    	    mFavoriteListviewAdapter = new FavoriteListViewAdapter(mContext);
        	mFavoriteListviewAdapter.setItems(PathUtil.getRouteBriefs());
        	mFavoriteListview = (EnhancedListView) findViewById(R.id.iroute_favorite_listview);
            mFavoriteListview.setAdapter(mFavoriteListviewAdapter);
            // With this mode the list scrolls to new items only when its last item is already in
            // view.
            mFavoriteListview.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        	mFavoriteListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	    @Override
        	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	        // The position refers to the adapter, which may be showing only the items
        	        // filtered by the search text.
        	        RouteBrief rb = (RouteBrief) mFavoriteListviewAdapter.getItem(position);
        	        if (rb != null) {
        	        	onFavoriteItemSelected(rb);
        	        }
        	    }
        	});
            
            // A swipe removes the route from PathUtil storage at once. Undo stores it back at its
            // earlier place in the full list.
            mFavoriteListview.setDismissCallback(new OnDismissCallback() {
                @Override
                public Undoable onDismiss(EnhancedListView listView, final int position) {
            		// The full list is read before removal, so indexOf gives the route's place
            		// among all stored routes rather than its adapter position. For example, if a
            		// filter shows two routes and the first one is fifth in storage, list_position
            		// is 4 and undo stores it back at 4.
            		List<RouteBrief> rbs = PathUtil.getRouteBriefs();
            		final RouteBrief rb = (RouteBrief) mFavoriteListviewAdapter.getItem(position); 
                    if (rb != null) {
                		final int list_position = rbs.indexOf(rb);            		
                		PathUtil.removeRouteBrief(rb);
                		// The reload reapplies the current search text, so the filtered view
                		// survives the removal.
                		mFavoriteListviewAdapter.setItems(PathUtil.getRouteBriefs(), mSearchEditText.getText().toString());
                		mFavoriteListviewAdapter.notifyDataSetChanged();

                        // Return an undoable object
                        return new Undoable() {
                            @Override
                            public void undo() {
                        		if (rb != null) {
                        			PathUtil.storeRouteBrief(list_position, rb);
                        		}
                        		mFavoriteListviewAdapter.setItems(PathUtil.getRouteBriefs(), mSearchEditText.getText().toString());
                        		mFavoriteListviewAdapter.notifyDataSetChanged();
                            }
                        };
                    } else {
                    	// With no item at the position nothing is removed, and the returned undo
                    	// has nothing to restore.
                    	return new Undoable() {
                            @Override
                            public void undo() {
                            }
                		};
                    }
                	
                }
            });            
            mFavoriteListview.enableSwipeToDismiss();
            // Both swipe directions dismiss an item, and only one undo popup is offered at a time.
            mFavoriteListview.setSwipeDirection(EnhancedListView.SwipeDirection.BOTH);
            mFavoriteListview.setUndoStyle(EnhancedListView.UndoStyle.SINGLE_POPUP);
        	
            mSearchEditText.addTextChangedListener(new TextWatcher() {
        		
    			public void  beforeTextChanged (CharSequence s, int start, int count, int after) {}
    			public void  afterTextChanged (Editable s) {}
    			public void  onTextChanged (CharSequence s, int start, int before, int count) {

    				// Reload the full list, filtered by the search text
    				mFavoriteListviewAdapter.setItems(PathUtil.getRouteBriefs(), mSearchEditText.getText().toString());
                
	                //update UI
    				mFavoriteListviewAdapter.notifyDataSetChanged();
    		    } 
            });
		}
		
		// MMF mode fills the same list block with Mmdk routes that the place search finds. The
		// headers are blanked, the list and its header are widened to full width, and swipe
		// removal is turned off.
		if (ADApplication.TrainingMode == ADApplication.TrainingModeRouteMMF) {
			View listview_block = findViewById(R.id.iroute_favorite_block);
 	        TextView distance_header = (TextView) listview_block.findViewById(R.id.favorite_listview_header_distance);
	        distance_header.setText("");
	        TextView name_header = (TextView) listview_block.findViewById(R.id.favorite_listview_header_name);
	        name_header.setText("");
	        
			mMmfListviewAdapter = new MmfListViewAdapter(mContext);
			mFavoriteListview = (EnhancedListView) findViewById(R.id.iroute_favorite_listview);
            mFavoriteListview.setAdapter(mMmfListviewAdapter);
            mFavoriteListview.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
            mFavoriteListview.setSelector(R.drawable.mmf_log_bg_selected);
    	    // The list and its header block are both widened to MATCH_PARENT, so they keep the
    	    // same width.
    	    RelativeLayout.LayoutParams mmf_listview_params = (RelativeLayout.LayoutParams) mFavoriteListview.getLayoutParams();
    	    mmf_listview_params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
    	    mFavoriteListview.setLayoutParams(mmf_listview_params);

    	    View listview_header_block = findViewById(R.id.favorite_listview_header_block);
    	    RelativeLayout.LayoutParams mmf_listview_header_params = (RelativeLayout.LayoutParams) listview_header_block.getLayoutParams();
    	    mmf_listview_header_params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
    	    listview_header_block.setLayoutParams(mmf_listview_header_params);
            
        	mFavoriteListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	    @Override
        	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	        // Choosing a route clears the map and hands the route to mMapUtility.
        	        MmdkRoute r = (MmdkRoute) mMmfListviewAdapter.getItem(position);
        	        if (r != null) {
        	        	onMmfItemSelected(r);
        	        }
        	    }
        	}); 
            mFavoriteListview.disableSwipeToDismiss();
            
            // The search box is set to plain text, with a Go action key on the soft keyboard.
            mSearchEditText.setRawInputType(InputType.TYPE_CLASS_TEXT);
			mSearchEditText.setImeOptions(EditorInfo.IME_ACTION_GO);
			// This replaces the plain route listener set above, because a view holds only one
			// editor action listener.
			mSearchEditText.setOnEditorActionListener(new OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId,
											  KeyEvent event) {
					boolean handled = false;
					// The search starts on a Search, Done or Go action, or on an Enter key press.
					if (ADApplication.TrainingMode == ADApplication.TrainingModeRouteMMF 
							&& ((actionId == EditorInfo.IME_ACTION_SEARCH) 
									|| (actionId == EditorInfo.IME_ACTION_DONE) 
									|| (actionId == EditorInfo.IME_ACTION_GO)
									|| (event.getAction() == KeyEvent.ACTION_DOWN
									&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);  
						// The task gets its own copy of the query, so the box can be cleared right
						// after the task starts.
						SearchClicked search = new SearchClicked(mSearchEditText
								.getText().toString());
						search.execute();
						mSearchEditText.setText("", TextView.BufferType.EDITABLE);
						handled = true;
					} 
					return handled;
				}
			}); 
		}
        
        // When the bike drops its connection in the background, a notification is posted, and
        // tapping it reopens this activity.
        ADSpinningBikeController.getInstance().setBackgroundDisconnectListener(new ADSpinningBikeBackgroundDisconnectListener() 
        {
            @SuppressLint("NewApi")
            @Override
            public void onSpinningBikeBackgroundDisconnect() 
            {
                // FLAG_UPDATE_CURRENT reuses a matching pending intent and replaces its extras, so
                // repeated disconnects do not create new pending intents.
                PendingIntent pIntent = PendingIntent.getActivity(ADGymCenterMapActivity.this, 0, new Intent(ADGymCenterMapActivity.this, ADGymCenterMapActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
                
                NotificationManager revNotificationMgr = (NotificationManager)ADGymCenterMapActivity.this.getSystemService(NOTIFICATION_SERVICE);
                
                Notification notification = null;
                
                // Notification.Builder exists from API 11 on. build() exists from API 16, so API
                // 11 to 15 use getNotification.
                if (Build.VERSION.SDK_INT >= 11)
                {
                    Notification.Builder builder = new Notification.Builder(ADGymCenterMapActivity.this)
                        .setContentTitle(ADGymCenterMapActivity.this.getString(R.string.warning))
                        .setContentText(ADGymCenterMapActivity.this.getString(R.string.bluetooth_disconnected))
                        .setTicker(ADGymCenterMapActivity.this.getString(R.string.bluetooth_disconnected), null)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentIntent(pIntent)
                        .setAutoCancel(true);

                    if (Build.VERSION.SDK_INT >= 16)
                    {
                        notification = builder.build();
                    }
                    else
                    {
                        notification = builder.getNotification();
                    }
                }
                else
                {
                    // Before API 11 the notification is filled through its public fields and
                    // setLatestEventInfo.
                    notification = new Notification();
                    
                    notification.icon = R.drawable.ic_launcher;
                    notification.flags = Notification.FLAG_AUTO_CANCEL;

                    notification.tickerText = ADGymCenterMapActivity.this.getString(R.string.bluetooth_disconnected);
                    notification.setLatestEventInfo(ADGymCenterMapActivity.this, ADGymCenterMapActivity.this.getString(R.string.warning), ADGymCenterMapActivity.this.getString(R.string.bluetooth_disconnected), pIntent);
                }
                
                if (notification != null)
                {
                    // Each disconnect is posted under the same id, so a new one replaces the one
                    // already shown instead of adding another.
                    revNotificationMgr.notify(10, notification);
                }
            }
        });
        
        MapsInitializer.initialize(this.getApplicationContext());
        
        // The headset plug receiver is registered only for a com-wire connection. onDestroy
        // unregisters it under the same check, so both rely on isComWire giving the same answer at
        // both times.
        if (ADSpinningBikeController.getInstance().isComWire())
        {
            IntentFilter filter = new IntentFilter();
            
            filter.addAction(Intent.ACTION_HEADSET_PLUG);

            registerReceiver(mReceiver, filter);
        }
    }
    
    /** Closes the search's loading dialog if it is showing. Call on the UI thread. */
    private void dismissProgressDialog() {
        // The field is nulled even when the dialog was no longer showing, so the next search
        // starts without a dialog.
        if ((mProgressDialog != null) && (mProgressDialog.isShowing())) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
    }

    /**
     * Handles the result of the Mmdk nearby route query that SearchClicked sends. All of its UI
     * work is posted with runOnUiThread.
     */
    private class MyMmdkRouteListCallback implements MmdkRouteManager.MmdkRouteListCallback {
		
		@Override
		public void onCallback(MmdkRouteList data, MmdkError error) {
			// The loading dialog is closed whatever the result, including on an error.
			runOnUiThread(new Runnable() {	
				@Override
				public void run() {
					dismissProgressDialog();
				} // run()
			});
    		if (data != null) {
    			runOnUiThread(new Runnable() {	
    				@Override
    				public void run() {
    					// The list takes the new routes on the UI thread, an empty result too.
    	    			mMmfListviewAdapter.setItems(data.getRoutesList());
    					// The list block is opened only when there are results and only if it was
    					// hidden. An empty result leaves the block as it was.
    					mMmfListviewAdapter.notifyDataSetChanged();
    					if (mMmfListviewAdapter.getCount()>0) {
    						View listview_block = mContext.findViewById(R.id.iroute_favorite_block);
    						if (listview_block.getVisibility() != View.VISIBLE) { // for search
    							listview_block.setVisibility(View.VISIBLE);
    			    			Button hide_btn = (Button) mContext.findViewById(R.id.iroute_hide_favorite_btn);
    			    			hide_btn.setVisibility(View.VISIBLE);
    						}
    					}
    				}});
    		} else {
    			if (error.getException() != null) {
    				error.getErrorType();
    				error.getException();
    			}
    		}
		}
	}

	                
     /**
      * Runs the geocoding step off the UI thread and, in MMF mode, sends the Mmdk route query.
      * Each UI step is posted back through runOnUiThread.
      */
     private class SearchClicked extends AsyncTask<Void, Void, Boolean> {
   		private Address address;
    	private String toSearch;

    	public SearchClicked(String str) {
    		toSearch = str;
    	}

    	protected Boolean doInBackground(Void... params) {
    		// Any earlier dialog is dismissed before a new one opens, so only one loading dialog
    		// is on screen.
    		runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
    				if (mProgressDialog != null) {
    					mProgressDialog.dismiss();
    				}
    				 mProgressDialog = ProgressDialog.show(mContext, null, getString(R.string.loading));
    			}
    		});
    		try {
    			// The geocoder matches names in the device's default locale.
    			Geocoder geoCoder = new Geocoder(getApplicationContext(),
    					Locale.getDefault());
    			// Only the first geocoder match is used. With no match the dialog is closed, the
    			// user is told that no place was found, and no route request is sent.
    			java.util.List<Address> addresses = geoCoder.getFromLocationName(
    					toSearch, 1);
    			if (addresses.size() == 0) {
    				runOnUiThread(new Runnable() {
    					@Override
    					public void run() {
    						dismissProgressDialog();
    						Toast.makeText(mContext, getString(R.string.no_place_found), Toast.LENGTH_SHORT).show();
    					}
    				});
    				return false;
    			}
    			address = addresses.get(0);

    			// The match is also wrapped in a Location, because the Mmdk route filter takes a
    			// Location.
    			double lat = address.getLatitude();
    			double lon = address.getLongitude();
    			LatLng locationLatLng = new LatLng(lat,lon);
    			Location location = new Location("gps");
    			location.setLatitude(lat);
    			location.setLongitude(lon);
    			
    			// The route query is sent only in MMF mode. In every other mode the task stops
    			// after geocoding.
    			if (ADApplication.TrainingMode == ADApplication.TrainingModeRouteMMF) { // MMF MAP search
        			MmdkRouteManager routeManager = Mmdk.getFactory().getRouteManager();
        			MmdkRouteFilter filter = routeManager.getRouteFilter();
        			// The filter asks for saved routes only, of the NEARBY type, between the given
        			// minimum and maximum distance, within the search radius around the found
        			// place, and starting from the first record.
        			filter.setIncludeUnsaved(false)
        			      .setRouteType(MmdkRouteFilter.MmdkRouteType.NEARBY)
        			      .setMaxDistance(99000.0)
        			      .setMinDistance(1000.0)
        			      .setSearchRadius(5000.0)
        			      .setStartRecordIndex(0)                                    
        			      .setLocation(location);
        			MmdkRouteManager.MmdkRouteListCallback callback = new MyMmdkRouteListCallback();
        			// The query is asynchronous, so the task returns true before any route
        			// arrives, and MyMmdkRouteListCallback closes the dialog later.
        			routeManager.getRouteList(filter, callback);
    			}
    		} catch (Exception e) {
    			// Log the error
    			Log.e("", "Something went wrong: ", e);

    			// Any failure, including a geocoder I/O error, closes the dialog and shows a
    			// toast.
    			runOnUiThread(new Runnable() {
    				@Override
    				public void run() {
    					dismissProgressDialog();

    					Toast.makeText(mContext, "Reboot your android device, and try again.",
    						       Toast.LENGTH_LONG).show();
    				}
    			});    			 
    			return false;
    		}
    		return true;
    	}
    } // private class SearchClicked


    
    /**
     * Treats headset plug events as the com-wire cable being plugged in or pulled out, but only in
     * the two controller service states checked below.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() 
    {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
            String action = intent.getAction();
            if (Intent.ACTION_HEADSET_PLUG.equals(action) 
                && (ADSpinningBikeController.getInstance().getServiceState() == 2 || ADSpinningBikeController.getInstance().getServiceState() == 5) 
                && ADSpinningBikeController.getInstance().isComWire()) 
            {
                // The headset plug broadcast sets state to 1 when plugged in, which starts
                // com-wire communication. Any other value stops it.
                if (intent.getIntExtra("state", 0) == 1) 
                {
                    ADSpinningBikeController.getInstance().startComwireComm();
                } 
                else 
                {
                    ADSpinningBikeController.getInstance().stopComwireComm();
                }
            }
        }
    };

    @Override
    protected void onDestroy()
    {
        // The listener is cleared so the controller no longer posts notifications that point at a
        // destroyed activity.
        ADSpinningBikeController.getInstance().setBackgroundDisconnectListener(null);

        if (ADSpinningBikeController.getInstance().isComWire())
        {
            // Pairs with the registration in onCreate, under the same isComWire check.
            unregisterReceiver(mReceiver);
        }
        
        super.onDestroy();
        
        System.gc();
    }
    
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) 
    {
        super.onWindowFocusChanged(hasFocus);
        
        // Before the first layout pass the image view reports a width and height of 0. Waiting for
        // window focus lets mMapUtility get the real size of the street image, and the null check
        // means this runs only on the first focus change.
        if (mMapUtility == null)
        {
            mMapUtility = new ADMapUtility(this, mImageViewStreet.getWidth(), mImageViewStreet.getHeight(), ADSettings.getInstance().getDistanceUnit());
        }        
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Returning false means no options menu is shown.
		return false;
	}

	@Override
	protected void onResume() 
	{
        super.onResume();
        
        // Retries the map setup if onCreate had no map, then centers on the last known location.
        setUpMapIfNeeded();
        moveToCurrentLocation();
        
        // The action listener is set here and cleared in onPause, so bike events only update a
        // visible screen.
        ADSpinningBikeController.getInstance().setActionListener(this);
        
        // Keeps the screen on while this activity is in the foreground. onPause clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // Checks on every resume whether the bike connection failed while the screen was away.
        ifConnectionError();
	}
    
    @Override
    public void onPause()
    {
        super.onPause();
        
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        ADSpinningBikeController.getInstance().setActionListener(null);
    }
    
    @Override
    public void onBackPressed()
    {
        // do nothing, the on-screen back button is used instead
    }
    
    /**
     * Gives the current style the _default icon and the other two the _disable icon. Street view
     * is checked before the map type, because it overlays whatever type is set.
     */
    private void setMapStyleButtonsImage()
    {
        if (mMap != null)
        {
            if (mImageViewStreet.getVisibility() == View.VISIBLE)
            {
                Drawable standardDrawable = getResources().getDrawable(R.drawable.gym_center_icon_standars_disable);
                mButtonMapStyleStandard.setCompoundDrawablesWithIntrinsicBounds(standardDrawable, null, null, null);
                
                Drawable streetDrawable = getResources().getDrawable(R.drawable.gym_center_icon_street_view_default);            
                mButtonMapStyleStreetView.setCompoundDrawablesWithIntrinsicBounds(streetDrawable, null, null, null);
                
                Drawable hybridDrawable = getResources().getDrawable(R.drawable.gym_center_icon_hybrid_disable);
                mButtonMapStyleHybrid.setCompoundDrawablesWithIntrinsicBounds(hybridDrawable, null, null, null);
            }
            else if (mMap.getMapType() == GoogleMap.MAP_TYPE_NORMAL)
            {
                Drawable standardDrawable = getResources().getDrawable(R.drawable.gym_center_icon_standars_default);
                mButtonMapStyleStandard.setCompoundDrawablesWithIntrinsicBounds(standardDrawable, null, null, null);
                
                Drawable streetDrawable = getResources().getDrawable(R.drawable.gym_center_icon_street_view_disable);            
                mButtonMapStyleStreetView.setCompoundDrawablesWithIntrinsicBounds(streetDrawable, null, null, null);
                
                Drawable hybridDrawable = getResources().getDrawable(R.drawable.gym_center_icon_hybrid_disable);
                mButtonMapStyleHybrid.setCompoundDrawablesWithIntrinsicBounds(hybridDrawable, null, null, null);
            }
            else
            {
                Drawable standardDrawable = getResources().getDrawable(R.drawable.gym_center_icon_standars_disable);
                mButtonMapStyleStandard.setCompoundDrawablesWithIntrinsicBounds(standardDrawable, null, null, null);
                
                Drawable streetDrawable = getResources().getDrawable(R.drawable.gym_center_icon_street_view_disable);            
                mButtonMapStyleStreetView.setCompoundDrawablesWithIntrinsicBounds(streetDrawable, null, null, null);
                
                Drawable hybridDrawable = getResources().getDrawable(R.drawable.gym_center_icon_hybrid_default);
                mButtonMapStyleHybrid.setCompoundDrawablesWithIntrinsicBounds(hybridDrawable, null, null, null);
            }
        }
    }

    private void setUpMapIfNeeded() 
    {
        if (mMap == null) 
        {
            // getMap can return null while the map is not ready, and the null check on mMap makes
            // setUpMap run only once.
            mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();

            if (mMap != null) 
            {
                setUpMap();
            }
        }
    }

    /**
     * The runner marker starts hidden at 0,0 and is shown on the first location update. Every
     * caller clears mMarkers or has just set up the map, so this marker always ends up at index 0.
     */
    private void initRunnerMarker()
    {
        Marker marker = mMap.addMarker(new MarkerOptions()
        .draggable(false)
        .icon(BitmapDescriptorFactory.fromResource(R.drawable.gym_center_plan_route_icon_1))
        .anchor(0.5f, 1.0f)
        .visible(false)
        .position(new LatLng(0.0f, 0.0f)));

        mMarkers.add(marker); 
    }
    
    private void setUpMap() 
    {
        
        // Turns on the my-location layer and its button; the zoom buttons stay off.
        mMap.setMyLocationEnabled(true);
        
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(false);
        
        mMap.setOnMapClickListener(new OnMapClickListener() 
        {
            @Override
            public void onMapClick(LatLng point) 
            {
            }
        });
        
        mMap.setOnMapLongClickListener(new OnMapLongClickListener() 
        {
            @Override
            public void onMapLongClick(LatLng point) 
            {   
                // A long press is the only way to add a marker by hand. addMarker decides whether
                // it becomes start, end or a path point.
                addMarker(point);
            }
        });
        
        mMap.setOnMarkerClickListener(new OnMarkerClickListener()
        {
            @Override
            public boolean onMarkerClick(Marker marker)
            {
                boolean result = false;
                
                // Markers can be removed only before the first start.
                if (mIsFirstStart == true)
                {
                    int index = mMarkers.indexOf(marker);

                    // only path points can be removed by clicking them
                    if (index >= 3 && index <= 11)
                    {
                        // Returning true below consumes the click, so the map skips its default
                        // marker click handling. Any other marker keeps that default.
                        marker.remove();
                        
                        mMarkers.remove(marker);

                        // Removing a path point shifts the later markers down one index, and the
                        // reload redraws them and requests a new path.
                        reloadMapObjects();
                        
                        result = true;
                    }
                }
                
                return result;
            }
        });
        
        mMap.setOnMarkerDragListener(new OnMarkerDragListener()
        {
            @Override
            public void onMarkerDragStart(Marker marker)
            {
                
            }

            @Override
            public void onMarkerDragEnd(Marker marker)
            {
                // Only start and end are draggable. When a drag ends, the whole set is rebuilt
                // from the markers' new positions and the path is requested again.
                reloadMapObjects();
            }

            @Override
            public void onMarkerDrag(Marker marker)
            {
                
            }        
        });

        // Added last during setup, so the runner marker is the first entry in mMarkers.
        initRunnerMarker();
    }
    
    private void addMarker(LatLng point)
    {
        if (mMap != null || point == null)
        {
        	// Markers can be added by hand only in plain route mode. Favorites and MMF mode get
        	// their markers from mMapUtility.
        	if (ADApplication.TrainingMode != ADApplication.TrainingModeRouteFavorites 
        	   	&& ADApplication.TrainingMode != ADApplication.TrainingModeRouteMMF) { 
	        	// The count includes the runner. With only the runner (count 1) a press adds the
	        	// start, with count 2 it adds the end, and with counts 3 to 10 it adds path
	        	// points, so the list holds at most 11 markers, which is 8 path points.
	        	int markers_count = mMarkers.size();
	        
	            if (markers_count < 3)
	            {
	                String titleString;
	
	                if (markers_count == 1) // start marker
	                {
	                   titleString = getString(R.string.start);
	                }
	                else // end marker
	                {
	                    titleString = getString(R.string.end);
	                }
	                
	                // Start and end use their own icons with the same anchor, and both stay
	                // draggable until the first start.
	                int iconID = markers_count == 1 ? R.drawable.gym_center_plan_route_icon_start : R.drawable.gym_center_plan_route_icon_end;
	                
	                Marker marker = mMap.addMarker(new MarkerOptions().position(point)
	                            .title(titleString)
	                            .draggable(true)
	                            .icon(BitmapDescriptorFactory.fromResource(iconID))
	                            .anchor(0.263f, 0.758f));
	                
	                marker.showInfoWindow();
	
	                mMarkers.add(marker); 
	                // tell the controller to draw the path
	                getDirectionPath();
	            }
	            // Path points are only added when no favorite route is applied and not in MMF mode.
	            else if (markers_count < 11 && ADApplication.getRouteFavorite() == null 
	            	&& ADApplication.TrainingMode != ADApplication.TrainingModeRouteMMF) 
	            {
	                // Path points are fixed in place and anchored at the bottom center of their
	                // icon.
	                Marker marker = mMap.addMarker(new MarkerOptions().position(point)
                        .draggable(false)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.gym_center_plan_route_icon_path_point))
                        .anchor(0.5f, 1.0f));
                        
                mMarkers.add(marker);
                
                // A path point triggers a full rebuild, which clears the old route line and asks
                // for a new path.
                reloadMapObjects();
	            }
            }
        }
    }
    
    private String getLocationProvider()
    {
        // Prefers GPS, then network. If neither is enabled, the best enabled provider for empty
        // criteria is used, and the result is null when there is none.
        String locationProvider = null;

        if (mLocationManager != null)
        {
            boolean gpsIsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkIsEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (gpsIsEnabled)
            {
                locationProvider = LocationManager.GPS_PROVIDER;
            }
            else if (networkIsEnabled)
            {
                locationProvider = LocationManager.NETWORK_PROVIDER;
            }
            else
            {
                Criteria criteria = new Criteria();

                locationProvider = mLocationManager.getBestProvider(criteria, true);
            }
        }

        return locationProvider;
    }
    
    private Location getCurrentLocation()
    {
        // Uses only the last known fix of that provider and requests no new one, so it can be
        // null.
        Location location = null;
        
        if (mLocationManager != null)
        {
            String locationProvider = getLocationProvider();

            if (locationProvider != null)
            {
                location = mLocationManager.getLastKnownLocation(locationProvider);
            }
        }   
        
        return location;
    }
    
    private void moveToCurrentLocation()
    {
        Location location = getCurrentLocation();
        
        if (location != null)
        {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
 
            LatLng latLng = new LatLng(latitude, longitude); 
            
            // The first centering zooms to 15 and clears the flag. Later resumes only move the
            // camera and keep the user's zoom.
            if (mIsFirstZoomTo == true)
            {
                mIsFirstZoomTo = false;

                moveToLocation(latLng, 15);
            }
            else
            {
                moveToLocation(latLng, -1);
            }
        }
    }
    
    // a zoom of -1 keeps the current zoom level
    private void moveToLocation(LatLng latLng, int zoom)
    {
        // getMap can still be null here (see setUpMapIfNeeded); the camera is then left alone.
        if (latLng != null && mMap != null)
        {
            // Any zoom other than -1 is clamped to 2 through 21. For example, 25 becomes 21 and 0
            // becomes 2.
            if (zoom != -1)
            {
                if (zoom < 2)
                {
                    zoom = 2;
                }
                else if (zoom > 21)
                {
                    zoom = 21;
                }
                
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
            }
            else
            {
                mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            }
        }
    }
    
    private void reloadMapObjects()
    {
        // clear removes every marker and line on the map, including the runner and the route line.
        // The old Marker objects are no longer usable, so new markers are made from their saved
        // positions.
        mMap.clear();
        
        // The markers are copied out before the list is cleared, because their positions are still
        // needed below.
        Marker[] markers = mMarkers.toArray(new Marker[0]);
        
        mMarkers.clear();
        
        // A new hidden runner takes index 0 again, and its position is reset to 0,0.
        initRunnerMarker();

        int markers_length = markers.length;
        
        // With only the runner there is nothing to rebuild, and getDirectionPath does nothing.
        if (markers_length > 1)
        {
            int index = 1;
            
            String titleString;

            // Indexes 1 and 2 become start and end again. For example, runner, start, end and p1
            // come back as new runner, start, end and p1 in that order.
            for (; index < markers_length && index < 3; index++)
            {
                if (index == 1)
                {
                   titleString = getString(R.string.start);
                }
                else
                {
                    titleString = getString(R.string.end);
                }
                
                int iconID = index == 1 ? R.drawable.gym_center_plan_route_icon_start : R.drawable.gym_center_plan_route_icon_end;
                
                Marker marker = markers[index];
                
                marker = mMap.addMarker(new MarkerOptions().position(marker.getPosition())
                                    .title(titleString)
                                    .draggable(true)
                                    .icon(BitmapDescriptorFactory.fromResource(iconID))
                                    .anchor(0.263f, 0.758f));

                marker.showInfoWindow();
                mMarkers.add(marker);
            }
            
            // Everything after index 2 is rebuilt as a fixed path point.
            for (; index < markers_length; index++)
            {    
                Marker marker = markers[index];
                
                marker = mMap.addMarker(new MarkerOptions().position(marker.getPosition())
                            .draggable(false)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.gym_center_plan_route_icon_path_point))
                            .anchor(0.5f, 1.0f));

                mMarkers.add(marker);
            }
        }

        getDirectionPath();
        
    }
    
    /**
     * Needs the runner, start and end. The route goes from index 1 to index 2 through the path
     * points from index 3 on, in list order, and mMapUtility answers through
     * onMapUtilityGetDirectionPath.
     */
    private void getDirectionPath()
    {
        int markers_count = mMarkers.size();
        
        if (markers_count >= 3)
        {
            ArrayList<LatLng> pathPointsLatLngs = new ArrayList<LatLng>();
            
            Marker marker = null;
            
            for (int index = 3; index < markers_count; index++)
            {
                marker = mMarkers.get(index);

                pathPointsLatLngs.add(marker.getPosition());
            }
            
            mMapUtility.getDirection(this, mMarkers.get(1).getPosition(), mMarkers.get(2).getPosition(), pathPointsLatLngs);
        }
    }
    
    private void updateRunnerLocation(float currentDistance)
    {
        // mMapUtility works out the matching map position and reports it through
        // onMapUtilityGetLocation.
        mMapUtility.updateCurrentDistance(currentDistance);
    }
    
    /**
     * Counts the target distance updates, so the first ten show 0 ridden.
     */
    private int distanceCount = 0;
    private void updateDistanceTextView()
    {
        // Skipped until mMapUtility exists, because the total comes from it.
        if (mTextViewTargetDistance != null && mMapUtility != null)
        {
            ADSportData sportData = ADSpinningBikeController.getInstance().getSportData();

            if (sportData != null)
            {
            	// the first 10 updates show a distance of 0
            	if (distanceCount < 10) {
                    mTextViewTargetDistance.setText(String.format("%.01f/%.01f %s", 0.0, mMapUtility.getTotalDistance(), ADSettings.getInstance().getDistanceUnit() == ADDistanceUnit.Ml ? getString(R.string.distance_imperial_unit) : getString(R.string.distance_metric_unit)));
                    distanceCount ++;
            	} else {
                    // %.01f rounds to one decimal. For example, 3.06 ridden of 12.34 shows as
                    // "3.1/12.3" followed by the unit string.
                    mTextViewTargetDistance.setText(String.format("%.01f/%.01f %s", sportData.getDistance(), mMapUtility.getTotalDistance(), ADSettings.getInstance().getDistanceUnit() == ADDistanceUnit.Ml ? getString(R.string.distance_imperial_unit) : getString(R.string.distance_metric_unit)));
            	}
            }
        }
    }
    

    // Hide the favorite listview block
	public void hideFavoriteBtnPressed(View v) {
	    // Hides the list block and swaps the toggle buttons, so only the show button remains.
	    View hide_btn = findViewById(R.id.iroute_hide_favorite_btn);
	    View show_btn = findViewById(R.id.iroute_show_favorite_btn);
	    View listview_block = findViewById(R.id.iroute_favorite_block);

		hide_btn.setVisibility(View.INVISIBLE);
		show_btn.setVisibility(View.VISIBLE);
		listview_block.setVisibility(View.INVISIBLE);
	}
	
	// Show the favorite listview block
	public void showFavoriteBtnPressed(View v) {
	    // The reverse of hideFavoriteBtnPressed: the list block and the hide button are shown
	    // again.
	    View hide_btn = findViewById(R.id.iroute_hide_favorite_btn);
	    View show_btn = findViewById(R.id.iroute_show_favorite_btn);
	    View listview_block = findViewById(R.id.iroute_favorite_block);

		hide_btn.setVisibility(View.VISIBLE);
		show_btn.setVisibility(View.INVISIBLE);
		listview_block.setVisibility(View.VISIBLE);
	}

	@Override
	public void onMaputilityApplyStartStopLocation(LatLng start, LatLng stop) {
        // Comes from mMapUtility after a favorite or Mmdk route is applied. The selection handlers
        // have already cleared mMarkers down to the runner, so start and stop land at indexes 1
        // and 2, fixed in place.
        Marker start_marker = mMap.addMarker(new MarkerOptions().position(start).title(getString(R.string.start))
                .draggable(false)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.gym_center_plan_route_icon_start))
                .anchor(0.263f, 0.758f));
        
        Marker stop_marker = mMap.addMarker(new MarkerOptions().position(stop).title(getString(R.string.stop))
                .draggable(false)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.gym_center_plan_route_icon_end))
                .anchor(0.263f, 0.758f));
        
        mMarkers.add(start_marker); 
        mMarkers.add(stop_marker); 

        // The camera moves to the route start at zoom 15.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(start, 15));
	}

	private void onFavoriteItemSelected(RouteBrief routeBrief) {
		
        // The route is stored globally before it is applied, so the start handler and addMarker
        // can see a favorite is in use.
        RouteFavorite route_favorite = routeBrief.toRouteFavorite();            
		ADApplication.setRouteFavorite(route_favorite);
		
        mMap.clear();
        mMarkers.clear();
        // The map and list are cleared first, and the runner is added back so it stays at index 0
        // before the start and stop markers arrive.
        initRunnerMarker(); // add runner marker back
        
		mMapUtility.applyFavoriteRoute(route_favorite);
	}
	
	private void onMmfItemSelected(MmdkRoute mmdkRoute) {
		// A null favorite makes the start handler pack the applied Mmdk path itself.
		ADApplication.setRouteFavorite(null);
		
        mMap.clear();
        mMarkers.clear();
        initRunnerMarker(); // add runner marker back
        
		// mMapUtility receives the activity as its context for applying the route.
		mMapUtility.applyMmfRoute(mContext, mmdkRoute);
		
	}
	
    
    private void spinningBikeStatusChanged()
    {        
        // Reads the status from the controller rather than from the callback argument.
        int spinningBikeStatus = ADSpinningBikeController.getInstance().getSpinningBikeStatus();
        
        if (spinningBikeStatus == ADSpinningBikeStatus.Start)
        {
            mButtonStart.setVisibility(View.INVISIBLE);
            mButtonPause.setVisibility(View.VISIBLE);
            mButtonStop.setEnabled(true);
            
            // The first Start locks the start and end markers and swaps Back for the bottom bar.
            // Start is enabled only once a path has been drawn, so indexes 1 and 2 exist by then.
            if (mIsFirstStart == true)
            {
                mIsFirstStart = false;
                
                // not draggable in start mode
                mMarkers.get(1).setDraggable(false);
                mMarkers.get(2).setDraggable(false);

                // be visiable in start mode
                mButtonStop.setVisibility(View.VISIBLE);
                
                updateDistanceTextView();
                
                // invisible in start mode
                mButtonBack.setVisibility(View.INVISIBLE);
                // visible in start mode
                mRelativeLayoutBottom.setVisibility(View.VISIBLE);
            }
        }
        else if (spinningBikeStatus == ADSpinningBikeStatus.Pause)
        {
            mButtonStart.setVisibility(View.VISIBLE);
            mButtonPause.setVisibility(View.INVISIBLE);
            mButtonStop.setEnabled(true);
        }
        else
        {
            // Any status other than Start or Pause disables all three buttons.
            mButtonStart.setEnabled(false);
            mButtonPause.setEnabled(false);
            mButtonStop.setEnabled(false);
        }
    }
    
    private void ifConnectionError() {
        // On a connection error, the dialog's OK leaves this screen: before the first start it
        // goes to the main activity, and after it to the work summary.
        int connectionStatus = ADSpinningBikeController.getInstance().getSpinningBikeConnectionStatus();
        
        if (connectionStatus == ADSpinningBikeConnectionStatus.Error)
        {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            
            alert.setMessage(getString(R.string.bluetooth_disconnected));
            
            alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() 
            {
                public void onClick(DialogInterface dialog, int whichButton) 
                {
                    if (mIsFirstStart)
                    {
                        Intent intent = new Intent(ADGymCenterMapActivity.this, ADMainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    else
                    {
                        Intent intent = new Intent(ADGymCenterMapActivity.this, ADWorkSummaryActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            });
            
            alert.show();
        }
    }

    @Override
    public void onSpinningBikeConnectionStatusChanged(int connectionStatus)
    {
        ifConnectionError();
    }    
    
    @Override
    public void onSpinningBikeStatusChanged(int status)
    {
        // The buttons are updated first. A Stop status then opens the work summary and finishes
        // this activity.
        spinningBikeStatusChanged();

        int spinningBikeStatus = ADSpinningBikeController.getInstance().getSpinningBikeStatus();
        
        if (spinningBikeStatus == ADSpinningBikeStatus.Stop)
        {
            Intent intent = new Intent(this, ADWorkSummaryActivity.class);
            startActivity(intent);

            finish();
        }
    }
    
    @Override
    public void onSpinningBikeDidReceiveSportData(ADSportData sportData)
    {
        // The target distance line is refreshed on every update.
        updateDistanceTextView();
        
        // Invoke stop method at stop point
        if (sportData.getDistance() >= mMapUtility.getTotalDistance()) {
        	// Reaching the route's total distance stops the ride, and the runner is not moved on
        	// that update.
        	ADSpinningBikeController.getInstance().stop();
        } else { 
	        // Rounding to two decimals means the runner moves only when the distance changes in
	        // the second decimal. For example, 1.234 and 1.2349 both give 1.23, so the second
	        // causes no move, while 1.236 gives 1.24 and does.
	        float newDistance = (float)roundToDecimals(sportData.getDistance(), 2);
	        Log.e("newDistance", "newDistance:" + sportData.getDistance()+" ");
	        Log.e("newDistance", newDistance + " ");
	        if (mCurrentDistance != newDistance)
	        {
	        	Log.e("newDistance", "AA");
	            mCurrentDistance = newDistance;
	            // The exact, unrounded distance is passed on to mMapUtility.
	            updateRunnerLocation(sportData.getDistance());
            }
        }
        
        // Time shows as minutes and seconds padded to two digits, such as 05:07.
        mTextViewTime.setText(String.format("%02d:%02d", sportData.getMinute(), sportData.getSecond()));
        mTextViewCalories.setText(String.format("%d", sportData.getCalories()) + " " + getString(R.string.calories_unit));
        mTextViewRpm.setText(String.format("%d", sportData.getSpeedRpm()));

        // The setting picks only the unit labels. The numbers are shown as the controller reports
        // them.
        if (ADSettings.getInstance().getDistanceUnit() == ADDistanceUnit.Km)
        {
            mTextViewDistance.setText(String.format("%.01f %s", (double)sportData.getDistance(), getString(R.string.distance_metric_unit)));
            mTextViewSpeed.setText(String.format("%.01f %s", (double)sportData.getSpeed(), getString(R.string.speed_metric_unit)));
        }
        else
        {
            mTextViewDistance.setText(String.format("%.01f %s", (double)sportData.getDistance(), getString(R.string.distance_imperial_unit)));
            mTextViewSpeed.setText(String.format("%.01f %s", (double)sportData.getSpeed(), getString(R.string.speed_imperial_unit)));
        }
        
        // Heart rate is shown only while that mode is on. onSpinningBikeHeartRateModeEnableChange
        // clears the text when it turns off.
        if (ADSpinningBikeController.getInstance().getIsHeartRateModeEnable())
        {
            mTextViewHeartRate.setText(String.format("%d BPM", sportData.getPulse()));
        }
    }
    
	// rounds num to count decimals
	private double roundToDecimals(double num, int count) { 
		// For example, roundToDecimals(3.14159, 2): m is 100, 314.159 rounds to 314, and 314 / 100
		// gives 3.14.
		double m = Math.pow(10, count); 
		// Math.round returns a long, and dividing it by the double m brings back the decimals.
		return Math.round(num * m) / m; 
		} 
    
    @Override
    public void onMapUtilityGetDirectionPath(double totalDistance, Iterable<LatLng> directionPoints)
    {
        // Start is enabled once a route path has been computed.
        mButtonStart.setEnabled(true);
        
        // The route line sits at z-index 5, under the street line drawn at 10 in
        // onMapUtilityGetLocation.
        mMap.addPolyline(new PolylineOptions().addAll(directionPoints)
                .width(9.0f)
                .color(-1440837377)
                .geodesic(false)
                .zIndex(5.0f));
        
        // Only plain route mode shows 0 of the new total here and hides the search box and
        // keyboard. The other modes update the target distance when Start is pressed.
        if (ADApplication.TrainingMode == ADApplication.TrainingModeRoute)
        {
            mTextViewTargetDistance.setText(String.format("%.01f/%.01f %s", 0.0, totalDistance, ADSettings.getInstance().getDistanceUnit() == ADDistanceUnit.Ml ? getString(R.string.distance_imperial_unit) : getString(R.string.distance_metric_unit)));
            mSearchEditText.setVisibility(View.INVISIBLE);
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
        }
    }
    
    @Override
    public void onMapUtilityGetLocation(LatLng location, List<LatLng> streetPoints)
    {
        // The runner is hidden until this first position arrives.
        if (mMarkers.get(0).isVisible() == false)
        {   
            mMarkers.get(0).setVisible(true);
        }
        
        mMarkers.get(0).setPosition(location);
        // The camera follows the runner at the current zoom.
        mMap.moveCamera(CameraUpdateFactory.newLatLng(location));
        
        // The street segment from mMapUtility is drawn in red above the route line.
        mMap.addPolyline(new PolylineOptions().addAll(streetPoints)
                         .width(9.0f)
                         .color(Color.RED)
                         .geodesic(false)
                         .zIndex(10.0f));
    }
    
    @Override
    public void onMapUtilityGetLocation(LatLng location)
    {
        // Moves the runner and the camera as the overload above does, without drawing a street
        // segment.
        if (mMarkers.get(0).isVisible() == false)
        {   
            mMarkers.get(0).setVisible(true);
        }
        mMarkers.get(0).setPosition(location);
        mMap.moveCamera(CameraUpdateFactory.newLatLng(location));
    }
    
    @Override
    public void onMapUtilityGetStreetView(Bitmap streetBitmap)
    {
        if (streetBitmap != null)
        {
            // WeakReference for recycling
            WeakReference<Bitmap> streetScaledBitmap = new WeakReference<Bitmap>(Bitmap.createBitmap(streetBitmap.getWidth(), streetBitmap.getHeight(), Bitmap.Config.ARGB_8888));
            
            // The image is drawn onto a new ARGB_8888 bitmap of the same size, so the view shows a
            // copy rather than the bitmap it was handed.
            Canvas canvas = new Canvas(streetScaledBitmap.get());
            
            canvas.drawBitmap(streetBitmap, 0.0f, 0.0f, null);
            
            mImageViewStreet.setImageBitmap(streetScaledBitmap.get());
        }
    }
    
    @Override
    public void onSpinningBikeDidReceiveLogo(int resID)
    {
        // do nothing
    }
    
    @Override
    public void onSpinningBikeHeartRateModeEnableChange(boolean enable)
    {
        // Clears the heart rate text when the mode turns off, so no stale pulse stays on screen.
        if (enable == false)
        {
            mTextViewHeartRate.setText("");
        }
    }

    @Override
    public void onSpinningBikePlusExceedTargetMinus10()
    {
        // do nothing
    }

    @Override
    public void onSpinningBikePlusLowerThanTargetMinus10()
    {
        // do nothing
    }

    @Override
    public void onSpinningBikePlusExceedTarget()
    {
        // do nothing
    }

    @Override
    public void onSpinningBikePlusLowerThanTarget()
    {
        // do nothing
    }
}
