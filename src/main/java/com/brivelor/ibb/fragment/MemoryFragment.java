/*
 * Shows the signed-in user's content feed as an expandable list, with a header of per-type counts,
 * shortcuts for publishing, and a banner shown while the network is down. Requests go out through
 * HttpPostData; the callbacks parse the JSON replies and post Messages whose arg1 code tells
 * mHandler how to change mContentGroupList and refresh the adapter and the pull-to-refresh state.
 * mContentGroupList is shared by the adapter, mHandler and the comment and content-info callbacks,
 * and the last two change it in place. Camera and gallery results are turned into a file path and
 * passed to the publish screen. Returning from publishing or commenting starts a reload or a
 * comment refresh for one item.
 */
package com.brivelor.ibb.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.activity.MemoryPublishContentActivity;
import com.brivelor.ibb.adapter.MemoryContentAdapter_New;
import com.brivelor.ibb.bean.Content;
import com.brivelor.ibb.bean.ContentComment;
import com.brivelor.ibb.bean.ContentGroup;
import com.brivelor.ibb.customview.RoundImageView;
import com.brivelor.ibb.customview.XExListView;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.service.NetChangeReceiver;
import com.brivelor.ibb.tools.AppPreference;
import com.brivelor.ibb.tools.AppTools;
import com.brivelor.ibb.tools.MyLog;
import com.brivelor.ibb.tools.ParamsUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivevel.ibb.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 曾经
 * 
 */
public class MemoryFragment extends BaseNeedFreshFragment implements View.OnClickListener{
	/**
	 * Preference key under which updateLastRefreshTime stores the time of the last
	 * pull-to-refresh, as formatted text.
	 */
	public static final String KEY_LAST_REFRESH_TIME = "lastRefreshTime";
	private View rootView;
	private Context mContext;
	private ImageView main_right_icon,main_left_icon;
	/**
	 * Set by takePhoto to the MediaStore row the camera writes into, or by doPhoto to the picker's
	 * result. doPhoto then reads it to resolve a file path.
	 */
	private Uri photoUri;
	/** 选取照片 */
	private String picPath;
	/**
	 * Request codes for startActivityForResult; doPhoto compares against SELECT_PIC_BY_PICK_PHOTO
	 * to tell a gallery pick from a camera capture.
	 */
	public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
	public static final int SELECT_PIC_BY_PICK_PHOTO = 2;
	private static final String TAG = "MemoryFragment";
	private XExListView mContentListView;//Content列表
	/**
	 * Backing data for mAdapter, one group per content item with its comments as children. The
	 * Request_Empty branch of mHandler swaps in a new list, so code must read this field each time
	 * rather than keep a reference to it.
	 */
	private List<ContentGroup> mContentGroupList = new ArrayList<ContentGroup>();
	private MemoryContentAdapter_New mAdapter;//内容列表适配器
	private HttpPostData mHttpPostData;
	private RoundImageView memory_user_icon;
	/**
	 * cid doubles as the load-more cursor that onLoadMore sets. oid becomes the user id in
	 * initDatas, but sendRequestContents sends the user id as oid whatever it is given.
	 */
	private String cid = "",oid = "";
	private View notifyLable;
	/**
	 * Avatar URL last handed to the image loader; updateUserIcon compares against it so the image
	 * only reloads when the URL changes.
	 */
	private String iconPath;
	private TextView memory_contentcount_textview,memory_urlcount_textview,memory_sharecount_textview;
	private View mContentListViewHeader;
	private RelativeLayout memoey_add_content_layout,memory_camera_content_layout,memory_pic_content_layout,memory_friend_content_layout;
	private AppPreference preference;
	/**
	 * Captures the context and preference store before the base class runs, so both are set before
	 * any view is created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.mContext  = getActivity();
		this.preference  = AppPreference.getAppPreference(getActivity());
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Unregisters the observer that initDatas added. Because initDatas runs only once per
	 * instance, there is exactly one registration to undo.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		NetChangeReceiver.removeObserver(observer);
	}
	
	/**
	 * rootView is kept across view recreation, so setup and the first load run only on the first
	 * call. Later calls return the cached view, which onDestroyView has detached from its old
	 * parent.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(rootView == null){
			rootView = inflater.inflate(R.layout.fragment_memory_layout_new, container,false);
			initDatas();
			initView();
			cid = "";
			// Requests go out only after initView, because the handler that gets their replies
			// writes to the adapter, list view and header text views that initView creates.
			sendRequestContentTypeCount();
			sendRequestContents(cid, oid, "", requestContentCallback);
		}
		return rootView;
	}

	/**
	 * The observer registered here can fire before initView has found the banner;
	 * showNotifyNetWorkUnavailable ignores calls while the banner is still null.
	 */
	private void initDatas() {
		mHttpPostData = HttpPostData.getInstance();
		if(MyApplication.APP_USER != null){
			oid = MyApplication.APP_USER.getId();//oid设置成个人的id，就是个人的内容；
		}
		observer =new NetChangeReceiver.Observer() {
			
			@Override
			public void notifyNetworkAvailable(boolean available) {
				showNotifyNetWorkUnavailable(available);
			}
		};
		NetChangeReceiver.addObserver(observer);
	}
	
	/**
	 * Network-change listener. Kept in a field so onDestroy can remove the same instance.
	 */
	private NetChangeReceiver.Observer observer;
	
	/**
	 * The argument means the network is available: true hides the banner and false shows it.
	 */
	private void showNotifyNetWorkUnavailable(boolean show){
		if(notifyLable != null){
			notifyLable.setVisibility(show ? View.GONE : View.VISIBLE);
		}
	}

	@SuppressLint("InflateParams") 
	private void initView() {
		notifyLable = rootView.findViewById(R.id.notifynetworkunavailable);
		// Tapping the banner opens the system settings screen on versions above API 10
		// (GINGERBREAD_MR1), or the wireless settings screen on older ones.
		notifyLable.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();  
			    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {  
			    	intent.setAction(Settings.ACTION_SETTINGS);  
			    } else{  
			    	intent.setAction(Settings.ACTION_WIRELESS_SETTINGS);  
			    }  
			    mContext.startActivity(intent);
			}
			
		});
		ConnectivityManager manager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Sets the banner's first state. A non-null active network counts as available, whether or
		// not it is connected.
		showNotifyNetWorkUnavailable(manager.getActiveNetworkInfo() != null); 
		
		if(rootView != null){
			mContentListView = (XExListView) rootView.findViewById(R.id.contentListView);
		}
		
		((TextView)rootView.findViewById(R.id.tx_TopBarTitle)).setText(R.string.tab_tx_memory);
		
		// The header is inflated with no parent, so its root layout parameters are not applied;
		// the SuppressLint on this method covers that inflate.
		mContentListViewHeader = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_memory_listview_header_layout, null);
		mAdapter = new MemoryContentAdapter_New(mContentGroupList, MemoryFragment.this);
		mContentListView.addHeaderView(mContentListViewHeader);
		mContentListView.setAdapter(mAdapter);
		mAdapter.addExpandGroupListener(expandGroupListener);
		mAdapter.setOnSuccessCallback(new MemoryContentAdapter_New.OnSuccessCallback() {
			
			private static final long	serialVersionUID	= 3513003623494317386L;

			// Removes the first group whose content equals the deleted one. The break right after
			// the removal stops the for-each loop before it steps again over the changed list,
			// which would throw ConcurrentModificationException.
			@Override
			public void onDeleteSuccess(Content deleteContent) {
				for(ContentGroup group : mContentGroupList){
					if(group.getmContent().equals(deleteContent)){
						mContentGroupList.remove(group);
						mAdapter.updateListView(mContentGroupList);
						break;
					}
				}
			}
			
			@Override
			public void onCommentContentSuccess() {
			}

			@Override
			public void onCommentArticleSuccess() {
				
			}
		});
		mContentListView.setGroupIndicator(null);
		mContentListView.setPullLoadEnable(true);
		mContentListView.setPullRefreshEnable(true);
		
		// 设置这个监听器的目的是不管任何时候，它都不会出现伸缩折叠
		mContentListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			// Returning true consumes every group click, so the list never expands or collapses by
			// itself. Groups open and close only through expandGroupListener, which the adapter
			// calls.
			@Override
			public boolean onGroupClick(ExpandableListView arg0, View arg1,
					int arg2, long arg3) {
					return true;
			}
		});
		mContentListView.setXListViewListener(new XExListView.IXListViewListener() {
			
			// Pull-to-refresh asks for the first page with an empty cid, oid and cnt. The refresh
			// time is saved when the request is sent, not when it succeeds.
			@Override
			public void onRefresh() {
				updateUserIcon();
				sendRequestContentTypeCount();
				sendRequestContents("", "", "", requestContentCallback);
				updateLastRefreshTime();
			}
			
			// Uses the smallest cid in the list as the cursor and asks for 10 items. For cids 57,
			// 42 and 60 it sends "42". With an empty list it sends "" and the page is still
			// appended through the load-more callback.
			@Override
			public void onLoadMore() {
				cid = getCurrentMinCid(mContentGroupList);
				sendRequestContents(cid,"", "10", requestLoadMoerCallback);
			}
		});
		
		main_right_icon = (ImageView) rootView.findViewById(R.id.main_right_icon);
		main_right_icon.setOnClickListener(this);
		main_left_icon = (ImageView) rootView.findViewById(R.id.main_left_icon);
		main_left_icon.setVisibility(View.GONE);
		
		// These header views sit in the inflated header, not in rootView, so they must be looked
		// up in mContentListViewHeader.
		memoey_add_content_layout = (RelativeLayout) mContentListViewHeader.findViewById(R.id.memoey_add_content_layout);
		memoey_add_content_layout.setOnClickListener(this);
		
		memory_camera_content_layout = (RelativeLayout) mContentListViewHeader.findViewById(R.id.memory_camera_content_layout);
		memory_camera_content_layout.setOnClickListener(this);
		
		memory_pic_content_layout = (RelativeLayout) mContentListViewHeader.findViewById(R.id.memory_pic_content_layout);
		memory_pic_content_layout.setOnClickListener(this);
		
		memory_friend_content_layout = (RelativeLayout) mContentListViewHeader.findViewById(R.id.memory_friend_content_layout);
		memory_friend_content_layout.setOnClickListener(this);
		
		memory_contentcount_textview = (TextView) mContentListViewHeader.findViewById(R.id.memory_contentcount_textview);
		memory_urlcount_textview = (TextView) mContentListViewHeader.findViewById(R.id.memory_urlcount_textview);
		memory_sharecount_textview = (TextView) mContentListViewHeader.findViewById(R.id.memory_sharecount_textview);
		
		memory_user_icon = (RoundImageView) mContentListViewHeader.findViewById(R.id.memory_user_icon);
		updateUserIcon();
	}
	
	/**
	 * On the first call (empty iconPath) it reads the avatar from APP_USER. Later it reloads only
	 * when APP_USER's URL differs from the stored one: with "a.png" stored and "b.png" current, it
	 * stores "b.png" and reloads. Empty values and the literal text "null" are stored but not
	 * displayed.
	 */
	private void updateUserIcon(){
		if(iconPath == null || iconPath.equals("")){
			if(MyApplication.APP_USER != null ){
				iconPath = MyApplication.APP_USER.getIc();
				if(!TextUtils.isEmpty(iconPath) && !iconPath.equals("null")){
					ImageLoader.getInstance().displayImage(MyApplication.APP_USER.getIc(), memory_user_icon);
				}
			}
		}else if(!iconPath.equals(MyApplication.APP_USER.getIc())){
			iconPath = MyApplication.APP_USER.getIc();
			if(!TextUtils.isEmpty(iconPath) && !iconPath.equals("null")){
				ImageLoader.getInstance().displayImage(MyApplication.APP_USER.getIc(), memory_user_icon);
			}
		}
	}
	
	/**
	 * The pattern's hh is the hour on a 12-hour clock and has no AM/PM marker, so 13:05 is stored
	 * as 01:05.
	 */
	protected void updateLastRefreshTime() {
		preference.commitString(KEY_LAST_REFRESH_TIME, new SimpleDateFormat("yyyy/MM/dd hh:mm:ss").format(Calendar.getInstance().getTime()));
	}

	/**
	 * Does nothing when no user is signed in. The current user's id is sent as both id and oid, so
	 * the oid argument is not part of the request. An empty cid with an empty cnt asks for the
	 * first page; a cid with cnt "10" asks for the next 10 items.
	 */
	private void sendRequestContents(String cid,String oid,String cnt,HttpRequestResultCallback requestCallback) {
		if(MyApplication.APP_USER != null){
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("id", MyApplication.APP_USER.getId());//uid - user id，如果当前是自己，则cid是自己的id。如果是查看他人。则cid是拥有内容ID
			paramsMap.put("cid", cid);//cid -当前界面最后一个id。如果是自己，则表示当前界面最后一个联系人id，如果是其他人，则表示cid,最后一项内容id
			paramsMap.put("oid", MyApplication.APP_USER.getId());//oid 拥有者id（个人或企业或团队） 暂时写死为自己的id
			paramsMap.put("cnt", cnt);//cnt -数量。下拉的时候，表示需要更新的数量；上拉的时候，表示需要查询的数量
			mHttpPostData.asyncUploadStr(Config.host_getcontents, ParamsUtils.toPostStr(paramsMap),requestCallback);
		}
	}
		
	/**
	 * Asks for per-type content counts for the current user; requestContentTypeCountCallback
	 * handles the reply. Does nothing when no user is signed in.
	 */
	private void sendRequestContentTypeCount(){
		if(MyApplication.APP_USER != null){
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("uid", MyApplication.APP_USER.getId());
			mHttpPostData.asyncUploadStr(Config.host_getContentTypeCount, ParamsUtils.toPostStr(paramsMap),requestContentTypeCountCallback);
		}
	}
	
	/**
	 * The add-content row and the top-right icon both open the publish screen with request code
	 * 100. The friend row has a listener but falls to default and does nothing.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.memoey_add_content_layout:
		case R.id.main_right_icon:
			Intent intent = new Intent();
			intent.setClass(getActivity(), MemoryPublishContentActivity.class);
			startActivityForResult(intent, 100);
			break;
		case R.id.memory_camera_content_layout:
			takePhoto();
			break;
		case R.id.memory_pic_content_layout:
			pickPhoto();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Branches on resultCode, not requestCode. RESULT_OK from the camera or gallery goes to
	 * doPhoto; a result code of 100 reloads the feed; 101 must carry a "cid" extra and refreshes
	 * that item's comments and content.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case Activity.RESULT_OK:
			doPhoto(requestCode, data);
			break;
		case 100:
			updateList();//发布了内容发送更新内容的请求
			break;
		case 101://评论
			String cid = data.getExtras().getString("cid");
			updateCommentsList(cid);//得到评论列表和评论之后的stateList
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Handles first-page and full-refresh replies. Only the Message is built here; list and view
	 * changes wait for mHandler, whatever thread HttpPostData calls back on.
	 */
	private HttpRequestResultCallback requestContentCallback = new HttpRequestResultCallback() {
		
		@Override
		public void requestSuccess(String urlStr, String resultStr) {
			JSONTokener jsonTokener = new JSONTokener(resultStr);
			
			try {
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				int z = jsonObject.getInt("z");
				// A z of 1 marks success and "li" holds the content array. Any other z falls
				// through to the errorData failure below.
				if(z == 1){
					String c_str = jsonObject.getString("li");
					List<Content> tempList = JSON.parseArray(c_str, Content.class);
					if(tempList.size() > 0){
						List<ContentGroup> tempContentGroup = new ArrayList<ContentGroup>();
						for(Content c : tempList){
							ContentGroup cg = new ContentGroup();
							cg.setmContent(c);
							cg.setmContentComment(c.getCmt());
							tempContentGroup.add(cg);
						}
						// Each Content becomes a group holding the item and its own comments, so
						// the adapter can show comments as the group's children.
						Message msg = new Message();
						msg.arg1 = Request_Success;
						msg.obj = tempContentGroup;
						mHandler.sendMessage(msg);
					}else{
						Message msg = new Message();
						msg.arg1 = Request_Empty;
						mHandler.sendMessage(msg);//更新为空列表
					}
					MyLog.i(TAG, tempList.toString());
					// The return skips the failure message built below, which is only reached when
					// z is not 1.
					return;
				}
				
				Message msg = new Message();
				msg.arg1 = Request_Fail;
				msg.obj = getString(R.string.errorData);
				mHandler.sendMessage(msg);
			} catch (JSONException e) {
				// Reply text that is not a JSON object with an int "z" ends here with a
				// parse-failure toast. A reply that is valid JSON but not an object would instead
				// throw ClassCastException at the cast above, which this catch does not handle.
				Message msg = new Message();
				msg.arg1 = Request_Fail;
				msg.obj = getString(R.string.jiexiFail);
				mHandler.sendMessage(msg);
			}
		}
		
		@Override
		public void requestFail(String urlStr, int errCode,int httpResponseCode, String errMsg) {
			Message msg = mHandler.obtainMessage();
			msg.arg1 = Request_Fail;
			msg.obj = getString(R.string.requestFail);
			mHandler.sendMessage(msg);
		}
	};
	
	/**
	 * Same parsing as requestContentCallback. It posts Request_LoadMoer_Success or
	 * Request_LoadMore_Empty instead, so mHandler appends the page rather than replacing the list.
	 */
	private HttpRequestResultCallback requestLoadMoerCallback = new HttpRequestResultCallback() {
		
		@Override
		public void requestSuccess(String urlStr, String resultStr) {
			JSONTokener jsonTokener = new JSONTokener(resultStr);
			
			try {
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				int z = jsonObject.getInt("z");
				if(z == 1){
					String c_str = jsonObject.getString("li");
					List<Content> tempList = JSON.parseArray(c_str, Content.class);
					if(tempList.size() > 0){
						List<ContentGroup> tempContentGroup = new ArrayList<ContentGroup>();
						for(Content c : tempList){
							ContentGroup cg = new ContentGroup();
							cg.setmContent(c);
							cg.setmContentComment(c.getCmt());
							tempContentGroup.add(cg);
						}
						Message msg = new Message();
						msg.arg1 = Request_LoadMoer_Success;
						msg.obj = tempContentGroup;
						mHandler.sendMessage(msg);
					}else{
						Message msg = new Message();
						msg.arg1 = Request_LoadMore_Empty;
						mHandler.sendMessage(msg);
					}
				}else{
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
		public void requestFail(String urlStr, int errCode,int httpResponseCode, String errMsg) {
			Message msg = mHandler.obtainMessage();
			msg.arg1 = Request_Fail;
			msg.obj = getString(R.string.requestFail);
			mHandler.sendMessage(msg);
		}
	};
	
	/**
	 * Failures and parse errors are ignored, leaving the counts as they were. The loading dialog
	 * is then only dismissed by another message.
	 */
	private HttpRequestResultCallback requestContentTypeCountCallback = new HttpRequestResultCallback() {
		
		@Override
		public void requestSuccess(String urlStr, String resultStr) {
			MyLog.i(TAG, resultStr);
			try {
				JSONTokener jsonTokener = new JSONTokener(resultStr);
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				int z = jsonObject.getInt("z");
				if(z == 1){
					Map<String, String> map = new HashMap<String, String>();
					// Server keys "1" to "4" become named string entries. For
					// {"z":1,"1":5,"2":0,"3":2,"4":1} the map holds centent=5, url=0, share=2,
					// hiyo=1. The handler shows only the first three.
					map.put("centent",jsonObject.getInt("1")+"");
					map.put("url", jsonObject.getInt("2")+"");
					map.put("share",jsonObject.getInt("3")+"");
					map.put("hiyo",jsonObject.getInt("4")+"");
					Message msg = new Message();
					msg.arg1 = Request_ContentTypeCount_Success;
					msg.obj = map;
					mHandler.sendMessage(msg);
				}
			} catch (JSONException ex) {
			}
		}
		
		@Override
		public void requestFail(String urlStr, int errCode,int httpResponseCode, String errMsg) {
		}
	};
	
	/**
	 * Handles the single-item content-info reply. The whole reply is parsed as one Content, not a
	 * nested field.
	 */
	private HttpRequestResultCallback requestContentByCidCallback = new HttpRequestResultCallback() {
		
		@Override
		public void requestSuccess(String urlStr, String resultStr) {
			MyLog.i(TAG, "resultstr=" + resultStr);
			JSONTokener jsonTokener = new JSONTokener(resultStr);
			try{
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				int z = jsonObject.getInt("z");
				if(z == 1){
					Content temp = JSON.parseObject(resultStr, Content.class);
					MyLog.i(TAG, temp.toString());
					if(temp != null){
						try{
							// Swaps in the fresh Content for the group with the same cid, putting
							// the group back at the same index so its position is kept. break
							// stops the loop right after the list changes.
							for(ContentGroup group : mContentGroupList){
								if(group.getmContent().getCid().equals(temp.getCid())){
									int index = mContentGroupList.indexOf(group);
									mContentGroupList.remove(group);
									group.setmContent(temp);
									mContentGroupList.add(index, group);
									break;
								}
							}
								// The list changes on the callback thread, but the adapter refresh
								// is posted to the main looper because views may only be touched
								// there.
								mHandlerCommentsCallback.post(new Runnable() {
									@Override
									public void run() {
										mAdapter.updateListView(mContentGroupList);
									}
								});
						}catch(Exception e){
							MyLog.e(TAG, "zhazhawangluo");
						}
					}
				}else{
					MyLog.i(TAG, urlStr);
				}
	        }catch(JSONException e){
	        	MyLog.i(TAG, e.toString());
	        }
		}
		
		@Override
		public void requestFail(String urlStr, int errCode,int httpResponseCode, String errMsg) {
			MyLog.i(TAG, "url=" + urlStr + "\nerrmsg=" + errMsg + "\n");
		}
	};
	
	/**
	 * Bound to the main looper, so the Runnables posted to it run on the UI thread whatever thread
	 * posts them.
	 */
	Handler mHandlerCommentsCallback = new Handler(Looper.getMainLooper());
	
	/**
	 * Reads the "cmt" array and puts its first comment at the top of the group whose cid matches
	 * mContentCommentCid. A null last entry is dropped first. It does not refresh the adapter
	 * itself. The return right after changing the list ends both the loop and the method.
	 */
	HttpRequestResultCallback requestCommentsCallback = new HttpRequestResultCallback() {
		
		@Override
		public void requestSuccess(String urlStr, String resultStr) {
			JSONTokener jsonTokener = new JSONTokener(resultStr);
			try {
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				int z = jsonObject.getInt("z");
				if(z == 1){
					String c_str = jsonObject.getString("cmt");
					List<ContentComment> tempList = JSON.parseArray(c_str,ContentComment.class);
					if(tempList.size() > 0){
						for(ContentGroup group : mContentGroupList){
							if(group.getmContent().getCid().equals(mContentCommentCid)){
								int index = mContentGroupList.indexOf(group);
								mContentGroupList.remove(group);
								List<ContentComment> list = group.getmContentComment(true);
								if(list != null && list.size() > 0 && list.get(list.size() - 1) == null){
									list.remove(list.size() - 1);
								}
								list.add(0, tempList.get(0));
								group.setmContentComment(list);
								mContentGroupList.add(index, group);
								return;
							}
						}
					}
				}
			} catch (JSONException ex) {
			}
		}
		
		@Override
		public void requestFail(String urlStr, int errCode,int httpResponseCode, String errMsg) {
			
		}
	};
	
	/**
	 * mContentListView is null until initView has run, so this does nothing before the first view
	 * exists.
	 */
	private void updateList(){
		if(mContentListView != null){
			sendRequestContentTypeCount();
			sendRequestContents("", "", "", requestContentCallback);
		}
	}
	
	/**
	 * Sends two requests: the newest single comment (cnt "1", empty cmtid), and the item's full
	 * content. The cid is stored for requestCommentsCallback to match against.
	 */
	private void updateCommentsList(String cid){
		if(mContentListView != null){
			sendRequestComments(cid,"", "1",requestCommentsCallback);
			mContentCommentCid = cid;
			sendRequestContents(cid, requestContentByCidCallback);
		}
		
	}
	
	/**
	 * cid of the item whose comments are being refreshed; set in updateCommentsList and read by
	 * requestCommentsCallback.
	 */
	private String mContentCommentCid = null;
	
	/**
	 * Overload that fetches one item's details from the content-info endpoint, not the feed
	 * endpoint. Does nothing when no user is signed in.
	 */
	private void sendRequestContents(String cid,HttpRequestResultCallback callback) {
		if(MyApplication.APP_USER != null){
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", MyApplication.APP_USER.getId());
			map.put("cid", cid);
			mHttpPostData.asyncUploadStr(Config.host_GetContentInfo, ParamsUtils.toPostStr(map), callback);
		}
	}
	
	/**
	 * Does nothing when no user is signed in. The parameter hides the field of the same name, so
	 * the callback passed in is the one used.
	 */
	private void sendRequestComments(String cid,String cmtid,String cnt,HttpRequestResultCallback requestCommentsCallback) {
			if(MyApplication.APP_USER !=  null){
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", MyApplication.APP_USER.getId());
				map.put("cid", cid);//cid -内容的id
				map.put("cmtid", cmtid);//cmtid -评论的id。如果是第一次，或者是加载更多，这个ID传空。如果是更新。则ID是评论的第一个id。后台会返回最新的。表示更新。找到id -1的地方替换.
				map.put("cnt", cnt);//cnt -评论的数量。如果是第一次加载，设为10，如果大于于10，则为加载更多。其他的全为刷新。刷新的时候，表示需要更新的数量
				mHttpPostData.asyncUploadStr(Config.host_getcomments, ParamsUtils.toPostStr(map), requestCommentsCallback);
			}
	}
	
	/**
	 * Called by the adapter. Expansion has to go through here because the group-click listener
	 * consumes every tap.
	 */
	MemoryContentAdapter_New.ExpandGroupListener  expandGroupListener = new MemoryContentAdapter_New.ExpandGroupListener() {
		
		@Override
		public void openGroupById(int groupPosition) {
			mContentListView.expandGroup(groupPosition, true);
		}
		
		@Override
		public void closeGroupById(int groupPosition) {
			mContentListView.collapseGroup(groupPosition);
		}
	};
	/**
	 * True only when external storage is mounted, which both the gallery and camera flows need.
	 */
	private boolean isStorageState() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	/** 从相册选择照片 */
	private void pickPhoto() {
		// Opens any app that can return an image; the result comes back through onActivityResult
		// with SELECT_PIC_BY_PICK_PHOTO.
		if (isStorageState()) {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
		} else {
			MyLog.e(TAG, getString(R.string.notFoundSDCard));
			showToast(getString(R.string.notFoundSDCard));
		}
	}

	/** 拍照 */
	private void takePhoto() {
		if (isStorageState()) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			ContentValues values = new ContentValues();
			// Inserts an empty MediaStore row to get a Uri for the camera to write into. doPhoto
			// then resolves the path from this stored photoUri rather than from the result intent.
			photoUri = mContext.getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);
		} else {
			MyLog.e(TAG, getString(R.string.notFoundSDCard));
			showToast(getString(R.string.notFoundSDCard));
		}
	}

	/**
	 * 处理照片
	 * 
	 * @param requestCode
	 * @param data
	 */
	private void doPhoto(int requestCode, Intent data) {
		// Only the gallery result carries its Uri in the intent; for a capture, photoUri already
		// holds the row inserted by takePhoto.
		if (requestCode == SELECT_PIC_BY_PICK_PHOTO) {
			if (data == null) {
				showToast(getString(R.string.selectPicError));// 选择图片出错
				return;
			}
			photoUri = data.getData();
			if (photoUri == null) {
				showToast(getString(R.string.selectPicError));// 选择图片出错
				return;
			}
		}
		// A non-empty path opens the publish screen with the image under SELECT_PHOTO_PATH and
		// request code 100. An empty path shows the error toast.
		picPath = AppTools.getPath(getActivity(), photoUri);
		if (!TextUtils.isEmpty(picPath)) {
			Intent i = new Intent(mContext, MemoryPublishContentActivity.class);
			i.putExtra("SELECT_PHOTO_PATH", picPath);
			startActivityForResult(i,100);
		} else {
			showToast(getString(R.string.selectPicError));// "选择图片出错"
		}
	}
	
	/**
	 * Works on a copy of the list so the loop does not iterate the live list. Every cid must be
	 * numeric text, or Integer.valueOf throws NumberFormatException.
	 */
	private String getCurrentMinCid(List<ContentGroup> contents){
		List<ContentGroup> tmpContents = new ArrayList<ContentGroup>();
		tmpContents.addAll(contents);
		int ccid = Integer.MAX_VALUE;
		for(ContentGroup c : tmpContents){
			if(ccid > Integer.valueOf(c.getmContent().getCid())){
				ccid = Integer.valueOf(c.getmContent().getCid());
			}
		}
		// MAX_VALUE marks that no item was seen, so an empty list gives "" and the request asks
		// for the first page. If a real cid were MAX_VALUE, it would also be returned as "".
		return ccid == Integer.MAX_VALUE ? "" : (ccid + "");
	}

	/**
	 * Long toast, using the context captured in onCreate.
	 */
	public void showToast(String text){
		Toast.makeText(mContext, text,Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Values sent in msg.arg1 from the request callbacks to mHandler. They are separate from the
	 * result codes checked in onActivityResult.
	 */
	public static final int Request_Success = 100;
	public static final int Request_Fail = -100;
	public static final int Request_Empty = 111;
	public static final int Request_LoadMoer_Success = 400;
	public static final int Request_LoadMore_Empty = 112;//没有更多的内容了
	public static final int Request_ContentTypeCount_Success = 101;
	public static final int Request_ContentTypeCount_Fail = -101;
	/**
	 * Created by the thread that constructs the fragment and runs on that thread's looper. Every
	 * message first dismisses the loading dialog that fresh shows, so the first reply of any kind
	 * closes it.
	 */
	private Handler mHandler = new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			dismissLoadingDialog();
			switch (msg.arg1) {
			case Request_Success:
				// Clears and refills the existing list so the adapter keeps the same object.
				mContentGroupList.clear();
				List<ContentGroup> tempContentGroup = (List<ContentGroup>)msg.obj;
				mContentGroupList.addAll(tempContentGroup);
				mAdapter.updateListView(mContentGroupList);//这里应该是只是更新数据要好
				mContentListView.stopRefresh();
				break;
			// Shared by the first-page and load-more callbacks, so both spinners are stopped.
			case Request_Fail:
				mContentListView.stopRefresh();
				mContentListView.stopLoadMore();
				showToast((String) msg.obj);
				break;
			case Request_Empty:
				// Unlike Request_Success, this replaces the field with a new list and hands it to
				// the adapter.
				mContentGroupList = null;
				mContentGroupList = new ArrayList<ContentGroup>();
				mAdapter.updateListView(mContentGroupList);
				mContentListView.stopRefresh();
				break;
			case Request_LoadMoer_Success:
				List<ContentGroup> temp = (List<ContentGroup>)msg.obj;
				mContentGroupList.addAll(temp);
				mAdapter.updateListView(mContentGroupList);
				mContentListView.stopLoadMore();
				break;
			case Request_LoadMore_Empty:
				mContentListView.stopLoadMore();
				break;
			case Request_ContentTypeCount_Success:
				Map<String, String> map = (Map<String, String>) msg.obj;
				memory_contentcount_textview.setText(map.get("centent") + "");
				memory_urlcount_textview.setText(map.get("url") + "");
				memory_sharecount_textview.setText(map.get("share") + "");
				break;
			case Request_ContentTypeCount_Fail:
				break;	
			default:
				break;
			}
		};
	};

	/**
	 * Detaches the cached rootView from its old container so onCreateView can return it again; a
	 * view that still has a parent cannot be added to another one.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ViewGroup parent=(ViewGroup) rootView.getParent();  
		if (parent!=null) {  
		parent.removeView(rootView);  
		}  
	}

	/**
	 * Called through BaseNeedFreshFragment. Reloads the avatar, counts and first page with oid,
	 * and shows a loading dialog that mHandler closes on the next message.
	 */
	@Override
	public void fresh() {
		updateUserIcon();
		sendRequestContentTypeCount();
		sendRequestContents("", oid, "", requestContentCallback);
		showLoadingDialog();
	}
}
