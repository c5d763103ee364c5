package com.tellaza.guessxhy;

import android.content.Context;
import android.icu.text.Transliterator;

/**
 * Shows the game in traditional characters where the locale is Taiwan's.
 */
public class ChineseConvert {
	/**
	 * Only the first locale in the user's list counts, and only region TW; Hong Kong stays
	 * simplified.
	 */
	public static boolean isTaiwan(Context context) {
		return "TW".equals(context.getResources().getConfiguration().getLocales().get(0)
				.getCountry());
	}

	/**
	 * A new Transliterator is obtained on every call.
	 */
	public static String convertToTraditionalized(String str) {
		return Transliterator.getInstance("Simplified-Traditional").transliterate(str);
	}
}
