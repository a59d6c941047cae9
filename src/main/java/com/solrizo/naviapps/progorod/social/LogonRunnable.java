/*
 * Starts an operation's level chain at LEVEL_LOGON after Social.startCommand posts it.
 */
package com.solrizo.naviapps.progorod.social;

class LogonRunnable implements Runnable
{
	final Social social;

	LogonRunnable(Social social)
	{
		this.social = social;
	}

	@Override
	public void run()
	{
		social.runLevel(SocialLevel.LEVEL_LOGON.ordinal());
	}
}
