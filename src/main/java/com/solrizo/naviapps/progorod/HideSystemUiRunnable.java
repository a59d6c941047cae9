/*
 * Calls hideSystemUi(false) on BaseMapActivity.instance, which must be set when this runs.
 */
package com.solrizo.naviapps.progorod;

final class HideSystemUiRunnable implements Runnable
{
	@Override
	public void run()
	{
		BaseMapActivity.instance.hideSystemUi(false);
	}
}
