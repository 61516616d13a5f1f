/*
 * Restarts a finished player at once, so the clip loops until other code stops and releases that
 * player.
 */
package handlers;

import android.media.MediaPlayer;

/**
 * Plays the silent clip again, so the music stream stays active while the finger is down. The
 * finger-up releases the player.
 */
public class SilenceCompletionListener implements MediaPlayer.OnCompletionListener {
	@Override
	public void onCompletion(MediaPlayer player) {
		player.start();
	}
}
