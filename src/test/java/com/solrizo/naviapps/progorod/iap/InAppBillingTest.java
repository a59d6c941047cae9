/*
 * Tests the in-app billing bridge by calling IAPBase's private static funcs through reflection, as
 * the engine does. func0 starts billing with a key, func2 reads a state code, func3 looks up
 * ownership, func4 asks for a purchase and func1 disposes of billing. Each test launches the app
 * first; afterwards it disposes of billing and stops the engine. The asserts pin the state codes
 * expected at each step.
 */
package com.solrizo.naviapps.progorod.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.a.a.a.a.d;
import com.a.a.a.a.p;
import com.solrizo.naviapps.progorod.PhoneLauncher;
import com.solrizo.naviapps.progorod.ProGorod;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class InAppBillingTest
{
	private ProGorod activity;

	/** Calls one of IAPBase's private funcs by name, as the engine does. */
	private static int func(String name, ClassParameter<?>... arguments)
	{
		Object result = ReflectionHelpers.callStaticMethod(IAPBase.class, name, arguments);
		// A void func gives null through reflection, which is read as 0.
		return result == null ? 0 : (Integer) result;
	}

	private static int state()
	{
		return func("func2", ClassParameter.from(boolean.class, false));
	}

	private static int owned(String sku)
	{
		return func("func3", ClassParameter.from(String.class, sku));
	}

	@Before
	public void launch()
	{
		activity = PhoneLauncher.launch(PhoneLauncher.launcherIntent()).get();
	}

	@After
	public void dispose()
	{
		func("func1");
		PhoneLauncher.stopEngine(activity);
	}

	private static void startBilling()
	{
		func("func0", ClassParameter.from(String.class, "public-key"));
		PhoneLauncher.runLooper(40);
	}

	@Test
	public void purchaseEndsUnpaidWhenTheUserBacksOut()
	{
		startBilling();
		assertEquals(2, state());
		assertEquals(-1, owned("maps.europe"));
		assertEquals(-1, owned("maps.asia"));
		// The purchase screen starts only once the looper runs, so the started intent and the new
		// state are read after it.
		assertEquals(4, func("func4", ClassParameter.from(String.class, "maps.europe")));
		PhoneLauncher.runLooper(300);
		Intent purchase = shadowOf(activity).getNextStartedActivity();
		assertEquals(d.PURCHASE_ACTION, purchase.getAction());
		assertEquals(4, state());

		// Backing out of the purchase screen must show the cancel toast and return the state to
		// its value before the purchase; func1 then brings it to 0.
		shadowOf(activity).receiveResult(purchase, Activity.RESULT_CANCELED, null);
		PhoneLauncher.runLooper(40);
		assertEquals("User canceled.", ShadowToast.getTextOfLatestToast());
		assertEquals(2, state());
		func("func1");
		assertEquals(0, state());
	}

	@Test
	public void purchaseStartsOnlyAfterTheQueryAndOwnedProductsMatchByPrefix()
	{
		// The looper is not run after func0 here, so the state stays 1 and the purchase is refused
		// with 1. The toast with response 9 appears only after the looper runs.
		d.markBoughtForTest("pro.year");
		func("func0", ClassParameter.from(String.class, "public-key"));
		assertEquals(1, state());
		assertEquals(1, func("func4", ClassParameter.from(String.class, "pro")));
		assertEquals(1, func("func2", ClassParameter.from(boolean.class, true)));
		PhoneLauncher.runLooper(40);
		assertEquals("Billing response 9", ShadowToast.getTextOfLatestToast());
		// A query matches a bought product that starts with it: "pro" finds "pro.year", while
		// "pro.month.extra" finds nothing.
		assertEquals(1, owned("pro"));
		assertEquals(1, owned("pro.year"));
		assertEquals(-1, owned("pro.month.extra"));
	}

	@Test
	public void alreadyOwnedQueriesAgainAndTheTestItemIsConsumed()
	{
		d.markBoughtForTest("android.test.purchased");
		startBilling();
		assertEquals(1, owned("android.test.purchased"));
		// A result with code 7 and the already-owned message is passed straight to the instance.
		// The state must drop to 1 at once; after the looper runs it is back to 2, and the test
		// item is no longer owned.
		IAPBase.instance.a(new p(7, "Item already owned."), (com.a.a.a.a.r) null);
		assertEquals(1, state());
		PhoneLauncher.runLooper(40);
		assertEquals(2, state());
		assertEquals(-1, owned("android.test.purchased"));
		assertTrue(ShadowToast.showedToast("Item already owned."));
	}
}
