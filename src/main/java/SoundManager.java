/*
 * Plays MIDI music from /res/music through a single Player kept in static fields, together with a
 * static mute switch. playTrack builds a player for the named track and hands it to startPlayer,
 * which stops, deallocates and closes any different current player before realizing and starting
 * the new one on an endless loop. resume, mute and stopPlaying act on the current player, and
 * unmute restarts loadedTrack. MediaExceptions during playback are swallowed, so a failed start
 * leaves a silent player and reports nothing.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class SoundManager {
	public static Player loadedTrack;
	public static boolean muted = false;
	public static Player currentPlayer;
	public static boolean looping = false;

	/**
	 * playTrack indexes this list; 0 gives /res/music/start.mid.
	 */
	String[] trackNames = { "start", "city_in", "city_out", "bossrpgdead",
			"attack", "dead", "loading" };

	public Player loadPlayer(String path) {

		InputStream is = this.getClass().getResourceAsStream(path);

		Player result = null;
		try {
			result = Manager.createPlayer(is, "audio/midi");
			System.out.println("loadSound:++++++++");
		} catch (MediaException e) {
			System.out.println("MediaException:" + e);
			return null; // failed to create the player
		} catch (IOException e2) {
			System.out.println("IOException:" + e2);
			return null; // failed to create the player
		}
		return result;
	}

	public void playTrack(int track) {
		loadedTrack = loadPlayer("/res/music/" + trackNames[track] + ".mid");
		startPlayer(loadedTrack, true, true);
	}

	public static void startPlayer(Player sound, boolean bgm, boolean loop) {
		try {
			if (currentPlayer != null) {
				// Passing the player that is already current leaves it playing untouched.
				if (currentPlayer == sound) {
					return;
				} else {
					currentPlayer.stop();
					currentPlayer.deallocate();
					currentPlayer.close();
					currentPlayer = null;
					currentPlayer = sound;
				}
			} else {
				currentPlayer = sound;
			}
			// While muted, the new player still becomes current but is not started, so resume or
			// unmute can start it later.
			if (muted || currentPlayer == null) {
				return;
			}
			currentPlayer.realize();
			looping = bgm;
			if (bgm) {
				if (loop) {
					// A loop count of -1 repeats the track without end.
					currentPlayer.setLoopCount(-1);
				} else {
					currentPlayer.setLoopCount(-1);
				}
			}
			currentPlayer.prefetch();
			currentPlayer.realize();
			currentPlayer.start();
		} catch (MediaException e) {
		}
	}

	public static void unmute() {
		if (!muted)
			return;
		muted = false;
		if (loadedTrack == null) {
			return;
		}
		startPlayer(loadedTrack, true, true);
		resume();
	}

	public static void resume() {
		try {
			if (muted) {
				return;
			}
			if (currentPlayer == null) {
				return;
			}
			currentPlayer.realize();
			currentPlayer.start();
		} catch (MediaException e) {
		}
	}

	public static void stopPlaying() {
		try {
			if (currentPlayer != null) {
				currentPlayer.stop();
			}
		} catch (MediaException e) {
			System.out.println("stopSound1:" + e);
		}
	}

	public static void mute() {
		muted = true;
		try {
			if (currentPlayer != null) {
				currentPlayer.stop();
				muted = true;
			}
		} catch (MediaException e) {
		}
	}

	/**
	 * Clearing loadedTrack keeps unmute() from restarting the current player.
	 */
	public void unload() {
		stopPlaying();
		if (currentPlayer != null)
			currentPlayer.deallocate();
		loadedTrack = null;
	}

}
