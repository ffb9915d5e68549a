package com.cynovia.spinningbike;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.widget.Toast;

import com.cynovia.spinningbike.util.RouteFavorite;
import com.google.android.gms.maps.model.LatLng;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.mapmyfitness.mmdk.Mmdk;
import com.mapmyfitness.mmdk.error.MmdkError;
import com.mapmyfitness.mmdk.route.MmdkRoute;
import com.mapmyfitness.mmdk.route.MmdkRouteData;
import com.mapmyfitness.mmdk.route.MmdkRouteManager;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The route of the Google map screen: asks the directions service for the path through the
 * planned points, or takes a stored or MapMyFitness route, keeps its points with the distance
 * from the start of each (in metres), and moves the runner along it by the ridden distance in
 * the user's unit (0 km, 1 miles).
 */
public class ADMapUtility {

	private static final String DIRECTIONS_URL = "http://maps.googleapis.com/maps/api/directions/json";
	private static final String STREET_VIEW_URL = "http://maps.googleapis.com/maps/api/streetview";
	// a ridden line is drawn once the runner is this far past the last one
	private static final double MIN_UPDATE_DISTANCE = 33.3; // in meters

	private ADMapUtilityListener mListener;
	private int mStreetViewWidth;
	private int mStreetViewHeight;
	private int mDistanceUnit;
	private boolean mStreetViewEnable = false;
	private AsyncHttpClient mAsyncHttpClient = new AsyncHttpClient();

	private String mRouteName = null;
	private List<LatLng> mPoints = new ArrayList<LatLng>();
	// distance from the start of the path to each point, in metres
	private List<Double> mPointDistances = new ArrayList<Double>();
	private double mTotalDistanceInMeter = 0;
	private double mLastUpdateDistance = 0;
	// only the answer to the latest directions request is drawn
	private int mDirectionRequest = 0;

	public ADMapUtility(ADMapUtilityListener listener, int width, int height, int distanceUnit) {
		mListener = listener;
		mDistanceUnit = distanceUnit;
		// the street view service gives at most 640 on a side: the longer edge is scaled to it
		if (width <= 0 || height <= 0) {
			width = height = 640;
		}
		if (width >= height) {
			mStreetViewHeight = Math.max(1, 640 * height / width);
			mStreetViewWidth = 640;
		} else {
			mStreetViewWidth = Math.max(1, 640 * width / height);
			mStreetViewHeight = 640;
		}
	}

	synchronized public void setStreetViewEnable(boolean enable) {
		mStreetViewEnable = enable;
	}

	private static String toParam(LatLng latLng) {
		return String.format(Locale.ENGLISH, "%.6f,%.6f", latLng.latitude, latLng.longitude);
	}

	/**
	 * Asks for the route from start through the waypoints, in order, to end. The path and its
	 * length in the user's unit go to onMapUtilityGetDirectionPath.
	 */
	public void getDirection(final Context context, LatLng start, LatLng end, List<LatLng> waypoints) {
		String url = DIRECTIONS_URL + "?origin=" + toParam(start) + "&destination=" + toParam(end) + "&sensor=false&mode=bicycling";
		if (waypoints.size() > 0) {
			StringBuilder ways = new StringBuilder();
			for (LatLng waypoint : waypoints) {
				ways.append(ways.length() > 0 ? "%7C" : "").append(toParam(waypoint));
			}
			url += "&waypoints=" + ways;
		}
		final int request = ++mDirectionRequest;
		mAsyncHttpClient.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				if (request != mDirectionRequest) {
					return;
				}
				try {
					JSONArray routes = response.getJSONArray("routes");
					if (!"OK".equals(response.optString("status")) || routes.length() == 0) {
						Toast.makeText(context, context.getString(R.string.no_route_found), Toast.LENGTH_SHORT).show();
						return;
					}
					mRouteName = null;
					setPath(decodePolyline(routes.getJSONObject(0).getJSONObject("overview_polyline").getString("points")));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				if (request != mDirectionRequest) {
					return;
				}
				Toast.makeText(context, context.getString(R.string.no_route_found), Toast.LENGTH_SHORT).show();
			}
		});
	}

	// the encoded polyline form: per point, latitude and longitude deltas in 1e-5 degrees
	private static List<LatLng> decodePolyline(String encoded) {
		List<LatLng> points = new ArrayList<LatLng>();
		int index = 0, lat = 0, lng = 0;
		while (index < encoded.length()) {
			int[] delta = new int[2];
			for (int i = 0; i < 2; i++) {
				int b, shift = 0, result = 0;
				do {
					b = encoded.charAt(index++) - 63;
					result |= (b & 0x1f) << shift;
					shift += 5;
				} while (b >= 0x20);
				delta[i] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
			}
			lat += delta[0];
			lng += delta[1];
			points.add(new LatLng(lat / 1e5, lng / 1e5));
		}
		return points;
	}

	private static double distanceBetween(LatLng a, LatLng b) {
		float[] results = new float[1];
		Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, results);
		return results[0];
	}

	private double toUserUnit(double meters) {
		return mDistanceUnit == 1 ? meters / 1609.344 : meters / 1000.0;
	}

	// keeps the points with their distances from the start and tells the path and its length
	private void setPath(List<LatLng> points) {
		mPoints = points;
		mPointDistances = new ArrayList<Double>();
		double sum = 0;
		for (int i = 0; i < points.size(); i++) {
			if (i > 0) {
				sum += distanceBetween(points.get(i - 1), points.get(i));
			}
			mPointDistances.add(sum);
		}
		mTotalDistanceInMeter = sum;
		mLastUpdateDistance = 0;
		if (mListener != null) {
			mListener.onMapUtilityGetDirectionPath(getTotalDistance(), new ArrayList<LatLng>(points));
		}
	}

	// the last point at or before the given distance along the path
	private int getBaseIndex(double meters) {
		int index = 0;
		while (index < mPoints.size() - 1 && mPointDistances.get(index + 1) <= meters) {
			index++;
		}
		return index;
	}

	private LatLng getLocationAt(int base, double meters) {
		if (base >= mPoints.size() - 1) {
			return mPoints.get(mPoints.size() - 1);
		}
		double low = mPointDistances.get(base);
		double high = mPointDistances.get(base + 1);
		double part = high > low ? Math.max(0, meters - low) / (high - low) : 0;
		LatLng a = mPoints.get(base);
		LatLng b = mPoints.get(base + 1);
		return new LatLng(a.latitude + part * (b.latitude - a.latitude), a.longitude + part * (b.longitude - a.longitude));
	}

	/**
	 * Moves the runner to the given ridden distance (in the user's unit). Each MIN_UPDATE_DISTANCE
	 * (and at the end) the path ridden since the last line comes with it.
	 */
	public void updateCurrentDistance(double distance) {
		if (mPoints.isEmpty()) {
			return;
		}
		double meters = distance * (mDistanceUnit == 1 ? 1609.344 : 1000.0);
		int base = getBaseIndex(meters);
		LatLng runner = getLocationAt(base, meters);

		if (mStreetViewEnable) {
			getStreetView(runner, base < mPoints.size() - 1 ? bearing(mPoints.get(base), mPoints.get(base + 1)) : bearing(mPoints.get(Math.max(0, base - 1)), runner));
		}

		if (mLastUpdateDistance > meters) { // the runner went back
			mLastUpdateDistance = 0;
		}
		if (mListener == null) {
			return;
		}
		if (meters - mLastUpdateDistance > MIN_UPDATE_DISTANCE || meters >= mTotalDistanceInMeter - 1) {
			List<LatLng> ridden = new ArrayList<LatLng>();
			int lastBase = getBaseIndex(mLastUpdateDistance);
			ridden.add(getLocationAt(lastBase, mLastUpdateDistance));
			for (int i = lastBase + 1; i <= base; i++) {
				ridden.add(mPoints.get(i));
			}
			ridden.add(runner);
			mLastUpdateDistance = meters;
			mListener.onMapUtilityGetLocation(runner, ridden);
		} else {
			mListener.onMapUtilityGetLocation(runner);
		}
	}

	private static double bearing(LatLng a, LatLng b) {
		float[] results = new float[2];
		Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, results);
		return (results[1] + 360) % 360;
	}

	private void getStreetView(LatLng location, double heading) {
		String url = STREET_VIEW_URL + "?size=" + mStreetViewWidth + "x" + mStreetViewHeight + "&location=" + toParam(location)
				+ "&heading=" + String.format(Locale.ENGLISH, "%.0f", heading) + "&sensor=false";
		mAsyncHttpClient.get(url, new BinaryHttpResponseHandler(new String[] { "image/jpeg", "image/png" }) {
			@Override
			public void onSuccess(byte[] imageData) {
				Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
				if (bitmap != null && mListener != null && mStreetViewEnable) {
					mListener.onMapUtilityGetStreetView(bitmap);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] imageData, Throwable e) {
				e.printStackTrace();
			}
		});
	}

	public double getTotalDistance() {
		return toUserUnit(mTotalDistanceInMeter);
	}

	/** The current route as a favorite to store: its name, length in metres and points. */
	public RouteFavorite packCurrentPath() {
		RouteFavorite favorite = new RouteFavorite();
		favorite.setName(mRouteName != null ? mRouteName : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date()));
		favorite.setTotalDistance(mTotalDistanceInMeter);
		List<double[]> points = new ArrayList<double[]>();
		for (LatLng point : mPoints) {
			points.add(new double[] { point.latitude, point.longitude });
		}
		favorite.setPoints(points);
		return favorite;
	}

	// tells the start and stop of a stored route, then its path
	private void applyRoute(String name, List<LatLng> points) {
		mRouteName = name;
		if (points.size() >= 2 && mListener != null) {
			mListener.onMaputilityApplyStartStopLocation(points.get(0), points.get(points.size() - 1));
		}
		setPath(points);
	}

	public void applyFavoriteRoute(RouteFavorite favorite) {
		List<LatLng> points = new ArrayList<LatLng>();
		for (double[] point : favorite.getPoints()) {
			points.add(new LatLng(point[0], point[1]));
		}
		applyRoute(favorite.getName(), points);
	}

	/** Fetches the MapMyFitness route's points, then draws it on the main thread. */
	public void applyMmfRoute(final Context context, final MmdkRoute route) {
		Mmdk.getFactory().getRouteManager().getRoute(route.getRouteId(), new MmdkRouteManager.MmdkRouteDataCallback() {
			@Override
			public void onCallback(MmdkRouteData data, MmdkError error) {
				if (data == null) {
					return;
				}
				final List<LatLng> points = new ArrayList<LatLng>();
				for (Location location : data.getLocationPoints()) {
					points.add(new LatLng(location.getLatitude(), location.getLongitude()));
				}
				new android.os.Handler(context.getMainLooper()).post(new Runnable() {
					public void run() {
						applyRoute(route.getName(), points);
					}
				});
			}
		});
	}
}
