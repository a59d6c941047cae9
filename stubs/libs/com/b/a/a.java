// Stand-in for the second analytics tracker, which can't be had here: it keeps its session key
// and the events it was sent, so that they can be read back.
package com.b.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class a
{
	public static String sessionKey;
	public static final List<Map<String, String>> events = new ArrayList<Map<String, String>>();

	/** Starts a session with the key. */
	public static void a(Context context, String key)
	{
		sessionKey = key;
	}

	/** Ends the session. */
	public static void a(Context context)
	{
		sessionKey = null;
	}

	/** Logs one event with its parameters, under the name "name". */
	public static void a(String name, Map<String, String> parameters)
	{
		Map<String, String> event = new HashMap<String, String>(parameters);
		event.put("name", name);
		events.add(event);
	}
}
