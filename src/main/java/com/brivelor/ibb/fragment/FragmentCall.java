/*
 * Shows one call-type device as a pager page: the device picture, a battery icon and a list of
 * call records. onCreateView inflates the layout once, and initCallView wires the views, then asks
 * GetDiscoverCallData for the records with this fragment as the callback. dataCallBack hands the
 * records to CallHandler as a Request_Success message, and the handler builds a fresh
 * DiscoverCallAdapter for the ListView. updateCallDevice, RefushCallFragment and the Refresh
 * message all send the same request again, so the list reloads through the same callback path.
 */
package com.brivelor.ibb.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.activity.DiscoverCallDetailActivity;
import com.brivelor.ibb.adapter.DiscoverCallAdapter;
import com.brivelor.ibb.bean.CallDetailBean;
import com.brivelor.ibb.bean.DiscoverListBean;
import com.brivelor.ibb.customview.RoundImageView;
import com.brivelor.ibb.datas.GetDiscoverCallData;
import com.brivelor.ibb.tools.MyLog;
import com.mivevel.ibb.R;

import java.util.ArrayList;

/**
 * Silences lint about inflating with a null parent and about the non-static Handler subclasses
 * below.
 */
@SuppressLint({ "InflateParams", "HandlerLeak" })
public class FragmentCall extends VpSimpleFragment implements GetDiscoverCallData.DataSourceCallBack {
	/** 发现界面call类型的ListView */
	private ListView callList;
	/** vp子页面使用Handler对象 */
	private Handler handler;
	/** call类型设备的adapter对象 */
	private DiscoverCallAdapter callAdapter;

	// Leaves the device item null, so onCreateView inflates nothing and returns rootView as it
	// stands.
	public FragmentCall() {
		this.discoverListItem = null;
		this.type = null;
		this.did = null;
	}

	// Takes type and did from the item once; a null item throws here.
	public FragmentCall(DiscoverListBean disListItem) {
		this.discoverListItem = disListItem;
		this.type = disListItem.getDeviceType();
		this.did = disListItem.getDid();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built only once; later calls return the cached rootView without wiring it
		// again, so the records request is not repeated.
		if (rootView == null && discoverListItem != null) {
			rootView = inflater.inflate(R.layout.descover_call_layout, null);// 加载抽象成的view
			initCallView(rootView);
		}
		return rootView;
	}

	private GetDiscoverCallData callDetailData;
	private ArrayList<CallDetailBean> callDetailDatas;
	/** 发现界面Call类型big_device_icon左下角电量ImageView */
	private ImageView electric_icon;

	private void initCallView(View rootView) {
		big_device_img = (RoundImageView) rootView.findViewById(R.id.big_device_img);
		big_device_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (discoverListItem != null) {
					String tmpdid = discoverListItem.getDid();
					if (tmpdid != null) {
						MyApplication.share_devices.put(did, discoverListItem);
						Intent callDetailIntent = new Intent(getActivity(), DiscoverCallDetailActivity.class);
						callDetailIntent.putExtra("did", tmpdid);
						startActivityForResult(callDetailIntent, 0);
					}
				}
			}
		});
		loadingIcon(discoverListItem.getPic() + "");
		electric_icon = (ImageView) rootView.findViewById(R.id.electric_icon);
		getElectric();

		callList = (ListView) rootView.findViewById(R.id.callList);
		handler = new CallHandler();
		callDetailData = new GetDiscoverCallData(getActivity());
		callDetailData.setCallBack(this);
		callDetailData.getCallDetailAction("", "", discoverListItem.getDid());// 获取Call类型设备的通话记录
	}

	/**
	 * 获取电量
	 * 
	 */
	private void getElectric() {
		String s = discoverListItem.getDevbat();
		// A missing or literal "null" level leaves the icon unchanged, and an empty string counts
		// as 0.
		if (s != null && !"null".equals(s)) {
			if (s.equals(""))
				s = "0";
			double electric = Double.parseDouble(s);
			// Four bands of 25: 80 gives electric_full, 60 gives electric_1, 30 gives electric_2
			// and 0 gives electric_3; values above 100 or below 0 set no icon.
			if (100 >= electric && electric >= 75)
				electric_icon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.electric_full));
			else if (75 > electric && electric >= 50)
				electric_icon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.electric_1));
			else if (50 > electric && electric >= 25)
				electric_icon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.electric_2));
			else if (25 > electric && electric >= 0) {
				electric_icon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.electric_3));
			}
		}
	}

	
	/**
	 * 更新call类设备页面
	 * 
	 */
	public void updateCallDevice(String tdid) {
		// Only the page whose did matches reloads; other pages ignore the call.
		if (tdid.equals(did)) {
			MyLog.e("VpSimpleFragment", "updatecalldevice,did=" + tdid);
			RefushCallFragment();
		}
	}

	class CallHandler extends Handler {
		public CallHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Request_Success:
				// Each success replaces both the list and the adapter; a null result keeps the
				// previous adapter in place.
				callDetailDatas = new ArrayList<CallDetailBean>();
				ArrayList<CallDetailBean> datas = (ArrayList<CallDetailBean>) msg.obj;
				if (datas != null) {
					callDetailDatas.addAll(datas);
					callAdapter = new DiscoverCallAdapter(getActivity(), callDetailDatas, did);
					MyLog.e("VpSimpleFragment", (callList == null) + "");
					MyLog.e("VpSimpleFragment", (callAdapter == null) + "");
					if (callList != null) {
						callList.setAdapter(callAdapter);
						callAdapter.notifyDataSetChanged();
					}
				}
				break;
			case Refresh:
				callDetailData.getCallDetailAction("", "", discoverListItem.getDid());
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 通话记录获取完成后交给handler更新列表
	 */
	@Override
	public void dataCallBack(ArrayList<CallDetailBean> datas) {
		// Goes through the handler so the adapter and ListView are touched on the thread that
		// created CallHandler in initCallView.
		Message msg = new Message();
		msg.what = Request_Success;
		msg.obj = datas;
		handler.sendMessage(msg);
	}

	@Override
	public void stop() {
		handler = null;
	}

	@Override
	public void RefushCallFragment() {
		// Creates the data source on demand, so a refresh still sends the request even before
		// initCallView has run.
		if(callDetailData == null){
			callDetailData = new GetDiscoverCallData(getActivity());
			callDetailData.setCallBack(this);
		}
		callDetailData.getCallDetailAction("", "", did);
	}
}
