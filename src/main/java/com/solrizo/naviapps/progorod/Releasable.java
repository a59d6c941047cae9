/*
 * Declares one method, release, taking no arguments and returning nothing, for implementers to
 * provide.
 */
package com.solrizo.naviapps.progorod;

public interface Releasable {
	public void release();
}
