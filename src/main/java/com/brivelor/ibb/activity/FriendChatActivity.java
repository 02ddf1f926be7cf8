/*
 * Runs a one-to-one chat screen with the friend passed in the intent. Typed messages are shown at
 * once with a progress mark, saved to the local message table along with a recent-contact entry,
 * and sent over the shared socket client; a send result carrying the same tag clears the mark. Two
 * socket listeners, added in onResume and removed in onPause, turn live messages and history pages
 * into handler messages keyed by arg1, and the handler merges, sorts and redraws the list. Pulling
 * the list down asks for older history before the smallest numeric mid on screen. The unsent draft
 * is kept in preferences under a key built from both user ids.
 */
package com.brivelor.ibb.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.j256.ormlite.misc.TransactionManager;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.adapter.ChatMessageAdapter;
import com.brivelor.ibb.bean.Friend;
import com.brivelor.ibb.bean.MessageBean;
import com.brivelor.ibb.bean.RecentContactFriends;
import com.brivelor.ibb.bean.User;
import com.brivelor.ibb.customview.XListView;
import com.brivelor.ibb.db.DaoHelper;
import com.brivelor.ibb.service.PushRefrashDeviceService;
import com.brivelor.ibb.socket.IbbSocketClient;
import com.brivelor.ibb.socket.IbbSocketMessageListener;
import com.brivelor.ibb.socket.IbbSocketStateListener;
import com.brivelor.ibb.tools.AppPreference;
import com.brivelor.ibb.tools.MyLog;
import com.brivelor.ibb.tools.TimeComparator;
import com.mivevel.ibb.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 好友聊天界面
 */
@SuppressLint({ "ClickableViewAccessibility", "HandlerLeak" })
public class FriendChatActivity extends Activity implements View.OnClickListener,
		IbbSocketStateListener, View.OnTouchListener {

	public static final String TAG = "FriendChatActivity";
	private Context context;
	public static final String CHAT_FLAG = "chat";
	// Friend read from the intent extra under CHAT_FLAG; its uid decides which incoming and
	// history messages belong to this conversation.
	private Friend mBean = null;
	private TextView tx_TopBarTitle;
	private ImageView main_left_icon, main_right_icon;
	private TextView main_right_text;
	private EditText edit_message;
	private TextView button_send;
	private ChatMessageAdapter adapter = null;
	private XListView listview_message = null;
	// The list handed to the adapter; onClick and the handler add to it, and the send-result
	// listener walks it to clear progress marks.
	private List<MessageBean> msgList = new ArrayList<MessageBean>();

	private DaoHelper<MessageBean> msgDao;
	private DaoHelper<RecentContactFriends> renfDao;

	private IbbSocketClient socketClient;

	private TimeComparator timeComparator;

	// Page size for history requests, sent as the cnt field of command 3002.
	private static final String CNT = "7";

	// Local id for each sent message, starting at 0 and incremented after every send; it is not
	// saved, so a new instance of this screen starts again at 0.
	private int MSG_ID = 0;

	InputMethodManager manager;

	// Mid sent with history requests; empty until the first pull-down, so the request made in
	// onResume on first open carries an empty mid.
	private String curMID = "";

	// Draft key: own id followed by the friend's uid as text, e.g. "12" + "34" gives "1234".
	private String FLAG = "";

	private AppPreference appPreference;

	public static final int MSG_RECEIVE = 3006;
	public static final int MSG_RECEIVE_H = 3126;
	public static final int SEND_FAIL = 4846;
	public static final int MSG_EMPTY = 4545;
	public static final int MSG_FAIL = 5465;
	// A Message whose arg1 is never set also has arg1 0, so it is handled as this Refresh case.
	protected static final int Refresh = 0x0;

	// Set in onResume so the empty or failed reply to the automatic history request shows no
	// toast; that reply, or onPause, clears it.
	boolean isFristRefresh;

	private final String KEY_LAST_REFRESH_TIME = "FriendChatActivityKey";

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.arg1) {
			// 接收新消息
			case MSG_RECEIVE:
				MessageBean mmsg = (MessageBean) msg.obj;
				msgList.add(mmsg);
				// Re-sorted after each add so a live message takes its place by timeComparator
				// rather than staying at the end.
				Collections.sort(msgList, timeComparator);
				adapter.setMsgList(msgList);
				if (listview_message != null) {
					listview_message.stopRefresh();
				}
				listview_message.requestLayout();
				adapter.notifyDataSetChanged();
				// Asks for a position one past the count, placing the list at its newest row.
				listview_message.setSelection(msgList.size() + 1);
				break;

			// 接收历史消息
			case MSG_RECEIVE_H:
				@SuppressWarnings("unchecked")
				List<MessageBean> mmlli = (List<MessageBean>) msg.obj;
				// Size of the received page, taken before merging; with 7 rows received, the list
				// is positioned at 7 afterwards.
				int index = mmlli.size();
				// 回到界面时会再次取到已显示的消息 (自己发出的按 tag 对应), 只加入未显示的
				for (MessageBean h : mmlli) {
					boolean shown = false;
					for (MessageBean m : msgList) {
						if (h.getMid().equals(m.getMid())
								|| (h.getTag() != null && h.getTag().equals(m.getTag()))) {
							shown = true;
							break;
						}
					}
					if (!shown)
						msgList.add(h);
				}
				Collections.sort(msgList, timeComparator);
				adapter.setMsgList(msgList);
				if (listview_message != null) {
					listview_message.stopRefresh();
				}
				adapter.notifyDataSetChanged();
				listview_message.setSelection(index);
				break;

			// No older history was returned.
			case MSG_EMPTY:
				if (listview_message != null) {
					listview_message.stopRefresh();
				}
				if (!isFristRefresh)
					Toast.makeText(context,
							getString(R.string.no_more_data),
							Toast.LENGTH_SHORT).show();
				else
					isFristRefresh = false;
				break;

			// 刷新界面
			case Refresh:
				if (adapter != null)
					adapter.notifyDataSetChanged();
				break;

			// Server answered with z other than 1, the reply could not be parsed, or the request
			// failed; the same toast as MSG_EMPTY is used.
			case MSG_FAIL:
				if (listview_message != null) {
					listview_message.stopRefresh();
				}
				adapter.notifyDataSetChanged();
				if (!isFristRefresh)
					Toast.makeText(context,
							getString(R.string.no_more_data),
							Toast.LENGTH_SHORT).show();
				else
					isFristRefresh = false;
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	public int getContentViewResourceID() {
		return R.layout.activity_chat_layout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_layout);
		MyApplication.getInstance().addActivity(this);
		// initData has to run first, because initView reads appPreference, FLAG, mBean and the
		// adapter it creates.
		initData();
		initView();
		// Assigned after the views are set up; closeInput depends on it when the list is touched.
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	private void initData() {
		context = this;
		appPreference = AppPreference.getAppPreference(context);
		socketClient = IbbSocketClient.getInstance();
		msgDao = new DaoHelper<MessageBean>(this, MessageBean.class);
		renfDao = new DaoHelper<RecentContactFriends>(this,
				RecentContactFriends.class);
		timeComparator = new TimeComparator();
		// getExtras() returns null when the intent has no extras, so opening this screen without
		// CHAT_FLAG fails here.
		mBean = (Friend) getIntent().getExtras().get(CHAT_FLAG);
		adapter = new ChatMessageAdapter(msgList, context);
		FLAG = MyApplication.APP_USER.getId() + mBean.getUid();
	}

	private void initView() {
		listview_message = (XListView) findViewById(R.id.listview_message);
		listview_message.setOnTouchListener(this);
		// Only pull-down refresh is used, for loading older history; pull-up loading is turned
		// off.
		listview_message.setPullLoadEnable(false);
		edit_message = (EditText) findViewById(R.id.edit_comment);
		edit_message.setEnabled(true);
		edit_message.setOnTouchListener(this);
		// Restores the draft saved for this pair of users.
		edit_message.setText(appPreference.getString(FLAG, ""));
		button_send = (TextView) findViewById(R.id.send_comment);
		main_left_icon = (ImageView) findViewById(R.id.main_left_icon);
		main_left_icon.setImageDrawable(getResources().getDrawable(
				R.drawable.img_back_on));
		main_left_icon.setOnClickListener(this);
		main_right_icon = (ImageView) findViewById(R.id.main_right_icon);
		main_right_icon.setVisibility(View.GONE);
		tx_TopBarTitle = (TextView) findViewById(R.id.tx_TopBarTitle);
		tx_TopBarTitle.setText(mBean.getNm() + "(" + mBean.getAt() + ")");
		main_right_text = (TextView) findViewById(R.id.main_right_text);
		main_right_text.setVisibility(View.GONE);
		button_send.setOnClickListener(this);
		if (adapter != null) {
			listview_message.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();
		listview_message.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Uses the smallest mid currently listed, so each pull-down asks for the CNT
				// messages before it.
				curMID = getCurrentMid(msgList);
				getChatHistory(MyApplication.APP_USER.getId(), mBean.getUid() + "", curMID, CNT);
				updateLastRefreshTime();
			}

			@Override
			public void onLoadMore() {

			}
		});

		edit_message.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence text, int start, int before,
					int count) {
					// Writes the draft on every change, including the clearing done by setText("")
					// after a send.
					appPreference.commitString(FLAG, text.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence text, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});
	}

	@SuppressLint("SimpleDateFormat")
	protected void updateLastRefreshTime() {
		// Stores the time of the latest pull-down under KEY_LAST_REFRESH_TIME.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");
		AppPreference.getAppPreference(this).commitString(KEY_LAST_REFRESH_TIME,
				dateFormat.format(Calendar.getInstance().getTime()));
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.send_comment:
			// Trimmed first, so input made only of spaces gets the "please input" toast and
			// nothing is sent.
			String str = edit_message.getText().toString().trim();
			if (!TextUtils.isEmpty(str)) {
				MessageBean msg = new MessageBean();
				Date d = new Date();
				msg.setId(MSG_ID);
				msg.setMsg(str);
				// Placeholder mid of Integer.MAX_VALUE; getCurrentMid starts its minimum from the
				// same value, so this row never lowers the mid used for history paging.
				msg.setMid(Integer.MAX_VALUE + "");
				msg.setRid(mBean.getUid());
				msg.setRnm(mBean.getNm() + "");
				msg.setSid(MyApplication.APP_USER.getId());
				msg.setUid(MyApplication.APP_USER.getId());
				msg.setSnm(MyApplication.APP_USER.getNa());
				// tm holds seconds, while the tag below holds milliseconds from the same Date; the
				// tag is what matches this row to its send result and to its server copy in
				// history.
				msg.setTm((d.getTime() / 1000) + "");
				msg.setTag(d.getTime() + "");
				msg.setPic(MyApplication.APP_USER.getIc());
				edit_message.setText("");
				edit_message.requestFocus();
				// Progress stays visible until a CMD_SEND_MESSAGE result with z == 1 and this
				// row's tag comes in.
				msg.showPg = true;
				temp = msg;
				msgList.add(msg);
				adapter.setMsgList(msgList);
				adapter.notifyDataSetChanged();
				listview_message.setSelection(msgList.size() + 1);
				MSG_ID++;
				String json_msg = JSON.toJSONString(msg);
				// Saved locally before the socket send, so the row is stored even if sending goes
				// no further.
				msgDao.createOrUpdate(msg);
				socketClient.asyncSendMessage(IbbSocketClient.CMD_SEND_MESSAGE,
						json_msg);
				MyLog.e(TAG, json_msg);
				appPreference.commitString(FLAG, "");
				// Recent-contact row built from the friend's fields and the text just sent, with
				// the friend's uid as its id and the send time in seconds.
				RecentContactFriends e = new RecentContactFriends();
				e.setFriend(mBean);
				e.setId(mBean.getUid());
				e.setMsg(str);
				e.setTime(d.getTime() / 1000 + "");
				e.setAt(mBean.getAt());
				e.setIc(mBean.getIc());
				e.setNm(mBean.getNm());
				e.setRemark(mBean.getRemark());
				renfDao.createOrUpdate(e);
			} else {
				Toast.makeText(context, getString(R.string.please_input_the_content),
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.main_left_icon:
			this.finish();
			break;
		// Builds a User from the friend's fields and starts an intent carrying it in the bundle
		// under "user".
		case R.id.main_right_icon:
			User user = new User();
			user.setAt(mBean.getAt());
			user.setIc(mBean.getIc());
			user.setId(mBean.getUid());
			user.setNa(mBean.getNm());
			Bundle bundle = new Bundle();
			bundle.putSerializable("user", user);
			Intent intent = new Intent();
			intent.putExtras(bundle);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	// 最近发送的消息
	private MessageBean temp;

	// 命令3002 获取sid用户和rid用户的聊天记录，推送条数
	private void getChatHistory(String sid, String rid, String mid, String cnt) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", sid + "");
		map.put("rid", rid + "");
		map.put("mid", mid);
		map.put("cnt", cnt);
		// The second argument makes fastjson format the output with indentation; sid and rid pass
		// through + "", so null ids become the text "null".
		String msg = JSON.toJSONString(map, true);
		socketClient.asyncSendMessage(IbbSocketClient.CMD_GET_HISTORY, msg);
	}

	// 处理返回消息监听器，注意，这里需要和onPause和onResume配合，在onPause的时候要移除。
	private IbbSocketMessageListener realChatMSGListener = new IbbSocketMessageListener() {

		@Override
		public boolean supportCommand(short cmd) {
			// Live messages and send results only; history replies go to historyChatMSGListener.
			return cmd == IbbSocketClient.CMD_RECEIVE
					|| cmd == IbbSocketClient.CMD_SEND_MESSAGE;
		}

		@Override
		public void onRecevice(Object result, short cmd) {
			String r;
			switch (cmd) {
			// 收到新消息
			case IbbSocketClient.CMD_RECEIVE:
				try {
					r = result + "";
					MessageBean re_msg = JSON
							.parseObject(r, MessageBean.class);
					// Messages from anyone other than this friend are dropped; kept ones are given
					// the friend's icon and name for display before being posted to the handler.
					if (re_msg.getUid().equals(mBean.getUid())) {
						re_msg.setPic(mBean.getIc());
						re_msg.setSnm(mBean.getNm() + "");
						re_msg.setRnm(mBean.getNm() + "");
						Message msg = new Message();
						msg.arg1 = MSG_RECEIVE;
						msg.obj = re_msg;
						mHandler.sendMessage(msg);
						MyLog.e(TAG, re_msg.toString());
					}

				} catch (Exception e) {
					MyLog.e(TAG, e.toString());
				}
				break;

			// 发送结果，z == 1 时隐藏对应消息的进度
			case IbbSocketClient.CMD_SEND_MESSAGE:
				// Only the first listed row whose tag equals the result's tag is updated; if no
				// row matches, or z is not 1, nothing changes.
				if (result != null) {
					try {
						JSONTokener jsonTokener = new JSONTokener((String) result);
						JSONObject info = (JSONObject) jsonTokener.nextValue();
						int z = info.getInt("z");
						if (z == 1) {
							String tag = info.getString("tag");
							for (MessageBean b : msgList) {
								String bTag = b.getTag();
								if (bTag != null && bTag.equals(tag)) {
									b.showPg = false;
									Message msg = mHandler.obtainMessage();
									msg.arg1 = Refresh;
									mHandler.sendMessage(msg);
									break;
								}
							}
						}
					} catch (Exception e) {
						MyLog.e(TAG, e.toString());
					}
				}
				break;
			}
		}

		@Override
		public void onFail(short cmd, String err) {

		}
	};

	private IbbSocketMessageListener historyChatMSGListener = new IbbSocketMessageListener() {

		@Override
		public boolean supportCommand(short cmd) {
			return cmd == IbbSocketClient.CMD_GET_HISTORY;
		}

		@Override
		public void onRecevice(Object result, short cmd) {
			String r = result + "";
			try {
				JSONTokener jsonTokener = new JSONTokener(r);
				JSONObject info = (JSONObject) jsonTokener.nextValue();
				int z = info.getInt("z");
				if (z == 1) {
					String msgl = info.getString("li");
					final List<MessageBean> tmsgli = new ArrayList<MessageBean>();
					List<MessageBean> hMessages = JSON.parseArray(msgl,
							MessageBean.class);
					// Keeps rows sent in either direction between the two users: ones from the
					// friend get the friend's icon, ones from the current user get their own icon,
					// and both get the friend's name as snm and rnm.
					if (hMessages.size() > 0) {
						for (MessageBean m : hMessages) {
							if (m.getUid().equals(mBean.getUid())
									&& m.getRid().equals(
											MyApplication.APP_USER.getId())) {
								m.setPic(mBean.getIc());
								m.setRnm(mBean.getNm() + "");
								m.setSnm(mBean.getNm() + "");
								tmsgli.add(m);
							}
							if (m.getRid().equals(mBean.getUid())
									&& m.getUid().equals(
											MyApplication.APP_USER.getId())) {

								m.setPic(MyApplication.APP_USER.getIc());
								m.setRnm(mBean.getNm() + "");
								m.setSnm(mBean.getNm() + "");
								tmsgli.add(m);
							}

						}

						Message msg = new Message();
						msg.arg1 = MSG_RECEIVE_H;
						msg.obj = tmsgli;
						// Posted before the rows are saved; if the transaction below throws, the
						// catch posts MSG_FAIL after this page has already been queued.
						mHandler.sendMessage(msg);
						// 持久化存储

						TransactionManager.callInTransaction(msgDao.getDao()
								.getConnectionSource(),
								new Callable<Void>() {
									public Void call() throws Exception {
										for (MessageBean m : tmsgli) {
											msgDao.createOrUpdate(m);
											MyLog.i(TAG, "聊天记录 createOrUpdate : "
													+ m.toString());
										}
										return null;
									}
								});

					} else {
						Message msg = new Message();
						msg.arg1 = MSG_EMPTY;
						mHandler.sendMessage(msg);
					}

				} else {
					Message msg = new Message();
					msg.arg1 = MSG_FAIL;
					mHandler.sendMessage(msg);
				}

			} catch (Exception e) {
				// Any parse problem lands here, including a top-level value that is not a JSON
				// object and so fails the cast.
				Message msg = new Message();
				msg.arg1 = MSG_FAIL;
				mHandler.sendMessage(msg);
				MyLog.e(TAG, e.getMessage());
			}
		}

		@Override
		public void onFail(short cmd, String err) {
			// Reports a failed history request to the handler so the refresh header stops.
			Message msg = new Message();
			msg.arg1 = MSG_FAIL;
			mHandler.sendMessage(msg);
			MyLog.e(TAG, err);
		}
	};

	@Override
	public void connectionStatus(Boolean status) {
		// Connection changes are only logged; the screen does not react to them.
		MyLog.i(TAG, " 连接状态：" + status);
	}

	// Returns the smallest mid that parses as an int; mids that do not parse are logged and
	// skipped. For mids "120", "118" and "2147483647" the result is "118", and for an empty list
	// it is Integer.MAX_VALUE as text.
	private String getCurrentMid(List<MessageBean> msgList) {
		int min = Integer.MAX_VALUE;
		int t = 0;
		for (MessageBean m : msgList) {
			try {
				t = Integer.valueOf(m.getMid());
				if (t < min)
					min = t;
			} catch (Exception e) {
				MyLog.e(TAG, e.getMessage());
			}
		}
		return min + "";
	}

	@Override
	protected void onResume() {
		// Marked before the automatic history request below, so an empty or failed answer to it is
		// not announced.
		isFristRefresh = true;
		socketClient.addSocketMessageListener(realChatMSGListener);
		socketClient.addSocketMessageListener(historyChatMSGListener);
		socketClient.addSocketStateListener(this);
		if (MyApplication.APP_USER != null && mBean != null)
			getChatHistory(MyApplication.APP_USER.getId(), mBean.getUid() + "", curMID, CNT);
		// REC_FLAG is false while this screen is in front and set back to true in onPause.
		PushRefrashDeviceService.REC_FLAG = false;
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Listeners come off in onPause, matching their registration in onResume, so no replies
		// reach this screen while it is paused.
		isFristRefresh = false;
		socketClient.removeSocketMessageListener(realChatMSGListener);
		socketClient.removeSocketMessageListener(historyChatMSGListener);
		socketClient.removeSocketStateListener(this);
		PushRefrashDeviceService.REC_FLAG = true;
		super.onPause();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			 finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.listview_message:
			closeInput();
			break;

		case R.id.edit_comment:
			listview_message.setSelection(listview_message.getBottom());
			break;
		}
		// Returning false leaves the event to the view, so the field still takes focus and the
		// list still scrolls.
		return false;
	}

	private void closeInput() {
		manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);

	}

}
