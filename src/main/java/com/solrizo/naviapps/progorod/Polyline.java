/*
 * Setters only store the points, width and color. Nothing reaches native code until populate sends
 * them under an id from a static counter that starts at 0.
 */
package com.solrizo.naviapps.progorod;

public class Polyline {
	private static int mNextId = 0;

	private final int mId = mNextId++;
	private double[] mLatLonPoints;
	private int mColor;
	private float mWidth;

	public int getColor() {
		return mColor;
	}

	public double[] getPoints() {
		return mLatLonPoints;
	}

	public float getWidth() {
		return mWidth;
	}

	public void populate() {
		Native.populatePolyline(mId, mLatLonPoints, mWidth, mColor);
	}

	public void setColor(int color) {
		mColor = color;
	}

	public void setPoints(double[] latLonPoints) {
		// Stores the caller's array without copying, so later edits change what populate sends.
		mLatLonPoints = latLonPoints;
	}

	public void setWidth(float width) {
		mWidth = width;
	}
}
