// Purchase listener of the billing helper stand-in (see d).
package com.a.a.a.a;

public interface o
{
	public void a(p result, r purchase);
}
