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
			// The $PGCMT line is sent once before the first sentence after each GPS restart.
			if (!owner.nmeaReceived)
			{
				BaseMapActivity.log(Log.ERROR, "NmeaListener: first message received!");
				byte[] gpscomment = "$PGCMT,NmeaListener,*00\r\n".getBytes();
				Native.onSendNMEA(gpscomment);
			}
			owner.nmeaReceived = true;
			byte[] message = nmea.getBytes();
			Native.onSendNMEA(message);
		}
	}
}
