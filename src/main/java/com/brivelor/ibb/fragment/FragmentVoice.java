/*
 * Shows one speech-type device as a pager page: its picture and a DiscoverSpeechAdapter list built
 * from the device item itself. After the view is wired, getSpeechTimingData posts the user id and
 * the device did to the timing endpoint. The response callback rebuilds the item's timings list
 * and sends SPEECH_TIMINGINFO to VoiceHandler, which tells the adapter to redraw. stop does
 * nothing here.
 */
package com.brivelor.ibb.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.adapter.DiscoverSpeechAdapter;
import com.brivelor.ibb.bean.DiscoverListBean;
import com.brivelor.ibb.bean.SpeechInfoBean;
import com.brivelor.ibb.bean.SpeechTimingBean;
import com.brivelor.ibb.customview.RoundImageView;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.tools.ParamsUtils;
import com.mivevel.ibb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressLint({ "InflateParams", "HandlerLeak" })
public class FragmentVoice extends VpSimpleFragment {
	/** 当前语音类型设备数据对象 */
	private SpeechInfoBean cur_SpeechInfo;
	/** 发现界面SPEECH类型的ListView */
	private ListView speechList;
	/** SPEECH类型ListView的内容适配器 */
	private DiscoverSpeechAdapter speechAdapter;
	/** 语音设备界面布局 */
	private RelativeLayout speechLayout;
	private Handler handler;

	public FragmentVoice() {
		this.discoverListItem = null;
		this.type = null;
		this.did = null;
	}

	public FragmentVoice(DiscoverListBean disListItem) {
		this.discoverListItem = disListItem;
		this.type = disListItem.getDeviceType();
		this.did = disListItem.getDid();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Built once; later calls reuse rootView and do not fetch the timings again.
		if (rootView == null && discoverListItem != null) {
			rootView = inflater.inflate(R.layout.descover_speech_layout, null);// 加载抽象成的view
			initSpeechView(rootView);
		}
		return rootView;
	}

	private void initSpeechView(View rootView) {
		speechLayout = (RelativeLayout) rootView.findViewById(R.id.speech_layout);
		// An empty listener makes the layout clickable, so taps on it are consumed and do not
		// reach views behind it.
		speechLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {}
		});

		big_device_img = (RoundImageView) rootView.findViewById(R.id.big_device_img);
		loadingIcon(discoverListItem.getPic() + "");
		speechList = (ListView) rootView.findViewById(R.id.speechList);
		// The item must be a SpeechInfoBean; any other DiscoverListBean subtype makes this cast
		// throw.
		cur_SpeechInfo = (SpeechInfoBean) discoverListItem;
		speechAdapter = new DiscoverSpeechAdapter(getActivity(), cur_SpeechInfo, 2);
		speechList.setAdapter(speechAdapter);
		handler = new VoiceHandler();
		// Timings are fetched only when MyApplication.APP_USER is set; otherwise the list shows
		// whatever timings the item already holds.
		if (MyApplication.APP_USER != null&&cur_SpeechInfo!=null)
			getSpeechTimingData(MyApplication.APP_USER.getId(), cur_SpeechInfo.getDid());

		
	}

	
 
	@Override
	public void stop() {
		
	}
	
	/** -----------------------------------获取定时具体任务---------------------------------- */
	/**
	 * 获取定时具体任务
	 */
	private void getSpeechTimingData(String uid, String did) {
		Map<String, String> params = new HashMap<String, String>();
		// The device did is sent under the key mac.
		params.put("uid", uid);
		params.put("mac", did);
		HttpPostData.getInstance().asyncUploadStr(Config.host_speech_getTiming, ParamsUtils.toPostStr(params), getSpeechTimingDataCallBack);
	}

	HttpRequestResultCallback getSpeechTimingDataCallBack = new HttpRequestResultCallback() {

		@Override
		public void requestSuccess(String urlStr, String resultStr) {
			JSONTokener jsonParser = new JSONTokener(resultStr);
			try {
				JSONObject jo = (JSONObject) jsonParser.nextValue();
				// Only z equal to 1 is handled; any other value, or a response with no readable z,
				// leaves the timings untouched, and exceptions are swallowed.
				int z = jo.getInt("z");
				
					if (z == 1) {
						// Timings are cleared before li is read, so an empty li leaves the device
						// with no timings.
						if(cur_SpeechInfo!=null)
							cur_SpeechInfo.timings.clear();
						String li = jo.getString("li");
						if (!TextUtils.isEmpty(li)) {
							ArrayList<SpeechTimingBean> timingDatas = (ArrayList<SpeechTimingBean>) JSON.parseArray(li,
									SpeechTimingBean.class);
							if (timingDatas != null && timingDatas instanceof ArrayList) {
								if(cur_SpeechInfo!=null)
									cur_SpeechInfo.timings.addAll(timingDatas);
							}
						}
						// The adapter refresh goes through VoiceHandler, so it runs on the thread
						// that created the handler in initSpeechView.
						Message msg = new Message();
						msg.what = SPEECH_TIMINGINFO;
						handler.sendMessage(msg);
					}
			} catch (Exception e) {
			}
		}

		// Failed requests are ignored, and the list keeps its current timings.
		@Override
		public void requestFail(String urlStr, int errCode, int httpResponseCode, String errMsg) {
		}
	};

	/** -------------------------------handler----------------------------------------- */
	class VoiceHandler extends Handler {
		public VoiceHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SPEECH_TIMINGINFO:
				speechAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}
}
