/*
 * Robolectric tests of the playing board. Each test starts GameActivity1 at a flat level index and
 * drives it through its views: tiles are clicked to fill answer slots, dialogs are read through
 * ShadowDialog, and gold and progress are checked in the saved preferences. Expected values come
 * from the same DBHelper the activity reads, using the level-to-group arithmetic in question.
 * Preferences are written before start because the board reads them as it is created.
 */
package com.tellaza.guessxhy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellaza.guessxhy.database.DBHelper;
import com.tellaza.guessxhy.model.Question;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GameActivity1Test {
	private final Application app = RuntimeEnvironment.getApplication();

	private ActivityController<GameActivity1> controller;
	private GameActivity1 game;

	/**
	 * setup runs create, start and resume. Each call replaces game, so later helpers see only the
	 * newest board.
	 */
	private void start(int level) {
		controller = Robolectric.buildActivity(GameActivity1.class,
				new Intent(app, GameActivity1.class).putExtra("level", level)).setup();
		game = controller.get();
	}

	private Question question(int level) {
		// Groups hold 40 questions: level 45 is group 2, index 5, and level 399 is group 10, index
		// 39.
		return new DBHelper(app).queryGroup(level / 40 + 1).get(level % 40);
	}

	private String text(int id) {
		return ((TextView) game.findViewById(id)).getText().toString();
	}

	private List<TextView> tiles() {
		List<TextView> tiles = new ArrayList<TextView>();
		// Three rows of eight give the 24 choice tiles.
		for (int row : new int[] { R.id.chooseLayout1, R.id.chooseLayout2, R.id.chooseLayout3 }) {
			LinearLayout layout = game.findViewById(row);
			for (int i = 0; i < layout.getChildCount(); i++) {
				tiles.add((TextView) layout.getChildAt(i).findViewById(R.id.textView1));
			}
		}
		return tiles;
	}

	private TextView slot(int i) {
		LinearLayout result = game.findViewById(R.id.resultLayout);
		return result.getChildAt(i).findViewById(R.id.textView1);
	}

	private TextView tile(String character) {
		for (TextView tile : tiles()) {
			// Used tiles turn invisible, so a repeated character is taken from a different tile on
			// each call.
			if (tile.getVisibility() == View.VISIBLE && tile.getText().toString().equals(character)) {
				return tile;
			}
		}
		throw new AssertionError("no tile " + character);
	}

	private void enter(String answer) {
		for (int i = 0; i < answer.length(); i++) {
			tile(answer.substring(i, i + 1)).performClick();
		}
	}

	private View dialogView(int id) {
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	private String dialogText(int id) {
		return ((TextView) dialogView(id)).getText().toString();
	}

	@Test
	public void boardShowsLevelGoldVoiceModeSlotsAndTilesHoldingTheAnswer() {
		Utils.setGoldPreferences(app, 30);
		start(0);
		Question q = question(0);
		assertEquals("1-1", text(R.id.tvLevel));
		assertEquals("30", text(R.id.tvGold));
		assertEquals(View.VISIBLE, game.findViewById(R.id.ivPlay).getVisibility());
		assertEquals(View.GONE, game.findViewById(R.id.tvTitle).getVisibility());
		// A four-character answer gives four empty slots.
		assertEquals(4, ((LinearLayout) game.findViewById(R.id.resultLayout)).getChildCount());
		for (int i = 0; i < 4; i++) {
			assertEquals("", slot(i).getText().toString());
		}
		for (int row : new int[] { R.id.chooseLayout1, R.id.chooseLayout2, R.id.chooseLayout3 }) {
			assertEquals(8, ((LinearLayout) game.findViewById(row)).getChildCount());
		}
		StringBuilder all = new StringBuilder();
		for (TextView tile : tiles()) {
			all.append(tile.getText());
		}
		for (char c : q.getAnswer1().toCharArray()) {
			// Each match is deleted, so a character that appears twice in the answer must appear
			// on two tiles.
			int at = all.indexOf(String.valueOf(c));
			assertTrue("tiles lack " + c, at >= 0);
			all.deleteCharAt(at);
		}
	}

	@Test
	public void textModeShowsTheQuestion() {
		// The mode switch is read as the board starts, so it is set first; true shows the question
		// as text.
		Utils.setPreferences(app, "mode", true);
		start(0);
		assertEquals(View.VISIBLE, game.findViewById(R.id.tvTitle).getVisibility());
		assertEquals(View.GONE, game.findViewById(R.id.ivPlay).getVisibility());
		assertEquals(question(0).getPic(), text(R.id.tvTitle));
	}

	@Test
	public void tileFillsFirstEmptySlotAndEmptiedSlotGivesItsTileBack() {
		start(0);
		List<TextView> tiles = tiles();
		TextView first = tiles.get(0), second = tiles.get(1), third = tiles.get(2);
		first.performClick();
		second.performClick();
		assertEquals(first.getText(), slot(0).getText());
		assertEquals(second.getText(), slot(1).getText());
		assertEquals(View.INVISIBLE, first.getVisibility());

		// Clearing slot 0 frees it, so the next tile fills it while slot 1 keeps its character.
		slot(0).performClick();
		assertEquals("", slot(0).getText().toString());
		assertEquals(View.VISIBLE, first.getVisibility());
		third.performClick();
		assertEquals(third.getText(), slot(0).getText());
		assertEquals(second.getText(), slot(1).getText());

		MusicPlayer player = ReflectionHelpers.getField(game, "musicPlay");
		SoundPool pool = ReflectionHelpers.getField(player, "soundPool");
		// Reads the SoundPool shadow's private list: three tile clicks and one slot click make
		// four sounds.
		List<?> played = ReflectionHelpers.getField(shadowOf(pool), "playedSounds");
		assertEquals(4, played.size());
	}

	@Test
	public void wrongAnswerToastsAndShakesAndLeavesGoldAndProgress() {
		start(0);
		String answer = question(0).getAnswer1();
		// Moves the first character to the end, so ABCD becomes BCDA: the right characters in the
		// wrong order.
		enter(answer.substring(1) + answer.charAt(0));
		assertEquals("回答错误", ShadowToast.getTextOfLatestToast());
		assertNotNull(slot(0).getAnimation());
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(0, Utils.getGoldPreferences(app));
		assertEquals(0, Utils.getGlobePreferences(app));
	}

	@Test
	public void rightAnswerShowsAnswerAndExplanationAndRewardsANewRecord() {
		start(0);
		Question q = question(0);
		enter(q.getAnswer1());
		assertEquals(q.getAnswer1(), dialogText(R.id.tvAnswer));
		assertEquals(q.getExplain(), dialogText(R.id.tvExplain));
		assertFalse(q.getExplain().isEmpty());
		// Level 0 at record 0 is a new record, so gold goes from 0 to 5 and the record from 0 to
		// 1.
		assertEquals(5, Utils.getGoldPreferences(app));
		assertEquals(1, Utils.getGlobePreferences(app));
		assertEquals("5", text(R.id.tvGold));
	}

	@Test
	public void replayingASolvedLevelEarnsNothing() {
		// A record of 5 means level 0 is already solved.
		Utils.setGlobePreferences(app, 5);
		start(0);
		enter(question(0).getAnswer1());
		assertNotNull(ShadowDialog.getLatestDialog());
		assertEquals(0, Utils.getGoldPreferences(app));
		assertEquals(5, Utils.getGlobePreferences(app));
	}

	@Test
	public void nextLoadsTheFollowingQuestion() {
		Utils.setPreferences(app, "mode", true);
		start(0);
		enter(question(0).getAnswer1());
		dialogView(R.id.btnNext).performClick();
		assertEquals("1-2", text(R.id.tvLevel));
		assertEquals(question(1).getPic(), text(R.id.tvTitle));
	}

	@Test
	public void fortiethQuestionLeadsToNextGroupAndLastGroupEndsTheGame() {
		// Level 39 is the last of group 1, so next opens level 40, labelled 2-1.
		start(39);
		enter(question(39).getAnswer1());
		dialogView(R.id.btnNext).performClick();
		assertEquals("2-1", text(R.id.tvLevel));
		assertEquals(question(40).getPic(), text(R.id.tvTitle));

		// Level 399 is the last of all: next shows a toast and the board stays at 10-40.
		start(399);
		enter(question(399).getAnswer1());
		dialogView(R.id.btnNext).performClick();
		assertEquals(app.getString(R.string.over_answer), ShadowToast.getTextOfLatestToast());
		assertEquals("10-40", text(R.id.tvLevel));
	}

	@Test
	public void revealWithEnoughGoldShowsTheAnswerForAHundred() {
		// Starting from 100 gold, the balance ends at 5, both on screen and in preferences.
		Utils.setGoldPreferences(app, 100);
		start(0);
		game.findViewById(R.id.ivDelete).performClick();
		assertEquals("使  用", dialogText(R.id.btnConfirn));
		dialogView(R.id.btnConfirn).performClick();
		assertEquals(question(0).getAnswer1(), dialogText(R.id.tvAnswer));
		assertEquals(5, Utils.getGoldPreferences(app));
		assertEquals("5", text(R.id.tvGold));
	}

	@Test
	public void revealWithTooLittleGoldOpensTheShopAndTakesNothing() {
		// This is one short of 100, so the confirm button opens the shop instead.
		Utils.setGoldPreferences(app, 99);
		start(0);
		game.findViewById(R.id.ivDelete).performClick();
		dialogView(R.id.btnConfirn).performClick();
		Intent next = shadowOf(game).getNextStartedActivity();
		assertEquals(ShopActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(99, Utils.getGoldPreferences(app));
	}

	@Test
	public void modeSwitchesAndIsKept() {
		start(0);
		// The toggle is written to preferences. A fresh board therefore opens in text mode, and a
		// second toggle stores false.
		game.findViewById(R.id.ivMode).performClick();
		assertEquals(View.VISIBLE, game.findViewById(R.id.tvTitle).getVisibility());
		assertEquals(View.GONE, game.findViewById(R.id.ivPlay).getVisibility());
		start(0);
		assertEquals(View.VISIBLE, game.findViewById(R.id.tvTitle).getVisibility());
		game.findViewById(R.id.ivMode).performClick();
		assertEquals(View.VISIBLE, game.findViewById(R.id.ivPlay).getVisibility());
		assertEquals(View.GONE, game.findViewById(R.id.tvTitle).getVisibility());
		assertFalse(Utils.getPreference(app, "mode"));
	}

	@Test
	public void playSpeaksTheQuestionWhileTheGifShows() {
		start(0);
		View play = game.findViewById(R.id.ivPlay), gif = game.findViewById(R.id.ivImage);
		play.performClick();
		assertEquals(View.VISIBLE, gif.getVisibility());
		assertEquals(View.GONE, play.getVisibility());
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// The test calls the engine's init callback itself. The player kept the text as pending
		// and speaks it now.
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals(question(0).getPic(), tts.getLastSpokenText());
		// Runs the main looper's pending work, after which the gif hides and the play button
		// returns.
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, gif.getVisibility());
		assertEquals(View.VISIBLE, play.getVisibility());
	}

	@Test
	public void shareSavesAScreenshotAndOpensAChooser() {
		start(0);
		game.findViewById(R.id.ivShare).performClick();
		// The screenshot is written to a fixed path under external storage and shared as a file
		// Uri.
		File shot = new File(Environment.getExternalStorageDirectory(), "GuessWord/cache.png");
		assertTrue(shot.length() > 0);
		Intent chooser = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/png", send.getType());
		assertEquals(Uri.fromFile(shot), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void removeAdsPromptComesAfterAMinuteAndOpensTheShop() {
		start(0);
		// Advances the main looper's clock by a minute so the delayed prompt fires.
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("去除广告", dialogText(R.id.btnConfirn));
		dialogView(R.id.btnConfirn).performClick();
		assertEquals(ShopActivity.class.getName(),
				shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		assertFalse(prompt.isShowing());
	}

	@Test
	public void removeAdsPromptNeverComesOnceTheBoardIsClosed() {
		start(0);
		// The board is destroyed before the minute passes, so the delayed prompt must not appear.
		controller.pause().stop().destroy();
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	@Config(qualifiers = "zh-rTW")
	public void taiwanLocaleShowsAndChecksTraditionalCharacters() {
		start(1);
		String answer = ChineseConvert.convertToTraditionalized(question(1).getAnswer1());
		assertEquals("光圖熱鬧", answer);
		enter(answer);
		// Traditional input is accepted, yet the dialog shows the stored simplified answer.
		assertEquals(question(1).getAnswer1(), dialogText(R.id.tvAnswer));
	}
}
