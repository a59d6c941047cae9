/*
 * Holds the VKontakte token and user id from default shared preferences; a missing token stays
 * null and triggers login, and a missing id reads as 0.
 */
package com.solrizo.naviapps.progorod.social;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class VkCredentials
{
    public long userId;
    public String token;

    public void load(Context context)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        token = pref.getString("vk_access_token", null);
        userId = pref.getLong("vk_user_id", 0);
    }

}
