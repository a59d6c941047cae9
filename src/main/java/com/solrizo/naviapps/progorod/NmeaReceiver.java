package com.solrizo.naviapps.progorod;

import android.location.GpsStatus;
import android.util.Log;

class NmeaReceiver implements GpsStatus.NmeaListener
{
	final BaseMapActivity owner;

	NmeaReceiver(BaseMapActivity _owner)
	{
		owner = _owner;
	}

	@Override
	public void onNmeaReceived(long timestamp, String nmea)
	{
		// Sentences are forwarded only while usesNmeaPort is set.
		if (BaseMapActivity.usesNmeaPort)
		{
			// gpsFixLost acts as a first-message flag: the $PGCMT line is sent once before the
			// first sentence after each GPS restart.
			if (!owner.gpsFixLost)
			{
				BaseMapActivity.log(Log.ERROR, "NmeaListener: first message received!");
				byte[] gpscomment = new String("$PGCMT,NmeaListener,*00\r\n").getBytes();
				Native.onSendNMEA(gpscomment);
			}
			owner.gpsFixLost = true;
			byte[] message = nmea.getBytes();
			Native.onSendNMEA(message);
		}
	}
}
