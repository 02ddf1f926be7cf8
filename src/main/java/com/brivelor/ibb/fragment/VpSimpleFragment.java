/*
 * Abstract base for device page fragments. It registers with AppMessageCenter in onActivityCreated
 * and unregisters in onDestroy. recvMsg turns MODIFY messages into a handler-thread reload of the
 * device picture into big_device_img, while Refresh calls the RefushCallFragment hook. A picture
 * returned from a started activity is loaded the same way. Subclasses supply stop, which runs on
 * destroy, and can override the refresh hooks; is_showing mirrors the user-visible hint.
 */
package com.brivelor.ibb.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.brivelor.ibb.AppMessageCenter;
import com.brivelor.ibb.MessageInterface;
import com.brivelor.ibb.bean.DiscoverListBean;
import com.brivelor.ibb.customview.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivevel.ibb.R;

import java.lang.reflect.Field;

/**
 * @Description: MYFragment简单的Fragment抽象基类
 */
@SuppressLint({ "InflateParams", "HandlerLeak" })
public abstract class VpSimpleFragment extends Fragment implements MessageInterface{
	
	public final static String TAG = "VpSimpleFragment";
	RoundImageView big_device_img;
	DiscoverListBean discoverListItem;
	public final static String BUNDLE_OBJECT = "object";
	public final static int MODIFY = 10099;
	
	public static final int sleep_refreshTime=2;
	
	public static final int Sleep_Heart = 100000;
	public static final int Refresh = 10088;
	protected boolean isCreated = false;
	public static final int FAIL = 10013;
	public static final int Request_Success = 1001;
	public static final int MSG_RECEIVE = 10014;
	public static final int page_count=50;
	public static final int SLEEPDEVICEINFO = 10011;

	public static final int CAM_RECEIVE = 10015;
	public static final int SPEECH_TIMINGINFO = 10016;
	 View rootView;
	 String type = "",did=null,pic=null;
	 boolean is_showing = false;
	@Override
	public void onDetach() {
		super.onDetach();

		// 清空子Fragment管理器，避免Activity销毁后继续使用
		try {
			// Sets the support Fragment's private child manager field to null by reflection; a
			// missing or inaccessible field is rethrown as a RuntimeException, so onDetach fails
			// loudly.
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
	

	/**
	 * @Description: 设备图片加载函数
	 * @param userIcon
	 */
	void loadingIcon(String userIcon) {
		// Shows the loading drawable while fetching and the d drawable on failure or an empty URI;
		// results are cached in memory and on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading)
				.showImageOnFail(R.drawable.d)
				.showImageForEmptyUri(
						getActivity().getResources().getDrawable(
								R.drawable.d)).cacheInMemory(true)
				.cacheOnDisk(true).build();

		ImageLoader.getInstance().displayImage(
				userIcon, big_device_img,
				options);

	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 with result code Refresh is handled; a null or empty pic keeps the
		// current image.
		switch (requestCode) {
		case 0:
			switch (resultCode) {
			case Refresh:
				pic = data.getStringExtra("pic");
				if(pic!=null&&!pic.equals("")){
					loadingIcon(pic);
				}
				break;
			}
			break;
		}

	
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Paired with removePassage in onDestroy.
		AppMessageCenter.getInstance().addPassage(this);
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		ViewGroup parent = rootView != null ? (ViewGroup) rootView.getParent() : null;//系统重建首页时恢复的设备页没有界面

		if (parent != null && rootView != null) {
			parent.removeView(rootView);
		}
	}
	@Override
	public void onDestroy() {
		// Unregisters first, then lets the subclass stop its work, then drops the view reference.
		AppMessageCenter.getInstance().removePassage(this);
		super.onDestroy();
		stop();
		rootView = null;
	}
	//handler队列
	private Handler handler = new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg){
			switch(msg.what){
				case MODIFY:
					discoverListItem = (DiscoverListBean)msg.obj;
					loadingIcon(discoverListItem.getPic());
				break;
			}
		}
	};
	@Override
	public void recvMsg(int what, Object data) {
		// A message is always sent. For Refresh it keeps what 0 and the handler ignores it, while
		// the refresh hook itself runs right away on the caller's thread.
		Message msg = new Message();
		if (Refresh == what) {
			RefushCallFragment();
		}else if(MODIFY == what){
			msg.what = what;
			msg.obj = data;
		}
		handler.sendMessage(msg);
	
	}
	

	public abstract void stop();

	/**
	 * 记录Fragment当前是否对用户可见
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		is_showing = isVisibleToUser;
		super.setUserVisibleHint(isVisibleToUser);
	}
	/**
	 * 目标项变更后的刷新方法
	 */
	public void RefushCallFragment(){}
	
	public void refushFragmentAlarm() {

	}
}
