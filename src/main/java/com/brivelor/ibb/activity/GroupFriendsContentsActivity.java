/*
 * Shows a paged list of one friend's contents. onCreate reads the friend from the "mFriend" intent
 * extra, uses its uid as oid, and requests the first page with an empty cid. Scrolling to the
 * bottom requests the next page, starting from the smallest cid already loaded. Both callbacks
 * parse the reply and post a Message tagged in arg1 to mHandler, which appends the pages to the
 * shared mContents list behind the adapter. The isLoadingMore flag is set before a load-more
 * request and cleared by the handler, so only one load-more is in flight at a time.
 */
package com.brivelor.ibb.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.adapter.GroupContentAdapter;
import com.brivelor.ibb.bean.Content;
import com.brivelor.ibb.bean.Friend;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.tools.CacheTools;
import com.brivelor.ibb.tools.MyLog;
import com.brivelor.ibb.tools.ParamsUtils;
import com.mivevel.ibb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 群友热点页面
 */
public class GroupFriendsContentsActivity extends Activity {
	private static final String TAG = "GroupFriendsContentsActivity";
	/**
	 * These codes travel in Message.arg1, not what. The handler acts on only the two success
	 * codes; the empty and fail codes change nothing beyond clearing isLoadingMore for the
	 * LoadMore_ ones.
	 */
	public static final int Request_Success = 100;//请求成功
	public static final int Refresh_Success = 101;//刷新成功
	public static final int LoadMore_Success = 102;//加载更多成功
	public static final int Request_Fail = -100;//请求失败
	public static final int Refresh_Fail = -101;//刷新失败
	public static final int LoadMore_Fail = -102;//加载更多失败
	public static final int Request_Empty = 111;//加载数据为空
	public static final int Refresh_Empty = 112;//刷新数据为空
	public static final int LoadMore_Empty = 113;//加载更多数据为空
	
	
	private Intent mIntent = null;
	private Friend mFriend = null;
	private List<Content> mContents = new ArrayList<Content>();
	private HttpPostData mHttpPostData;
	private Context mContext = null;
	
	/**
	 * cid is overwritten with the smallest loaded cid before each load-more. oid is the friend's
	 * uid, and cnt is the page size sent as text.
	 */
	private String cid = "";
	private String oid = "";
	private String cnt = "10";
	/**
	 * Only the scroll listener sets this, and only the handler clears it, on any LoadMore_ code;
	 * Request_ codes leave it untouched.
	 */
	private boolean isLoadingMore = false;//加载更多的请求未返回
	
	private ListView mListview;
	private GroupContentAdapter mAdapter;
	private ImageView main_right_icon;
	private ImageView main_left_icon;
	private TextView tx_TopBarTitle;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_group_friendscontents_layout);
		// initData must run before initView, because the adapter and the toast below need
		// mContext, and the request needs oid taken from mFriend.
		initData();
		initView();
		// Without a friend extra no request is made, so the list stays empty.
		if(mFriend != null){
			//更新热点信息
			sendRequest(cid,oid,cnt,requestCallback);
		}else{
			Toast.makeText(mContext, getString(R.string.request_fail), Toast.LENGTH_SHORT).show();
		}

		super.onCreate(savedInstanceState);
	}

	private void initView() {
		mListview = (ListView) findViewById(R.id.mListview);
		
		main_right_icon = (ImageView) findViewById(R.id.main_right_icon);
		main_right_icon.setVisibility(View.GONE);
		main_left_icon = (ImageView) findViewById(R.id.main_left_icon);
		tx_TopBarTitle = (TextView) findViewById(R.id.tx_TopBarTitle);
		tx_TopBarTitle.setText(R.string.group_friends_contents);
		
		main_left_icon.setImageDrawable(getResources().getDrawable(R.drawable.img_back_on));
		main_left_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		

		
		// The adapter is given the same mContents list that the handler later appends to before
		// calling update.
		mAdapter = new GroupContentAdapter(mContents,mContext, this);
		mListview.setAdapter(mAdapter);
		
		mListview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
	            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
	                break;
	            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
	                //判断滚动到底部  
	                if( view.getLastVisiblePosition() == view.getCount() -1 && !isLoadingMore){
	                	view.getLastVisiblePosition();
	            		// For loaded cids 57, 42 and 65 this gives "42", which becomes the start
	            		// point of the next request.
	            		cid = getCurrentMinCid(mContents);
	            		
	            		// Set before sending, so another idle event at the bottom before the reply
	            		// cannot start a duplicate request.
	            		isLoadingMore = true;
	       				sendRequest(cid,oid,cnt,loadMoreCallback);
	                }  
	                break;  
	            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
	                break;
				}
	        }
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		
	}

	private void initData() {
		mContext = this;
		mHttpPostData = HttpPostData.getInstance();
		mIntent = getIntent();
		if(mIntent != null){
			mFriend = (Friend)mIntent.getSerializableExtra("mFriend");
			if(mFriend != null){
				oid = mFriend.getUid();
			}
		}
	}

	/***********
	 * 
	 * @param cid
	 * 内容id起点，为空时从头获取
	 * @param oid
	 * 好友id
	 * @param cnt
	 * 获取数量
	 * @param requestCallback
	 * 请求回调
	 */
	private void sendRequest(String cid,String oid,String cnt,HttpRequestResultCallback requestCallback) {
		// When no user is logged in nothing is sent and no callback runs, so no message reaches
		// the handler.
		if(MyApplication.APP_USER != null){
			Map<String,String> paramsMap = new HashMap<String,String>();
			paramsMap.put("id", MyApplication.APP_USER.getId());
			paramsMap.put("cid", cid);
			paramsMap.put("oid", oid+"");
			paramsMap.put("cnt", cnt);
			// The callback passed in decides whether the reply is tagged with Request_ or
			// LoadMore_ codes.
			mHttpPostData.asyncUploadStr(Config.host_getcontents, ParamsUtils.toPostStr(paramsMap),requestCallback);
		}
	}
	/**
	 * 获取cid最小
	 * @param contents
	 * @return
	 */
	private String getCurrentMinCid(List<Content> contents){
		// Works on a copy of the list.
		List<Content> tmpContents = new ArrayList<Content>();
		tmpContents.addAll(contents);
		// Integer.MAX_VALUE marks "nothing seen". Every cid must parse as an int, because
		// Integer.valueOf throws NumberFormatException otherwise.
		int ccid = Integer.MAX_VALUE;
		for (Content c : tmpContents) {
			if(ccid > Integer.valueOf(c.getCid())){
				ccid = Integer.valueOf(c.getCid());
			}
		}
		// An empty list returns "", which asks the server to start from the beginning.
		return ccid == Integer.MAX_VALUE ? "" : ccid+"";
	}
	
	/**
	 * Handles the first page. A reply with z == 1 carries the items as a JSON array under "li",
	 * which fastjson maps to Content. A non-empty list goes out as Request_Success and is cached
	 * under TAG. An empty list goes out as Request_Empty. Any other z, or a JSONException, goes
	 * out as Request_Fail with a message string.
	 */
	private HttpRequestResultCallback requestCallback = new HttpRequestResultCallback() {
		@Override
		public void requestSuccess(String urlStr, String resultStr) {
			JSONTokener jsonTokener = new JSONTokener(resultStr);
			try {
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				int z = jsonObject.getInt("z");
				if (z == 1) {
					String c_str = jsonObject.getString("li");
					List<Content> tempList = JSON.parseArray(c_str,Content.class);
					if(tempList.size() > 0){
						Message msg = new Message();
						msg.arg1 = Request_Success;
						msg.obj = tempList;
						// The handler receives this same list object, and it runs later on the
						// main thread, after the cache write below.
						mHandler.sendMessage(msg);
						CacheTools.saveHttpCache(MyApplication.CACHE_DIR, TAG, tempList);
					}else{
						Message msg = new Message();
						msg.arg1 = Request_Empty;
						mHandler.sendMessage(msg);
					}
					MyLog.i(TAG, tempList.toString());
				} else {
					Message msg = new Message();
					msg.arg1 = Request_Fail;
					msg.obj = "返回数据有误！";
					mHandler.sendMessage(msg);
				}
			} catch (JSONException e) {
				Message msg = new Message();
				msg.arg1 = Request_Fail;
				msg.obj = "解析失败！";
				mHandler.sendMessage(msg);
			}
		}
		@Override
		public void requestFail(String urlStr, int errCode,
				int httpResponseCode, String errMsg) {
			Message msg = new Message();
			msg.arg1 = Request_Fail;
			msg.obj = "请求失败！";
			mHandler.sendMessage(msg);
		}
	};
	
	
	/**
	 * Same parsing as requestCallback, but with LoadMore_ codes so the handler clears
	 * isLoadingMore; the cache is written under the same TAG key.
	 */
	private HttpRequestResultCallback loadMoreCallback = new HttpRequestResultCallback() {
		@Override
		public void requestSuccess(String urlStr, String resultStr) {
			JSONTokener jsonTokener = new JSONTokener(resultStr);
			try {
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				int z = jsonObject.getInt("z");
				if (z == 1) {
					String c_str = jsonObject.getString("li");
					List<Content> tempList = JSON.parseArray(c_str,Content.class);
					if(tempList.size() > 0){
						Message msg = new Message();
						msg.arg1 = LoadMore_Success;
						msg.obj = tempList;
						mHandler.sendMessage(msg);
						CacheTools.saveHttpCache(MyApplication.CACHE_DIR, TAG, tempList);
					}else{
						Message msg = new Message();
						msg.arg1 = LoadMore_Empty;
						mHandler.sendMessage(msg);
					}
					MyLog.i(TAG, tempList.toString());
				} else {
					Message msg = new Message();
					msg.arg1 = LoadMore_Fail;
					msg.obj = "返回数据有误！";
					mHandler.sendMessage(msg);
				}
			} catch (JSONException e) {
				Message msg = new Message();
				msg.arg1 = LoadMore_Fail;
				msg.obj = "解析失败！";
				mHandler.sendMessage(msg);
			}
		}
		@Override
		public void requestFail(String urlStr, int errCode,
				int httpResponseCode, String errMsg) {
			Message msg = new Message();
			msg.arg1 = LoadMore_Fail;
			msg.obj = "请求失败！";
			mHandler.sendMessage(msg);
		}
	};
	
	
	
	/**
	 * Created with the activity on the main thread, so the list and adapter are only touched
	 * there, never in the network callbacks.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// Cleared before the switch for every load-more outcome, including empty and failed
			// ones, so the next scroll to the bottom can request again.
			if (msg.arg1 == LoadMore_Success || msg.arg1 == LoadMore_Empty || msg.arg1 == LoadMore_Fail) {
				isLoadingMore = false;
			}
			switch (msg.arg1) {
			case Request_Success://请求成功
				List<Content> rContents = (List<Content>)msg.obj;
				if(rContents != null){
					// Pages are appended in arrival order; first-page and load-more results are
					// handled the same way.
					mContents.addAll(rContents);
					mAdapter.update(mContents);
				}
				break;
			case LoadMore_Success://加载更多成功
				List<Content> lContents = (List<Content>)msg.obj;
				if(lContents != null){
					mContents.addAll(lContents);
					mAdapter.update(mContents);
				}
				break;
			// The empty and fail codes, and their message strings in obj, are dropped without
			// showing anything.
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
}
