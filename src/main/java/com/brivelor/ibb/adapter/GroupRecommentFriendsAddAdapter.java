/*
 * Lists recommended friends; each row offers accept buttons or a status notice chosen from the
 * entry's state. Pressing accept switches the row to a waiting notice at once and posts a friend
 * request through addFriends. The reply reaches checkCallBack1, which turns it into a result code
 * in Message.arg1 and hands it to mHandler, whose handleMessage shows the matching toast. The
 * request parameters come from the entry plus the signed-in user in MyApplication.APP_USER. Rows
 * are inflated fresh on each bind rather than recycled.
 */
package com.brivelor.ibb.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.bean.CheckFriend;
import com.brivelor.ibb.customview.RoundImageView;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.tools.ParamsUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivevel.ibb.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GroupRecommentFriendsAddAdapter extends BaseAdapter {
	
	/**
	 * Result codes carried in Message.arg1 from the callback to mHandler; success values are
	 * positive, each failure is the negative of its pair, and -103 marks a transport failure.
	 */
	public static final int ACCECPT_SUCCESS = 100;
	public static final int ACCECPT_FAIL = -100;
	public static final int REJECT_SUCCESS = 101;
	public static final int REJECT_FAIL = -101;
	public static final int NETWORLK_FAIL = -103;
	
	public static final int CHECK_STATE_ACCECPT = 2;
	public static final int CHECK_STATE_REJECT = 3;
				
	private Context mContext;
	private List<CheckFriend> checkList;
	HttpPostData mHttpPostData;
	
	public GroupRecommentFriendsAddAdapter(Context mContext, List<CheckFriend> checkList) {
		super();
		this.mContext = mContext;
		this.checkList = checkList;
		// One shared HttpPostData instance is used for every request this adapter sends.
		this.mHttpPostData = HttpPostData.getInstance();
	}
	
	public void update(List<CheckFriend> data){
		this.checkList = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return checkList != null ? checkList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return checkList != null ? checkList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final CheckFriend curFriend = checkList.get(position);
		// Both the holder and a new row view are made on every call, and convertView is ignored;
		// the holder is final so the accept listener can reach this row's views.
		final ViewHolder viewHolder = new ViewHolder();
		
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_group_checkfriends_layout,
					parent, false);
			viewHolder.checkfrend_accept_bt = (Button) convertView
					.findViewById(R.id.checkfrend_accept_bt);
			viewHolder.checkfrend_reject_bt = (Button) convertView
					.findViewById(R.id.checkfrend_reject_bt);
			viewHolder.checkfriend_acount = (TextView) convertView
					.findViewById(R.id.checkfriend_acount);
			viewHolder.checkfriend_name = (TextView) convertView
					.findViewById(R.id.checkfriend_name);
			viewHolder.checkfriend_user_iocn = (RoundImageView) convertView
					.findViewById(R.id.checkfriend_user_iocn);

			viewHolder.checkfriends_bt_layout = (LinearLayout) convertView
					.findViewById(R.id.checkfriends_bt_layout);
			viewHolder.checkfriends_notice_layout = (LinearLayout) convertView
					.findViewById(R.id.checkfriends_notice_layout);
			viewHolder.checkfriends_notice_tx = (TextView) convertView
					.findViewById(R.id.checkfriends_notice_tx);

			convertView.setTag(viewHolder);
			
			String mes = curFriend.getMes();
			
			// A missing message, or the literal text "null", shows as a single space.
			if (TextUtils.isEmpty(mes) || "null".equals(mes)) {			
				viewHolder.checkfriend_acount.setText(" ");				
			} else {				
				viewHolder.checkfriend_acount.setText(curFriend.getMes()+"");
			}			
			viewHolder.checkfriend_name.setText(curFriend.getNa()+"");
			String ic = curFriend.getIc();
			if (!TextUtils.isEmpty(ic) && !"null".equals(ic)) {
				ImageLoader.getInstance().displayImage(
						curFriend.getIc(),
						viewHolder.checkfriend_user_iocn);
			}
			viewHolder.checkfrend_accept_bt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The row changes before any reply arrives, and the change lives only in this
					// view; curFriend's state is untouched, so rebinding this position draws the
					// row again from getState().
					viewHolder.checkfriends_bt_layout.setVisibility(View.GONE);
					viewHolder.checkfriends_notice_layout
							.setVisibility(View.VISIBLE);
					viewHolder.checkfriends_notice_tx.setText("等待验证");
					addFriends(curFriend, checkCallBack1);
				}
			});
			// Only the last character of the state decides the display: "0" or "10" shows the
			// buttons, "1" shows the waiting notice, "3" shows the rejected notice, and any other
			// ending also shows the buttons.
			if (curFriend.getState().endsWith("0")) {
				viewHolder.checkfriends_notice_layout.setVisibility(View.GONE);
				viewHolder.checkfriends_bt_layout.setVisibility(View.VISIBLE);
			} else if (curFriend.getState().endsWith("1")) {
				viewHolder.checkfriends_notice_layout.setVisibility(View.VISIBLE);
				viewHolder.checkfriends_bt_layout.setVisibility(View.GONE);
				viewHolder.checkfriends_notice_tx.setText("等待验证");
			} else if (curFriend.getState().endsWith("3")) {
				viewHolder.checkfriends_notice_layout.setVisibility(View.VISIBLE);
				viewHolder.checkfriends_bt_layout.setVisibility(View.GONE);
				viewHolder.checkfriends_notice_tx.setText("已拒绝");
			} else {
				viewHolder.checkfriends_notice_layout.setVisibility(View.GONE);
				viewHolder.checkfriends_bt_layout.setVisibility(View.VISIBLE);
			}
			return convertView;
	}

	private class ViewHolder {
		TextView checkfriend_acount;
		TextView checkfriend_name;
		Button checkfrend_accept_bt;
		Button checkfrend_reject_bt;
		RoundImageView checkfriend_user_iocn;
		LinearLayout checkfriends_bt_layout;
		LinearLayout checkfriends_notice_layout;
		TextView checkfriends_notice_tx;
	}
	
	private void addFriends(CheckFriend friend, 
			HttpRequestResultCallback checkCallBack) {
		// With no signed-in user nothing is posted and the callback never runs, so the row keeps
		// its waiting notice and no toast appears.
		if (MyApplication.APP_USER != null) {
			Map<String, String> params = new HashMap<String, String>();// "id":"用户Id","oid":"好友id","mes":"留言"
			params.put("oid", friend.getId()+"");
			params.put("id", MyApplication.APP_USER.getId() + "");
			params.put("mes", "来自好友推荐");
			// The map is encoded by ParamsUtils.toPostStr and sent asynchronously; the reply or
			// the failure arrives in the given callback.
			mHttpPostData.asyncUploadStr(Config.host_AddFriends2,
					ParamsUtils.toPostStr(params), checkCallBack);
		}
	}
	
	private HttpRequestResultCallback checkCallBack1 = new HttpRequestResultCallback() {
		
		@Override
		public void requestSuccess(String url, String result) {
			try {
				JSONTokener jsonTokener = new JSONTokener(result);
				// The reply is read as a JSON object with an integer "z"; only z equal to 1 counts
				// as sent, and any other value or a JSONException yields ACCECPT_FAIL.
				JSONObject object = (JSONObject) jsonTokener.nextValue();
				int z = object.getInt("z");
				Message msg = new Message();
				if (z == 1) {
					msg.arg1 = ACCECPT_SUCCESS;
				} else {
					msg.arg1 = ACCECPT_FAIL;
				}
				mHandler.sendMessage(msg);
			} catch (JSONException e) {
				Message msg = new Message();
				msg.arg1 = ACCECPT_FAIL;
				mHandler.sendMessage(msg);
			}
		}
		
		@Override
		public void requestFail(String url, int errCode, int httpResponseCode,
				String exceptionMessage) {
			Message msg = new Message();
			msg.arg1 = NETWORLK_FAIL;
			mHandler.sendMessage(msg);
		}
	};
	
	/**
	 * Created with the no-argument constructor, so it is bound to the Looper of the thread that
	 * builds the adapter and shows toasts there, whichever thread ran the HTTP callback.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes with no case here are ignored.
			switch (msg.arg1) {
			case ACCECPT_SUCCESS:
				showNotice("请求已发送");
				break;
			case ACCECPT_FAIL:
				showNotice("请求发送失败");
				break;
			case REJECT_FAIL:
				showNotice("拒绝失败");
				break;
			case REJECT_SUCCESS:
				showNotice("拒绝成功");
				break;
			case NETWORLK_FAIL:
				showNotice("网络异常");
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private void showNotice(String notice) {
		Toast.makeText(mContext, notice, Toast.LENGTH_SHORT).show();
	}
}
