// Stand-in for the VK sign-in helper, a sign-in service that can't be had here. It builds the
// login page's URL and reads the token and user id from the redirect URL; both point at this
// machine, where no VK server is.
package com.c.a.a;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class b
{
	/** Where the login page redirects to when it is done. */
	public static final String a_3 = "http://localhost/blank.html";

	/** The login page's URL for the application and the permissions asked for. */
	public static String a(String appId, String scope)
	{
		return "http://localhost/authorize?client_id=" + appId + "&scope=" + URLEncoder.encode(scope, StandardCharsets.UTF_8)
				+ "&redirect_uri=" + URLEncoder.encode(a_3, StandardCharsets.UTF_8) + "&display=touch&response_type=token";
	}

	/** Reads access_token and user_id from the redirect URL's fragment or query. */
	public static String[] a(String url) throws Exception
	{
		String token = null;
		String userId = null;
		int start = url.indexOf('#') >= 0 ? url.indexOf('#') : url.indexOf('?');
		for (String pair : url.substring(start + 1).split("&"))
		{
			String[] keyValue = pair.split("=", 2);
			if (keyValue.length < 2)
				continue;
			if (keyValue[0].equals("access_token"))
				token = keyValue[1];
			else if (keyValue[0].equals("user_id"))
				userId = keyValue[1];
		}
		if (token == null || userId == null)
			throw new Exception("Failed to parse redirect url " + url);
		return new String[] { token, userId };
	}
}
