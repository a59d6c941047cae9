// Stand-in for the VK API client, a sign-in service that can't be had here. It sends nothing over
// the network: each call is kept, with what it was given, in sent.
package com.c.a.a;

import java.util.ArrayList;
import java.util.List;

public class a
{
	public static final List<String> sent = new ArrayList<String>();

	private final String accessToken;

	public a(String accessToken, String appId)
	{
		this.accessToken = accessToken;
	}

	/** Posts on the wall of ownerId. */
	public long a(long ownerId, String message, List<String> attachments, String services, boolean friendsOnly,
			boolean fromGroup, boolean signed, String lat, String lon, Long publishDate, String captchaKey, String captchaSid)
	{
		sent.add("wall.post owner_id=" + ownerId + " message=" + message + " attachments=" + attachments + " token=" + accessToken);
		return sent.size();
	}

	/** Joins the group. */
	public String a(long groupId, String captchaKey, String captchaSid)
	{
		sent.add("groups.join group_id=" + groupId + " token=" + accessToken);
		return "1";
	}
}
