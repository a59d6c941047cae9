/*
 * Mutable record tied to its owning activity: a timestamp, six doubles starting at zero, and an
 * enabled flag starting false.
 */
package com.solrizo.naviapps.progorod;

class LocationData {
	final BaseMapActivity owner;
	long	timestamp;
	double[]	values;
	boolean	enabled;
	
	public LocationData(BaseMapActivity owner) {
		this.owner = owner;
		values = new double[6];
		for (int j = 0; j < values.length; ++j) {
			values[j] = 0d;
		}
		timestamp = 0;
		enabled = false;
	}
	
}
