// Stand-in for the in-app billing helper and the store behind it, which can't be had here. It
// answers as a store where nothing was paid for: setup succeeds, the inventory holds only what a
// test's own call marked as bought, and a purchase screen is started for the result, which ends
// unpaid, as when the user backs out, since no payment can be made here.
package com.a.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class d
{
	public static final String PURCHASE_ACTION = "com.android.vending.billing.PURCHASE";
	private static final Set<String> bought = new LinkedHashSet<String>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean debugLogging;
	private boolean disposed;
	private int purchaseRequestCode = -1;
	private o purchaseListener;

	/** For tests only: marks a product as bought, as a paid purchase would. */
	public static void markBoughtForTest(String sku)
	{
		bought.add(sku);
	}

	public d(Context context, String publicKey)
	{
	}

	private void log(String message)
	{
		if (debugLogging)
			Log.d("IabHelper", message);
	}

	/** Turns debug logging on or off. */
	public void a(boolean enable)
	{
		debugLogging = enable;
	}

	/** Starts setup; the listener hears of it on the main thread. */
	public void a(final m listener)
	{
		log("Starting setup.");
		handler.post(new Runnable()
		{
			public void run()
			{
				listener.a(new p(0, "Setup successful."));
			}
		});
	}

	/** Disposes of the helper. */
	public void a()
	{
		disposed = true;
		purchaseListener = null;
	}

	/** Queries the owned products; the listener hears of it on the main thread. */
	public void a(boolean querySkuDetails, final n listener)
	{
		if (disposed)
			throw new IllegalStateException("IAB helper was disposed of.");
		List<r> owned = new ArrayList<r>();
		for (String sku : bought)
			owned.add(new r(sku, 0));
		final q inventory = new q(owned);
		handler.post(new Runnable()
		{
			public void run()
			{
				listener.a(new p(0, "Inventory refresh successful."), inventory);
			}
		});
	}

	/** Consumes a purchase, so it is no longer owned. */
	public void a(r purchase, Object listener)
	{
		bought.remove(purchase.b());
	}

	/** Starts the purchase screen; its result comes back through the handler below. */
	public void a(Activity activity, String sku, int requestCode, o listener)
	{
		if (disposed)
			throw new IllegalStateException("IAB helper was disposed of.");
		purchaseRequestCode = requestCode;
		purchaseListener = listener;
		activity.startActivityForResult(new Intent(PURCHASE_ACTION).putExtra("sku", sku), requestCode);
	}

	/**
	 * Takes the purchase screen's result. Nothing can be paid here, so every result of the
	 * purchase ends unpaid, with the code the helper gives a user who backs out.
	 */
	public boolean a(int requestCode, int resultCode, Intent data)
	{
		if (requestCode != purchaseRequestCode || purchaseListener == null)
			return false;
		o listener = purchaseListener;
		purchaseListener = null;
		purchaseRequestCode = -1;
		listener.a(new p(-1005, "User canceled."), null);
		return true;
	}
}
