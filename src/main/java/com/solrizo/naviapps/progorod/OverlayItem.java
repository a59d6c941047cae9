/*
 * Holds one fixed GeoPoint reference, which Overlay.populate reads coordinates from.
 */
package com.solrizo.naviapps.progorod;

public class OverlayItem {
	final GeoPoint mGeoPoint;

	public OverlayItem(GeoPoint geoPoint) {
		mGeoPoint = geoPoint;
	}

	public GeoPoint getGeoPoint() {
		return mGeoPoint;
	}
}
