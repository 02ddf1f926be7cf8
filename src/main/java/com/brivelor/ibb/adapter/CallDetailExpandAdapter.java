/*
 * Feeds an expandable list of call-detail rows grouped by GroupStatusEntity, drawing each child as
 * a call entry whose look depends on its status code "2", "3" or "4". Each row is also checked
 * against the newest call, dispose and finish entries held in shared fields. getChildView compares
 * a row's timestamp with those newest entries to decide whether to show an action button, and
 * tapping it calls disponseCall, which posts a status change through HttpPostData. A reply with
 * code 1 makes the handler re-request the list through GetDiscoverCallData, whose dataCallBack
 * caches it and hands it back to the handler. The handler runs getLagerStatus to refresh the
 * newest-entry fields before notifyDataSetChanged redraws the rows, so that order has to hold.
 */
package com.brivelor.ibb.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.bean.CallDetailBean;
import com.brivelor.ibb.bean.GroupStatusEntity;
import com.brivelor.ibb.customview.RoundImageView;
import com.brivelor.ibb.datas.GetDiscoverCallData;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.tools.CacheTools;
import com.brivelor.ibb.tools.DateFormatTools;
import com.brivelor.ibb.tools.MyLog;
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

/**
 * Group rows carry no data; all content comes from child rows, whose state relies on the five
 * newest-entry fields that the second constructor seeds and getLagerStatus later replaces.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class CallDetailExpandAdapter extends BaseExpandableListAdapter implements  GetDiscoverCallData.DataSourceCallBack {
	private LayoutInflater inflater = null;
	/**
	 * Backing groups, held by reference, so the caller's list and this adapter see the same
	 * entries; positions index straight into it.
	 */
	private List<GroupStatusEntity> groupList;
	/**
	 * Device id sent with every respond request, used in the cache key and in reload requests.
	 */
	private String did ="";
	/**
	 * Replaced on every getChildView call; the SUCCESS branch of the handler reuses whichever
	 * instance was made last.
	 */
	private GetDiscoverCallData getCallData;
	/**
	 * Newest entry with status "2" seen so far; getChildView compares each row's timestamp with it
	 * to find the live call.
	 */
	private CallDetailBean newCall;
	private CallDetailBean newDispose;
	private CallDetailBean newFinish;
	/**
	 * Current user's newest status "3" and "4" entries, filled by getLagerStatus only from beans
	 * whose uid matches the logged-in user.
	 */
	private CallDetailBean myNewDispose;
    private CallDetailBean myNewFinish;
	/**
	 * Frame animation taken from the bell's background in the live-call branch; only the most
	 * recently started one is kept here.
	 */
	private AnimationDrawable loadingAnimation;
	private HttpPostData mHttpClient;

	private String deviceName = "";

	private static final String TAG = "DiscoverCallAdapter";

	/**
	 * Public code for the message that carries a freshly loaded list to the handler.
	 */
	public static final int Request_Success = 1001;

	/**
	 * Private codes for the outcome of a respond request.
	 */
	private static final int SUCCESS = 10012;
	private static final int FAIL = 10013;
	/**
	 * Last non-empty list delivered to the handler; the previous list is cleared before being
	 * replaced.
	 */
	private ArrayList<CallDetailBean> callDisponses;
	private Context context;
	private ArrayList<CallDetailBean> visiableList = new ArrayList<CallDetailBean>();
	/**
	 * Sets only the group list and inflater; context, the HTTP client and the newest-entry fields
	 * keep their default values here.
	 */
	public CallDetailExpandAdapter(Context context,
			List<GroupStatusEntity> group_list) {
		this.groupList = group_list;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * nm is stored as deviceName; the five CallDetailBean arguments seed the newest-entry fields
	 * and may be null, since getChildView falls back to "0" timestamps for them.
	 */
	public CallDetailExpandAdapter(Context context,
			List<GroupStatusEntity> group_list, String nm,
			String did, CallDetailBean newCall, CallDetailBean newDispose,
			CallDetailBean newFinish, CallDetailBean myNewDispose,CallDetailBean myNewFinish) {
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.groupList = group_list;

		this.newCall = newCall;
		this.newDispose = newDispose;
		this.newFinish = newFinish;
		this.myNewDispose = myNewDispose;
		this.myNewFinish = myNewFinish;

		this.deviceName = nm;
		mHttpClient = HttpPostData.getInstance();
		this.did = did;
	}

	@Override
	public int getGroupCount() {
		return this.groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group whose child list is null counts as empty instead of failing.
		if (groupList.get(groupPosition).getChildList() == null) {
			return 0;
		} else {
			return groupList.get(groupPosition).getChildList().size();

		}
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groupList.get(groupPosition).getChildList().get(childPosition);
	}

	/**
	 * Ids are plain positions, which is why hasStableIds reports false.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// The group row is inflated once and returned as is; nothing is bound from the group
		// entity.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.group_status_item, null);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// A fresh row gets its views looked up once and stored in a ViewHolder tag, so recycled
		// rows skip findViewById; each branch below must therefore reset what an earlier row may
		// have changed.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.descover_calldetail_item_layout, null);

			mViewHolder = new ViewHolder();
			mViewHolder.linearLayout2 = (LinearLayout) convertView.findViewById(R.id.linearLayout2);
			mViewHolder.month_name = (TextView) convertView.findViewById(R.id.month_name);
			mViewHolder.year_name = (TextView) convertView.findViewById(R.id.year_name);
			mViewHolder.user_img = (RoundImageView) convertView.findViewById(R.id.user_img);
			mViewHolder.view = convertView.findViewById(R.id.view);
			mViewHolder.disponseRelativeLayout = (LinearLayout) convertView.findViewById(R.id.disponseRelativeLayout);
			mViewHolder.ling = (ImageView)convertView.findViewById(R.id.ling);
			mViewHolder.linearLayout1 = (LinearLayout) convertView.findViewById(R.id.linearLayout1);
			mViewHolder.callingText = (TextView)convertView.findViewById(R.id.callingText);
			mViewHolder.timeText = (TextView) convertView.findViewById(R.id.timeText);
			mViewHolder.disponseLayout = (LinearLayout) convertView.findViewById(R.id.disponseLayout);
			mViewHolder.handUp = (ImageView) convertView.findViewById(R.id.handUp);
			mViewHolder.responseText = (TextView) convertView.findViewById(R.id.responseText);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		
		CallDetailBean deviceBean = groupList.get(groupPosition).getChildList().get(childPosition);
		String date = DateFormatTools.toDateYearMonth(Long.parseLong(deviceBean.getTm()));
		// The header shows only when this child's year-month differs from the previous child in
		// the same group, and child 0 always compares against "". Example: timestamps in January,
		// January, February show the header on rows 0 and 2, while row 1 hides it and shows the
		// divider view.
		dataTemp = childPosition > 0 ? DateFormatTools.toDateYearMonth(Long.parseLong(groupList.get(groupPosition).getChildList().get(childPosition - 1).getTm())) : "";//组内上一条的年月
		if(date.equals(dataTemp)){
			mViewHolder.linearLayout2.setVisibility(View.GONE);
			mViewHolder.view.setVisibility(View.VISIBLE);
		}else{
			mViewHolder.linearLayout2.setVisibility(View.VISIBLE);
			mViewHolder.view.setVisibility(View.GONE);
			mViewHolder.month_name.setText(date);
			dataTemp = date;
		}
		
		final String status = deviceBean.getSt();
		String userIcon = deviceBean.getIc() + "";
		String name = deviceBean.getNm();
		String time = DateFormatTools.toDateString(Long.parseLong(deviceBean.getTm()));
		final String dlid = deviceBean.getDlid()+"";
		final String UID = MyApplication.APP_USER.getId();

		// Timestamps default to "0" so Long.parseLong works when a newest-entry field is null; a
		// missing newest call then never equals a real row timestamp, so such rows fall into the
		// plain red branch.
		String beanTime = "0";
		String newCallTime = "0";
		String newDisposeTime = "0";
		String newFinishTime = "0";
		String myNewDisposeTime = "0";

		
		String beanUID = "";
		if(deviceBean != null){
		    beanTime = deviceBean.getTm();
		    beanUID = deviceBean.getUid();
		}
		
		if(newCall != null){
		    newCallTime = newCall.getTm();
			String callOut = newCall.getUid();
		}
		
		if(newDispose != null){
		    newDisposeTime = newDispose.getTm();
			String disponseStr = newDispose.getUid();
		}
		
		if(newFinish != null){
		    newFinishTime = newFinish.getTm();
			String finish = newFinish.getUid();
		}
		
		if(myNewDispose != null){
		    myNewDisposeTime = myNewDispose.getTm();
		}
		
		if(myNewFinish != null){
		    myNewDisposeTime = myNewFinish.getTm();
		}
		
		// Status "2" rows show a fixed icon; other rows load the ic URL through ImageLoader with
		// loading, failure and empty-URI placeholders plus memory and disk caching.
		if(("2").equals(status)){
			mViewHolder.user_img.setImageDrawable(context.getResources().getDrawable(R.drawable.status_2));
		}else{
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.loading)
			.showImageOnFail(R.drawable.d)
			.showImageForEmptyUri(
					context.getResources().getDrawable(R.drawable.d)).cacheInMemory(true)
			.cacheOnDisk(true).build();
			ImageLoader.getInstance().displayImage(userIcon, mViewHolder.user_img, options);
		}
		getCallData = new GetDiscoverCallData(context);
		
		// Status "2" rows are drawn red with the calling text; only the newest call with no later
		// dispose or finish gets the animated bell and a button.
		if(("2").equals(status)){
		    // With an empty timestamp the row is drawn as a plain calling row before any
		    // newest-entry time is parsed.
		    if(TextUtils.isEmpty(beanTime)||TextUtils.isEmpty(newCallTime)){
		        mViewHolder.disponseRelativeLayout.setBackground(context.getResources().getDrawable(R.drawable.red_icon));
                mViewHolder.disponseLayout.setVisibility(View.GONE);
                mViewHolder.ling.setVisibility(View.VISIBLE);
                mViewHolder.timeText.setTextColor(Color.parseColor("#FFFFFF"));
                mViewHolder.callingText.setTextColor(Color.parseColor("#FFFFFF"));
                mViewHolder.callingText.setText(R.string.calling);
                mViewHolder.timeText.setVisibility(View.VISIBLE);
                mViewHolder.timeText.setText(time);
		    }else{
		        long callTime = Long.parseLong(newCallTime);
		        long disposeTime = Long.parseLong(newDisposeTime);
		        long finishTime = Long.parseLong(newFinishTime);
		        // A call that is not the newest one is shown without a button.
		        if(!beanTime.equals(newCallTime)){
		            mViewHolder.disponseRelativeLayout.setBackground(context.getResources().getDrawable(R.drawable.red_icon));
		            mViewHolder.disponseLayout.setVisibility(View.GONE);
		            mViewHolder.ling.setVisibility(View.VISIBLE);
		            mViewHolder.timeText.setVisibility(View.VISIBLE);
		            mViewHolder.timeText.setTextColor(Color.parseColor("#FFFFFF"));
                    mViewHolder.callingText.setTextColor(Color.parseColor("#FFFFFF"));
		            mViewHolder.callingText.setText(R.string.calling);
		            mViewHolder.timeText.setText(time);
		        }else if(disposeTime>callTime||finishTime>callTime){
		            // The newest call already followed by a later dispose or finish is shown
		            // without a button. Example: callTime 500 with disposeTime 600 lands here;
		            // with both dispose and finish at 0 the else branch below adds the button.
		            mViewHolder.disponseRelativeLayout.setBackground(context.getResources().getDrawable(R.drawable.red_icon));
		            mViewHolder.disponseLayout.setVisibility(View.GONE);
		            mViewHolder.ling.setVisibility(View.VISIBLE);
                    mViewHolder.timeText.setTextColor(Color.parseColor("#FFFFFF"));
                    mViewHolder.callingText.setTextColor(Color.parseColor("#FFFFFF"));
                    mViewHolder.callingText.setText(R.string.calling);
                    mViewHolder.timeText.setVisibility(View.VISIBLE);
                    mViewHolder.timeText.setText(time);

		        }else{
		            mViewHolder.disponseRelativeLayout.setBackground(context.getResources().getDrawable(R.drawable.red_icon));
		            mViewHolder.disponseLayout.setBackgroundColor(Color.parseColor("#CB5959"));
	                mViewHolder.disponseLayout.setVisibility(View.VISIBLE);
	                mViewHolder.ling.setVisibility(View.VISIBLE);
	                // The bell's background becomes the frame animation, started each time this
	                // row is bound.
	                mViewHolder.ling.setBackgroundResource(R.anim.ling_loading);
	                loadingAnimation = (AnimationDrawable)mViewHolder.ling.getBackground();
	                loadingAnimation.start();
	                mViewHolder.timeText.setTextColor(Color.parseColor("#FFFFFF"));
                    mViewHolder.callingText.setTextColor(Color.parseColor("#FFFFFF"));
		            mViewHolder.timeText.setVisibility(View.VISIBLE);
		            mViewHolder.timeText.setText(time);
		            mViewHolder.callingText.setText(R.string.calling);
		            mViewHolder.handUp.setBackground(context.getResources().getDrawable(R.drawable.hand_up));
		            mViewHolder.responseText.setText(R.string.calling);
		            
		            // Tapping sends status "3" for this row's dlid; a reply with code 1 then
		            // triggers a reload.
		            mViewHolder.disponseLayout.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            disponseCall(did, "3", dlid, UID);
                            
                        }
                    });
		        }
		    }
		}else if(("3").equals(status)){
		    // Status "3" rows are green and show the bean's name with a fixed label; the finish
		    // button appears only for the current user's newest dispose.
		    long callTime;
			long disposeTime;
			long finishTime;
		    if(TextUtils.isEmpty(beanTime) || TextUtils.isEmpty(newDisposeTime)){
		        mViewHolder.disponseRelativeLayout.setBackground(context.getResources().getDrawable(R.drawable.green_icon));
				mViewHolder.disponseLayout.setVisibility(View.GONE);
				mViewHolder.ling.setVisibility(View.GONE);
				mViewHolder.callingText.setTextColor(Color.parseColor("#323232"));
				mViewHolder.callingText.setText(new StringBuilder(String.valueOf(name))
						.append(" ")
						.append("处理中")
						.toString());
				mViewHolder.timeText.setVisibility(View.VISIBLE);
				mViewHolder.timeText.setTextColor(Color.parseColor("#787878"));
				mViewHolder.timeText.setText(time);
		    }else{
		        // A dispose that is not the newest one is shown without a button.
		        if(!beanTime.equals(newDisposeTime)){
		            mViewHolder.disponseRelativeLayout.setBackground(context.getResources().getDrawable(R.drawable.green_icon));
		            mViewHolder.disponseLayout.setBackgroundColor(Color.parseColor("#58B2CC"));
                    mViewHolder.disponseLayout.setVisibility(View.GONE);
                    mViewHolder.ling.setVisibility(View.GONE);
                    mViewHolder.callingText.setTextColor(Color.parseColor("#323232"));
                    mViewHolder.callingText.setText(new StringBuilder(String.valueOf(name))
                            .append(" ")
                            .append("处理中")
                            .toString());
                    mViewHolder.timeText.setVisibility(View.VISIBLE);
                    mViewHolder.timeText.setTextColor(Color.parseColor("#787878"));
                    mViewHolder.timeText.setText(time);
		        }else{
		            // Parsed only after beanTime and newDisposeTime were checked non-empty;
		            // newCallTime and newFinishTime stay "0" when their fields are null.
		            callTime = Long.parseLong(newCallTime);
	                disposeTime = Long.parseLong(newDisposeTime);
	                finishTime = Long.parseLong(newFinishTime);
	                    if(!beanUID.equals(UID) || finishTime > disposeTime || callTime > disposeTime){//别人处理中的呼叫没有"完成"按钮
    	                    mViewHolder.disponseRelativeLayout.setBackground(context.getResources().getDrawable(R.drawable.green_icon));
    	                    mViewHolder.disponseLayout.setBackgroundColor(Color.parseColor("#58B2CC"));
    	                    mViewHolder.disponseLayout.setVisibility(View.GONE);
    	                    mViewHolder.ling.setVisibility(View.GONE);
    	                    mViewHolder.callingText.setTextColor(Color.parseColor("#323232"));
    	                    mViewHolder.callingText.setText(new StringBuilder(String.valueOf(name))
    	                            .append(" ")
    	                            .append("处理中")
    	                            .toString());
    	                    mViewHolder.timeText.setVisibility(View.VISIBLE);
    	                    mViewHolder.timeText.setTextColor(Color.parseColor("#787878"));
    	                    mViewHolder.timeText.setText(time);
	                    }else{
    	                    // Reached only when this row's uid is the current user and neither the
    	                    // newest call nor the newest finish is later than it. Example:
    	                    // disposeTime 700, callTime 500, finishTime 0 shows the button;
    	                    // finishTime 800 would hide it.
    	                    mViewHolder.disponseRelativeLayout.setBackground(context.getResources().getDrawable(R.drawable.green_icon));
    	                    mViewHolder.disponseLayout.setBackgroundColor(Color.parseColor("#58B2CC"));
    	                    mViewHolder.disponseLayout.setVisibility(View.VISIBLE);
    	                    mViewHolder.ling.setVisibility(View.GONE);
    	                    mViewHolder.callingText.setTextColor(Color.parseColor("#323232"));
    	                    mViewHolder.callingText.setText(new StringBuilder(String.valueOf(name))
    	                            .append(" ")
    	                            .append("处理中")
    	                            .toString());
    	                    mViewHolder.timeText.setVisibility(View.VISIBLE);
    	                    mViewHolder.timeText.setTextColor(Color.parseColor("#787878"));
    	                    mViewHolder.timeText.setText(time);
    	                    mViewHolder.handUp.setBackground(context.getResources().getDrawable(R.drawable.ok));
    	                    mViewHolder.responseText.setText(R.string.response);
    	                    
    	                    // Tapping sends status "4" for this row's dlid through disponseCall.
    	                    mViewHolder.disponseLayout.setOnClickListener(new View.OnClickListener() {
    	                        
    	                        @Override
    	                        public void onClick(View v) {
    	                            disponseCall(did, "4", dlid, UID);
    	                            
    	                        }
    	                    });
	                    }
		        }
		    }
			
		}else if(("4").equals(status)){
		    // Status "4" rows are gray with the name and a fixed label and never show a button.
		    // Rows with any other status skip all three branches and keep whatever the recycled
		    // view last showed.
		    mViewHolder.disponseRelativeLayout.setBackground(context.getResources().getDrawable(R.drawable.gray_icon));
			mViewHolder.disponseLayout.setVisibility(View.GONE);
			mViewHolder.ling.setVisibility(View.GONE);
			mViewHolder.callingText.setTextColor(Color.parseColor("#323232"));
			mViewHolder.callingText.setText(new StringBuilder(String.valueOf(name))
					.append(" ")
					.append("已经处理")
					.toString());
			mViewHolder.timeText.setVisibility(View.VISIBLE);
			mViewHolder.timeText.setTextColor(Color.parseColor("#787878"));
			mViewHolder.timeText.setText(time);
		}
		
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
	
	/**
	 * Year-month of the previous child, recomputed at the start of each getChildView call, so its
	 * value between calls is not relied on.
	 */
	String dataTemp = "";
	
	/**
	 * Holds the looked-up views of one child row, stored in that row's tag.
	 */
	class ViewHolder{
		LinearLayout linearLayout2;
		TextView month_name;
		TextView year_name;
		RoundImageView user_img;
		View view;

		LinearLayout disponseRelativeLayout;
		ImageView ling;
		LinearLayout linearLayout1;
		TextView callingText;
		TextView timeText;
		
		LinearLayout disponseLayout;
		ImageView handUp;
		TextView responseText;
	}

	/**
	 * Delivery point for GetDiscoverCallData: non-empty lists are cached under
	 * "DiscoverCallAdapter" plus the device id, and each list, empty or not, is forwarded to the
	 * handler as Request_Success.
	 */
	@Override
	public void dataCallBack(ArrayList<CallDetailBean> datas) {
		if(datas != null && datas.size() > 0){
			CacheTools.saveHttpCache(MyApplication.CACHE_DIR,
					"DiscoverCallAdapter"+did, datas);
		}
		Message msg = new Message();
		msg.what = Request_Success;
		msg.obj = datas;
		handler.sendMessage(msg);
	}

	/**
	 * Handles the respond request's reply: a JSON object whose "z" value is 1 maps to SUCCESS, any
	 * other value to FAIL; a reply that does not parse is only printed and sends no message.
	 */
	HttpRequestResultCallback getRespondCallBack = new HttpRequestResultCallback() {

		@Override
		public void requestSuccess(String urlStr, String resultStr) {
			JSONTokener jsonParser = new JSONTokener(resultStr);
			Message msg = new Message();
			try {

				JSONObject mm = (JSONObject) jsonParser
						.nextValue();

				int code = mm.getInt("z");

				if (code == 1) {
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

		// A transport or HTTP failure is reported to the handler as FAIL.
		@Override
		public void requestFail(String urlStr, int errCode,
				int httpResponseCode, String errMsg) {
			Message msg = new Message();
			msg.what = FAIL;
			handler.sendMessage(msg);
		}
	};
	/**
	 * Built with the no-argument Handler constructor, so messages run on the thread that created
	 * the adapter, and list updates and reloads happen there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Request_Success:
				final List<CallDetailBean> callDetailBeanLists = (List<CallDetailBean>) msg.obj;

				// Refreshes the newest-entry fields before the redraw so getChildView compares
				// rows against the new data; an empty list leaves them unchanged and skips the
				// redraw.
				getLagerStatus(callDetailBeanLists);

				int size = callDetailBeanLists.size();
				if (size > 0) {
					if (callDisponses != null) {
						callDisponses.clear();
					}
					callDisponses = (ArrayList<CallDetailBean>) callDetailBeanLists;
					
					notifyDataSetChanged();
				}
				break;
			case SUCCESS:
				// Reload the call list after the response was accepted
				getCallData.setCallBack(CallDetailExpandAdapter.this);
				// With this adapter registered as the callback on the line above, the reloaded
				// list returns through dataCallBack and ends in Request_Success.
				getCallData.getCallDetailAction("", "", did);
				break;
			// A failed respond request sends nothing further and triggers no reload, so the row
			// keeps its current look.
			case FAIL:

				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Posts id, did, st and dlid as form parameters to Config.host_respondCall, with the reply
	 * handled by getRespondCallBack; when UID is null nothing is sent and no reply arrives.
	 */
	private void disponseCall(String did, String st, String dlid, String UID) {
		if(UID != null){
			Map<String, String> map = new HashMap<String, String>();  
			map.put("id", UID);
			map.put("did", did);
			map.put("st", st);
			map.put("dlid", dlid);
			mHttpClient.asyncUploadStr(Config.host_respondCall,
					ParamsUtils.toPostStr(map), getRespondCallBack);
		}
	}
	
	// Picks the newest call, dispose and finish entries, and the current user's newest dispose and finish entries
	protected void getLagerStatus(List<CallDetailBean> callDetailBeanLists) {
		// Each tracker starts at "" to mark nothing seen yet; the first matching bean is taken,
		// and a later bean replaces it only with a strictly greater timestamp, so ties keep the
		// earlier one. Example: status "2" beans with tm 100, 300, 200 leave newCall on the 300
		// bean.
		String lagerNewCallTime = "";
		String lagerNewDisposeTime = "";
		String lagerNewFinishTime = "";
		String myNewDisponseTime = "";
		String myNewFinishTime = "";
		for(CallDetailBean bean : callDetailBeanLists){
			String time = bean.getTm();
			String st = bean.getSt();
			// Beans without a timestamp are skipped, and fields for statuses absent from the list
			// keep their previous beans.
			if(time != null && time instanceof String){
				long beanTime = Long.parseLong(time);
                if(("2").equals(st)){
                    if(("").equals(lagerNewCallTime)){
                        lagerNewCallTime = time;
                        
                        newCall = bean;
                    }
                    
                    long lTime = Long.parseLong(lagerNewCallTime);
                    if(lTime < beanTime){
                        lagerNewCallTime = time;
                        
                        newCall = bean;
                    }
                
                }
			    if(("3").equals(st)){
					if(("").equals(lagerNewDisposeTime)){
					    lagerNewDisposeTime = time;
					    newDispose = bean;
					}
					
					long lTime = Long.parseLong(lagerNewDisposeTime);
					if(lTime < beanTime){
					    lagerNewDisposeTime = time;
					    newDispose = bean;
					}
					
					// Only the current user's dispose entries feed myNewDispose, using the same
					// first-then-greater rule.
					String UID = MyApplication.APP_USER.getId();
					if(UID.equals(bean.getUid())){
					    if(("").equals(myNewDisponseTime)){
					        myNewDisponseTime = time;
					        myNewDispose = bean;
				        }
					    long myDisposeTime = Long.parseLong(myNewDisponseTime);
					    if(myDisposeTime < beanTime){
					        myNewDisponseTime = time;
                            myNewDispose = bean;
                        }
					    
					    if(myNewDispose != null){
					        MyLog.d("CallDetailActivity", new StringBuilder(" ======myNewDispose======")
		                    .append(myNewDispose.getTm())
		                    .append(" UID = ")
		                    .append(UID)
		                    .append(" bean.getUid()= ")
		                    .append(bean.getUid())
		                    .toString());
					    }
		                
					}
				}
				
                if(("4").equals(st)){
                    if(("").equals(lagerNewFinishTime)){
                        lagerNewFinishTime = time;
                        
                        newFinish = bean;
                    }
                    
                    long lTime = Long.parseLong(lagerNewFinishTime);
                    if(lTime < beanTime){
                        lagerNewFinishTime = time;
                        
                        newFinish = bean;
                    }
                    
                    // Only the current user's finish entries feed myNewFinish, using the same
                    // first-then-greater rule.
                    String UID = MyApplication.APP_USER.getId();
                    if(UID.equals(bean.getUid())){
                        if(("").equals(myNewFinishTime)){
                            myNewFinishTime = time;
                            myNewFinish = bean;
                        }
                        long myTime = Long.parseLong(myNewFinishTime);
                        if(myTime < beanTime){
                            myNewFinishTime = time;
                            myNewFinish = bean;
                        }
                        
                        MyLog.d("CallDetailActivity", " ======myNewFinish======"+myNewFinish.getTm());
                    }
                }
			}
		}
	}
}
