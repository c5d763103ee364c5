/*
 * Shop screen with four items and a back link. Items 1 to 3 only show a short toast. Item 4 opens
 * this app's store page and sets isHaoping. When the activity resumes after that visit, onResume
 * grants 100 gold one time, guarded by the "haoping" preference.
 */
package com.tellaza.guessxhy;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

public class ShopActivity extends Activity implements View.OnClickListener {

	/**
	 * Only ever changed by the reward in onResume, where it gains 100.
	 */
	private int pointTotal;

	private TextView tvScore;

	final Handler mHandler = new Handler();

	private boolean isHaoping = false;// 给个好评可以送100

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop);
		MobclickAgent.updateOnlineConfig(this);
		tvScore = (TextView) findViewById(R.id.tvPer);
		findViewById(R.id.item1).setOnClickListener(this);
		findViewById(R.id.item2).setOnClickListener(this);
		findViewById(R.id.item3).setOnClickListener(this);
		findViewById(R.id.item4).setOnClickListener(this);
		findViewById(R.id.tvBack).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		if (isHaoping) {
			// The stored "haoping" flag makes the reward one-time across launches. For example,
			// stored gold of 250 becomes 350, and later store visits add nothing.
			if (!Utils.getPreference(this, "haoping")) {
				int gold = Utils.getGoldPreferences(this);
				this.pointTotal += 100;
				Utils.setGoldPreferences(this, (gold + 100));
				Utils.setPreferences(this, "haoping", true);
			}
			// Cleared so that ordinary resumes do not run the check until item 4 is pressed again.
			isHaoping = false;
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.item1:
				Toast.makeText(this, "该版本为免费版", Toast.LENGTH_SHORT).show();
				break;
			case R.id.item2:
				Toast.makeText(this, "该版本为免费版", Toast.LENGTH_SHORT).show();
				break;
			case R.id.item3:
				Toast.makeText(this, "该版本为免费版", Toast.LENGTH_SHORT).show();
				break;
			case R.id.item4:
				Uri uri = Uri.parse("market://details?id=com.tellaza.guessxhy");  
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
				try   
				{  
				    startActivity(intent);
				    // Set only after startActivity returns. If no store app handles the intent,
				    // the exception skips this line and only the toast shows.
				    isHaoping = true;
				}   
				catch (ActivityNotFoundException e)   
				{   
				    Toast.makeText(this, "找不到软件市场!", Toast.LENGTH_SHORT).show();
				}  
				break;
			default:
				break;
		}
	}
}
