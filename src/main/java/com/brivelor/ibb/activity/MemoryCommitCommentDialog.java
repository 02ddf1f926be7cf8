/*
 * Shows a dialog-styled screen where the signed-in user writes a comment on the Content passed in
 * the intent extra "content" and posts it. Every edit is saved to AppPreference under Draft_TAG,
 * so unsent text comes back the next time the screen opens. sendComment posts the user id, content
 * cid and text to Config.host_commentcontent. The callback turns the JSON reply into a
 * SNED_SUCCESS or SEND_FAIL Message for mHandler. On success the handler clears the draft, returns
 * result 101 with the cid and finishes; touching the outer layout also finishes.
 */
package com.brivelor.ibb.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.bean.Content;
import com.brivelor.ibb.dialog.DialogFactory;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.tools.AppPreference;
import com.brivelor.ibb.tools.ParamsUtils;
import com.mivevel.ibb.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MemoryCommitCommentDialog extends Activity implements
		View.OnClickListener, View.OnTouchListener {
	public static final String TAG = "MemoryCommitCommentDialog";
	/**
	 * The draft key differs from the one in MemoryCommitCommentDialog2, so drafts for the two
	 * screens are kept apart.
	 */
	public static final String Draft_TAG = "MemoryCommitComment_Draft";

	/**
	 * These codes travel in Message.arg1; mHandler ignores any other value.
	 */
	private static final int SNED_SUCCESS = 1223;
	private static final int SEND_FAIL = -1223;

	public static final String TYPE = "comment_type";
	public static final String TYPE_RC = "content_comment";
	public static final String TYPE_CC = "comment_comment";

	private TextView tx_send_comment;
	private FrameLayout commitcomment_layout;

	private EditText ed_commit_comment;

	private Content mContent;

	private HttpPostData mHttpPostData;
	private Dialog mDialog;
	private AppPreference mAppPreference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_memory_commitcomment_layout);
		MyApplication.getInstance().addActivity(this);
		// initData must run before initView, which reads mAppPreference and mContent; in the other
		// order the preference lookup would throw a NullPointerException.
		initData();
		initView();
		super.onCreate(savedInstanceState);
	}

	private void initView() {
		mDialog = DialogFactory.createDialogForLoadingSameStyle(this);
		ed_commit_comment = (EditText) this
				.findViewById(R.id.ed_commit_comment);
		// The saved draft is read here and put into the field below before the TextWatcher is
		// added, so restoring it does not write the preference again.
		String draftStr = mAppPreference.getString(Draft_TAG, "");
		ed_commit_comment.requestFocus();
		ed_commit_comment.setFocusable(true);
		ed_commit_comment.setFocusableInTouchMode(true);
		ed_commit_comment.requestFocus();
		// The hint is set only when a Content was passed; without one the field keeps its layout
		// hint.
		if (mContent != null) {
			ed_commit_comment.setHint(getString(R.string.comment) + ":"
					+ mContent.getNa());
		}
		ed_commit_comment.setText(draftStr);

		// keep the typed text as a draft
		ed_commit_comment.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The whole current text is written on each change, so clearing the field stores
				// "" and the next open starts empty.
				mAppPreference.commitString(Draft_TAG, s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		tx_send_comment = (TextView) this.findViewById(R.id.tx_send_comment);
		commitcomment_layout = (FrameLayout) this
				.findViewById(R.id.commitcomment_layout);
		// onTouch consumes every event on the outer layout, so the first touch outside the input
		// closes the screen.
		commitcomment_layout.setOnTouchListener(this);
		commitcomment_layout.setOnClickListener(this);
		tx_send_comment.setOnClickListener(this);
	}

	private void initData() {
		// getExtras() must not be null, so callers must launch with extras; a missing "content"
		// entry leaves mContent null, which sendComment reports as a failure.
		mContent = (Content) getIntent().getExtras().get("content");

		mHttpPostData = HttpPostData.getInstance();
		mAppPreference = AppPreference.getAppPreference(this);
	}

	/**
	 * With no content it shows request_fail. With no signed-in user it returns silently and shows
	 * no loading dialog.
	 */
	private void sendComment(String comment) {
		if (mContent != null) {
			if (MyApplication.APP_USER != null) {
				mDialog.show();
				Map<String, String> params = new HashMap<String, String>();
				params.put("id", MyApplication.APP_USER.getId());
				params.put("cid", mContent.getCid());
				params.put("txt", comment);
				mHttpPostData.asyncUploadStr(Config.host_commentcontent,
						ParamsUtils.toPostStr(params), httpCallBack);
			}
		} else {
			showNotify(getString(R.string.request_fail));
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so the
	 * dialog, toasts and finish() run there whatever thread the callback uses.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.arg1) {
			case SNED_SUCCESS:
				mDialog.cancel();
				showNotify(getString(R.string.success));
				// The draft is cleared only after a confirmed success; on failure it stays, so the
				// text survives a retry.
				mAppPreference.commitString(Draft_TAG, "");
				
				Intent intent = new Intent();
				intent.putExtra("cid", mContent.getCid());
				// Result code 101 carries the content cid back to the caller.
				MemoryCommitCommentDialog.this.setResult(101, intent);
				
				MemoryCommitCommentDialog.this.finish();
				break;
			case SEND_FAIL:
				mDialog.cancel();
				showNotify(getString(R.string.fail));
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	HttpRequestResultCallback httpCallBack = new HttpRequestResultCallback() {

		@Override
		public void requestSuccess(String urlStr, String resultStr) {
			JSONTokener jsonTokener = new JSONTokener(resultStr);

			try {
				// nextValue returns a JSONObject only for a reply starting with '{'. For example
				// {"z":1} gives success and {"z":0} gives failure. A reply like "[]" throws
				// ClassCastException and a missing "z" throws JSONException, and both become
				// SEND_FAIL.
				JSONObject jsonObj = (JSONObject) jsonTokener.nextValue();
				if (jsonObj.getInt("z") == 1) {
					Message msg = new Message();
					msg.arg1 = SNED_SUCCESS;
					mHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.arg1 = SEND_FAIL;
					mHandler.sendMessage(msg);
				}
			} catch (JSONException | ClassCastException e) {
				Message msg = new Message();
				msg.arg1 = SEND_FAIL;
				mHandler.sendMessage(msg);
			}
		}

		@Override
		public void requestFail(String urlStr, int errCode,
				int httpResponseCode, String errMsg) {
			// All transport failures map to the same SEND_FAIL, whatever error or HTTP code is
			// passed.
			Message msg = new Message();
			msg.arg1 = SEND_FAIL;
			mHandler.sendMessage(msg);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commitcomment_layout:
			finish();
			break;
		case R.id.tx_send_comment:
			// The emptiness check runs on the untrimmed text, while the text that is sent is
			// trimmed.
			if (ed_commit_comment.getText() != null
					&& !ed_commit_comment.getText().toString().equals("")) {
				sendComment(ed_commit_comment.getText().toString().trim());
			}
			break;
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (view.getId()) {
		case R.id.commitcomment_layout:
			finish();
			break;
		}
		return true;
	}

	private void showNotify(String msgStr) {
		// The application context keeps the toast independent of this activity, which may finish
		// right after the call.
		Toast.makeText(getApplicationContext(), msgStr, Toast.LENGTH_SHORT)
				.show();
	}
}
