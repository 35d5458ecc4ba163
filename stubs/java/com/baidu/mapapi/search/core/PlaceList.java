// Not a Baidu class: the small place list (stubs/resources/baidu-places.json) that the search, geocoding and location stand-ins answer from.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public final class PlaceList {

	/** How near a point must be to a place to take its address. */
	private static final int NEAR_METRES = 300;

	private static String sCountry;
	/** Each place, with its city. */
	private static Map<PoiInfo, String> sPlaces;

	private PlaceList() {
	}

	/** The places of city (every place for none, or for the list's country) whose name or address contains keyword, in list order. */
	public static synchronized List<PoiInfo> inCity(String city, String keyword) {
		if (sPlaces == null) {
			load();
		}
		List<PoiInfo> found = new ArrayList<PoiInfo>();
		for (Map.Entry<PoiInfo, String> place : sPlaces.entrySet()) {
			boolean inCity = city == null || city.isEmpty() || city.equals(sCountry) || place.getValue().startsWith(city);
			if (inCity && (place.getKey().name.contains(keyword) || place.getKey().address.contains(keyword))) {
				found.add(place.getKey());
			}
		}
		return found;
	}

	public static synchronized String cityOf(PoiInfo place) {
		return sPlaces.get(place);
	}

	/** The places matching keyword within radius metres of point, nearest first. */
	public static List<PoiInfo> nearby(final LatLng point, int radius, String keyword) {
		List<PoiInfo> found = new ArrayList<PoiInfo>();
		for (PoiInfo place : inCity(null, keyword)) {
			if (distance(point, place.location) <= radius) {
				found.add(place);
			}
		}
		Collections.sort(found, new Comparator<PoiInfo>() {
			@Override
			public int compare(PoiInfo a, PoiInfo b) {
				return Double.compare(distance(point, a.location), distance(point, b.location));
			}
		});
		return found;
	}

	/** The nearest place within a few hundred metres of point, or null. */
	public static PoiInfo nearest(LatLng point) {
		List<PoiInfo> near = nearby(point, NEAR_METRES, "");
		return near.isEmpty() ? null : near.get(0);
	}

	/** Great-circle distance in metres. */
	private static double distance(LatLng a, LatLng b) {
		double dLat = Math.toRadians(b.latitude - a.latitude);
		double dLon = Math.toRadians(b.longitude - a.longitude);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	private static void load() {
		Map<PoiInfo, String> places = new LinkedHashMap<PoiInfo, String>();
		InputStream in = PlaceList.class.getClassLoader().getResourceAsStream("baidu-places.json");
		try {
			JSONObject data = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			sCountry = data.getString("country");
			JSONArray list = data.getJSONArray("places");
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.getJSONObject(i);
				PoiInfo place = new PoiInfo();
				place.name = o.getString("name");
				place.address = o.getString("address");
				place.location = new LatLng(o.getDouble("latitude"), o.getDouble("longitude"));
				places.put(place, o.getString("city"));
			}
		} catch (Exception e) {
			throw new IllegalStateException("baidu-places.json", e);
		}
		sPlaces = places;
	}
}
