/*
 * Runs commands 1, 2 and 4 on VKontakte in a shorter level chain. runLevel starts LoginActivity
 * when no token is held and otherwise hands the work to VkSendThread. onActivityResult stores the
 * returned token and user id and calls runLevel at LEVEL_EXECUTE. Saved credentials are read once,
 * when the instance is created.
 */
package com.solrizo.naviapps.progorod.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.solrizo.naviapps.progorod.ActivityResultListener;

public class VKontakte extends Social implements ActivityResultListener
{
    protected static VKontakte instance = null;

    VkCredentials credentials;
    /**
     * Built lazily from the token in runLevel and reset to null whenever the token is null.
     */
    com.c.a.a.a api;

	protected VKontakte()
    {
        credentials = new VkCredentials();
        // Uses the activity that the Social constructor has just assigned.
        credentials.load(activity);
    }

    private static void ensureInstance()
    {
        if (instance == null)
            instance = new VKontakte();
    }

    /**
     * Same checks as Facebook.onDo, with the same busy flag, so an operation in either class
     * blocks both with code 9.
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
        this.level = requestedLevel;

        if (credentials.token == null)
        {
            api = null;

            // Above LEVEL_LOGON without a token means a login already ran and gave none, so status
            // 1 stops the chain.
            if (this.level > SocialLevel.LEVEL_LOGON.ordinal())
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
                    // The request code returned here routes LoginActivity's result back to
                    // onActivityResult.
                    int activityResultCode = activity.setActivityResultHandler(instance);
                    Intent i = new Intent();
                    i.setClass(activity, LoginActivity.class);
                    activity.startActivityForResult(i, activityResultCode);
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
            // Once a token exists the level is not checked again, and any level sends.
            if (api ==null)
                api = new com.c.a.a.a(credentials.token, "YOUR_VK_APP_ID");

            if (command == 1 || command == 2 || command == 4)
            {
                // The request runs on its own thread, which reports the final status.
                VkSendThread sendThread = new VkSendThread(this);

                sendThread.start();
            }
            else
            {
                finishWithStatus(4, "Command: " + command);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        onMessage("onActivityResult requestCode: " + requestCode + " resultCode:" + resultCode);

        if (resultCode == Activity.RESULT_OK)
        {
            credentials.token = data.getStringExtra("token");
            // A missing user_id extra becomes 0.
            credentials.userId = data.getLongExtra("user_id", 0);

            // With the token now set, this call goes straight to sending.
            runLevel(SocialLevel.LEVEL_EXECUTE.ordinal());
        }
        else
        {
            // A cancelled or failed login, including an error URL in LoginActivity, ends with
            // status 3.
            finishWithStatus(3, null);
        }
    }
}
