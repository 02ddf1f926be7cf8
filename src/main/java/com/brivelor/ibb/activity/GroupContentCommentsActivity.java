/*
 * Shows the comments on one content item, pages in older comments, and posts a new comment while
 * keeping an unsent draft. The item comes from the "content" intent extra. getComments fetches the
 * first page through callBack, scrolling to the end calls sendLoadMoreRequest through
 * loadMoreCallback, and sendComment posts text through httpSendCallBack. The callbacks either send
 * arg1 codes to mHandler or post a Runnable to it, so listComment and the adapter, which share
 * that list, change on the handler's thread. The text field is mirrored to preferences under
 * Draft_TAG and cleared after a successful send.
 */
package com.brivelor.ibb.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.adapter.GroupContentCommentAdapter;
import com.brivelor.ibb.bean.Content;
import com.brivelor.ibb.bean.ContentComment;
import com.brivelor.ibb.customview.XListView;
import com.brivelor.ibb.dialog.DialogFactory;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.tools.AppPreference;
import com.brivelor.ibb.tools.MyLog;
import com.brivelor.ibb.tools.ParamsUtils;
import com.mivevel.ibb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 内容评论列表与发表评论
 */
public class GroupContentCommentsActivity extends Activity implements View.OnClickListener {

	private static final String TAG = GroupContentCommentsActivity.class.getSimpleName();
	/**
	 * Result codes passed in Message.arg1 to mHandler: the REQUEST pair is for fetching comments,
	 * the send pair is for posting one.
	 */
	private static final int REQUEST_SUCCESS = 100;
	private static final int REQUEST_FAIL = -100;
	private static final int SNED_SUCCESS = 1223;
	private static final int SEND_FAIL = -1223;
	/**
	 * Preference key of the unsent comment text; it is written on every edit and reset to empty
	 * after a successful send.
	 */
	public static final String Draft_TAG = "MemoryCommitComment_Draft";
	
	private AppPreference mAppPreference;

	ImageView main_left_icon, main_right_icon;
	TextView tx_TopBarTitle, tx_send_comment;
	EditText ed_commit_comment;
	Content curContent = null;
	XListView group_contentcomment_listview;
	GroupContentCommentAdapter mAdapter;
	Intent intent = null;
	private Dialog mDialog;
	private Context mContext;
	/**
	 * Recomputed from listComment just before each load-more request rather than tracked as
	 * comments arrive.
	 */
	private String cmtid; // 已有评论中最小的评论id

	private HttpPostData mHttpPostData;

	/**
	 * The same list instance is handed to the adapter; it is cleared and refilled or appended to,
	 * never replaced.
	 */
	private List<ContentComment> listComment = new ArrayList<ContentComment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_group_contentcomment_layout);
		initData();
		initView();

		// Without the content extra there is no cid to query, so the list stays empty.
		if (curContent != null) {
			getComments();
		}
		super.onCreate(savedInstanceState);

	}

	private void initView() {

		mDialog = DialogFactory.createDialogForLoadingSameStyle(this);

		/** 找到view 布局 */
		group_contentcomment_listview = (XListView) findViewById(R.id.group_contentcomment_listview);
		// Only loading older comments is enabled; pull-to-refresh would do nothing since onRefresh
		// is empty.
		group_contentcomment_listview.setPullRefreshEnable(false);
		group_contentcomment_listview.setPullLoadEnable(true);
		group_contentcomment_listview.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				// The smallest loaded id is sent as cmtid; with no comments loaded it is the empty
				// string, the same value the first-page request sends.
				cmtid = getCurrentMinCid(listComment);
				sendLoadMoreRequest(curContent.getCid(), cmtid, "", loadMoreCallback);
			}
		});
		main_left_icon = (ImageView) findViewById(R.id.main_left_icon);
		main_right_icon = (ImageView) findViewById(R.id.main_right_icon);
		tx_TopBarTitle = (TextView) findViewById(R.id.tx_TopBarTitle);
		tx_TopBarTitle.setText(R.string.memory_comment);
		tx_send_comment = (TextView) findViewById(R.id.tx_send_comment);
		tx_send_comment.setOnClickListener(this);
		ed_commit_comment = (EditText) findViewById(R.id.ed_commit_comment);

		mAdapter = new GroupContentCommentAdapter(listComment, mContext);
		group_contentcomment_listview.setAdapter(mAdapter);

		// 设置点击事件
		main_left_icon.setImageResource(R.drawable.memory_publish_navigationbar_left);
		main_right_icon.setVisibility(View.GONE);

		main_left_icon.setOnClickListener(this);
		main_right_icon.setOnClickListener(this);
		
	
		
		// The draft is restored before the watcher is attached, so restoring it does not trigger
		// an extra save.
		String draftStr = mAppPreference.getString(Draft_TAG, "");
		ed_commit_comment.setText(draftStr);
		ed_commit_comment.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// Saves on every keystroke so the draft survives leaving the screen; clearing the
				// field after a send also passes through here.
				mAppPreference.commitString(Draft_TAG, arg0.toString());
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
	}

	private void initData() {
		mContext = this;
		intent = getIntent();
		if (intent != null) {
			// The item whose comments are shown; its cid is used by every fetch, load-more and
			// send request.
			curContent = (Content) intent.getExtras().get("content");
		}
		mHttpPostData = HttpPostData.getInstance();
		mAppPreference = AppPreference.getAppPreference(mContext);
	}

	HttpRequestResultCallback callBack = new HttpRequestResultCallback() {

		@Override
		public void requestSuccess(String urlStr, String resultStr) {

			JSONTokener jsonTokener = new JSONTokener(resultStr);
			try {
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				Message msg = new Message();
				// A reply with z 1 carries the comments as a JSON array string in cmt, which
				// fastjson parses into ContentComment objects passed along in msg.obj.
				if (jsonObject.getInt("z") == 1) {

					String cmtStr = jsonObject.getString("cmt");
					List<ContentComment> tListComments = JSON.parseArray(cmtStr, ContentComment.class);
					msg.arg1 = REQUEST_SUCCESS;
					msg.obj = tListComments;
					mHandler.sendMessage(msg);
				}
			} catch (JSONException e) {
				Message msg = new Message();
				msg.arg1 = REQUEST_FAIL;
				mHandler.sendMessage(msg);
			}
		}

		@Override
		public void requestFail(String urlStr, int errCode, int httpResponseCode, String errMsg) {
			Message msg = new Message();
			msg.arg1 = REQUEST_FAIL;
			mHandler.sendMessage(msg);
		}

	};

	HttpRequestResultCallback loadMoreCallback = new HttpRequestResultCallback() {

		@SuppressWarnings("unchecked")
		@Override
		public void requestSuccess(String urlStr, String resultStr) {

			try {
				JSONTokener jsonTokener = new JSONTokener(resultStr);
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				int z = jsonObject.getInt("z");
				if (z == 1) {
					String cmtStr = jsonObject.getString("cmt");
					final List<ContentComment> tListComments = JSON.parseArray(cmtStr, ContentComment.class);
					// Appending is posted to mHandler so listComment and the adapter are modified
					// only on the handler's thread, the same thread that handles REQUEST_SUCCESS.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listComment.addAll(tListComments);
							MyLog.d("tag", listComment.toString());
							mAdapter.update(listComment);
							group_contentcomment_listview.stopLoadMore();
						}

					});

				}

			} catch (JSONException e) {
				Message msg = new Message();
				msg.arg1 = REQUEST_FAIL;
				mHandler.sendMessage(msg);
			}
		}

		@Override
		public void requestFail(String urlStr, int errCode, int httpResponseCode, String errMsg) {
			Message msg = new Message();
			msg.arg1 = REQUEST_FAIL;
			mHandler.sendMessage(msg);
		}

	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			// The first page replaces the list contents in place, which also covers the reload
			// after a new comment is posted.
			case REQUEST_SUCCESS:
				listComment.clear();
				List<ContentComment> tlistComment = (List<ContentComment>) msg.obj;
				listComment.addAll(tlistComment);
				mAdapter.update(listComment);
				break;
			case REQUEST_FAIL:
				// A failure only closes the load-more footer; comments already shown stay.
				group_contentcomment_listview.stopLoadMore();
				break;
			case SNED_SUCCESS:
				// Dismisses the loading dialog that sendComment opened.
				mDialog.cancel();
				showToast(getString(R.string.success));
				ed_commit_comment.setText("");
				
				mAppPreference.commitString(Draft_TAG, "");
				
				// Reloads from the first page so the new comment appears; older pages loaded
				// earlier are dropped by the in-place clear.
				getComments();
				break;
			case SEND_FAIL:
				mDialog.cancel();
				showToast(getString(R.string.fail));

				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void getComments() {

		// Both values are needed to build the query; cmtid and cnt are left empty for the first
		// page.
		if (MyApplication.APP_USER.getId() == null || curContent == null) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", String.valueOf(MyApplication.APP_USER.getId()));
		params.put("cid", String.valueOf(curContent.getCid()));
		params.put("cmtid", "");// 已有评论的最小cid 字符串类型
		params.put("cnt", "");
		mHttpPostData.asyncUploadStr(Config.host_getcomments, ParamsUtils.toPostStr(params), callBack);
	}

	/**
	 * Example: ids "12", "7" and "30" give "7"; an empty list leaves ccid at Integer.MAX_VALUE and
	 * returns "". Ids must parse as decimal integers, or Integer.valueOf throws
	 * NumberFormatException.
	 */
	private String getCurrentMinCid(List<ContentComment> contents) {
		List<ContentComment> tmpContents = new ArrayList<ContentComment>();
		tmpContents.addAll(contents);
		int ccid = Integer.MAX_VALUE;
		for (ContentComment c : tmpContents) {
			if (ccid > Integer.valueOf(c.getId())) {
				ccid = Integer.valueOf(c.getId());
			}
		}
		return ccid == Integer.MAX_VALUE ? "" : ccid + "";
	}

	/**
	 * 
	 * @param cid
	 *            内容id
	 * @param cmtid
	 *            已有的评论中最小cid
	 */
	private void sendLoadMoreRequest(String cid, String cmtid, String cnt, HttpRequestResultCallback loadMoreCallback) {
		if (MyApplication.APP_USER != null) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", MyApplication.APP_USER.getId());
			map.put("cid", cid);
			map.put("cmtid", cmtid);
			// The cnt argument is not used; this field is sent empty, as in getComments.
			map.put("cnt", "");
			mHttpPostData.asyncUploadStr(Config.host_getcomments, ParamsUtils.toPostStr(map), loadMoreCallback);
		}
	}

	private HttpRequestResultCallback httpSendCallBack = new HttpRequestResultCallback() {

		@Override
		public void requestSuccess(String urlStr, String resultStr) {

			JSONTokener jsonTokener = new JSONTokener(resultStr);
			try {
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				// A z other than 1, a parse error or a transport failure all end as SEND_FAIL,
				// which keeps the typed text and the draft.
				if (jsonObject.getInt("z") == 1) {
					Message msg = new Message();
					msg.arg1 = SNED_SUCCESS;
					mHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.arg1 = SEND_FAIL;
					mHandler.sendMessage(msg);
				}
			} catch (JSONException e) {
				Message msg = new Message();
				msg.arg1 = SEND_FAIL;
				mHandler.sendMessage(msg);
			}

		}

		@Override
		public void requestFail(String urlStr, int errCode, int httpResponseCode, String errMsg) {
			Message msg = new Message();
			msg.arg1 = SEND_FAIL;
			mHandler.sendMessage(msg);
		}

	};

	/**
	 * Empty text shows a prompt and a missing item shows the failure toast; in both cases no
	 * request is sent and no dialog opens.
	 */
	private void sendComment() {
		String comment = ed_commit_comment.getText().toString();
		if (TextUtils.isEmpty(comment)) {
			showToast(getString(R.string.please_input_the_content));
			return;
		} else if (curContent == null) {
			showToast(getString(R.string.request_fail));
			return;
		}

		if (MyApplication.APP_USER != null) {
			// The dialog stays up until httpSendCallBack reports SNED_SUCCESS or SEND_FAIL, and
			// both handler cases cancel it.
			mDialog.show();
			Map<String, String> params = new HashMap<String, String>();
			params.put("id", MyApplication.APP_USER.getId());
			params.put("cid", curContent.getCid());
			params.put("txt", comment);
			mHttpPostData.asyncUploadStr(Config.host_commentcontent, ParamsUtils.toPostStr(params), httpSendCallBack);

		}

	}

	private void showToast(String str) {
		Toast.makeText(mContext, str + "", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		// main_right_icon is also routed here, but it is hidden and would fall to default.
		switch (v.getId()) {
		case R.id.tx_send_comment:
			sendComment();
			break;
		case R.id.main_left_icon:
			finish();
			break;
		default:
			break;
		}

	}
}
