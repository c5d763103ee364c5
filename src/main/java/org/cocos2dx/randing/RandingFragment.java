/*
 * Shows one ranking list, picked by the type argument ("week" or "all"), for an app id, and loads
 * it page by page from a remote rank service. onViewCreated builds the list with a header and a
 * footer spinner; the header holds the player's own place, score and nickname. postLoadRanding
 * posts a page request, and responseHandler appends the rows, advances pageNow and fills the
 * header. pageNow and mHasRequestedMore are shared by the scroll listener, the footer click and
 * the response handler, so scrolling asks for a new page only after the previous reply has cleared
 * the flag. The week list loads when its activity is created; any list loads when
 * setUserVisibleHint finds it visible and still empty.
 */
package org.cocos2dx.randing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.Header;
import org.cocos2dx.api.Api;
import org.cocos2dx.http.AsyncHttpClient;
import org.cocos2dx.http.AsyncHttpResponseHandler;
import org.cocos2dx.http.RequestParams;
import org.cocos2dx.randing.sdk.R;
import org.cocos2dx.utils.Util;
import org.cocos2dx.widget.ProgressWheel;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class RandingFragment extends Fragment {
	 
	private String title ;
	private String appId ;
	private String type ;
	
	private TextView placeTv;
	private TextView scoreTv;
	private TextView nicknameTv;
	private TextView rankingHintTv;
	private TextView timeTv;
	private TextView timeListTv;
	
	private ListView dateCustomList;
	private ProgressWheel default_load;
	private ProgressWheel moreIv;
	private ImageView user_bg ;
	
	private View headerView ;
	private View footerView ;

	private RandingAdapter randingAdapter;
	private AsyncHttpClient asyncHttpClient;
	
	private String TAG = RandingFragment.class.getName();
	

	/**
	 * Keeps the scroll listener from sending repeat requests. It is set when a scroll-triggered
	 * request is sent and when the last page arrives, and set false only by a reply with more
	 * pages left.
	 */
	private boolean mHasRequestedMore;
	
	/**
	 * One-based page number sent with the next request. It is advanced after each non-empty reply
	 * that is not the last page, and reset to 1 when an empty list becomes visible.
	 */
	private long pageNow = 1;
	
	public static RandingFragment newInstance(String title,String appId,String type) {
		RandingFragment fragment = new RandingFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("appId", appId);
        bundle.putString("type", type);
        
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	// Bundle.getString with a default exists only from API 12 (HONEYCOMB_MR1), so older
    	// devices read the plain value and replace null by hand; both branches leave the three
    	// fields non-null.
    	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1){
    		title = getArguments().getString("title");
            appId = getArguments().getString("appId");
            type = getArguments().getString("type");
            
            if (title ==null) title = "";
            if (appId ==null) appId = "";
            if (type ==null) type = "";
            
    	}else {
    		title = getArguments().getString("title","");
            appId = getArguments().getString("appId","");
            type = getArguments().getString("type","");
            
    	}
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
    	
    	View contentView =inflater.inflate(R.layout.ranking_main_activity, null);
    	
    	return contentView;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
    	
    	// Header and footer are inflated on their own and added to the list below, so they scroll
    	// with the rows.
    	headerView = getLayoutInflater(savedInstanceState).inflate(R.layout.ranking_header_main_activity, null);
    	
    	footerView = getLayoutInflater(savedInstanceState).inflate(R.layout.ranking_footer_lv_item, null);
    	//load
    	default_load = (ProgressWheel) headerView.findViewById(R.id.default_load);
    	user_bg = (ImageView) headerView.findViewById(R.id.user_bg);
    	
    	// Picks one of the first 13 entries of Api.avatars at random as the header background, so
    	// that array needs at least 13 entries.
    	user_bg.setBackgroundResource(Api.avatars[new Random().nextInt(13)]);
    	//more
    	moreIv = (ProgressWheel) footerView.findViewById(R.id.moreIv);
    	// Tapping the footer spinner requests the next page directly and skips the
    	// mHasRequestedMore check used by scrolling.
    	moreIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				postLoadRanding();
			}
		});
    	scoreTv = (TextView) headerView.findViewById(R.id.headerScoreTv);
    	timeTv = (TextView) headerView.findViewById(R.id.timeTv);
    	timeListTv = (TextView) headerView.findViewById(R.id.timeListTv);
    	placeTv = (TextView) headerView.findViewById(R.id.placeTv);
    	nicknameTv = (TextView) headerView.findViewById(R.id.nicknameTv); 
    	rankingHintTv = (TextView) headerView.findViewById(R.id.rankingHintTv);
    	
    	//List
    	randingAdapter = new RandingAdapter(getActivity());
    	
    	dateCustomList = (ListView) view.findViewById(R.id.dateCustomList);
		// Passing false makes header and footer non-selectable; both still count in the
		// totalItemCount that onScroll receives.
		dateCustomList.addHeaderView(headerView, null,false);
		dateCustomList.addFooterView(footerView, null, false);
    	
    	dateCustomList.setAdapter(randingAdapter);
    	
    	dateCustomList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				if(!mHasRequestedMore){
					int lastInScreen = firstVisibleItem + visibleItemCount;
					// Fires when the last visible position reaches the list end, but not while the
					// list holds only header and footer or the adapter has no rows. Example: 1
					// header, 10 rows and 1 footer give totalItemCount 12, so the load fires once
					// firstVisibleItem plus visibleItemCount reaches 12.
					if ((lastInScreen >= totalItemCount) && (totalItemCount != 0) && (totalItemCount != dateCustomList.getHeaderViewsCount() + dateCustomList.getFooterViewsCount()) && (randingAdapter.getCount() > 0)){
						
						postLoadRanding();
						// The request is asynchronous, so this flag is set before any reply
						// arrives; the reply clears it only when more pages remain.
						mHasRequestedMore = true;
					}
					
				}
			}
		});

    	
    	 
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	// Sets both time labels for the list type; any other type keeps the layout's text.
    	if ("week".equals(type)) {
    		timeTv.setText("本周");
    		timeListTv.setText("本周");
		}else if("all".equals(type)){
			timeTv.setText("所有时间");
			timeListTv.setText("所有时间");
		}
    	// Only the week list loads here; other types wait until setUserVisibleHint finds them
    	// visible and empty.
    	if ("week".equals(type)) {
    		postLoadRanding();
		}
    }
    private void postLoadRanding(){
    	// Each call makes a new client and stores it, and onDestroy uses the stored one to cancel.
    	asyncHttpClient = new AsyncHttpClient();
    	RequestParams rp = new RequestParams();
    	// Asks for 10 rows per page; onSuccess works out the page count with the same size of 10,
    	// so both numbers must change together.
    	rp.put("page", pageNow+"");
        rp.put("rows", "10");
        
        rp.put("identity",Util.getIMSI(getActivity()));
        if ("week".equals(type)) {
        	
        	// Only the week list sends isCurrWeek; the all list sends the same parameters without
        	// it.
        	rp.put("isCurrWeek", "isCurrWeek");
        }
    	// The app id is appended to the request path; it starts as the argument, and each
    	// successful reply replaces it with the reply's appId.
    	asyncHttpClient.post(getActivity(), "https://rank.example/rank/api/rankList_all/"+appId, rp,responseHandler);
    }
    
    AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onStart() {
            super.onStart();
            
            // An empty adapter means the first page, so the header spinner shows; later pages show
            // the footer spinner instead.
            if (randingAdapter.isEmpty()) {
            	default_load.setVisibility(View.VISIBLE);
            	moreIv.setVisibility(View.GONE);
			}else{
				moreIv.setVisibility(View.VISIBLE);
				default_load.setVisibility(View.GONE);
			}
            
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Hides the header spinner after every reply; the footer spinner keeps the state that
            // onStart or onSuccess left.
            default_load.setVisibility(View.GONE);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                byte[] responseBody) {
        	String content = new String(responseBody);
        	
        	try {
        		long rowCount = new JSONObject(content).optLong("total",0);
				
				// Ceiling division of the total by the page size 10: a total of 25 gives (10 + 25
				// - 1) / 10 = 3 pages, and 30 gives 39 / 10 = 3.
				long totalPage = (10L + rowCount - 1) / 10L; 
			 
				String records = new JSONObject(content).optString("rows");
			 
				new JSONObject(content).optString("zanCount");

				appId = new JSONObject(content).optString("appId");

				new JSONObject(content).optBoolean("isZan", false);
				
				String personalData = new JSONObject(content).optString("personalData");
				
				// A rows value of exactly "[]" clears the list and shows the header spinner; any
				// other value is parsed as a JSON array of RandingBean.
				if(! "[]".equals(records)){
					List<RandingBean> randingList = new ArrayList<RandingBean>();
					randingList.addAll(com.alibaba.fastjson.JSON.parseArray(records,RandingBean.class));
					// The second argument tells the adapter whether it had no rows before this
					// page.
					randingAdapter.setDataForLoader(randingList, randingAdapter.isEmpty());
					// With 3 pages, the replies for pages 1 and 2 move pageNow to 2 and then 3,
					// and the reply for page 3 matches totalPage. From then on the flag stays set,
					// so scrolling stops requesting.
					if (pageNow == totalPage) {
						mHasRequestedMore = true;
					}else{
						pageNow = pageNow+1; 
						moreIv.setVisibility(View.VISIBLE);
						mHasRequestedMore = false;
					}
				}else{
					randingAdapter.clearData();
					default_load.setVisibility(View.VISIBLE);
				}
				
				// When personalData parses to a bean, its place, score and nickname fill the
				// header. Nickname and score are also saved to the user_info preferences, which
				// setUserVisibleHint reads back.
				RandingPersonalBean rpb = com.alibaba.fastjson.JSON.parseObject(personalData,RandingPersonalBean.class);
				
				if(rpb!=null){
					placeTv.setText(rpb.getPlace());
	        		scoreTv.setText(rpb.getScore());
	        		nicknameTv.setText(rpb.getNickname());
	        		//保存nickname 和score
	        		SharedPreferences sp = getActivity().getSharedPreferences("user_info", Activity.MODE_PRIVATE);
		        	sp.edit().putString("nickName", rpb.getNickname()).commit();
		        	sp.edit().putString("score", rpb.getScore()).commit();
				}
				
				rankingHintTv.setText("所有"+rowCount+"位玩家");
			} catch (Exception e) {
				e.printStackTrace();
			}
        	
        	
        	 
        }

  
		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			// Failures are only logged, with the status code as the tag; pageNow and
			// mHasRequestedMore keep their values.
			Log.e(statusCode+"",String.valueOf(error));
		}

    };
    
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
 
		// The pager can call this before the view exists, and the nicknameTv check waits for
		// onViewCreated. Once the view exists, an empty list restarts from page 1.
		if(isVisibleToUser && getActivity() != null){
			SharedPreferences sp = getActivity().getSharedPreferences("user_info", Activity.MODE_PRIVATE);
			if(nicknameTv!= null){
				nicknameTv.setText(sp.getString("nickName", ""));
				if(randingAdapter == null || randingAdapter.isEmpty()){
					pageNow = 1;
					postLoadRanding();
				}
			}
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels this activity's pending requests through the latest client; the true argument
		// allows running requests to be interrupted.
		if(asyncHttpClient != null){
			asyncHttpClient.cancelRequests(getActivity(), true);
		}
	}

	

}
