/*
 * Sends one VKontakte request on its own thread for command 1, 2 or 4, reading the command,
 * coordinates, description, credentials and api from the VKontakte instance that started it.
 * Rendering stays paused for the whole run. The operation ends with status 0, or with status 2 and
 * the exception message if anything throws.
 */
package com.solrizo.naviapps.progorod.social;

import com.solrizo.naviapps.progorod.ProGorod;
import com.solrizo.naviapps.progorod.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

class VkSendThread extends Thread
{
    final VKontakte vk;

    VkSendThread(VKontakte vk)
    {
        this.vk = vk;
    }

    public void run()
    {
        ProGorod.setRendererPaused(true);
        try
        {
            if (vk.command == 1)
            {
                // Drops ampersands and swaps quotes and angle brackets before URL encoding, so
                // A<b>&"c" becomes A(b)''c''; a null description throws here and ends with status
                // 2.
                String description = vk.description.replace("&", "").replace("\"", "''").replace("<", "(").replace(">", ")");
                // x takes the longitude and y the latitude in degrees, unlike the projected values
                // in the Facebook image URL.
                String url = "http://www.navmaps.example/maps/social?zoom=16&x=" + vk.longitude + "&y=" + vk.latitude + "&tlt=" + URLEncoder.encode(Social.activity.getString(R.string.im_here), "UTF-8") + "&desc=" + URLEncoder.encode(description, "UTF-8");
                List<String> urls = new ArrayList<String>();
                urls.add(url);
                vk.api.a(vk.credentials.userId, "\u00A0\u2000", urls, null, false, false, false, null, null, null, null, null);
            }
            else if (vk.command == 2)
            {
                String url = "http://www.navmaps.example/maps/social?"
                        + "&tlt=" + URLEncoder.encode(Social.activity.getString(R.string.social_ad_head), "UTF-8")
                        + "&desc=" + URLEncoder.encode(Social.activity.getString(R.string.social_ad_body), "UTF-8");
                List<String> urls = new ArrayList<String>();
                urls.add(url);
                vk.api.a(vk.credentials.userId, "\u00A0\u2000", urls, null, false, false, false, null, null, null, null, null);
            }
            else if (vk.command == 4)
            {
                vk.api.a(24014731L, "", "");
            }

            // Reached only when nothing above threw.
            vk.finishWithStatus(0, null);
        }
        catch (Exception e)
        {
            Social.onMessage("Exception happened on sending request:");
            e.printStackTrace();
            vk.finishWithStatus(2, e.getMessage());
        }
        // Runs after both outcomes, because the catch does not rethrow.
        ProGorod.setRendererPaused(false);
    }
}
