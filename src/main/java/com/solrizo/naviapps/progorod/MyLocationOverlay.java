/*
 * Overlay fixed at id 0 that starts with one item holding null.
 */
package com.solrizo.naviapps.progorod;

public class MyLocationOverlay extends Overlay {
    protected MyLocationOverlay() {
        super();
        mId = 0;
        getItems().add(new OverlayItem(null));
    }
}
