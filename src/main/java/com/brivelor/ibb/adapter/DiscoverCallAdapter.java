/*
 * An Android list adapter that shows at most three call records, styled by their status code: 2
 * for calling, 3 for responding, 4 for finished. It can let the signed-in user respond to the
 * newest call or finish their own newest response. getLagerStatus scans a whole list and remembers
 * the newest record of each status. getView compares each row's timestamp against those records to
 * decide whether to show the action button. A tap calls disponseCall, and the handler turns the
 * JSON reply into a refetch through GetDiscoverCallData. dataCallBack then caches the new list and
 * posts it back to the handler, which trims it to three rows, refreshes the newest records and
 * redraws.
 */
package com.brivelor.ibb.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.bean.CallDetailBean;
import com.brivelor.ibb.bean.User;
import com.brivelor.ibb.customview.RoundImageView;
import com.brivelor.ibb.datas.GetDiscoverCallData;
import com.brivelor.ibb.dialog.DialogFactory;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.tools.CacheTools;
import com.brivelor.ibb.tools.DateFormatTools;
import com.brivelor.ibb.tools.ParamsUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivevel.ibb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

public class DiscoverCallAdapter extends BaseAdapter implements
		GetDiscoverCallData.DataSourceCallBack {


	/**
	 * Identifier given to the constructor; sent with every respond request, appended to TAG to
	 * form the cache key, and passed to the refetch after a successful respond.
	 */
	private String did = "";
	
	/**
	 * Message code for a freshly fetched list posted by dataCallBack.
	 */
	public static final int Request_Success = 1001;
	/**
	 * Recreated on every getView call made while a user is signed in; the SUCCESS branch of the
	 * handler uses it to refetch, so at least one row must have been bound by then.
	 */
	private GetDiscoverCallData getCallData;
	private Context context;
	/**
	 * The rows actually displayed, at most three; getCount and getView both read this list.
	 */
	private ArrayList<CallDetailBean> callDisponses;
	/**
	 * Loading dialog shown on a tap; it is created only while null, so repeated taps do not stack
	 * dialogs, and it is set back to null once SUCCESS or FAIL arrives.
	 */
	private Dialog pdialog;
	private HttpPostData mHttpClient;
	private AnimationDrawable loadingAnimation;
	/**
	 * Filled only by getList in the constructor, and becomes the first callDisponses.
	 */
	private ArrayList<CallDetailBean> visiableList = new ArrayList<CallDetailBean>();
	/**
	 * Set to true when any row is bound in the ringing state.
	 */
	public boolean isLing = false;
	
	/**
	 * Newest status-3 record from the last getLagerStatus scan; these fields keep their old value
	 * when a later list has no record of that status.
	 */
	private CallDetailBean newDispose;

	private CallDetailBean newFinish;

	private CallDetailBean newCall;

	private CallDetailBean myNewDispose;

	private CallDetailBean myNewFinish;

	
	private static final String TAG = "DiscoverCallAdapter";
	
	/**
	 * Message codes for the outcome of a respond or finish request.
	 */
	private static final int SUCCESS = 10012;

	private static final int FAIL = 10013;
	
	/**
	 * getLagerStatus runs on the full list before it is trimmed, so the newest records are chosen
	 * from every item, not just the three shown.
	 */
	public DiscoverCallAdapter(Context context,
			ArrayList<CallDetailBean> callDisponses,final String did) {
		super();
		this.context = context;
		getLagerStatus(callDisponses);
		this.callDisponses = getList(callDisponses);
		this.did = did;
		this.mHttpClient = HttpPostData.getInstance();
	}

	/**
	 * Appends the first three items to visiableList and returns that field. With five items,
	 * indices 0, 1 and 2 are kept; with two items, both are kept.
	 */
	private ArrayList<CallDetailBean> getList(
			ArrayList<CallDetailBean> datas) {
		
		int size = datas.size();
		if (size > 3) {
			visiableList.add(datas.get(0));
			visiableList.add(datas.get(1));
			visiableList.add(datas.get(2));
		} else if (size <= 3) {
			visiableList.addAll(datas);
		}

		return visiableList;
	}



	@Override
	public int getCount() {
		return callDisponses == null ? 0 : callDisponses.size();
	}

	/**
	 * Returns the position itself rather than the record.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		// Standard holder pattern: views are looked up once per inflated row and reused through
		// the tag.
		if(convertView == null){
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.descover_call_item_layout, null);
			mHolder = new ViewHolder();
			mHolder.disponseRelativeLayout = (LinearLayout) convertView.findViewById(R.id.disponseRelativeLayout);
			mHolder.user_img = (RoundImageView) convertView.findViewById(R.id.user_img);
			mHolder.callingText =(TextView) convertView.findViewById(R.id.callingText);
			mHolder.ling =(ImageView) convertView.findViewById(R.id.ling);
			mHolder.timeText =(TextView) convertView.findViewById(R.id.timeText);
			mHolder.handUp =(ImageView) convertView.findViewById(R.id.handUp);
			mHolder.disponseLayout =(LinearLayout) convertView.findViewById(R.id.disponseLayout);
			mHolder.responseText =(TextView) convertView.findViewById(R.id.responseText);
			convertView.setTag(mHolder);
		}else{
			mHolder = (ViewHolder)convertView.getTag();
		}
		final CallDetailBean deviceBean = callDisponses.get(position);
		// Status and time are parsed as numbers, so a non-numeric st or tm throws
		// NumberFormatException here.
		int status = Integer.parseInt(deviceBean.getSt());
		// Concatenating with "" turns a null icon into the text "null", which is why the check
		// below rejects that string.
		String userIcon = deviceBean.getIc()+"";
		String name = deviceBean.getNm();
		String time = DateFormatTools
				.toDateString(Long.parseLong(deviceBean.getTm()));
		final String dlid = deviceBean.getDlid() + "";
		
		final String UID;
		// Rows are only filled in while a user is signed in; otherwise the view is returned as
		// inflated or recycled.
		if(MyApplication.APP_USER != null){
			UID = MyApplication.APP_USER.getId();
			// The newest-record times default to "0", so a status with no record compares as time
			// zero below.
			String beanTime = "0";
			
			String newCallTime = "0";
			String newDisposeTime = "0";
			String newFinishTime = "0";
			String beanUID = "";
			
			if(deviceBean != null) {
				beanTime = deviceBean.getTm();
				beanUID = deviceBean.getUid();
			}
			if(newCall != null) {
				newCallTime = newCall.getTm();
				newCall.getUid();
			}
			if(newDispose != null) {
				newDisposeTime = newDispose.getTm();
				newDispose.getUid();
			}
			if(newFinish != null) {
				newFinishTime = newFinish.getTm();
				newFinish.getUid();
			}
			if(myNewDispose != null) {
				myNewDispose.getTm();
			}
			if(myNewFinish != null) {
				myNewFinish.getTm();
			}
			
			// Calling rows show a fixed status image instead of the caller's avatar.
			if (2 == status) {
				mHolder.user_img.setImageDrawable(context.getResources().getDrawable(R.drawable.status_2));
			} else {
				if (userIcon != null && !userIcon.equals("") && !userIcon.equals("null")) {
					// 使用Universal-Image-Loader加载图片
					DisplayImageOptions options = new DisplayImageOptions.Builder()
																 .showImageOnLoading(R.drawable.loading)
																 .showImageOnFail(R.drawable.d)
																 .showImageForEmptyUri(context.getResources().getDrawable(R.drawable.d)).cacheInMemory(true)
																 .cacheOnDisk(true)
																 .build();
					ImageLoader.getInstance().displayImage(userIcon, mHolder.user_img, options);
				} else {
					mHolder.user_img.setImageResource(R.drawable.d);
				}
			}
			getCallData = new GetDiscoverCallData(context);
			long callTime = Long.parseLong(newCallTime);
			long disposeTime = Long.parseLong(newDisposeTime);
			long finishTime = Long.parseLong(newFinishTime);
			// The respond button appears only on the row whose time equals the newest call, and
			// only if no response or finish is newer. Example: call at 1000, response at 900,
			// finish at 0 shows it; a response at 1200 hides it.
			if (2 == status) {//呼叫中
				if(TextUtils.isEmpty(beanTime) || TextUtils.isEmpty(newCallTime)){
					mHolder.disponseLayout.setVisibility(View.GONE);
					mHolder.timeText.setVisibility(View.VISIBLE);
					initView(status, time, "", mHolder.disponseRelativeLayout, mHolder.callingText, mHolder.timeText, mHolder.disponseLayout);
				}else{
					if(!beanTime.equals(newCallTime)){//不是最新的呼叫数据
						mHolder.disponseLayout.setVisibility(View.GONE);
						mHolder.timeText.setVisibility(View.VISIBLE);
						initView(status, time, "", mHolder.disponseRelativeLayout, mHolder.callingText, mHolder.timeText, mHolder.disponseLayout);
					}else{//是最新的呼叫数据
						if(disposeTime <= callTime && finishTime <= callTime){
							isLing = true;
							mHolder.disponseLayout.setVisibility(View.VISIBLE);
							mHolder.ling.setVisibility(View.VISIBLE);
							mHolder.timeText.setVisibility(View.VISIBLE);
							initView(status, time, "", mHolder.disponseRelativeLayout, mHolder.callingText, mHolder.timeText, mHolder.disponseLayout);
							// The ring animation is reassigned and restarted each time such a row
							// is bound.
							mHolder.ling.setBackgroundResource(R.anim.ling_loading);
							loadingAnimation = (AnimationDrawable) mHolder.ling.getBackground();
							loadingAnimation.start();
							mHolder.handUp.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.hand_up));
							mHolder.responseText.setText(R.string.response);
							// The listener is replaced on every bind, so it always captures this
							// row's dlid and the current UID.
							mHolder.disponseLayout.setOnClickListener(new View.OnClickListener() {
				
								@Override
								public void onClick(View view) {
									if(pdialog == null) {
										pdialog = DialogFactory
												.createDialogForLoadingSameStyle(context);
										pdialog.show();
									}
									// Status "3" asks the server to mark this call as responded
									// to.
									disponseCall(did,"3",dlid,UID);
								}
							});
						}else{
							mHolder.disponseLayout.setVisibility(View.GONE);
							mHolder.timeText.setVisibility(View.VISIBLE);
							initView(status, time, "", mHolder.disponseRelativeLayout, mHolder.callingText, mHolder.timeText, mHolder.disponseLayout);
						}
					}
				}
			}else if (3 == status) {//响应中
				// A responding row gets the finish button only if it is the newest response, made
				// by the current user, with no newer call or finish.
				if(TextUtils.isEmpty(beanTime) || TextUtils.isEmpty(newDisposeTime)){
					mHolder.disponseLayout.setVisibility(View.GONE);
					mHolder.timeText.setVisibility(View.VISIBLE);
					mHolder.ling.setVisibility(View.GONE);
					initView(status, time, name, mHolder.disponseRelativeLayout, mHolder.callingText, mHolder.timeText, mHolder.disponseLayout);
				}else{
					if(!beanTime.equals(newDisposeTime)){//不是最新的响应数据
						mHolder.disponseLayout.setVisibility(View.GONE);
						mHolder.timeText.setVisibility(View.VISIBLE);
						mHolder.ling.setVisibility(View.GONE);
						initView(status, time, name, mHolder.disponseRelativeLayout, mHolder.callingText, mHolder.timeText, mHolder.disponseLayout);
					}else{//最新的响应数据
						if(beanUID.equals(UID)){//是最新的响应数据 而且uid是最新的响应的uid
							// Example: response at 1500, call at 1000 and finish at 1200 shows the
							// finish button; a finish at 1600 hides it.
							if(finishTime <= disposeTime && callTime <= disposeTime){
								mHolder.disponseLayout.setVisibility(View.VISIBLE);
								mHolder.ling.setVisibility(View.GONE);
								mHolder.timeText.setVisibility(View.VISIBLE);
								initView(status, time, name, mHolder.disponseRelativeLayout, mHolder.callingText, mHolder.timeText, mHolder.disponseLayout);
								mHolder.handUp.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ok));
								mHolder.responseText.setText(R.string.finish);
								mHolder.disponseLayout.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View view) {
										if(pdialog == null) {
											pdialog = DialogFactory
													.createDialogForLoadingSameStyle(context);
											pdialog.show();
										}
										// Status "4" asks the server to mark the response as
										// finished.
										disponseCall(did,"4",dlid,UID);
									}
								});
							}else{
								mHolder.ling.setVisibility(View.GONE);
								mHolder.disponseLayout.setVisibility(View.GONE);
								mHolder.timeText.setVisibility(View.VISIBLE);
								initView(status, time, name, mHolder.disponseRelativeLayout, mHolder.callingText, mHolder.timeText, mHolder.disponseLayout);
							}
						}else{
							mHolder.disponseLayout.setVisibility(View.GONE);
							mHolder.timeText.setVisibility(View.VISIBLE);
							mHolder.ling.setVisibility(View.GONE);
							initView(status, time, name, mHolder.disponseRelativeLayout, mHolder.callingText, mHolder.timeText, mHolder.disponseLayout);
						}
					}
				}
			} else if (4 == status) {//响应完成
				mHolder.disponseLayout.setVisibility(View.GONE);
				mHolder.ling.setVisibility(View.GONE);
				mHolder.timeText.setVisibility(View.VISIBLE);
				initView(status, time, name, mHolder.disponseRelativeLayout, mHolder.callingText, mHolder.timeText, mHolder.disponseLayout);
			}
		}
		return convertView;
	}
	
	/**
	 * Sets the row colours and text by status. Status 4 leaves disponseLayout's background as it
	 * was, and any other status changes nothing.
	 */
	private void initView(int status, String time, String name,LinearLayout disponseRelativeLayout, TextView callingText, TextView timeText, LinearLayout disponseLayout){
		if (2 == status) {

			disponseRelativeLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.red_icon));
			disponseLayout.setBackgroundColor(Color.parseColor("#CB5959"));
			timeText.setTextColor(Color.parseColor("#FFFFFF"));
			callingText.setTextColor(Color.parseColor("#FFFFFF"));
			callingText.setText(R.string.calling);
			timeText.setText(time);
			
		} else if (3 == status) {
			disponseRelativeLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.green_icon));
			disponseLayout.setBackgroundColor(Color.parseColor("#58B2CC"));
			callingText.setTextColor(Color.parseColor("#323232"));
			callingText.setText(name + " " + context.getString(R.string.responding));
			timeText.setTextColor(Color.parseColor("#787878"));
			timeText.setText(time);
		} else if (4 == status) {
			disponseRelativeLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.gray_icon));
			callingText.setTextColor(Color.parseColor("#323232"));
			callingText.setText(name + " " + context.getString(R.string.finish));
			timeText.setTextColor(Color.parseColor("#787878"));
			timeText.setText(time);
		}
	}

	class ViewHolder{
		LinearLayout disponseRelativeLayout; 
		RoundImageView user_img; //用户头像
		TextView callingText;//呼叫信息
		ImageView ling; //波动
		TextView timeText;//时间
		ImageView handUp;
		LinearLayout disponseLayout;
		TextView responseText;
	}
	/**
	 * Caches only non-empty results, under TAG plus did, and always posts the list (even null or
	 * empty) to the handler so the view work runs on the handler's thread.
	 */
	@Override
	public void dataCallBack(ArrayList<CallDetailBean> datas) {
		if (datas != null && datas.size() > 0) {
			CacheTools.saveHttpCache(MyApplication.CACHE_DIR, TAG + did, datas);//发现页面
		}
		Message msg = new Message();
		msg.what = Request_Success;
		msg.obj = datas;
		handler.sendMessage(msg);
	}

	/**
	 * Created with the no-argument constructor, so messages run on the looper of the thread that
	 * built the adapter.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Request_Success:
				// This local list shadows the field of the same name; each refresh builds a new
				// list.
				List<CallDetailBean> visiableList = new ArrayList<CallDetailBean>();
				List<CallDetailBean> callDetailBeanLists = (List<CallDetailBean>) msg.obj;
				// The newest records are recomputed before the rows are replaced, so getView
				// compares the new rows against the new data.
				getLagerStatus(callDetailBeanLists);
				int size = callDetailBeanLists.size();
				if (size > 3) {
					visiableList.add(callDetailBeanLists.get(0));
					visiableList.add(callDetailBeanLists.get(1));
					visiableList.add(callDetailBeanLists.get(2));
				} else if (size <= 3) {
					visiableList.addAll(callDetailBeanLists);
				}
					
				// An empty result keeps the rows currently shown.
				if (visiableList.size() > 0) {
					DiscoverCallAdapter.this.callDisponses.clear();
					DiscoverCallAdapter.this.callDisponses = (ArrayList<CallDetailBean>) visiableList;
					DiscoverCallAdapter.this.notifyDataSetChanged();
				}
				break;
			// After a successful respond or finish, the dialog is closed and the list is fetched
			// again with empty first two arguments, which ends in dataCallBack.
			case SUCCESS:
				if (pdialog != null) {
					pdialog.dismiss();
					pdialog = null;
				}
				getCallData.setCallBack(DiscoverCallAdapter.this);
				getCallData.getCallDetailAction("", "", did);
				break;
			case FAIL:
				if (pdialog != null) {
					pdialog.dismiss();
					pdialog = null;
				}
				break;
			}
		}
	};
	
	/**
	 * Reads the reply as a JSON object. A "z" value of 1 posts SUCCESS and any other value posts
	 * FAIL; a parse error only prints the stack trace and posts nothing.
	 */
	HttpRequestResultCallback getRespondCallBack = new HttpRequestResultCallback() {

		@Override
		public void requestSuccess(String urlStr, String resultStr) {

			JSONTokener jsonParser = new JSONTokener(resultStr);
			Message msg = new Message();
			try {
				JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
				int status = jsonObj.getInt("z");
				if (status == 1) {
					msg.what = SUCCESS;
					handler.sendMessage(msg);
				} else {
					msg.what = FAIL;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Any transport failure is reported as FAIL, which only closes the dialog.
		@Override
		public void requestFail(String urlStr, int errCode, int httpResponseCode,
				String errMsg) {
			Message msg = new Message();
			msg.what = FAIL;
			handler.sendMessage(msg);
		}

	};
	
	public CallBack callBack;
	
	public interface CallBack{
		void onCallBack(boolean isCan);
	}
	
	/**
	 * Posts id, did, st and dlid as a form body to the respond endpoint. A null UID sends nothing,
	 * and no dialog is closed in that case.
	 */
	private void disponseCall(String did, String flag, String dlid,final String UID){
		if(UID != null){
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", UID);
			map.put("did", did);
			map.put("st", flag);// 3-响应 4-完成
			map.put("dlid", dlid);
			mHttpClient.asyncUploadStr(Config.host_respondCall,
					ParamsUtils.toPostStr(map), getRespondCallBack);
		}
	}
	
	/**
	 * Keeps the newest record for each status. The first record of a status seeds the value, and
	 * later ones replace it only when strictly newer, so ties keep the earlier record. Example:
	 * status-2 times 100, 300, 200 leave newCall at the 300 record.
	 */
	protected void getLagerStatus(List<CallDetailBean> callDetailBeanLists) {
		
		String lagerNewCallTime = "";
		String lagerNewDisposeTime = "";
		String lagerNewFinishTime = "";
		String myNewDisponseTime = "";
		String myNewFinishTime = "";
		
		for (CallDetailBean bean : callDetailBeanLists) {
			String time = bean.getTm();
			String st = bean.getSt();
			// Records with a null time are skipped entirely.
			if(time != null && time instanceof String) {
				long beanTime = Long.parseLong(time);
				
				if("2".equals(st)) {
					if("".equals(lagerNewCallTime)) {
						lagerNewCallTime = time;
						newCall = bean;
					}
					long lTime = Long.parseLong(lagerNewCallTime);
					if(lTime < beanTime) {
						lagerNewCallTime = time;
						newCall = bean;
					}
				}
				if ("3".equals(st)) {
					if("".equals(lagerNewDisposeTime)) {
						lagerNewDisposeTime = time;
						newDispose = bean;
					}
					long lTime = Long.parseLong(lagerNewDisposeTime);
					if(lTime < beanTime) {
						lagerNewDisposeTime = time;
						newDispose = bean;
					}
					// Without a signed-in user, only the per-user tracking is skipped; the overall
					// newest response above has already been recorded.
					if(MyApplication.APP_USER == null || !(MyApplication.APP_USER instanceof User)) {
						continue;
					}
					String UID = MyApplication.APP_USER.getId();
					// Tracks the current user's own newest response, chosen with the same
					// seed-then-strictly-newer rule.
					if(UID.equals(bean.getUid())) {
						if("".equals(myNewDisponseTime)) {
							myNewDisponseTime = time;
							myNewDispose = bean;
						}
						long myDisposeTime = Long.parseLong(myNewDisponseTime);
						if(myDisposeTime < beanTime) {
							myNewDisponseTime = time;
							myNewDispose = bean;
						}
					}
				}
				if ("4".equals(st)) {
					if("".equals(lagerNewFinishTime)) {
						lagerNewFinishTime = time;
						newFinish = bean;
					}
					long lTime = Long.parseLong(lagerNewFinishTime);
					if(lTime < beanTime) {
						lagerNewFinishTime = time;
						newFinish = bean;
					}
					if(MyApplication.APP_USER == null || !(MyApplication.APP_USER instanceof User)) {
						continue;
					}
					String UID = MyApplication.APP_USER.getId();
					// Tracks the current user's own newest finish in the same way.
					if(UID.equals(bean.getUid())) {
						if("".equals(myNewFinishTime)) {
							myNewFinishTime = time;
							myNewFinish = bean;
						}
						long myTime = Long.parseLong(myNewFinishTime);
						if(myTime < beanTime) {
							myNewFinishTime = time;
							myNewFinish = bean;
						}
					}
				}
			}
		}
	}
}
