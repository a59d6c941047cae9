// Stand-in for the native engine's side of social.Social (see ShadowNative): records notify.
package com.solrizo.naviapps.progorod;

import com.solrizo.naviapps.progorod.social.Social;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Social.class)
public class ShadowSocial
{
	@Implementation
	protected static void notify(int command, boolean ok, byte[] message)
	{
		ShadowNative.record("Social.notify", command, ok, message);
	}
}
