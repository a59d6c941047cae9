/*
 * Runnable posted with a 200 ms delay by purchaseItem. It registers IAPBase.instance for activity
 * results and passes the SKU and the returned request code to helper.a; exceptions are only
 * logged.
 */
package com.solrizo.naviapps.progorod.iap;

class PurchaseTask implements Runnable {
	final IAPBase owner;
	final String sku;
	
	PurchaseTask(IAPBase iap, String item) {
		owner = iap;
		sku = item;
	}
	
	public void run() {
		final int requestCode = owner.activity.setActivityResultHandler(IAPBase.instance);
	    try {
			owner.helper.a(owner.activity, sku, requestCode, IAPBase.instance);
  	    } catch (Exception ex) {
       	    IAPBase.log("Exception happened on launch:");
       	    ex.printStackTrace();
  	    }
	}
}
