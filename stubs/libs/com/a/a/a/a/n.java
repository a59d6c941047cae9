// Inventory listener of the billing helper stand-in (see d).
package com.a.a.a.a;

public interface n
{
	public void a(p result, q inventory);
}
