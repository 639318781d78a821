/*
 * Plays looping alert tones through one SoundPool, choosing the tone from a signal-to-noise ratio.
 * The constructor builds the pool for the device's API level and preloads the heartbeat sample.
 * Other samples load on first play and are cached by raw resource id. Each play stores its stream
 * id, which stop, pause and resume act on, and buzzForSNR restarts playback only when the chosen
 * tone changes.
 */
package com.valnovia.mite.android.app.support;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.valnovia.mite.android.R;

import java.util.HashMap;

/**
 * Class for creating an audio tone for TRIA.
 *
 */
public class TriaBuzzer
{
	protected static final int TONE_NONE = 0;
	public static final int TONE_HEARTBEAT = R.raw.tria_heartbeat;
	public static final int TONE_LOW_SLOW = R.raw.tria_low_slow_1;
	public static final int TONE_HIGH_FAST = R.raw.tria_high_fast_1;
	public static final int TONE_STEADY = R.raw.tria_high_steady_wav;
	
	/**
	 * Resource id of the tone last requested; TONE_NONE (0) means none yet, and buzz() turns that
	 * into the heartbeat.
	 */
	protected int playing_tone = TONE_NONE;
	
	protected Context context = null;
	protected HashMap<Integer,Integer> sounds = null;
	protected SoundPool sp;
	
	/**
	 * Holds only the latest play's stream id, so stop, pause and resume reach that stream alone.
	 */
	protected int streamId;
	
	public TriaBuzzer (Context context)
	{
		this.context = context;
		
		sp = createSoundPool();
        sounds = new HashMap<Integer, Integer>();
        loadTones();
	}
	
	protected SoundPool createSoundPool()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return createNewSoundPool();
		} else {
			return createOldSoundPool();
		}
	}
	
	@SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
	protected SoundPool createNewSoundPool()
	{
		AudioAttributes attr = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
        return new SoundPool.Builder().setAudioAttributes(attr).build();
	}
	
	@SuppressWarnings("deprecation")
	protected SoundPool createOldSoundPool()
	{
		// Allows one stream at a time on the music stream type.
		return new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
	}
	
	protected void loadTones()
	{
		int tid = loadTone(R.raw.tria_heartbeat);
		sounds.put(R.raw.tria_heartbeat, tid);
	}
	
	protected int loadTone(final int sndResId)
	{
		return sp.load(this.context, sndResId, 1);
	}
	
	protected void play(final int sndType)
	{
		final int loadedTone;
		// Maps raw resource id to pool sample id, so each resource is loaded once.
		if (sounds.containsKey(sndType)) {
			loadedTone = sounds.get(sndType);
		} else {
			loadedTone = loadTone(sndType);
			sounds.put(sndType, loadedTone);
		}

        // A freshly loaded sample cannot be played yet, so start it again once loading finishes
        sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
	        @Override
	        public void onLoadComplete(SoundPool soundPool, int sampleId,
	                int status) {
	        	streamId = soundPool.play(loadedTone, 100, 100, 0, Integer.MAX_VALUE, 1);
	        }
        });
		// A loop count of Integer.MAX_VALUE keeps the sample repeating until stopped.
		streamId = sp.play(loadedTone, 100, 100, 0, Integer.MAX_VALUE, 1);
        
	}
	
	public void buzz ()
	{
		if (playing_tone == TONE_NONE) {
			// buzz(int) plays the heartbeat itself
			buzz(TONE_HEARTBEAT);
			return;
		}
		play(playing_tone);
	}
	
	public void buzz (int toneType)
	{
		playing_tone = toneType;
		buzz();
	}
	
	public void buzzForSNR (float snr)
	{
		int tone_new = TONE_NONE;
		
		// Bounds are inclusive on the upper side: snr 5 gives LOW_SLOW, 10 gives HIGH_FAST, 10.1
		// gives STEADY.
		if (snr <= 0) {
			tone_new = TONE_HEARTBEAT;
		} else if ((snr > 0) && (snr <=5 )) {
			tone_new = TONE_LOW_SLOW;
		} else if ((snr > 5) && (snr <= 10 )){
			tone_new = TONE_HIGH_FAST;
		} else if (snr > 10) {
			tone_new = TONE_STEADY;
		}
			
		// Skipping an unchanged tone keeps the running loop from restarting on every update.
		if (playing_tone != tone_new) {
			buzz(tone_new);
		}
		
	}
	
	public void stop()
	{
		sp.stop(streamId);
	}
	
	public void pause()
	{
		sp.pause(streamId);
	}
	
	public void resume()
	{
		sp.resume(streamId);
	}
	
	public void release()
	{
		// Nothing here rebuilds the pool, so further playback needs a new TriaBuzzer.
		sp.release();
	}
}
