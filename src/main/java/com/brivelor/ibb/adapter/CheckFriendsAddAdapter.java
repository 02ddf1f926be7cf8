/*
 * Lists incoming friend requests, each row showing the requester's message, name and avatar plus
 * accept and reject buttons, or a result notice once the request is handled. A tap updates the row
 * and its CheckFriend at once, then posts the decision through HttpPostData. The matching callback
 * turns the reply into a result code and sends it to mHandler, which shows a toast. Request states
 * are stored as strings, so the int constants are compared through their text form, "2" and "3".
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

public class CheckFriendsAddAdapter extends BaseAdapter {
	/**
	 * Request states sent to the server and stored on CheckFriend as text: 2 means accepted, 3
	 * rejected.
	 */
	public static final int CHECK_STATE_ACCECPT = 0x02;
	public static final int CHECK_STATE_REJECT = 0x03;
	/**
	 * Result codes carried in Message.arg1 from the callbacks to mHandler; each maps to one toast.
	 */
	public static final int ACCECPT_SUCCESS = 100;
	public static final int ACCECPT_FAIL = -100;
	public static final int NETWORLK_FAIL = -103;

	public static final int REJECT_SUCCESS = 101;
	public static final int REJECT_FAIL = -101;

	HttpPostData mHttpPostData;
	private Context mContext;
	private List<CheckFriend> checkList;

	public CheckFriendsAddAdapter(Context mContext, List<CheckFriend> checkList) {
		super();
		this.mContext = mContext;
		this.checkList = checkList;
		mHttpPostData = HttpPostData.getInstance();
	}

	/**
	 * Replaces the list reference and redraws; a null list is allowed, since getCount then returns
	 * 0.
	 */
	public void update(List<CheckFriend> checkList) {
		this.checkList = checkList;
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
		// A new holder and row are inflated for every position, so views start from the layout's
		// defaults with the buttons visible, and only handled requests need changing.
		final ViewHolder viewHolder = new ViewHolder();

		convertView = LayoutInflater.from(mContext).inflate(R.layout.item_checkfriends_layout, parent, false);

		viewHolder.checkfrend_accept_bt = (Button) convertView.findViewById(R.id.checkfrend_accept_bt);
		viewHolder.checkfrend_reject_bt = (Button) convertView.findViewById(R.id.checkfrend_reject_bt);

		viewHolder.checkfriend_acount = (TextView) convertView.findViewById(R.id.checkfriend_acount);
		viewHolder.checkfriend_name = (TextView) convertView.findViewById(R.id.checkfriend_name);

		viewHolder.checkfriend_user_iocn = (RoundImageView) convertView.findViewById(R.id.checkfriend_user_iocn);

		viewHolder.checkfriends_bt_layout = (LinearLayout) convertView.findViewById(R.id.checkfriends_bt_layout);
		viewHolder.checkfriends_notice_layout = (LinearLayout) convertView.findViewById(R.id.checkfriends_notice_layout);
		viewHolder.checkfriends_notice_tx = (TextView) convertView.findViewById(R.id.checkfriends_notice_tx);

		convertView.setTag(viewHolder);

		String mes = curFriend.getMes();
		// An empty message or the text "null" shows a single space instead.
		if ((!TextUtils.isEmpty(mes)) && (!"null".equals(mes))) {
			viewHolder.checkfriend_acount.setText(String.valueOf(curFriend.getMes()));
		} else {
			viewHolder.checkfriend_acount.setText(" ");
		}
		viewHolder.checkfriend_name.setText(String.valueOf(curFriend.getNa()));

		String ic = curFriend.getIc();
		if ((!TextUtils.isEmpty(ic)) && (!"null".equals(ic))) {
			ImageLoader.getInstance().displayImage(curFriend.getIc(),viewHolder.checkfriend_user_iocn);
		}

		String state = curFriend.getState();
		// Example: state "2" hides the buttons and shows the accept text. Any state other than "2"
		// or "3", including null, leaves the buttons showing.
		if ((CHECK_STATE_ACCECPT + "").equals(state) || (CHECK_STATE_REJECT + "").equals(state)) {// 已处理的请求不再显示按钮
			viewHolder.checkfriends_bt_layout.setVisibility(View.GONE);
			viewHolder.checkfriends_notice_layout.setVisibility(View.VISIBLE);
			viewHolder.checkfriends_notice_tx.setText((CHECK_STATE_ACCECPT + "").equals(state) ? R.string.accept : R.string.reject);
		}

		viewHolder.checkfrend_accept_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The row and the stored state change before the server replies, so a redraw keeps
				// the row handled even if the request then fails; a failure is reported only by
				// toast.
				viewHolder.checkfriends_bt_layout.setVisibility(View.GONE);
				viewHolder.checkfriends_notice_layout.setVisibility(View.VISIBLE);
				viewHolder.checkfriends_notice_tx.setText(R.string.accept);
				curFriend.setState(CHECK_STATE_ACCECPT + "");
				CheckAddFriend(curFriend.getId(), CHECK_STATE_ACCECPT,checkCallBack1);
			}
		});

		viewHolder.checkfrend_reject_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				viewHolder.checkfriends_bt_layout.setVisibility(View.GONE);
				viewHolder.checkfriends_notice_layout.setVisibility(View.VISIBLE);
				viewHolder.checkfriends_notice_tx.setText(R.string.reject);
				curFriend.setState(CHECK_STATE_REJECT + "");
				CheckAddFriend(curFriend.getId(), CHECK_STATE_REJECT,checkCallBack2);
			}
		});

		return convertView;
	}

	/**
	 * Sends oid as the request's id, id as the signed-in user's id, and the chosen state. Nothing
	 * is sent while no user is signed in, yet the click handler has already marked the row
	 * handled.
	 */
	private void CheckAddFriend(final String oid, final int state, HttpRequestResultCallback checkCallBack) {
		if (MyApplication.APP_USER != null) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("oid", oid);
			params.put("id", String.valueOf(MyApplication.APP_USER.getId()));
			params.put("state", String.valueOf(state));
			mHttpPostData.asyncUploadStr(Config.host_CheckAddFriend, ParamsUtils.toPostStr(params), checkCallBack);
		}
	}

	/**
	 * Handles the accept reply: a JSON object whose "z" field equals 1 means success. Any other
	 * value or an unparseable body counts as failure, and a transport error becomes NETWORLK_FAIL.
	 */
	private HttpRequestResultCallback checkCallBack1 = new HttpRequestResultCallback() {

		@Override
		public void requestSuccess(String urlStr, String resultStr) {
			try {
				JSONTokener jsonTokener = new JSONTokener(resultStr);
				JSONObject jsonObject = null;
				jsonObject = (JSONObject) jsonTokener.nextValue();
				int code = jsonObject.getInt("z");

				Message msg = new Message();
				if (code == 1) {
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
		public void requestFail(String urlStr, int errCode, int httpResponseCode, String errMsg) {
			Message msg = new Message();
			msg.arg1 = NETWORLK_FAIL;
			mHandler.sendMessage(msg);
		}
	};
	
	/**
	 * Same reply handling as checkCallBack1, but reporting the reject result codes.
	 */
	private HttpRequestResultCallback checkCallBack2 = new HttpRequestResultCallback() {

		@Override
		public void requestSuccess(String urlStr, String resultStr) {
			try {
				JSONTokener jsonTokener = new JSONTokener(resultStr);
				JSONObject jsonObject = null;
				jsonObject = (JSONObject) jsonTokener.nextValue();
				int code = jsonObject.getInt("z");

				Message msg = new Message();
				if (code == 1) {
					msg.arg1 = REJECT_SUCCESS;
				} else {
					msg.arg1 = REJECT_FAIL;
				}
				mHandler.sendMessage(msg);

			} catch (JSONException e) {
				Message msg = new Message();
				msg.arg1 = REJECT_FAIL;
				mHandler.sendMessage(msg);
			}

		}

		@Override
		public void requestFail(String urlStr, int errCode, int httpResponseCode, String errMsg) {
			Message msg = new Message();
			msg.arg1 = NETWORLK_FAIL;
			mHandler.sendMessage(msg);
		}
	};

	private class ViewHolder {
		Button checkfrend_accept_bt;
		Button checkfrend_reject_bt;

		TextView checkfriend_acount;
		TextView checkfriend_name;
		
		RoundImageView checkfriend_user_iocn;

		LinearLayout checkfriends_bt_layout;
		LinearLayout checkfriends_notice_layout;
		TextView checkfriends_notice_tx;
	}

	/**
	 * Turns each result code from the callbacks into its toast text and ignores unknown codes. The
	 * messages are handled on the thread this Handler was created on, which is where the toasts
	 * appear.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case ACCECPT_SUCCESS:
				showNotice("成功添加");
				break;
			case ACCECPT_FAIL:
				showNotice("添加失败");
				break;
			case NETWORLK_FAIL:
				showNotice("网络异常");
				break;
			case REJECT_SUCCESS:
				showNotice("拒绝成功");
				break;
			case REJECT_FAIL:
				showNotice("拒绝失败");
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	private void showNotice(String text) {
		Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
	}
}
