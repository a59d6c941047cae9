// Setup listener of the billing helper stand-in (see d).
package com.a.a.a.a;

public interface m
{
	public void a(p result);
}
