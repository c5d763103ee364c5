package com.tellaza.guessxhy;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The game's saved state, kept in one SharedPreferences file: boolean switches by key, the gold,
 * the progress record and the sound setting.
 */
public class Utils {
	private static final String FILE = "guessxhy";
	private static final String GOLD = "gold";
	private static final String GLOBE = "globe";
	private static final String SOUND = "sound";

	/**
	 * Every getter and setter opens this one private file, so boolean keys share it with gold,
	 * globe and sound.
	 */
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	/**
	 * A key never set reads false. The key must not be gold, globe or sound: those hold other
	 * types.
	 */
	public static boolean getPreference(Context context, String key) {
		return prefs(context).getBoolean(key, false);
	}

	public static void setPreferences(Context context, String key, boolean value) {
		// commit writes before returning; its false result on failure is dropped.
		prefs(context).edit().putBoolean(key, value).commit();
	}

	/**
	 * A new install starts with 0 gold.
	 */
	public static int getGoldPreferences(Context context) {
		return prefs(context).getInt(GOLD, 0);
	}

	public static void setGoldPreferences(Context context, int gold) {
		prefs(context).edit().putInt(GOLD, gold).commit();
	}

	/**
	 * How many questions in order are solved, as one flat index over groups of 40.
	 */
	public static int getGlobePreferences(Context context) {
		return prefs(context).getInt(GLOBE, 0);
	}

	public static void setGlobePreferences(Context context, int record) {
		prefs(context).edit().putInt(GLOBE, record).commit();
	}

	/**
	 * Sound is on until set otherwise.
	 */
	public static boolean getSoundPreferences(Context context) {
		return prefs(context).getBoolean(SOUND, true);
	}
}
