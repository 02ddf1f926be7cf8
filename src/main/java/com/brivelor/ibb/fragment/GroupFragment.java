/*
 * Shows the group feed: a pull-to-refresh list of content items, four navigation tiles that open
 * friend and chat screens, and red-dot hints that push notifications switch on. Requests go out
 * through the shared HttpPostData with a callback. The main feed callbacks parse the reply and
 * pass a result code in Message.arg1 to mHandler, which replaces or extends mContents and
 * refreshes the adapter. mContents is the one list shared by the adapter, the handler and the
 * comment callbacks. After a detail screen returns, two parallel requests refresh one item's
 * comments, and mContentCommentCid tells the comment callback which item that is.
 */
package com.brivelor.ibb.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.PushRefrashObserve;
import com.brivelor.ibb.activity.GroupCheckFriendsAddActivity;
import com.brivelor.ibb.activity.GroupMyFriendsActivity;
import com.brivelor.ibb.activity.GroupRecentChatActivity;
import com.brivelor.ibb.activity.GroupRecommentFriendsActivity;
import com.brivelor.ibb.adapter.GroupContentAdapter;
import com.brivelor.ibb.bean.Content;
import com.brivelor.ibb.bean.ContentComment;
import com.brivelor.ibb.customview.XListView;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.tools.AppPreference;
import com.brivelor.ibb.tools.MyLog;
import com.brivelor.ibb.tools.ParamsUtils;
import com.mivevel.ibb.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 群主页
 */
@SuppressLint({ "SimpleDateFormat", "HandlerLeak" })
public class GroupFragment extends BaseNeedFreshFragment implements View.OnClickListener {

	private static final String TAG = "GroupFragment";

	// Result codes carried in Message.arg1: Request_* come from requestCallback (first page or
	// refresh) and make the handler replace the list; LoadMore_* come from loadMoreCallback and
	// make it append.
	public static final int Request_Success = 100;
	public static final int Request_Fail = -100;
	public static final int Request_Empty = 111;

	public static final int Refresh_Success = 101;
	public static final int Refresh_Fail = -101;
	public static final int Refresh_Empty = 112;

	public static final int LoadMore_Success = 102;
	public static final int LoadMore_Fail = -102;
	public static final int LoadMore_Empty = 113;

	// The same list object is given to the adapter and to every update call, and it is changed in
	// place rather than replaced; it is never null, so code only needs to check for empty.
	private List<Content> mContents = new ArrayList<Content>();
	private GroupContentAdapter mAdapter;
	private XListView mContentListView;

	private HttpPostData mHttpPostData;
	private Context mContext;
	// Neither field is assigned anywhere below, so first-page and refresh requests send an empty
	// cid and oid; onLoadMore declares its own local cid.
	private String cid = "", oid = "";
	// Page size, sent only by load-more; first-page requests send an empty cnt.
	private String cnt = "10";

	private View rootView;
	private ImageView bt_TopBarLeft, bt_TopBarRight;
	private TextView tx_TopBarTitle;
	private RelativeLayout img_navigation_friendadd_layout;
	private RelativeLayout img_navigation_msg_layout;
	private RelativeLayout img_navigation_myfriends_layout;
	private RelativeLayout img_navigation_recommend_layout;

	// Preference key under which updateLastRefreshTime stores its timestamp string.
	private final String KEY_LAST_REFRESH_TIME = "GroupFragmentKey";

    View mFriendRedHint;
    View mMsgRedHint;
    // Rebuilt by every initState call; onResume registers this instance and onPause removes the
    // same one.
    PushRefrashObserve.PushObserver observer;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is cached for the fragment's lifetime, so data and views are set up
		// once; initdata must run first because initViews attaches mAdapter to the list.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_group_layout, container, false);

			initdata();
			initViews(rootView);
		}

		return rootView;
	}

    // Restores both red dots from persisted flags, so a hint set by a push or cleared by a click
    // survives leaving the tab.
    private void initState(View view) {
        mFriendRedHint = view.findViewById(R.id.red_pointer_friendadd_hint);
        mMsgRedHint = view.findViewById(R.id.red_pointer_msg_hint);
        boolean isShow = AppPreference.getAppPreference(getActivity()).getBoolean("red_friendadd_hint" , false);
        mFriendRedHint.setVisibility(isShow ? View.VISIBLE : View.GONE);
        isShow = AppPreference.getAppPreference(getActivity()).getBoolean("red_msg_hint" , false);
        mMsgRedHint.setVisibility(isShow ? View.VISIBLE : View.GONE);
        observer = new PushRefrashObserve.PushObserver() {
            @Override
            public void onPush(int type) {
                // A friend-message push persists its flag (written only if not already true) and
                // shows the message dot; NOTIFY_NEWFRIEND does the same for the friend-add dot;
                // any other type only logs.
                if(type == PushRefrashObserve.REC_FMSG) {//好友消息
                    if(!AppPreference.getAppPreference(getActivity()).getBoolean("red_msg_hint" , false)) {
                        AppPreference.getAppPreference(getActivity()).commitBoolean("red_msg_hint" , true);
                    }
                    mMsgRedHint.setVisibility(View.VISIBLE);
                } else if(type == PushRefrashObserve.NOTIFY_NEWFRIEND) {
                    if(!AppPreference.getAppPreference(getActivity()).getBoolean("red_friendadd_hint" , false)) {
                        AppPreference.getAppPreference(getActivity()).commitBoolean("red_friendadd_hint" , true);
                    }
                    mFriendRedHint.setVisibility(View.VISIBLE);
                }
                MyLog.d("tag" , TAG);
            }
        };
    }
	@Override
	public void onResume() {
        // Must run before addObserver, since it creates the observer that is registered here and
        // removed in onPause.
        initState(rootView);
        // Fetches only while the feed is empty, so coming back to this tab keeps the items and
        // scroll already loaded.
        if(mContents == null || mContents.size() == 0) {
            sendRequest(cid, "", "", requestCallback);
        }
        PushRefrashObserve.getInstance(getActivity()).addObserver(observer);
		super.onResume();

	}
	@Override
	public void onPause() {
        PushRefrashObserve.getInstance(getActivity()).removeObserver(observer);
		super.onPause();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// rootView is reused on the next onCreateView, and a view that still has a parent cannot
		// be added to a new container, so it is detached here.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
	}

	private void initdata() {
		mContext = getActivity();

		mAdapter = new GroupContentAdapter(mContents, mContext, getActivity());
		mHttpPostData = HttpPostData.getInstance();
	}

	// Posts to the content list endpoint; when no user is logged in nothing is sent and the
	// callback never fires.
	private void sendRequest(String cid, String oid, String cnt, final HttpRequestResultCallback requestCallback) {
		if (MyApplication.APP_USER != null) {
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("id", MyApplication.APP_USER.getId());
			paramsMap.put("cid", cid);
			paramsMap.put("oid", oid);
			paramsMap.put("cnt", cnt);
			mHttpPostData.asyncUploadStr(Config.host_getcontents, ParamsUtils.toPostStr(paramsMap), requestCallback);
		}

	}

	private void initViews(View rootView) {
		mContentListView = (XListView) rootView.findViewById(R.id.groupContentListview);
		mContentListView.setPullLoadEnable(true);
		mContentListView.setPullRefreshEnable(true);

		mContentListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// A refresh asks for the first page with all-empty params, and a Request_Success
				// reply replaces the whole list.
				sendRequest("", "", "", requestCallback);

				// The timestamp is recorded when the request is sent, not when it succeeds.
				updateLastRefreshTime();
			}

			@Override
			public void onLoadMore() {
				// The paging cursor is the smallest cid now listed, e.g. cids 42, 37 and 40 give
				// "37".
				String cid = getCurrentMinCid(mContents);
				sendRequest(cid, oid, cnt, loadMoreCallback);
			}
		});

		mContentListView.setAdapter(mAdapter);

		bt_TopBarLeft = (ImageView) rootView.findViewById(R.id.main_left_icon);
		bt_TopBarRight = (ImageView) rootView.findViewById(R.id.main_right_icon);
		// Both top-bar icons are hidden, though the right one still gets an image and a click
		// handler below.
		bt_TopBarLeft.setVisibility(View.GONE);
		bt_TopBarRight.setVisibility(View.GONE);

		img_navigation_myfriends_layout = (RelativeLayout) rootView.findViewById(R.id.img_navigation_myfriends_layout);
		img_navigation_myfriends_layout.setOnClickListener(this);
		img_navigation_friendadd_layout = (RelativeLayout) rootView.findViewById(R.id.img_navigation_friendadd_layout);
		img_navigation_friendadd_layout.setOnClickListener(this);
		img_navigation_recommend_layout = (RelativeLayout) rootView.findViewById(R.id.img_navigation_recommend_layout);
		img_navigation_recommend_layout.setOnClickListener(this);
		img_navigation_msg_layout = (RelativeLayout) rootView.findViewById(R.id.img_navigation_msg_layout);
		img_navigation_msg_layout.setOnClickListener(this);

		bt_TopBarRight.setImageResource(R.drawable.icon_groups_navigation_right);
		bt_TopBarRight.setOnClickListener(this);

		tx_TopBarTitle = (TextView) rootView.findViewById(R.id.tx_TopBarTitle);
		tx_TopBarTitle.setText(R.string.tab_tx_group);
	}

	protected void updateLastRefreshTime() {
		// "hh" is the 12-hour field with no AM/PM marker, so 14:05:09 and 02:05:09 are both stored
		// as "02:05:09".
		AppPreference.getAppPreference(mContext).commitString(KEY_LAST_REFRESH_TIME,
				new SimpleDateFormat("yyyy/MM/dd hh:mm:ss").format(Calendar.getInstance().getTime()));

	}

	// Built with the no-argument constructor, so it runs on the looper of the thread that creates
	// the fragment; every message first dismisses the loading dialog opened by fresh.
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissLoadingDialog();
			switch (msg.arg1) {

			case Request_Fail:

				mContentListView.stopRefresh();

				break;
			case Request_Empty:
				// The adapter gets a new empty list while mContents keeps its items.
				mAdapter.update(new ArrayList<Content>());
				mContentListView.stopRefresh();
				break;
			case Request_Success:
				List<Content> rContents = (List<Content>) msg.obj;
				// requestCallback only sends this code with a non-empty list; stopRefresh sits
				// inside the check.
				if (rContents != null && rContents.size() > 0) {
					mContents.clear();
					mContents.addAll(rContents);

					mAdapter.update(mContents);

					mContentListView.stopRefresh();
				}

				break;
			case LoadMore_Fail:
				mContentListView.stopLoadMore();

				break;
			case LoadMore_Empty:

				mContentListView.stopLoadMore();
				break;
			case LoadMore_Success:

				List<Content> lContents = (List<Content>) msg.obj;

				if (lContents != null) {
					// New items are appended after the existing ones.
					mContents.addAll(lContents);

					mAdapter.update(mContents);
				}

				mContentListView.stopLoadMore();

				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

    };

	// Drops duplicates by putting every item into a HashSet, so it depends on Content's equals and
	// hashCode; the result comes out in set order, not input order.
	private List<Content> removeRepeatData(List<Content> contents) {

		List<Content> tempList = new ArrayList<Content>();
		Set<Content> tempSet = new HashSet<Content>();

		for (Content c1 : contents) {
			tempSet.add(c1);
		}

		Iterator<Content> it = tempSet.iterator();
		while (it.hasNext()) {
			tempList.add(it.next());
		}

		return tempList;
	}

	// Every cid must parse as an int or Integer.valueOf throws NumberFormatException; an empty
	// list leaves MAX_VALUE, which maps to "".
	private String getCurrentMinCid(List<Content> contents) {

		List<Content> tmpContents = new ArrayList<Content>();
		tmpContents.addAll(contents);

		int ccid = Integer.MAX_VALUE;
		for (Content c : tmpContents) {

			if (ccid > Integer.valueOf(c.getCid())) {
				ccid = Integer.valueOf(c.getCid());
			}

		}

		return ccid == Integer.MAX_VALUE ? "" : ccid + "";
	}

	// A reply is a JSON object whose "z" equals 1 on success, with the items in the "li" array;
	// any other "z" or a JSONException sends Request_Fail with an error string in msg.obj.
	private HttpRequestResultCallback requestCallback = new HttpRequestResultCallback() {

		@Override
		public void requestSuccess(String urlStr, String resultStr) {
			JSONTokener jsonTokener = new JSONTokener(resultStr);
			try {
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				int z = jsonObject.getInt("z");

				if (z == 1) {
					String c_str = jsonObject.getString("li");
					List<Content> tempList = JSON.parseArray(c_str, Content.class);

					if (tempList.size() > 0) {
						Message msg = new Message();
						msg.arg1 = Request_Success;
						msg.obj = tempList;

						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.arg1 = Request_Empty;

						mHandler.sendMessage(msg);
					}

					MyLog.i(TAG, tempList.toString());
				} else {
					Message msg = new Message();
					msg.arg1 = Request_Fail;
					msg.obj = getString(R.string.errorData);
					mHandler.sendMessage(msg);
				}

			} catch (JSONException e) {
				Message msg = new Message();
				msg.arg1 = Request_Fail;
				msg.obj = getString(R.string.jiexiFail);

				mHandler.sendMessage(msg);
			}
		}

		@Override
		public void requestFail(String urlStr, int errCode, int httpResponseCode, String errMsg) {

			Message msg = new Message();
			msg.arg1 = Request_Fail;
			msg.obj = getString(R.string.requestFail);

			mHandler.sendMessage(msg);
		}

	};

	// The same parsing as requestCallback, but it sends LoadMore_* codes so the handler appends
	// instead of replacing.
	private HttpRequestResultCallback loadMoreCallback = new HttpRequestResultCallback() {

		@Override
		public void requestSuccess(String urlStr, String resultStr) {
			JSONTokener jsonTokener = new JSONTokener(resultStr);
			try {
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				int z = jsonObject.getInt("z");

				if (z == 1) {
					String c_str = jsonObject.getString("li");
					List<Content> tempList = JSON.parseArray(c_str, Content.class);

					if (tempList.size() > 0) {
						Message msg = new Message();
						msg.arg1 = LoadMore_Success;
						msg.obj = tempList;

						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.arg1 = LoadMore_Empty;

						mHandler.sendMessage(msg);
					}

					MyLog.i(TAG, tempList.toString());
				} else {

					Message msg = new Message();
					msg.arg1 = LoadMore_Fail;
					msg.obj = getString(R.string.errorData);

					mHandler.sendMessage(msg);
				}

			} catch (JSONException e) {

				Message msg = new Message();
				msg.arg1 = LoadMore_Fail;
				msg.obj = getString(R.string.jiexiFail);

				mHandler.sendMessage(msg);
			}
		}

		@Override
		public void requestFail(String urlStr, int errCode, int httpResponseCode, String errMsg) {
			Message msg = new Message();
			msg.arg1 = LoadMore_Fail;
			msg.obj = getString(R.string.requestFail);

			mHandler.sendMessage(msg);
		}

	};

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.img_navigation_msg_layout:
				// Opening the chat screen clears the persisted flag and hides the message dot; it
				// comes back only on the next friend-message push.
				if(AppPreference.getAppPreference(getActivity()).getBoolean("red_msg_hint" , false)) {
					AppPreference.getAppPreference(getActivity()).commitBoolean("red_msg_hint" , false);
				}
                mMsgRedHint.setVisibility(View.GONE);
				Intent recentChatIntent = new Intent(mContext, GroupRecentChatActivity.class);
				startActivity(recentChatIntent);
				break;
			case R.id.img_navigation_recommend_layout:
				Intent recommendIntent = new Intent(mContext, GroupRecommentFriendsActivity.class);
				startActivity(recommendIntent);
				break;
			case R.id.img_navigation_friendadd_layout:
				// The same clear-and-hide pattern for the friend-add dot and the NOTIFY_NEWFRIEND
				// push.
				if(AppPreference.getAppPreference(getActivity()).getBoolean("red_friendadd_hint" , false)) {
					AppPreference.getAppPreference(getActivity()).commitBoolean("red_friendadd_hint" , false);
				}
                mFriendRedHint.setVisibility(View.GONE);
				Intent friendAddIntent = new Intent(mContext, GroupCheckFriendsAddActivity.class);
				startActivity(friendAddIntent);
				break;
			case R.id.img_navigation_myfriends_layout:
				Intent myFriendsIntent = new Intent(mContext, GroupMyFriendsActivity.class);
				startActivity(myFriendsIntent);
				break;
			case R.id.main_right_icon:
				// The top-bar right icon opens the same screen as the my-friends tile.
				Intent myFriendsIntent2 = new Intent(mContext, GroupMyFriendsActivity.class);
				startActivity(myFriendsIntent2);
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		MyLog.d(TAG , "onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 101 must come with an Intent whose extras hold "cid"; a null data or extras
		// here would throw.
		switch (resultCode) {
			// result returned from the content detail screen
			case 101:

				String cid = data.getExtras().getString("cid");


				updateCommentsList(cid);

				break;
		}
	}

	private void updateCommentsList(String cid) {
		if (mContentListView != null) {

			// Stored before the requests go out, because the comment callback reads this field to
			// find the item to change.
			mContentCommentCid = cid;
			// Asks for the item's newest comment only (empty cmtid, cnt "1"), while a second
			// request fetches the full item; the two replies may arrive in either order.
			sendRequestComments(cid, "", "1", requestCommentsCallback);
			sendRequestContents(cid, requestContentByCidCallback);


		}
	}

	// Posts to the single-item endpoint; skipped entirely when no user is logged in.
	private void sendRequestContents(String cid, HttpRequestResultCallback callback) {
		if (MyApplication.APP_USER != null) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", MyApplication.APP_USER.getId());
			map.put("cid", cid);

			mHttpPostData.asyncUploadStr(Config.host_GetContentInfo, ParamsUtils.toPostStr(map), callback);
		}
	}

	private String mContentCommentCid;
	// Parses the whole reply body, not a nested field, as one Content, then copies its cmts into
	// the listed item with the same cid.
	private HttpRequestResultCallback requestContentByCidCallback = new HttpRequestResultCallback() {

		@Override
		public void requestSuccess(String urlStr, String resultstr) {

			 MyLog.i(TAG, "resultstr=" + resultstr);

			JSONTokener jsonTokener = new JSONTokener(resultstr);
			try {
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();

				int z = jsonObject.getInt("z");

				if (z == 1) {
					Content temp = JSON.parseObject(resultstr, Content.class);

					MyLog.i(TAG, temp.toString());

					if (temp != null) {
						for (Content c : mContents) {

							if (c.getCid().equals(temp.getCid())) {

								int index = mContents.indexOf(c);
								// The item is removed and put back at its old index, so its place
								// in the list does not change.
								mContents.remove(c);

								c.setCmts(temp.getCmts());
								mContents.add(index, c);

								// Leaving the loop right after the list is changed keeps the
								// for-each iterator from going on over a modified list.
								break;
							}

						}
						// The adapter update is posted to the main-looper handler, so it runs on
						// the UI thread whatever thread delivered this callback.
						mHandlerCommentsCallback.post(new Runnable() {
							@Override
							public void run() {
								mAdapter.update(mContents);
							}
						});
					}

				} else {
					MyLog.i(TAG, urlStr);
				}

			} catch (JSONException e) {
				MyLog.i(TAG, e.toString());
			}

		}

		@Override
		public void requestFail(String urlStr, int errCode, int httpResponseCode, String errMsg) {
			MyLog.i(TAG, "url=" + urlStr + "\n" + "errmsg=" + errMsg + "\n");
		}

	};

	// Bound to the main looper, so any Runnable posted here runs on the UI thread.
	Handler mHandlerCommentsCallback = new Handler(Looper.getMainLooper());

	private void sendRequestComments(String cid, String cmtid, String cnt, final HttpRequestResultCallback requestCommentsCallback) {
		if (MyApplication.APP_USER != null) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", MyApplication.APP_USER.getId());
			map.put("cid", cid);
			map.put("cmtid", cmtid);
			map.put("cnt", cnt);

			mHttpPostData.asyncUploadStr(Config.host_getcomments, ParamsUtils.toPostStr(map), requestCommentsCallback);

		}
	}

	// Reads the "cmt" array and puts only its first entry at the front of the matching item's cmt
	// list; it does not refresh the adapter itself.
	HttpRequestResultCallback requestCommentsCallback = new HttpRequestResultCallback() {

		@Override
		public void requestSuccess(String urlStr, String resultstr) {

			MyLog.i(TAG, "resultstr=" + resultstr);

			JSONTokener jsonTokener = new JSONTokener(resultstr);
			try {
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();

				int z = jsonObject.getInt("z");

				if (z == 1) {

					String c_str = jsonObject.getString("cmt");
					List<ContentComment> tempList = JSON.parseArray(c_str, ContentComment.class);

					if (tempList.size() > 0) {

						// prepend the newest comment to the matching content
						for (Content c : mContents) {

							// Matches on the cid saved by updateCommentsList, not on anything in
							// this reply.
							if (c.getCid().equals(mContentCommentCid)) {

								int index = mContents.indexOf(c);
								mContents.remove(c);

								List<ContentComment> temp = c.getCmt();
								// Changes the list that getCmt returns; a null list throws, and
								// the catch blocks below silence the exception, leaving the item
								// unchanged.
								temp.add(0, tempList.get(0));

								c.setCmt(temp);
								mContents.add(index, c);

								// Leaving here prevents the for-each from advancing after the list
								// was modified.
								break;
							}

						}

					}
				}

			} catch (JSONException e) {

			} catch (Exception e) {
			}

		}

		@Override
		public void requestFail(String urlStr, int errCode, int httpResponseCode, String errMsg) {

		}

	};

	@Override
	public void fresh() {
	    // Sends the same first-page request as onResume but also shows the loading dialog, which
	    // mHandler dismisses when any result arrives.
	    sendRequest(cid, "", "", requestCallback);
        showLoadingDialog();
	}

}
