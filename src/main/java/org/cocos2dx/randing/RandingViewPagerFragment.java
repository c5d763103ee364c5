/*
 * Hosts the ranking screen: a title bar, a segment control and a three-page ViewPager. The pages
 * are the week ranking, the all-time ranking and a settings page for the app id. The segment
 * control and the pager follow each other both ways. Arguments saved in newInstance are read in
 * onCreate and passed to the child fragments and to the more-games screen. The back button
 * finishes the host activity. The more button starts MoreGameActivity with the app key and is
 * shown only when the online config value "rank" equals "1".
 */
package org.cocos2dx.randing;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import org.cocos2dx.moregame.MoreGameActivity;
import org.cocos2dx.randing.sdk.R;
import org.cocos2dx.widget.segmentcontrol.SegmentControl;

@SuppressLint("NewApi")
public class RandingViewPagerFragment extends Fragment {

	private String title;
	private String appId;
	private String appKey;

	private String TAG = RandingViewPagerFragment.class.getName();

	private FragmentPagerAdapter adapter;
	
	private SegmentControl segment_control;
	
	private ViewPager content_pager;
	
	private TextView titleTv;
	
	private ImageButton backBtn;
	private ImageButton moreBtn;
	
	public static RandingViewPagerFragment newInstance(String title,String appId,String appKey) {
		RandingViewPagerFragment fragment = new RandingViewPagerFragment();
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("appId", appId);
		bundle.putString("appKey", appKey);

		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Bundle.getString with a default exists only from API 12, so older devices replace null
		// by hand; the fields end up non-null either way.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
			title = getArguments().getString("title");
			appId = getArguments().getString("appId");
			appKey = getArguments().getString("appKey");

			if (title == null)
				title = "";
			if (appId == null)
				appId = "";
			if (appKey == null)
				appKey = "";

		} else {
			title = getArguments().getString("title", "");
			appId = getArguments().getString("appId", "");
			appKey = getArguments().getString("appKey", "");

		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			final Bundle savedInstanceState) {

		View contentView = inflater.inflate(R.layout.ranking_home_viewpager_view, null);

		return contentView;
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		content_pager = (ViewPager) view.findViewById(R.id.content_pager);
		titleTv = (TextView) view.findViewById(R.id.titleTv);
		backBtn = (ImageButton) view.findViewById(R.id.backBtn);
		moreBtn = (ImageButton) view.findViewById(R.id.moreBtn);

		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
		moreBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(getActivity(),MoreGameActivity.class);
				mIntent.putExtra("key", appKey);
				startActivity(mIntent);
			}
		});
		
		// Uses the child fragment manager because the pages are nested in this fragment; the pager
		// calls getItem to create each page when it first needs it.
		adapter = new FragmentPagerAdapter(getChildFragmentManager()){

			@Override
			public Fragment getItem(int position) {
				Fragment fragment = null;
				// Positions 0 and 1 give the week and all ranking lists and 2 gives the settings
				// page; getCount of 3 keeps the pager from asking for the null default.
				switch (position) {
				
					case 0:
						fragment = RandingFragment.newInstance(title,appId,"week");
						break;
					case 1:
						fragment = RandingFragment.newInstance(title,appId,"all");
						break;
					case 2:
						fragment = RandingSettingFragment.newInstance(appId);
						break;
					default:
						break;
				}
				return fragment;
			}

			@Override
			public int getCount() {
				return 3;
			}

			@Override
			public int getItemPosition(Object object) {
				// POSITION_NONE makes the pager treat every page as removed on
				// notifyDataSetChanged, so the pages are built again.
				return POSITION_NONE;
			}

			@Override
			public void notifyDataSetChanged() {
				super.notifyDataSetChanged();

			}
		};
		// An offscreen limit equal to the page count keeps all three pages attached once created,
		// so switching tabs keeps each list and the pages it has loaded.
		content_pager.setOffscreenPageLimit(adapter.getCount());
		content_pager.setAdapter(adapter);
		content_pager.setCurrentItem(0);
		
		
		segment_control = (SegmentControl) view.findViewById(R.id.segment_control);
		
		segment_control.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener()
        {
            @Override
            public void onSegmentControlClick(int index)
            {
                // Segment taps move the pager, and page changes move the segment back, so both
                // stay on the same index.
                content_pager.setCurrentItem(index);
            }
        });
		content_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				 segment_control.setCurrentItem(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	 
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		titleTv.setText(title);

		
		// Refreshes the online config before reading "rank"; only the exact string "1" shows the
		// more button.
		MobclickAgent.updateOnlineConfig(getActivity());
		String moreGame = MobclickAgent.getConfigParams(getActivity(), "rank");

		if (moreGame.equals("1")) {
			moreBtn.setVisibility(View.VISIBLE);
		} else {
			moreBtn.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}


}
