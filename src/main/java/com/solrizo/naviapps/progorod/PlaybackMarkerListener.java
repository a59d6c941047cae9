/*
 * Frees the view's one-shot AudioTrack when playback reaches the marker that playSound sets at the
 * last frame: it stops the track unless already stopped, releases it and asks for garbage
 * collection.
 */
package com.solrizo.naviapps.progorod;

import android.media.AudioTrack;
import android.util.Log;

class PlaybackMarkerListener implements AudioTrack.OnPlaybackPositionUpdateListener {
	final ProGorodView view;

	PlaybackMarkerListener(ProGorodView view) {
		this.view = view;
	}

	@Override
	public void onMarkerReached(AudioTrack track) {
		if (track.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
			try {
				track.stop();
			} catch (Exception ex) {
				view.log(Log.ERROR, "ProGorodView.onMarkerReached(): exception on stop of AudioTrack");
				ex.printStackTrace();
			}
		}
		try {
			track.release();
			// Cleared only after release returns, so a failed release leaves the field set.
			view.audioTrack = null;
		} catch (Exception ex) {
			view.log(Log.ERROR, "ProGorodView.onMarkerReached(): exception on release of AudioTrack");
			ex.printStackTrace();
		}
		Runtime.getRuntime().gc();
	}

	@Override
	public void onPeriodicNotification(AudioTrack track) {
	}

}
