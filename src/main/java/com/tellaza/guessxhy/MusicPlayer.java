/*
 * Plays short sound effects through a SoundPool. initSounds must run first: it creates the pool
 * and the map from caller IDs to pool sound IDs, reads the current music volume and keeps the
 * AssetManager. The two loadSfx overloads register a sound under a caller-chosen ID, one from a
 * raw resource and one from an asset file. play looks that ID up in the map.
 */
package com.tellaza.guessxhy;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;
import java.util.HashMap;

public class MusicPlayer {
	private SoundPool soundPool;
	private HashMap<Integer, Integer> soundPoolMap;
	int streamVolume;
	private AssetManager am = null;

	public void initSounds(Context theContext) {
		// Up to 25 sounds can play at once, all on the music stream.
		soundPool = new SoundPool(25, AudioManager.STREAM_MUSIC, 100);
		soundPoolMap = new HashMap<Integer, Integer>();
		AudioManager mgr = (AudioManager) theContext.getSystemService(Context.AUDIO_SERVICE);
		// The volume is read once here and reused for both channels on every play call.
		streamVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		am = theContext.getAssets();

	}

	public void loadSfx(Context theContext, int raw, int ID) {
		// If an ID is reused, the earlier mapping is replaced.
		soundPoolMap.put(ID, soundPool.load(theContext, raw, 1));
	}

	public void loadSfx(int ID, String file) {
		try {
			AssetFileDescriptor fileDescriptor = am.openFd(file);
			soundPoolMap.put(ID, soundPool.load(fileDescriptor, 1));
			fileDescriptor.close();
		} catch (IOException e) {
			// On failure nothing is stored under ID, so a later play with that ID gets null from
			// the map.
			e.printStackTrace();
		}
	}

	public void play(int sound, int uLoop) {
		// Unboxing a null map lookup throws NullPointerException for an unregistered ID. uLoop
		// follows SoundPool: 0 plays once, -1 loops forever.
		soundPool.play(soundPoolMap.get(sound), streamVolume, streamVolume, 1, uLoop, 1f);
	}

}
