/*
 * Plays the device's default ringtone or notification sound through one shared MediaPlayer, always
 * on the music stream at its maximum volume. playRingtone and playNotification release any current
 * player and build a new looping one. The three listener methods rewind and restart that same
 * player, and stop releases it. The singleton keeps the Context from its first getInstance call.
 */
package com.soldador.iwifi.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

public class RingtonePlayer {

	private MediaPlayer mediaPlayer;
	private Context context;
	public static RingtonePlayer instance = null;
	private AudioManager audioManager;

	private RingtonePlayer(Context context) {
		super();
		this.context = context;
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	public static RingtonePlayer getInstance(Context context) {
		if (null == instance) {
			synchronized (RingtonePlayer.class) {
				// The second null check inside the lock stops two threads that both passed the
				// first check from each creating an instance. Context arguments passed on later
				// calls are ignored.
				if (null == instance) {
					instance = new RingtonePlayer(context);
				}
			}
		}
		return instance;
	}

	public void playRingtone() {
		// Releasing the old player first means only one sound plays at a time.
		stop();
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(context, getRingtoneUri(context));
			// Raises the device's media volume to its maximum, and the change stays in place after
			// playback ends.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_PLAY_SOUND);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		} catch (Exception e) {
			// Setup errors are only printed, and the method still goes on to prepare and start.
			e.printStackTrace();
		}
		mediaPlayer.setLooping(true);
		try {
			mediaPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}

		mediaPlayer.start();
	}

	public void playNotification() {
		stop();
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(context, getNotificationUri(context));
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_PLAY_SOUND);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mediaPlayer.setLooping(true);
		try {
			mediaPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mediaPlayer.start();
	}

	public void startWithListener(MediaPlayer.OnCompletionListener completionListener) {
		// Needs a player left by playRingtone or playNotification, because after stop() the field
		// is null. rewind stops and re-prepares the player so that start plays from the beginning.
		rewind();
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
				audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_PLAY_SOUND);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// A null listener leaves any listener set earlier in place.
		if (null != completionListener) {
			mediaPlayer.setOnCompletionListener(completionListener);
		}
		mediaPlayer.start();
	}

	public void restartWithListener(MediaPlayer.OnCompletionListener completionListener) {
		rewind();
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
				audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_PLAY_SOUND);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		if (null != completionListener) {
			mediaPlayer.setOnCompletionListener(completionListener);
		}
		mediaPlayer.start();
	}

	public void playWithListener(MediaPlayer.OnCompletionListener completionListener) {
		rewind();
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
				audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_PLAY_SOUND);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		if (null != completionListener) {
			mediaPlayer.setOnCompletionListener(completionListener);
		}
		mediaPlayer.start();
	}

	private void rewind() {
		if (null != mediaPlayer) {
			mediaPlayer.stop();
			try {
				mediaPlayer.prepare();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void stop() {
		if (null != mediaPlayer) {
			// Once the player is released and the field is null, later calls do nothing until a
			// new player is built.
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	public Uri getRingtoneUri(Context context) {
		return RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
	}

	public Uri getNotificationUri(Context context) {
		return RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
	}
}
