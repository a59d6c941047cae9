// A purchase of the billing helper stand-in (see d): the product id and its purchase state.
package com.a.a.a.a;

public class r
{
	private final String sku;
	private final int state;

	public r(String sku, int state)
	{
		this.sku = sku;
		this.state = state;
	}

	public String b()
	{
		return sku;
	}

	/** 0 purchased. */
	public int c()
	{
		return state;
	}
}
