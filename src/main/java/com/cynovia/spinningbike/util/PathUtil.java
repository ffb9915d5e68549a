package com.cynovia.spinningbike.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cynovia.spinningbike.ADApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The store of favorite routes: the ordered list of RouteBriefs, and each whole route under its
 * key. Removing a brief keeps its route, so the brief can be stored back (undo).
 */
public class PathUtil {
	
	private static final String PREFERENCE_NAME = "com.cynovia.spinningbike.routes";
	
	private static final String KEY_BRIEFS = "briefs";
	
	private static final Gson mGson = new Gson();
	
	private static SharedPreferences preferences() {
		return ADApplication.getAppContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}
	
	public static synchronized List<RouteBrief> getRouteBriefs() {
		String json = preferences().getString(KEY_BRIEFS, null);
		List<RouteBrief> briefs = null;
		if (json != null) {
			briefs = mGson.fromJson(json, new TypeToken<List<RouteBrief>>() {}.getType());
		}
		return briefs != null ? briefs : new ArrayList<RouteBrief>();
	}
	
	private static void saveRouteBriefs(List<RouteBrief> briefs) {
		preferences().edit().putString(KEY_BRIEFS, mGson.toJson(briefs)).commit();
	}
	
	/**
	 * Stores the whole route and adds its brief at the end of the list.
	 */
	public static synchronized RouteBrief storeRouteFavorite(RouteFavorite favorite) {
		String key = UUID.randomUUID().toString();
		preferences().edit().putString(key, mGson.toJson(favorite)).commit();
		RouteBrief brief = new RouteBrief(favorite.getName(), favorite.getTotalDistance(), key);
		List<RouteBrief> briefs = getRouteBriefs();
		briefs.add(brief);
		saveRouteBriefs(briefs);
		return brief;
	}
	
	/**
	 * Puts a brief back at index (or at the end when index is past it).
	 */
	public static synchronized void storeRouteBrief(int index, RouteBrief brief) {
		List<RouteBrief> briefs = getRouteBriefs();
		briefs.add(Math.max(0, Math.min(index, briefs.size())), brief);
		saveRouteBriefs(briefs);
	}
	
	public static synchronized void removeRouteBrief(RouteBrief brief) {
		List<RouteBrief> briefs = getRouteBriefs();
		for (int i = 0; i < briefs.size(); i++) {
			if (briefs.get(i).getKey().equals(brief.getKey())) {
				briefs.remove(i);
				break;
			}
		}
		saveRouteBriefs(briefs);
	}
	
	static synchronized RouteFavorite getRouteFavorite(String key) {
		String json = preferences().getString(key, null);
		return json != null ? mGson.fromJson(json, RouteFavorite.class) : null;
	}
}
