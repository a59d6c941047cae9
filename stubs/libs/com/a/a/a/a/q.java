// Inventory of the billing helper stand-in (see d): the purchases the user owns.
package com.a.a.a.a;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class q
{
	private final Map<String, r> purchases = new LinkedHashMap<String, r>();

	public q(List<r> owned)
	{
		for (r purchase : owned)
			purchases.put(purchase.b(), purchase);
	}

	public boolean b(String sku)
	{
		return purchases.containsKey(sku);
	}

	/** The ids of all owned products. */
	public List<String> a()
	{
		return new ArrayList<String>(purchases.keySet());
	}

	public r a(String sku)
	{
		return purchases.get(sku);
	}

	public List<r> b()
	{
		return new ArrayList<r>(purchases.values());
	}
}
