/*
 * Runnable posted by startQuery that calls helper.a; if that throws, state becomes -1 when no
 * inventory is cached, else 2.
 */
package com.solrizo.naviapps.progorod.iap;

class QueryTask implements Runnable {
	final IAPBase owner;
	
	QueryTask(IAPBase iap) {
		owner = iap;
	}
	
	public void run() {
		try {
			owner.helper.a(false, IAPBase.instance);
		} catch (Exception ex) {
       	    IAPBase.log("Exception happened on query:");
       	    ex.printStackTrace();
       	    owner.state = IAPBase.inventory == null ? -1 : 2;
		}
	}
}
