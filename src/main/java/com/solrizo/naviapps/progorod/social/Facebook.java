/*
 * Runs a Facebook like or feed post as a chain of levels. onDo checks the SDK version and the
 * shared busy flag, then startCommand posts runLevel at LEVEL_LOGON. runLevel opens a session if
 * none is open, asks for publish_actions if it is missing, and otherwise calls executeCommand.
 * FacebookSessionCallback calls runLevel again one level higher whenever the session reports open.
 * Login and permission dialogs return through onActivityResult, so this instance is registered as
 * the activity's result handler before either starts.
 */
package com.solrizo.naviapps.progorod.social;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.solrizo.naviapps.progorod.ActivityResultListener;
import com.solrizo.naviapps.progorod.ProGorod;
import com.solrizo.naviapps.progorod.R;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class Facebook extends Social implements ActivityResultListener
{
    /**
     * The only permission checked before sending; it is also the set requested and the text that
     * status 6 reports.
     */
    private final static List<String> publishPermissions = Arrays.asList("publish_actions");

    /**
     * Created lazily by ensureInstance and then reused; it is also the result handler given to the
     * activity.
     */
    protected static Facebook instance = null;

    /**
     * True only if every entry of permissions is in session; an empty permissions collection gives
     * true.
     */
    private static boolean hasAllPermissions(Collection<String> permissions, Collection<String> session)
    {
        for (String p : permissions)
        {
            if (!session.contains(p))
                return false;
        }
        return true;
    }

    private static void ensureInstance()
    {
        if (instance == null)
            instance = new Facebook();
    }

    /**
     * Builds one POST for the stored command and starts it asynchronously, returning true if it
     * was started; level appears only in messages.
     */
    private boolean executeCommand(int level)
    {
        Session session = Session.getActiveSession();
        // A missing or closed session ends the operation with status 1 instead of sending.
        if (session == null || !session.isOpened())
        {
            finishWithStatus(1, "Level: " + level);
            return false;
        }

        onMessage("Exec: " + level + "Cmd: " + command + " Lat: " + latitude + " Lon: " + longitude);

        FacebookRequestCallback requestCallback = new FacebookRequestCallback(this);
        Request request = null;

        if (command == 3) {
            Bundle params = new Bundle();
	        params.putString("object", "https://www.facebook.com/pages/example/100000000000001");
	        request = new Request(session, "me/og.likes", params, HttpMethod.POST, requestCallback);
        } else if (command == 1) {
	        Bundle params = new Bundle();
	        // Coordinates go as a JSON object; latitude 55.75 and longitude 37.62 give
	        // {"latitude":55.75,"longitude":37.62}.
	        params.putString("coordinates", "{\"latitude\":" + latitude + ",\"longitude\":" + longitude + "}");
            params.putString("name", activity.getString(R.string.im_here));
            params.putString("caption", " ");
	        // A null or empty description is sent as a single space, like the caption.
	        if (description != null && description.length() > 0) {
	            params.putString("description", description);
	        } else {
	            params.putString("description", " ");
	        }
	        params.putString("link", "http://www.navmaps.example/maps/?z=16&lon=" + longitude + "&lat=" + latitude);
	        // The image is centred on the projected values from lon2x and lat2y, not on degrees;
	        // longitude 180 gives center_x about 20037508.34.
	        params.putString("picture", "http://tiles.mapserver.example/getimageserver?zoom=16&width=230&height=230&center_x=" + lon2x(longitude) + "&center_y=" + lat2y(latitude) + "&layers=map");
	        request = new Request(session, "me/feed", params, HttpMethod.POST, requestCallback);
        } else if (command == 2) {
            Bundle params = new Bundle();
            params.putString("name", activity.getString(R.string.social_ad_head));
            params.putString("caption", " ");
            params.putString("description", activity.getString(R.string.social_ad_body));
            params.putString("link", activity.getString(R.string.social_ad_link));
            params.putString("picture", activity.getString(R.string.social_ad_icon));
            request = new Request(session, "me/feed", params, HttpMethod.POST, requestCallback);
        }

        // request is still null only for a command other than 1, 2 or 3, which ends with status 4.
        if (request != null)
        {
	        // FacebookRequestCallback resumes rendering when the response arrives.
	        ProGorod.setRendererPaused(true);
            RequestAsyncTask loader = new RequestAsyncTask(request);
            loader.execute();
            return true;
        }
        else
        {
            finishWithStatus(4, "Command: " + command);
            return false;
        }
    }

    /**
     * Always returns 0; results arrive later through reportCode. Below API 8 gives code 8, and a
     * running operation in either subclass gives code 9, both reported under the caller's command
     * without touching the busy flag.
     */
    public static int onDo(int command, double latitude, double longitude, String description)
    {
        ensureInstance();
        if (Build.VERSION.SDK_INT < 8)
        {
            reportCode(command, 8, null);
        }
        else if (instance.isBusy())
        {
            // Can't start another operation
            reportCode(command, 9, null);
        }
        else
        {
            instance.startCommand(command, latitude, longitude, description);
        }
        return 0;
    }

    @Override
    protected void runLevel(int requestedLevel)
    {
        // Stored so FacebookSessionCallback can call runLevel(level + 1) once the session opens.
        level = requestedLevel;

        Session session = Session.getActiveSession();
        if (session == null || !session.isOpened())
        {
            // Above LEVEL_LOGON with no open session means a login already ran without opening
            // one, so the chain stops with status 1.
            if (level > SocialLevel.LEVEL_LOGON.ordinal())
            {
                // Logon failed
                finishWithStatus(1, "Level: " + requestedLevel);
            }
            else
            {
                onMessage("Try to logon...");

                // Logon
                try
                {
                    // Registered first because the login screen's result comes back through
                    // onActivityResult.
                    activity.setActivityResultHandler(instance);

	                Session.OpenRequest openRequest = new Session.OpenRequest(activity);
	                openRequest.setCallback(new FacebookSessionCallback(this));
	                // The new session is made active because onActivityResult forwards to whatever
	                // session is active.
	                session = new Session.Builder(activity).build();
	                Session.setActiveSession(session);
	                session.openForRead(openRequest);
                }
                catch (Exception e)
                {
                    onMessage("Exception happened on openActiveSession:");
                    e.printStackTrace();
                    finishWithStatus(2, e.getMessage());
                }
            }
        }
        else
        {
            List<String> permissions = session.getPermissions();
            if (!hasAllPermissions(publishPermissions, permissions))
            {
                // Above LEVEL_PERMISSIONS means the permission was already requested and is still
                // absent, so status 6 ends the chain.
                if (requestedLevel > SocialLevel.LEVEL_PERMISSIONS.ordinal())
                {
                    // Permissions required
                    finishWithStatus(6, publishPermissions.toString());
                }
                else
                {
                    // Lowered so that a following level + 1 lands on LEVEL_EXECUTE; a call at
                    // level 0 with an open session but no permission sets 1, and the callback then
                    // asks for 2.
                    level = SocialLevel.LEVEL_PERMISSIONS.ordinal();

                    onMessage("Try to obtain permissions...");

                    // Need to obtain necessary permissions
                    activity.setActivityResultHandler(instance);
	                Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(activity, publishPermissions);
                    newPermissionsRequest.setDefaultAudience(SessionDefaultAudience.EVERYONE);
                    session.requestNewPublishPermissions(newPermissionsRequest);
                }
            }
            else
            {
                // Any level above LEVEL_EXECUTE ends with status 7; levels 0 to 2 with an open
                // session and the permission all go straight to sending.
                if (requestedLevel > SocialLevel.LEVEL_EXECUTE.ordinal())
                {
                    // Unable to do something
                    finishWithStatus(7, null);
                }
                else
                {
                    level = SocialLevel.LEVEL_EXECUTE.ordinal();
                    if (instance.executeCommand(level))
                    {
                        // All ok
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        onMessage("onActivityResult requestCode: " + requestCode + " resultCode:" + resultCode);

        // Lets the active session finish the login or permission step from the dialog's result.
        Session.getActiveSession().onActivityResult(activity, requestCode, resultCode, data);
    }
}
