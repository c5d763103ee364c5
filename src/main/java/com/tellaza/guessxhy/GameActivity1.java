/*
 * Runs one word-guessing round at a time. A question's clue is shown as text or spoken through the
 * speech synthesizer. The player fills answer slots by tapping shuffled candidate characters, and
 * a correct full answer opens a result dialog whose buttons load the following question. Progress
 * is tracked as group and level, with 40 questions per group. The best reached question and the
 * gold count are kept in preferences through Utils; gold buys answer reveals and is earned on new
 * records. A delayed handler message shows an ad-removal dialog once, a minute after creation.
 */
package com.tellaza.guessxhy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ant.liao.GifView;
import com.tellaza.guessxhy.database.DBHelper;
import com.tellaza.guessxhy.model.Question;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SynthesizerPlayer;
import com.iflytek.speech.SynthesizerPlayerListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Acts as the click listener for the toolbar views and as the synthesizer's listener, though only
 * onEnd among the synthesizer callbacks does any work.
 */
public class GameActivity1 extends Activity implements View.OnClickListener,
		SynthesizerPlayerListener {

	/**
	 * View
	 */
	private LinearLayout resultLayout, chooseLayout1, chooseLayout2,
			chooseLayout3;
	private TextView tvTitle, tvLevel, tvGold;
	private ImageView ivPlay;
	private GifView ivImage;

	/**
	 * 题库
	 */
	private DBHelper dbHelper;
	private Question question;
	private List<Question> questionList;
	/**
	 * Holds the 24 shuffled candidate characters, which initItem lays out 8 per row: indices 0-7,
	 * 8-15 and 16-23.
	 */
	private String[] abcArray = new String[24];
	/**
	 * Holds the chosen character per slot, with "" marking an empty slot. loadNext resizes this
	 * and the two arrays below to the answer length, so these initial sizes only hold until the
	 * first question loads.
	 */
	private String[] chooseList = new String[4];
	private TextView[] textViewArray = new TextView[4];// 答案按钮
	/**
	 * Slot i maps to the candidate view that was hidden when slot i was filled, so clearing the
	 * slot can make that candidate visible again.
	 */
	private TextView[] hideTextView;// 被选中而隐藏的候选字
	/**
	 * Before loadNext runs this is the 0-based index of the next question in the group; afterwards
	 * it is the 1-based number of the question shown. For example, index 5 becomes 6 and the label
	 * reads group-6.
	 */
	private int level = -1;
	private int group;// 第几大关,从零开始

	/**
	 * tts播放器
	 */
	private Toast mToast;
	private SynthesizerPlayer mSynthesizerPlayer;

	/**
	 * 声音播放
	 */
	public static final int ID_SOUND_ENTER = 0, ID_SOUND_CANCEL = 1, ID_SOUND_COIN = 2;
	private MusicPlayer musicPlay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game);

		resultLayout = (LinearLayout) findViewById(R.id.resultLayout);
		chooseLayout1 = (LinearLayout) findViewById(R.id.chooseLayout1);
		chooseLayout2 = (LinearLayout) findViewById(R.id.chooseLayout2);
		chooseLayout3 = (LinearLayout) findViewById(R.id.chooseLayout3);

		findViewById(R.id.tvBack).setOnClickListener(this);
		findViewById(R.id.tvGold).setOnClickListener(this);
		findViewById(R.id.ivDelete).setOnClickListener(this);
		findViewById(R.id.ivMode).setOnClickListener(this);
		findViewById(R.id.ivShare).setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvLevel = (TextView) findViewById(R.id.tvLevel);
		tvGold = (TextView) findViewById(R.id.tvGold);
		ivPlay = (ImageView) findViewById(R.id.ivPlay);
		ivPlay.setOnClickListener(this);
		ivImage = (GifView) findViewById(R.id.ivImage);

		if (Utils.getPreference(this, "mode")) {
			findViewById(R.id.ivCircle).setVisibility(View.GONE);
			ivPlay.setVisibility(View.GONE);
			tvTitle.setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.ivCircle).setVisibility(View.VISIBLE);
			ivPlay.setVisibility(View.VISIBLE);
			tvTitle.setVisibility(View.GONE);
		}

		// tts
		mToast = Toast.makeText(this, "", Toast.LENGTH_LONG);

		// 进度
		dbHelper = new DBHelper(this);
		// The flat question number is split into a group and an in-group index. For example, 45
		// gives group 1 and level 5, and queryGroup is passed group + 1, which is 2.
		int chooseLevel = getIntent().getIntExtra("level", 0);
		group = chooseLevel / 40;
		level = chooseLevel % 40;
		questionList = dbHelper.queryGroup(group + 1);
		int gold = Utils.getGoldPreferences(GameActivity1.this);
		tvGold.setText(gold + "");
		// Must come after group, level and questionList are set, because loadNext reads all three.
		loadNext();

		initSound(this);

		int size = (int) getResources().getDimension(R.dimen.gif_size);
		ivImage.setShowDimension(size, size);
		ivImage.setGifImage(R.drawable.laba);
		// Message 0 fires once after 60 seconds and opens showDeleteAdDialog. onDestroy removes it
		// so it is not delivered after the activity is gone.
		handler.sendEmptyMessageDelayed(0, 60 * 1000);
	}

	@Override
	protected void onDestroy() {
		handler.removeMessages(0);
		super.onDestroy();
	}

	/**
	 * Registers the three sound effects under the ID_SOUND_* keys that play() is later called
	 * with.
	 */
	public void initSound(Context context) {
		musicPlay = new MusicPlayer();
		musicPlay.initSounds(context);
		musicPlay.loadSfx(ID_SOUND_ENTER, "sound/enter.wav");
		musicPlay.loadSfx(ID_SOUND_CANCEL, "sound/cancel.wav");
		musicPlay.loadSfx(ID_SOUND_COIN, "sound/coin.wav");
	}

	/**
	 * Rebuilds the three candidate rows from abcArray, tagging each view with its character so
	 * chooseOnClickListener can copy it into a slot. Each row is cleared first; otherwise the
	 * previous question's candidates would stay next to the new ones.
	 */
	private void initItem() {

		chooseLayout1.removeAllViews();
		for (int i = 0; i < 8; i++) {
			View v = LayoutInflater.from(this)
					.inflate(R.layout.abc_item, null);
			TextView tvAbc = (TextView) v.findViewById(R.id.textView1);
			tvAbc.setText(abcArray[i]);
			chooseLayout1.addView(v);
			tvAbc.setTag(abcArray[i]);
			tvAbc.setOnClickListener(chooseOnClickListener);
		}

		chooseLayout2.removeAllViews();
		for (int i = 0; i < 8; i++) {
			View v = LayoutInflater.from(this)
					.inflate(R.layout.abc_item, null);
			TextView tvAbc = (TextView) v.findViewById(R.id.textView1);
			tvAbc.setText(abcArray[i + 8]);
			tvAbc.setTag(abcArray[i + 8]);
			chooseLayout2.addView(v);
			tvAbc.setOnClickListener(chooseOnClickListener);
		}

		chooseLayout3.removeAllViews();
		for (int i = 0; i < 8; i++) {
			View v = LayoutInflater.from(this)
					.inflate(R.layout.abc_item, null);
			TextView tvAbc = (TextView) v.findViewById(R.id.textView1);
			tvAbc.setText(abcArray[i + 16]);
			tvAbc.setTag(abcArray[i + 16]);
			chooseLayout3.addView(v);
			tvAbc.setOnClickListener(chooseOnClickListener);
		}
	}

	/**
	 * Puts a tapped candidate into the first empty slot, hides it and records it in hideTextView
	 * so it can be restored later. When every slot is full, no slot takes it and the candidate
	 * stays visible, but checkAnswer and the sound still run.
	 */
	View.OnClickListener chooseOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String value = v.getTag().toString();
			for (int i = 0; i < chooseList.length; i++) {
				if (StringUtils.isEmpty(chooseList[i])) {
					chooseList[i] = value;
					textViewArray[i].setText(value);
					hideTextView[i] = (TextView) v;
					v.setVisibility(View.INVISIBLE);
					break;
				}
			}
			checkAnswer(chooseList);

			if (Utils.getSoundPreferences(GameActivity1.this)) {
				musicPlay.play(ID_SOUND_ENTER, 0);
			}
		}
	};

	/**
	 * Advances to the next question and rebuilds the slots and candidates. After the 40th question
	 * of a group (level 40) it switches to the next group's list. When group reaches
	 * Constant.totalGroup it only shows the over_answer toast and returns, leaving the current
	 * screen unchanged.
	 */
	private void loadNext() {
		if (level == 40) {
			level = 0;
			group++;// 下一大关
			questionList = dbHelper.queryGroup(group + 1);
		}

		if (group != Constant.totalGroup) {
			question = questionList.get(level);
			level++;
		} else {
			Toast.makeText(this, R.string.over_answer, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		tvLevel.setText(new StringBuilder().append(group + 1).append("-")
				.append(level).toString());
		tvTitle.setText(question.getPic());

		// The slot count follows the answer length; a 4-character answer yields four slots, with
		// all three per-slot arrays rebuilt at that size.
		int answerLength = question.getAnswer1().length();
		chooseList = new String[answerLength];
		textViewArray = new TextView[answerLength];
		hideTextView = new TextView[answerLength];

		// 清空答案
		for (int i = 0; i < answerLength; i++) {
			// Empty strings mark free slots, and checkAnswer relies on them adding nothing to the
			// joined answer.
			chooseList[i] = "";
		}

		resultLayout.removeAllViews();

		showQuestionText(question.getPic());

		for (int i = 0; i < answerLength; i++) {
			View v = LayoutInflater.from(this)
					.inflate(R.layout.abc_item, null);
			TextView tvAbc = (TextView) v.findViewById(R.id.textView1);
			tvAbc.setTextColor(Color.WHITE);
			tvAbc.setBackgroundResource(R.drawable.rect_black_selector);
			// The tag is the slot index, which the click handler parses back to find the slot to
			// clear.
			tvAbc.setTag(i);
			resultLayout.addView(v);
			textViewArray[i] = tvAbc;

			tvAbc.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String value = v.getTag().toString();
					int p = Integer.parseInt(value);
					// Only a filled slot is cleared, and its candidate reappears in its old place;
					// tapping an empty slot just plays the cancel sound.
					if (!StringUtils.isEmpty(chooseList[p])) {
						chooseList[p] = "";
						textViewArray[p].setText("");
						hideTextView[p].setVisibility(View.VISIBLE);
					}

					if (Utils.getSoundPreferences(GameActivity1.this)) {
						musicPlay.play(ID_SOUND_CANCEL, 0);
					}
				}
			});
		}

		// Builds the candidate pool from the answer plus the answers of the questions from
		// queryRand, trimmed and concatenated, keeping the first 24 characters so the answer's
		// characters come first. The pool needs at least 24 characters or array[i] throws. When
		// rdList is null, the candidate rows are left as they were.
		List<Question> rdList = dbHelper.queryRand(question.getId());

		if (rdList != null) {
			StringBuilder sb = new StringBuilder();
			sb.append(question.getAnswer1());
			for (Question q : rdList) {
				sb.append(q.getAnswer1().trim());
			}
			char[] array = sb.toString().trim().toCharArray();
			List<String> list = new ArrayList<String>();
			for (int i = 0; i < 24; i++) {
				list.add(String.valueOf(array[i]));
			}

			// Shuffles by drawing a random remaining element each round and removing it, so each
			// of the 24 characters is used exactly once. In Taiwan mode each character is
			// converted to traditional form, and checkAnswer converts the answer the same way.
			Random random = new Random();
			for (int i = 0; i < 24; i++) {
				int index = random.nextInt(list.size());
				if (ChineseConvert.isTaiwan(this)) {
					abcArray[i] = ChineseConvert.convertToTraditionalized(list
							.get(index));
				} else {
					abcArray[i] = list.get(index);
				}
				list.remove(index);
			}

			initItem();
		}

	}

	/**
	 * Joins the slots and compares only when the joined length equals the answer length, that is,
	 * once every slot holds a character; a partial answer does nothing. A wrong full answer shows
	 * a toast and shakes every slot view.
	 */
	private void checkAnswer(String[] chooseList) {

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < chooseList.length; i++) {
			sb.append(chooseList[i]);
		}
		String answer = question.getAnswer1();

		if (answer.length() == sb.toString().length()) {
			// The candidates were converted in loadNext, so the answer is converted the same way
			// before comparing. The dialog still receives the unconverted answer.
			if (ChineseConvert.isTaiwan(this)) {
				answer = ChineseConvert.convertToTraditionalized(answer);
			}
			if (answer.equals(sb.toString())) {
				showTipDialog(question.getAnswer1());
			} else {
				Toast.makeText(getBaseContext(), "回答错误", Toast.LENGTH_SHORT)
						.show();
				Animation shake = AnimationUtils.loadAnimation(this,
						R.anim.shake);
				for (TextView tv : textViewArray) {
					tv.startAnimation(shake);
				}
			}

		}
	}

	/**
	 * Also reached from the reveal option in showDeleteOneDialog. level + group * 40 is the flat
	 * 1-based question number; for example, group 1 level 6 gives 46. It is stored and earns 5
	 * gold only if it is above the record, so replaying a cleared question earns nothing.
	 */
	private void showTipDialog(String answer) {

		int record = Utils.getGlobePreferences(GameActivity1.this);
		if (level + group * 40 > record) {
			Utils.setGlobePreferences(this, level + group * 40);

			int gold = Utils.getGoldPreferences(GameActivity1.this);
			gold += 5;
			Utils.setGoldPreferences(GameActivity1.this, gold);
			tvGold.setText("" + gold);
		}

		final Dialog dialog = new Dialog(GameActivity1.this, R.style.full_dialog);
		View view = LayoutInflater.from(GameActivity1.this).inflate(
				R.layout.right_dialog, null);

		TextView tvContent = (TextView) view.findViewById(R.id.tvAnswer);
		tvContent.setText(answer);

		TextView tvExplain = (TextView) view.findViewById(R.id.tvExplain);
		tvExplain.setText(question.getExplain());

		dialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Loads the next question before dismissing, so the new question is already in place when
		// the dialog closes.
		view.findViewById(R.id.btnNext).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						loadNext();
						dialog.dismiss();
					}
				});
		view.findViewById(R.id.btnShare).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						share();
					}
				});
		// Also advances to the next question before opening the shop with request code 1, so the
		// solved question is not shown again on return.
		view.findViewById(R.id.tvDelAd).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						loadNext();
						startActivityForResult(new Intent(GameActivity1.this,
								ShopActivity.class), 1);
						dialog.dismiss();
					}
				});
		// Because the dialog is not cancelable, it is left only through Next or the shop button,
		// and both of them load the next question.
		dialog.setCancelable(false);
		dialog.show();

		if (Utils.getSoundPreferences(this)) {
			musicPlay.play(ID_SOUND_COIN, 0);
		}
	}

	private void showQuestionText(String question) {
		tvTitle.setText(question);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvBack:
			finish();
			break;
		case R.id.tvGold:
			startActivityForResult(new Intent(GameActivity1.this,
					ShopActivity.class), 1);
			break;
		case R.id.ivDelete:
			showDeleteOneDialog(1);
			break;
		case R.id.ivMode:
			// Flips the stored mode and applies the same visibility rules as onCreate: true shows
			// the text clue, and false shows the play button and circle.
			if (Utils.getPreference(this, "mode")) {
				findViewById(R.id.ivCircle).setVisibility(View.VISIBLE);
				ivPlay.setVisibility(View.VISIBLE);
				tvTitle.setVisibility(View.GONE);
				Utils.setPreferences(this, "mode", false);
			} else {
				findViewById(R.id.ivCircle).setVisibility(View.GONE);
				ivPlay.setVisibility(View.GONE);
				tvTitle.setVisibility(View.VISIBLE);
				Utils.setPreferences(this, "mode", true);
			}
			break;
		case R.id.ivPlay:
			// Starts speaking the clue and swaps the play button for the GIF until onEnd swaps
			// them back.
			synthetizeInSilence();
			ivImage.setVisibility(View.VISIBLE);
			ivPlay.setVisibility(View.GONE);
			break;
		case R.id.ivShare:
			share();
			break;
		}
	}

	@Override
	protected void onResume() {
		// Re-reads gold on every resume, so changes made while away, such as in ShopActivity, are
		// displayed.
		tvGold.setText(Utils.getGoldPreferences(this) + "");
		super.onResume();
	}

	/**
	 * Saves a screenshot to GuessWord/cache.png under external storage, then shares that same file
	 * as image/png through a chooser. An IOException while saving shows a failure toast and
	 * nothing is sent.
	 */
	private void share() {
		Bitmap bitmap = shot(this);
		File deDirDest = null;
		try {
			saveFile(bitmap);
			deDirDest = new File(Environment.getExternalStorageDirectory()
					.getPath() + "/GuessWord/");
			if (!deDirDest.exists()) {
				deDirDest.mkdirs();
			}
			File f = new File(deDirDest, "cache.png");
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/png");
			Uri u = Uri.fromFile(f);
			intent.putExtra(Intent.EXTRA_STREAM, u);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(intent, "分享"));
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 应用程序界面的采集
	 */
	private Bitmap shot(Activity activity) {
		// Renders the decor view through its drawing cache, then crops off the status bar, whose
		// height is frame.top. For example, with a 1920-row display and a top of 50, the result
		// keeps rows 50 to 1919.
		View view = activity.getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap b1 = view.getDrawingCache();

		// 获取状态栏高度
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		Log.i("TAG", "" + statusBarHeight);

		// 获取屏幕长和高
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		int height = activity.getWindowManager().getDefaultDisplay().getHeight();
		// 去掉状态栏
		Bitmap b = Bitmap.createBitmap(b1, 0, statusBarHeight, width, height
				- statusBarHeight);
		// The cache is destroyed only after createBitmap has built the cropped bitmap from it.
		view.destroyDrawingCache();
		return b;
	}

	/*
	 * 保存截图，文件名为 cache.png
	 */
	public void saveFile(Bitmap bm) throws IOException {
		File dirFile = new File(Environment.getExternalStorageDirectory()
				.getPath() + "/GuessWord/");
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
		File myCaptureFile = new File(Environment.getExternalStorageDirectory()
				.getPath() + "/GuessWord/" + "cache.png");
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(myCaptureFile));
		// PNG is lossless, so the quality value 80 does not change the output.
		bm.compress(Bitmap.CompressFormat.PNG, 80, bos);
		bos.flush();
		bos.close();
	}

	/**
	 * Type 1 reveals the whole answer for 100 gold, and type 2 fills the next of the first four
	 * slots for 50. Confirming opens the shop if gold was short when the dialog opened; otherwise
	 * it spends the gold and applies the option.
	 */
	private void showDeleteOneDialog(final int type) {
		final Dialog dialog = new Dialog(this, R.style.mydialog);
		View view = LayoutInflater.from(this).inflate(R.layout.delete_dialog,
				null);
		dialog.setContentView(view);

		TextView textView = (TextView) view.findViewById(R.id.tvContent);
		Button btnConfirn = (Button) view.findViewById(R.id.btnConfirn);

		int gold = Utils.getGoldPreferences(this);
		switch (type) {
		case 1:
			textView.setText("使用查看答案功能，将消耗100金币，确定使用？");
			// notEnoughGold records here whether gold suffices, and the confirm handler reads it when
			// pressed.
			if (gold >= 100) {
				btnConfirn.setText("使  用");
				notEnoughGold = false;
			} else {
				notEnoughGold = true;
				btnConfirn.setText("获取金币");
			}
			break;
		case 2:
			textView.setText("使用提示功能您将获得一个字母，将消耗50金币，确定使用？");
			if (gold >= 50) {
				btnConfirn.setText("使  用");
				notEnoughGold = false;
			} else {
				notEnoughGold = true;
				btnConfirn.setText("获取金币");
			}
			break;
		}

		btnConfirn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (notEnoughGold) {
					startActivityForResult(new Intent(GameActivity1.this,
							ShopActivity.class), 1);
				} else {
					switch (type) {
					case 1:
						// showTipDialog runs before the charge, so any record reward is added
						// first. For example, 120 gold becomes 125 and then 25 after the reveal.
						String str = question.getAnswer1();
						showTipDialog(str);
						int gold = Utils.getGoldPreferences(GameActivity1.this);
						if (gold >= 100) {
							gold -= 100;
							Utils.setGoldPreferences(GameActivity1.this, gold);
						}
						tvGold.setText(gold + "");
						break;
					case 2:
						int gold1 = Utils.getGoldPreferences(GameActivity1.this);
						// Fills the first empty slot among 0 to 3 with the answer character at
						// that index and charges 50 only if still affordable. The answer is
						// checked only once all four slots are filled.
						if (StringUtils.isEmpty(chooseList[0])) {
							String text = (String) question.getAnswer1()
									.subSequence(0, 1);
							textViewArray[0].setText(text);
							chooseList[0] = text;
							if (gold1 >= 50) {
								gold1 -= 50;
								Utils.setGoldPreferences(GameActivity1.this,
										gold1);
							}
						} else if (StringUtils.isEmpty(chooseList[1])) {
							String text = (String) question.getAnswer1()
									.subSequence(1, 2);
							textViewArray[1].setText(text);
							chooseList[1] = text;
							if (gold1 >= 50) {
								gold1 -= 50;
								Utils.setGoldPreferences(GameActivity1.this,
										gold1);
							}
						} else if (StringUtils.isEmpty(chooseList[2])) {
							String text = (String) question.getAnswer1()
									.subSequence(2, 3);
							textViewArray[2].setText(text);
							chooseList[2] = text;
							if (gold1 >= 50) {
								gold1 -= 50;
								Utils.setGoldPreferences(GameActivity1.this,
										gold1);
							}
						} else if (StringUtils.isEmpty(chooseList[3])) {
							String text = (String) question.getAnswer1()
									.subSequence(3, 4);
							textViewArray[3].setText(text);
							chooseList[3] = text;
							if (gold1 >= 50) {
								gold1 -= 50;
								Utils.setGoldPreferences(GameActivity1.this,
										gold1);
							}
						}
						tvGold.setText(gold1 + "");

						if (!StringUtils.isEmpty(chooseList[0])
								&& !StringUtils.isEmpty(chooseList[1])
								&& !StringUtils.isEmpty(chooseList[2])
								&& !StringUtils.isEmpty(chooseList[3])) {
							checkAnswer(chooseList);
						}
						break;
					}
				}

				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Written each time showDeleteOneDialog opens and read by that dialog's confirm handler, so it
	 * reflects the most recently opened dialog.
	 */
	boolean notEnoughGold = false;

	/**
	 * Promotes ad removal; its button opens ShopActivity with request code 1 and then closes the
	 * dialog.
	 */
	private void showDeleteAdDialog() {
		final Dialog dialog = new Dialog(this, R.style.mydialog);
		View view = LayoutInflater.from(this).inflate(R.layout.delete_dialog,
				null);
		dialog.setContentView(view);

		TextView textView = (TextView) view.findViewById(R.id.tvContent);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		textView.setText("您只要花一分钟时间去除广告后不再显示广告，去除广告不会扣除您半点费用，游戏界面干净清晰。");
		Button btnConfirn = (Button) view.findViewById(R.id.btnConfirn);
		btnConfirn.setText("去除广告");
		btnConfirn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(GameActivity1.this,
						ShopActivity.class), 1);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Shows the ad dialog for any message, though only message 0 is sent, once, from onCreate.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			showDeleteAdDialog();
		}
	};

	@Override
	protected void onStop() {
		// Hides the loading toast and stops playback. mSynthesizerPlayer stays null until the
		// first play, hence the null check.
		mToast.cancel();

		if (null != mSynthesizerPlayer) {
			mSynthesizerPlayer.cancel();
		}

		super.onStop();
	}

	/**
	 * Creates the synthesizer once with the app_id string. On every call it sets voice, speed,
	 * volume and background sound, then speaks the current question's pic text, the same text
	 * tvTitle shows.
	 */
	private void synthetizeInSilence() {
		if (null == mSynthesizerPlayer) {
			// 创建合成对象
			mSynthesizerPlayer = SynthesizerPlayer.createSynthesizerPlayer(this,
					"appid=" + getString(R.string.app_id));
		}

		// 设置发音人
		String role = getString(R.string.preference_default_tts_role);
		mSynthesizerPlayer.setVoiceName(role);

		mSynthesizerPlayer.setSpeed(50);
		mSynthesizerPlayer.setVolume(100);
		mSynthesizerPlayer.setBackgroundSound("0");

		mSynthesizerPlayer.playText(question.getPic(), null, this);
		mToast.setText("正在联网播放语音,正在努力加载中...");

		mToast.show();
	}

	/**
	 * These empty callbacks exist only to satisfy SynthesizerPlayerListener.
	 */
	@Override
	public void onBufferPercent(int percent, int beginPos, int endPos) {

	}

	@Override
	public void onEnd(SpeechError error) {
		// Posts the view changes through runOnUiThread so they run on the UI thread whatever
		// thread delivers onEnd. The GIF is hidden and the play button restored whether or not
		// error is set.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ivImage.setVisibility(View.GONE);
				ivPlay.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onPlayBegin() {

	}

	@Override
	public void onPlayPaused() {

	}

	@Override
	public void onPlayPercent(int percent, int beginPos, int endPos) {

	}

	@Override
	public void onPlayResumed() {

	}

}
