/*
 * Keeps one static billing instance built around the object in its helper field, records progress
 * in the int state, and caches the last query result in the static inventory field. The private
 * static func0 to func4 create, dispose, read and drive that instance. startQuery posts a
 * QueryTask and sets state 1, and the query callback stores the inventory and sets 2. purchaseItem
 * sets 4 and posts a PurchaseTask, and a purchase result clears the inventory and queries again.
 * Messages reach the user as toasts posted through ToastTask on the activity's handler.
 */
package com.solrizo.naviapps.progorod.iap;

import android.content.Intent;
import android.util.Log;

import com.a.a.a.a.d;
import com.a.a.a.a.m;
import com.a.a.a.a.n;
import com.a.a.a.a.o;
import com.a.a.a.a.p;
import com.a.a.a.a.q;
import com.a.a.a.a.r;
import com.solrizo.naviapps.progorod.ActivityResultListener;
import com.solrizo.naviapps.progorod.BaseMapActivity;

public class IAPBase implements m, n, o, ActivityResultListener {
    public d       helper;
    protected static IAPBase instance = null; 
    /**
     * Shared by all callers and written or scanned under synchronized(instance); null means there
     * is no usable query result, and it is nulled again after a purchase result that succeeded or
     * had code 7.
     */
    protected static q    inventory = null; 
    protected BaseMapActivity     activity;
    protected int  state = 1; // 0 - NA, -1 - E, 1 - P, 2 - S, 3 - N, 4 - W
    
    /**
     * Resource names iab_0 to iab_9, replaced in the constructor by their string values or by null
     * where no such resource exists; showError indexes them by result code.
     */
    String[] responseMessages =
    	"iab_0/iab_1/iab_2/iab_3/iab_4/iab_5/iab_6/iab_7/iab_8/iab_9".split("/");
    
    protected IAPBase (String k) {
        String pkgName = BaseMapActivity.instance.getPackageName();
        for (int i = 0; i < responseMessages.length; i++) {
        	int msgId = BaseMapActivity.instance.getResources().getIdentifier(responseMessages[i], "string", pkgName);
        	responseMessages[i] = msgId == 0 ? null : BaseMapActivity.instance.getString(msgId);
        }
        activity = BaseMapActivity.instance;
    	helper = new d(activity, k);
		helper.a(true);
    	helper.a(this);
    }
    
    public static void log(final String txt) {
        Log.println(Log.ERROR, "PROGOROD", txt);
    }

    /**
     * Creates the instance only if none exists and the activity is available; a constructor
     * exception is logged and leaves instance null, which the final check reports.
     */
    private static void func0(String k) {
        log("In-app Billing Start.");
        if (instance == null && BaseMapActivity.instance != null) {
			try {
				instance = new IAPBase(k);
			} catch (Exception ex) {
				log("Exception when starting In-app Billing: "+ex.toString());
				ex.printStackTrace();
			}
        }
        if (instance == null) {
        	log("In-app Billing failed to start.");
        }
    }

    /**
     * Disposes and clears the instance so a later func0 call can build a new one.
     */
    private static void func1() {
	    if (instance != null) {
	        instance.dispose();
	    	instance = null;
	    }
    }
    
    /**
     * Returns 0 with no instance, otherwise the current state; when asked, a state of 1 also posts
     * the message for code 9, which is the iab_9 text when that resource exists.
     */
    private static int func2(boolean showErrorOnError) {
    	int result;
    	if (instance == null) {
    		result = 0;
    	} else {
    		result = instance.state;
    		if (showErrorOnError && result == 1) {
    			instance.showError(new p(9, null));
    		}
    	}
    	return result;
    }
    
    /**
     * Returns 0 with no instance or no inventory yet. It returns 1 when inventory.b(sku) is true
     * or any string from inventory.a() starts with sku, so sku pro matches pro_year. Otherwise it
     * returns -1.
     */
    private static int func3(String sku) {
    	int result = 0; // NA
    	if (instance != null) {
    	    synchronized(instance) {
       	    	if (inventory != null) {
    	    		if (inventory.b(sku)) {
    	    			return 1;
    				}
    	    		for (String ss:inventory.a()) {
    	    			if (ss.startsWith(sku)) {
    	    				return 1;
    	    			}
    	    		}
    	    		return -1;
       	    	}
    	    }
    	}
    	return result;
    }
    
    /**
     * A purchase starts only from state 2, and any other state comes back unchanged, for example 1
     * while a query runs. From 2 it returns 4 if purchaseItem posted the task, else 3.
     */
    private static int func4(String sku) {
    	// 0 - NA, -1 - E, 1 - P, 2 - S, 3 - N, 4 - W
		return instance == null ? 0 : 
			(instance.state != 2 ? instance.state :
				(instance.purchaseItem(sku) ? 4 : 3));
	}
    
    protected void dispose() {
        state = -1;
        if (helper != null) {
        	helper.a();
        	helper = null;
        }
        log("In-app Billing disposed.");
    }
    

    // Listener that's called when In-app Billing setup finishes
    public void a(p result) {
    	helper.a(false);
        // On success the first inventory query starts; otherwise the message is shown and the
        // helper released, leaving state -1.
        if (result.c()) {
            log("In-app Billing set up: " + result);
            startQuery();
        } else {
            log("Problem setting up In-app Billing: " + result);
            showError(result);
            dispose();
        }
    }
    
    // Listener that's called when we finish querying the items and subscriptions we own
    public void a(p result, q newInventory) {
        // A null newInventory keeps the previous cache; the lock matches the one around func3's
        // scan.
        synchronized (instance) {
            if (newInventory != null) {
            	inventory = newInventory;
            }        	
        }
        state = 2;
        log("onQueryInventoryFinished: " + result);
        // An error toast appears only when there is still no cached inventory to fall back on.
        if (result.d() && inventory == null) {
        	showError(result);
        }

        if (newInventory != null) {
	        // special handling of the static test item
	        if (newInventory.b("android.test.purchased")) {
	        	try {
	        		helper.a(newInventory.a("android.test.purchased"), null);
	        	} catch (Exception ex) {
	        		ex.printStackTrace();
	        	}
	        }
	        int i = 1;
	        for (r p: newInventory.b()) {
				log("Purchase "+(i++)+": "+p.b() + " State: "+p.c());
	        }
        }
    }

    // Callback for when a purchase is finished
    public void a(p result, r purchase) {
    	// Posts a toast for every purchase result, success included, with the text chosen by
    	// result code.
    	showError(result);
        if (result.d()) { 
            log("Error purchasing: " + result);
            if (result.a() == 7) { // already owned 
                synchronized (instance) {
                	inventory = null; // need to refresh inventory
                }
                startQuery();
            } else {
            	// Other errors return to state 2, so func4 can start a new purchase.
            	state = 2;
            }
            return;
        } 
        log("Purchased: " + purchase.b());
        synchronized (instance) {
        	inventory = null; // need to refresh inventory
        }
        startQuery();
    }

    protected boolean purchaseItem(String item) {
    	boolean result = false;
    	helper.a(false);
    	if (state != -1 && helper != null) {
			log("purchaseItem: " + item);
	    	// Stays 4 until the purchase callback or a new query changes it.
	    	state = 4;
			// The result tells whether the handler accepted the task, not whether the purchase
			// went through.
			result = BaseMapActivity.instance.handler.postDelayed(new PurchaseTask(this, item), 200);
    	} else {
			// Passing (r) null selects the purchase-result overload, so this path gets the same
			// toast and state handling.
			a(new p(3, "Billing service unavailable on device."), (r) null);
    	}
		return result;
    }
    
    protected void startQuery() {
    	helper.a(true);
		// If the handler rejects the task, state falls back to 2 when a cached inventory exists,
		// else to -1.
		if (BaseMapActivity.instance.handler.post(new QueryTask(this))) {
			state = 1;
		} else {
			state = inventory == null ? -1 : 2;
		}
    }

    public void showError(p result) {
		int cod = result.a(); 
		// With code 7 and an iab_7 resource, that text is shown; a code such as 12, or a missing
		// resource, uses result.b() instead.
		String msg = cod >= 0 && cod < responseMessages.length && responseMessages[cod] != null ?
				responseMessages[cod] : result.b();
		BaseMapActivity.instance.handler.post(new ToastTask(this, msg)); // show toast if possible
    }
	
    public void onActivityResult(int req, int res, Intent data) {
    	// Forwards the activity results that PurchaseTask registered for to the helper.
    	helper.a(req, res, data);
    }
}
