/*
 * Groups map markers under one native-side id taken from a static counter that starts at 1.
 * Callers fill the live list from getItems and then call populate to send every coordinate at
 * once, while setBitmap sends the shared marker image separately.
 */
package com.solrizo.naviapps.progorod;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class Overlay {
	protected int mId;
	private static int mNextId = 1;
	private List<OverlayItem> mOverlayItems;
	private OnOverlayListener mOverlayListener;

	public Overlay() {
		mId = mNextId++;
		mOverlayItems = new ArrayList<OverlayItem>();
	}

	protected int getId() {
		return mId;
	}

	/**
	 * Returns the live list itself, so items added here are exactly what populate later sends.
	 */
	public List<OverlayItem> getItems() {
		return mOverlayItems;
	}

	public OnOverlayListener getOnOverlayListener() {
		return mOverlayListener;
	}

	public void populate() {
		// Interleaved latitude/longitude pairs, one pair per item
		double coords[] = new double[mOverlayItems.size() * 2];
		// Advances twice per item, so item k fills slots 2k and 2k+1.
		int index = 0;
		for (OverlayItem overlayItem : mOverlayItems) {
			coords[index++] = overlayItem.getGeoPoint().getLatitude();
			coords[index++] = overlayItem.getGeoPoint().getLongitude();
		}
		Native.populateOverlay(mId, coords);
	}

	public void setBitmap(Bitmap bitmap, float anchor) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		// A stride of w packs rows with no padding, so pixel (x, y) lands at index y*w + x.
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		Native.setOverlayBitmap(mId, w, h, pixels, anchor);
	}

	public void setOnOverlayListener(OnOverlayListener overlayListener) {
		mOverlayListener = overlayListener;
	}

	public static interface OnOverlayListener {
		public void onOverlayEvent(Overlay overlay, OverlayItem overlayItem);
	}
}
