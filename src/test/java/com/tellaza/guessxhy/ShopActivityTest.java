/*
 * Robolectric tests of the shop, reached from the board's gold label. They check the paid items
 * and the one-time rating reward that lands in saved gold. Activities are moved through pause,
 * stop and resume by hand to act out leaving for the market and coming back.
 */
package com.tellaza.guessxhy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void ratingRewardComesOnceEverAndTheGameShowsIt() {
		ActivityController<GameActivity1> game = Robolectric.buildActivity(GameActivity1.class,
				new Intent(app, GameActivity1.class)).setup();
		game.get().findViewById(R.id.tvGold).performClick();
		Intent toShop = shadowOf(game.get()).getNextStartedActivity();
		// The board is stopped, as it would be under the shop.
		game.pause().stop();
		ActivityController<ShopActivity> shop = Robolectric.buildActivity(ShopActivity.class, toShop)
				.setup();

		for (int item : new int[] { R.id.item1, R.id.item2, R.id.item3 }) {
			// Reset so each item's toast is checked on its own.
			ShadowToast.reset();
			shop.get().findViewById(item).performClick();
			assertEquals("该版本为免费版", ShadowToast.getTextOfLatestToast());
		}
		shop.get().findViewById(R.id.item4).performClick();
		Intent market = shadowOf(shop.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Uri.parse("market://details?id=com.tellaza.guessxhy"), market.getData());
		// Pausing and resuming plays out the return from the market, and the reward appears only
		// then.
		shop.pause().resume();
		assertEquals(100, Utils.getGoldPreferences(app));

		shop.get().findViewById(R.id.item4).performClick();
		// A second rating adds nothing, so gold stays at 100.
		shop.pause().resume();
		assertEquals(100, Utils.getGoldPreferences(app));

		shop.pause().stop().destroy();
		// The restarted board reloads gold from preferences.
		game.restart().resume();
		assertEquals("100", ((TextView) game.get().findViewById(R.id.tvGold)).getText().toString());
	}

	@Test
	public void noMarketAppToastsAndGivesNothing() {
		// With activity checking on, starting an intent that no app resolves throws. The shop
		// answers this with a toast and no gold.
		shadowOf(app).checkActivities(true);
		ActivityController<ShopActivity> shop = Robolectric.buildActivity(ShopActivity.class).setup();
		shop.get().findViewById(R.id.item4).performClick();
		assertEquals("找不到软件市场!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(shop.get()).getNextStartedActivity());
		shop.pause().resume();
		assertEquals(0, Utils.getGoldPreferences(app));
	}
}
