// Result of the billing helper stand-in (see d): a response code and its message.
package com.a.a.a.a;

public class p
{
	private final int code;
	private final String message;

	public p(int code, String message)
	{
		this.code = code;
		this.message = message != null ? message : "Billing response " + code;
	}

	/** The response code, 0 for success. */
	public int a()
	{
		return code;
	}

	public String b()
	{
		return message;
	}

	public boolean c()
	{
		return code == 0;
	}

	public boolean d()
	{
		return code != 0;
	}

	@Override
	public String toString()
	{
		return "IabResult: " + message + " (" + code + ")";
	}
}
