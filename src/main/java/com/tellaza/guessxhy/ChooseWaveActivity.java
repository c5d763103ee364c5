/*
 * Shows a swipeable set of level grids, one page per group of levels, and starts the game at a
 * tapped level if it is unlocked. The value from Utils.getGlobePreferences is split into a page
 * index and a position within that page. The page adapter only hands out pre-built grid views,
 * while each grid adapter and the click handler compare the pager's current page with that split
 * to decide lock state. The value is reread in onResume and the visible grid is redrawn, so
 * progress made in the game shows on return.
 */
package com.tellaza.guessxhy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class ChooseWaveActivity extends Activity {
	private ViewPager viewPager;
	private List<View> viewList;
	private List<WaveAdapter> adapterList;
	/**
	 * Levels per page; it is both the grid's item count and the divisor that splits currentWave
	 * into page and position.
	 */
	private int size = 40;
	/**
	 * Furthest unlocked level across all pages, e.g. 45 with size 40 gives group 1 and wave 5:
	 * page 0 fully open, page 1 open up to position 5, later pages locked.
	 */
	private int currentWave = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choosewave);
		currentWave = Utils.getGlobePreferences(this);
		Toast.makeText(this, "左右滑看看", Toast.LENGTH_LONG).show();
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setOnPageChangeListener(onPageChangeListener);
		viewList = new ArrayList<View>();
		adapterList = new ArrayList<WaveAdapter>();
		// Every page's grid and adapter is built up front; viewList and adapterList share the page
		// index, which the pager and page listener rely on.
		for (int i = 0; i < Constant.totalGroup; i++) {
			View view = LayoutInflater.from(this).inflate(R.layout.choose_gridview, null);
			GridView gridView = (GridView) view.findViewById(R.id.gridView1);
			TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
			WaveAdapter waveAdapter = new WaveAdapter();
			gridView.setAdapter(waveAdapter);
			viewList.add(view);
			adapterList.add(waveAdapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Same lock rule as getView, so taps on a later page or past the unlocked
					// position only show a toast.
					int group = currentWave / size;
					int wave = currentWave % size;
					if (viewPager.getCurrentItem() > group) {
						Toast.makeText(getBaseContext(), R.string.level_close,
								Toast.LENGTH_SHORT).show();
						return;
					} else if (viewPager.getCurrentItem() == group
							&& position > wave) {
						Toast.makeText(getBaseContext(), R.string.level_close,
								Toast.LENGTH_SHORT).show();
						return;
					}
					// The level index is the page offset plus the position, e.g. page 1, position
					// 3 gives 3 + 1*40 = 43.
					int level = position;
					level += viewPager.getCurrentItem() * size;
					Intent intent = new Intent(ChooseWaveActivity.this,
							GameActivity1.class);
					intent.putExtra("level", level);
					startActivity(intent);
				}
			});
			switch (i) {
			case 0:
				tvTitle.setText("第一波");
				break;
			case 1:
				tvTitle.setText("第二波");
				break;
			case 2:
				tvTitle.setText("第三波");
				break;
			case 3:
				tvTitle.setText("第四波");
				break;
			case 4:
				tvTitle.setText("第五波");
				break;
			case 5:
				tvTitle.setText("第六波");
				break;
			case 6:
				tvTitle.setText("第七波");
				break;
			case 7:
				tvTitle.setText("第八波");
				break;
			case 8:
				tvTitle.setText("第九波");
				break;
			case 9:
				tvTitle.setText("第十波");
				break;
			case 10:
				tvTitle.setText("第十一波");
				break;
			case 11:
				tvTitle.setText("第十二波");
				break;
			case 12:
				tvTitle.setText("第十三波");
				break;
			case 13:
				tvTitle.setText("第十四波");
				break;
			case 14:
				tvTitle.setText("第十五波");
				break;
			}
		}
		// The adapter is attached only after both lists are filled, since getCount reads viewList.
		viewPager.setAdapter(pagerAdapter);
		findViewById(R.id.tvBack).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		currentWave = Utils.getGlobePreferences(this);
		// Only the visible page's grid is redrawn here; other grids refresh when their page is
		// selected.
		adapterList.get(viewPager.getCurrentItem()).notifyDataSetChanged();
	}

	/**
	 * Pages are the pre-inflated views themselves, so each view doubles as its page key and
	 * isViewFromObject is an identity check.
	 */
	PagerAdapter pagerAdapter = new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(viewList.get(position));
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(viewList.get(position));
			return viewList.get(position);
		}
	};
	ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Grids compute lock state from the pager's current item rather than their own index,
			// so the newly selected grid has to be redrawn.
			adapterList.get(position).notifyDataSetChanged();
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	class WaveAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return size;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycled cells carry their ViewHolder in the tag, so findViewById runs only when a cell
		 * is first inflated.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ChooseWaveActivity.this)
						.inflate(R.layout.wave_item, null);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.imageView1);
				holder.textView = (TextView) convertView
						.findViewById(R.id.textView1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Locked cells show the lock image and no text; unlocked cells show their 1-based
			// number within the page.
			int group = currentWave/size;
			int wave = currentWave%size;
			if (viewPager.getCurrentItem() > group) {
				holder.imageView.setImageResource(R.drawable.chooselevel_lock);
				holder.textView.setText("");
			} else if (viewPager.getCurrentItem() < group) {
				holder.imageView.setImageResource(R.drawable.chooselevel_unlock);
				holder.textView.setText("" + (position + 1));
			} else if (viewPager.getCurrentItem() == group) {
				if (position > wave) {
					holder.imageView
							.setImageResource(R.drawable.chooselevel_lock);
					holder.textView.setText("");
				} else {
					holder.imageView
							.setImageResource(R.drawable.chooselevel_unlock);
					holder.textView.setText("" + (position + 1));
				}
			}
			return convertView;
		}
	}

	class ViewHolder {
		ImageView imageView;
		TextView textView;
	}
}
