/*
 * Receives the request code, result code and returned Intent of a finished activity.
 */
package com.solrizo.naviapps.progorod;

import android.content.Intent;

public interface ActivityResultListener {
    public void onActivityResult(int requestCode, int resultCode, Intent data);
}
