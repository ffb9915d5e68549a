/*
 * Keeps a route as an ordered list of path points, each with a cumulative distance in meters and a
 * bearing, and turns a rider's reported distance into a map position along it. A route is loaded
 * either from a saved favorite (applyFavoriteRoute) or asynchronously by route id, where
 * applyMmfRoute shows a progress dialog and the callback's handleMmfData fills the points and
 * closes it. updateCurrentDistance must run only after a route is loaded. It finds the segment,
 * interpolates the runner's position, optionally asks Baidu for a panorama image facing along the
 * segment, and passes the position and newly covered points to the listener. Results reach the UI
 * only through ADMapUtilityListener callbacks.
 */
package com.cynovia.spinningbike.baidu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.util.Log;
import android.widget.Toast;

import com.cynovia.spinningbike.ADApplication;
import com.cynovia.spinningbike.ADBinaryHttpResponseHandler;
import com.cynovia.spinningbike.R;
import com.cynovia.spinningbike.api.constants.ADDistanceUnit;
import com.cynovia.spinningbike.util.RouteFavorite;
import com.baidu.mapapi.model.LatLng;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.mapmyfitness.mmdk.Mmdk;
import com.mapmyfitness.mmdk.error.MmdkError;
import com.mapmyfitness.mmdk.route.MmdkRoute;
import com.mapmyfitness.mmdk.route.MmdkRouteData;
import com.mapmyfitness.mmdk.route.MmdkRouteManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ADMapUtility {

	/**
	 * Minimum advance, in meters, since the last batch of drawn points before
	 * updateCurrentDistance sends another batch.
	 */
	private static final double MIN_UPDATE_DISTANCE = 33.3f; // in meters

	/**
	 * Route in travel order: each point's distance is meters from the start, and its degree is the
	 * bearing of the segment leaving it; the last point repeats the bearing of the segment that
	 * arrives at it.
	 */
	private List<ADPathPoint> mPathPoints = new ArrayList<ADPathPoint>();
	private ADMapUtilityListener mListener = null;
	private boolean mStreetViewEnable = false;
	private Context mContext = null;
	private String mSimpleApiKey = null;
	private AsyncHttpClient mAsyncHttpClient = null;
	private log logger = new log();
	private double mTotalDistanceInMeter;
	/**
	 * Total route length in km, or in miles when the unit is ADDistanceUnit.Ml; filled when a
	 * route is loaded and returned by getTotalDistance.
	 */
	private double mTotalDistanceInUserUnit;
	/**
	 * Distance in meters at which updateCurrentDistance last sent a batch of points; it is reset
	 * to 0 when the rider's distance goes backwards.
	 */
	double mLastUpdateDistance = 0f;
	/**
	 * Created by applyMmfRoute and dismissed and cleared by handleMmfData.
	 */
	ProgressDialog mProgressDialog = null;

	private int mStreetViewWidth;
	private int mStreetViewHeight;
	private int mDistanceUnit;

	public ADMapUtility(ADMapUtilityListener listener, int width, int height, int distance_unit) {

		mListener = listener;

		// scale the street view size so that the longer edge is 640
		int streetview_max_length = 640;
		int max_edge = Math.max(width, height);

		// Example: 1080x1920 gives max_edge 1920, which is not the width, so width = 640*1080/1920
		// = 360 and height = 640; a square input takes the first branch and becomes 640x640.
		if (max_edge == width) {
			height = (int) ((float) (streetview_max_length * height) / (float) (width));
			width = streetview_max_length;
		} else {
			width = (int) ((float) (streetview_max_length * width) / (float) (height));
			height = streetview_max_length;
		}

		mStreetViewWidth = width;
		mStreetViewHeight = height;
		mDistanceUnit = distance_unit;

		mAsyncHttpClient = new AsyncHttpClient();
	}

	/**
	 * When false, getStreetViewRequset returns at once, so no image requests are made.
	 */
	synchronized public boolean getStreetViewEnable() {
		return mStreetViewEnable;
	}

	synchronized public void setStreetViewEnable(boolean enable) {
		mStreetViewEnable = enable;
	}

	/**
	 * Reads a standard encoded polyline: each coordinate is a delta from the previous one, written
	 * in 5-bit chunks offset by 63, with 0x20 marking that more chunks follow. The returned points
	 * carry coordinates only, with no distance or bearing. A string cut off mid-value makes charAt
	 * throw.
	 */
	private List<ADPathPoint> decodePolylines(String encodedPoints) {
		// decode an encoded polyline string into path points
		int index = 0;
		int len = encodedPoints.length();
		int lat = 0, lng = 0;
		List<ADPathPoint> decoded_points = new ArrayList<ADPathPoint>();
		while (index < len) {
			int b, shift = 0, result = 0;
			do {
				b = encodedPoints.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			// The lowest bit marks a negative value, e.g. 'A' (65) gives b = 2, so the delta is
			// +1, while '@' (64) gives b = 1, so the delta is ~0 = -1.
			int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
			lat += dlat;

			shift = 0;
			result = 0;
			do {
				b = encodedPoints.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
			lng += dlng;

			// Deltas are stored in units of 0.00001 degree, so a running total of 1 becomes
			// 0.00001.
			LatLng latLng = new LatLng(lat / 100000.0, lng / 100000.0);
			ADPathPoint pathPoint = new ADPathPoint();
			pathPoint.setLatLng(latLng);
			decoded_points.add(pathPoint);
		}
		return decoded_points;
	}

	public void getStreetViewRequset(LatLng latLng, double degree) {
		// Issue network request to Baidu
		// for requested Street View picture
		if (mStreetViewEnable == false) {
			return;
		}

		RequestParams params = new RequestParams();

		String url = "http://api.map.baidu.com/panorama";
		// bearingTo can be negative, and is sent as the same direction within 0 to 360: -45 goes
		// out as 315.
		url += "?heading=" + String.valueOf((degree + 360) % 360);
		url += "&width=300";
		url += "&height=500";
		// Locale.ENGLISH keeps '.' as the decimal separator whatever the device locale is.
		url += "&location=" + String.format(Locale.ENGLISH, "%f,%f", latLng.longitude, latLng.latitude);
		url += "&fov=75";
		url += "&ak=YOUR_BAIDU_AK";

		final String requestUrl = url;

		String[] allowedTypes = new String[] { "image/jpeg" };

		mAsyncHttpClient.get(url, params, new ADBinaryHttpResponseHandler(allowedTypes) {

			@Override
			public void onSuccess(byte[] imageData) {

				try {
					// decodeByteArray returns null for bytes it cannot decode, and then the
					// listener is not called.
					Bitmap bmp = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);

					if (mListener != null && bmp != null) {
						mListener.onMapUtilityGetStreetView(bmp);
					}
				} catch (Exception e) {
					logger.pass("37:錯誤:街景圖片置入失敗:網址:" + requestUrl + ", 錯誤碼:" + e.toString());
					Toast.makeText(ADApplication.getAppContext(), "街景取得失敗或此位置無街景服務(1)", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(Throwable e, byte[] imageData) {

				Toast.makeText(ADApplication.getAppContext(), "街景取得失敗或此位置無街景服務(2)", Toast.LENGTH_LONG).show();
				logger.pass("37-1:錯誤:街景取得失敗:網址:" + requestUrl + ", 錯誤碼:" + e.toString());
				e.printStackTrace();
			}
		});
	}

	/**
	 * Great-circle distance in meters, from Location.distanceTo.
	 */
	private static double calculateDistance(LatLng p1, LatLng p2) {

		Location locationA = new Location("");
		locationA.setLatitude(p1.latitude);
		locationA.setLongitude(p1.longitude);
		Location locationB = new Location("");
		locationB.setLatitude(p2.latitude);
		locationB.setLongitude(p2.longitude);
		double distance = locationA.distanceTo(locationB);
		return distance;
	}

	/**
	 * Location.bearingTo gives degrees east of true north, negative for westward headings; e.g.
	 * due west is -90, which getStreetViewRequset turns into 270.
	 */
	private static double calculateBearing(LatLng p1, LatLng p2) {

		Location locationA = new Location("");
		locationA.setLatitude(p1.latitude);
		locationA.setLongitude(p1.longitude);
		Location locationB = new Location("");
		locationB.setLatitude(p2.latitude);
		locationB.setLongitude(p2.longitude);
		double degree = locationA.bearingTo(locationB);
		// NS: 0, 180
		// EW: 90, 270
		return degree;
	}

	/**
	 * Linear scan for the segment start i where point i's distance is at or below the given
	 * distance and point i+1's is above it. Example with distances 0, 100, 250: 120 gives 1, while
	 * 250, 300 and -5 all fall through to the last index, 2. An empty list gives -1.
	 */
	private int getBasePathPointIndex(double distance) { // find

		// the base path point index according to passed in
		// distance

		int size = mPathPoints.size();
		int index = -1;

		for (int i = 0; i < size; i++) {

			if (i == size - 1) {
				index = i;
				break;
			}

			if (mPathPoints.get(i).getDistance() <= distance && mPathPoints.get(i + 1).getDistance() > distance) {
				index = i;
				break;
			}
		}

		return index;
	}

	/**
	 * Interpolates latitude and longitude linearly between the segment's two points. It returns
	 * null only when the index isn't the last one and the distance lies outside that segment. The
	 * strict upper bound keeps distance_high - distance_low above zero.
	 */
	private LatLng getRunnerLocation(int base_index, double distance) {
		// generate runner location according to given base path point index
		// has to make sure inside bound
		LatLng runner = null;
		int size = mPathPoints.size();

		if (base_index == size - 1) {
			runner = mPathPoints.get(base_index).getLatLng();
		} else if (mPathPoints.get(base_index).getDistance() <= distance && mPathPoints.get(base_index + 1).getDistance() > distance) {
			double distance_low = mPathPoints.get(base_index).getDistance();
			double distance_high = mPathPoints.get(base_index + 1).getDistance();
			LatLng latlng_low = mPathPoints.get(base_index).getLatLng();
			LatLng latlng_high = mPathPoints.get(base_index + 1).getLatLng();
			double base_latitude = latlng_low.latitude;
			// Example: low point at 100 m and latitude 10.0, high point at 250 m and latitude
			// 10.003; for 150 m, 10.0 + 50 * 0.003 / 150 = 10.001.
			base_latitude = base_latitude + ((distance - distance_low) * (latlng_high.latitude - latlng_low.latitude)) / (distance_high - distance_low);
			double base_longitude = latlng_low.longitude;
			base_longitude = base_longitude + ((distance - distance_low) * (latlng_high.longitude - latlng_low.longitude)) / (distance_high - distance_low);
			runner = new LatLng(base_latitude, base_longitude);
		}

		return runner;
	}

	/**
	 * Takes the rider's distance in km or miles and moves the runner along the loaded route. The
	 * listener always gets the position, plus a list of points that is non-empty only when enough
	 * ground has been covered.
	 */
	public void updateCurrentDistance(double distance) {

		try{
		double distanceInMeters = distance;

		// Any unit other than Km is treated as miles, e.g. 2.5 mi becomes 4.02336 km and then
		// 4023.36 m.
		if (mDistanceUnit != ADDistanceUnit.Km) { // miles, km = 1.6093440055847168
			distanceInMeters *= 1.6093440055847168; // miles to km

		}

		distanceInMeters = distanceInMeters * 1000.0;

		// distanceInMeters will be measurement in Meters as what mPathPoints will use
		int base_path_point_index = getBasePathPointIndex(distanceInMeters);

		LatLng runner_location = getRunnerLocation(base_path_point_index, distanceInMeters);

		// The image faces along the current segment, using the bearing stored on its start point.
		getStreetViewRequset(runner_location, mPathPoints.get(base_path_point_index).getDegree());

		// determine if should generate drawn contour points
		// if difference between new distance is large enough
		if (mLastUpdateDistance > distanceInMeters) { // in case runner had
			// backward, so that we
			// can not rely on

			mLastUpdateDistance = 0f; // reset the previous distance to re-start
								// calculating distance difference
		}

		ADPathPoint final_point = mPathPoints.get(mPathPoints.size() - 1);
		
		List<LatLng> points = new ArrayList<LatLng>();

		// A batch is sent after more than 33.3 m of progress, or on every call once the rider is
		// within 1 m of the route's end.
		if (distanceInMeters - mLastUpdateDistance > MIN_UPDATE_DISTANCE ||
				distanceInMeters >= final_point.getDistance() - 1f // also update when the end of the path is reached
				) {
			// The batch is the point at the last update, every route point up to the current
			// segment start, then the runner. Example with distances 0, 100, 250, last update 100
			// and now 150: the progress is 50 m, both indices are 1, so it sends [point 1,
			// runner].
			int last_distance_index = getBasePathPointIndex(mLastUpdateDistance);
			ADPathPoint last_point = mPathPoints.get(last_distance_index);
			LatLng lastLatLng = last_point.getLatLng();
			points.add(lastLatLng);
			for (int iindex = last_distance_index + 1; iindex <= base_path_point_index; iindex++) {

				ADPathPoint pp = mPathPoints.get(iindex);
				points.add(pp.getLatLng());
			}
			points.add(runner_location);
			mLastUpdateDistance = distanceInMeters;
		}
		if (mListener != null) {
			mListener.onMapUtilityGetLocation(runner_location, points);
		}
		}catch(Exception e){
			Log.d("TG", "#07:error:" + e.toString());
		}
	}

	/**
	 * 0 until a route has been loaded.
	 */
	public double getTotalDistance() {
		return mTotalDistanceInUserUnit;
	}

	/**
	 * Only the total distance, in meters, is set on the favorite; applyFavoriteRoute reads it back
	 * as meters.
	 */
	public RouteFavorite packCurrentPath() {
		RouteFavorite fav = new RouteFavorite();

		fav.setTotalDistance(mTotalDistanceInMeter);

		return fav;
	}

	public void applyFavoriteRoute(RouteFavorite favorite) {
		mPathPoints.clear();
		// The favorite's points come back with their distances from the start and their bearings.
		for (double[] point : favorite.getPoints()) {
			ADPathPoint pathPoint = new ADPathPoint();
			pathPoint.setLatLng(new LatLng(point[0], point[1]));
			if (mPathPoints.size() > 0) {
				ADPathPoint last = mPathPoints.get(mPathPoints.size() - 1);
				// The distance is accumulated from the previous point. The previous point takes
				// this segment's bearing, and the new point copies it, so the final point keeps
				// the last segment's bearing.
				pathPoint.setDistance(last.getDistance() + calculateDistance(last.getLatLng(), pathPoint.getLatLng()));
				last.setDegree(calculateBearing(last.getLatLng(), pathPoint.getLatLng()));
				pathPoint.setDegree(last.getDegree());
			}
			mPathPoints.add(pathPoint);
		}

		// The total comes from the favorite itself, not from the sum of the segment distances.
		mTotalDistanceInMeter = favorite.getTotalDistance();
		// Example: 5000 m gives 5 km, which is about 3.107 mi when the unit is Ml.
		mTotalDistanceInUserUnit = mTotalDistanceInMeter / 1000f; // meters to km
		if (mDistanceUnit == ADDistanceUnit.Ml) { // km to mile
			mTotalDistanceInUserUnit *= 0.621371192;
		}

		LatLng start_location = new LatLng(0f, 0f);
		LatLng stop_location = new LatLng(0f, 0f);

		// Start and stop markers are reported only for routes of two or more points.
		if (mPathPoints.size() >= 2) {
			ADPathPoint point_start = mPathPoints.get(0);
			ADPathPoint point_stop = mPathPoints.get(mPathPoints.size() - 1);
			start_location = point_start.getLatLng();
			stop_location = point_stop.getLatLng();

			if (mListener != null) {
				mListener.onMaputilityApplyStartStopLocation(start_location, stop_location);
			}
		}

		if (mListener != null) {

			List<LatLng> points = new ArrayList<LatLng>();
			for (ADPathPoint pathPoint : mPathPoints) {

				points.add(pathPoint.getLatLng());
			}
		}
	}

	/**
	 * The dialog is dismissed in handleMmfData, whether route data arrives or not.
	 */
	public void applyMmfRoute(Activity act, MmdkRoute route) { // once MMF package was selected 
		// and has to do calculation and fill in mPathPoints
		// with distance


		 mProgressDialog =  ProgressDialog.show(act, null, act.getString(R.string.loading));

		// The old route is dropped before the fetch, so until the callback arrives
		// updateCurrentDistance has no points and only logs.
		mPathPoints.clear();

		MmdkRouteManager routeManager = Mmdk.getFactory().getRouteManager();

		// The route is fetched by id; the callback hands the data, or null with an error, to
		// handleMmfData.
		routeManager.getRoute(route.getRouteId(), new MmdkRouteManager.MmdkRouteDataCallback() {

			@Override
			public void onCallback(MmdkRouteData routeData, MmdkError error) {
				handleMmfData( routeData, error );
			}

		});

	}
	
	
	/**
	 * Builds the route from the fetched locations, then sets cumulative distances and bearings,
	 * totals and markers, and closes the dialog. It requires at least two locations, since the
	 * first point is indexed directly and the last point's bearing comes from the point before it.
	 */
	private void handleMmfData(MmdkRouteData data, MmdkError error){
		
		if(data != null){
			
			List<Location> locations = data.getLocationPoints();

			for (Location loc : locations) {
				
				LatLng latlng = new LatLng(loc.getLatitude(),loc.getLongitude());
				
				ADPathPoint pathPoint = new ADPathPoint();
				pathPoint.setLatLng( latlng );
				mPathPoints.add(pathPoint);
			}

			double distance_sum_in_meter = 0f;
			int path_point_size = mPathPoints.size();
			// The distance of each later point is set from the running sum as the loop reaches it.
			mPathPoints.get(0).setDistance( 0f );

			for (int iindex = 0; iindex < path_point_size; iindex++) {
				LatLng coordinate_curr = mPathPoints.get(iindex).getLatLng();

				if (iindex == path_point_size - 1) { // last point
					double degree = calculateBearing(mPathPoints.get(iindex - 1).getLatLng(), coordinate_curr);

					mPathPoints.get(iindex).setDegree(degree);
				} else { // not yet the last point
					LatLng coordinate_next = mPathPoints.get(iindex + 1).getLatLng();

					// calculate meter
					double distance = calculateDistance(coordinate_curr,coordinate_next);
					distance_sum_in_meter += distance;
					mPathPoints.get(iindex + 1).setDistance( distance_sum_in_meter );

					// get direction
					double degree = calculateBearing(coordinate_curr, coordinate_next);
					mPathPoints.get(iindex).setDegree(degree);
				}
			}

			mTotalDistanceInMeter = distance_sum_in_meter;
			mTotalDistanceInUserUnit = mTotalDistanceInMeter / 1000f; // meters to km
			
			if (mDistanceUnit == ADDistanceUnit.Ml) { // km to mile
				mTotalDistanceInUserUnit *= 0.621371192;
			}

			LatLng start_location = new LatLng(0f, 0f);
			LatLng stop_location = new LatLng(0f, 0f);

			if (mPathPoints.size() >= 2) {
				ADPathPoint point_start = mPathPoints.get(0);
				ADPathPoint point_stop = mPathPoints.get(mPathPoints.size() - 1);
				start_location = point_start.getLatLng();
				stop_location = point_stop.getLatLng();

				if (mListener != null) {
					mListener.onMaputilityApplyStartStopLocation(start_location, stop_location);
				}
			}

			List<LatLng> poly_lines = new ArrayList<LatLng>();

			// sample intermediate path points
			int points_to_take = 7;

			if (mPathPoints.size() < 9)
				points_to_take = mPathPoints.size() - 2;

			int gap = mPathPoints.size() / (points_to_take + 2);

			for (int iindex = 1; iindex <= points_to_take; iindex++) {
				int pos = gap * iindex;
				LatLng latlng = mPathPoints.get(pos).getLatLng();
				poly_lines.add(latlng);
			}

			if (mListener != null) {

				List<LatLng> points = new ArrayList<LatLng>();
				for (ADPathPoint point : mPathPoints) {

					points.add(point.getLatLng());
				}
			}
			
			// The dialog is closed only after the route and the callbacks are done.
			if(mProgressDialog != null ){
				if( mProgressDialog.isShowing() ){
					mProgressDialog.dismiss();
				}
				mProgressDialog = null;
			}	
		} else if (mProgressDialog != null) {
			// No route came: the dialog is closed, the user is told, and the error goes to the log.
			final Context context = mProgressDialog.getContext();
			mProgressDialog.dismiss();
			mProgressDialog = null;
			Log.e("ADMapUtility", "no route data", error != null ? error.getException() : null);
			// Posting to the context's main looper shows the Toast on the UI thread, whichever
			// thread delivered the callback.
			new android.os.Handler(context.getMainLooper()).post(new Runnable() {
				public void run() {
					Toast.makeText(context, R.string.no_route_found, Toast.LENGTH_LONG).show();
				}
			});
		}
	}

}
