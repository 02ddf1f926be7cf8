/*
 * Shows the content-detail layout and passes itself to MyApplication.addActivity. initData only
 * fetches the shared HttpPostData instance, and getCommentsCallback defines request handlers whose
 * bodies take no action.
 */
package com.brivelor.ibb.activity;

import android.app.Activity;
import android.os.Bundle;

import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.mivevel.ibb.R;

public class MemoryContentDetailedActivity extends Activity {
	private HttpPostData mHttpPostData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_memory_contentdetailed_layout);
		MyApplication.getInstance().addActivity(this);
		// initData runs after setContentView and before super.onCreate, so mHttpPostData is set
		// once the layout is in place.
		initData();
		super.onCreate(savedInstanceState);
	}

	private void initData() {
		mHttpPostData = HttpPostData.getInstance();
	}

	HttpRequestResultCallback getCommentsCallback = new HttpRequestResultCallback() {

		@Override
		public void requestSuccess(String urlStr, String resultStr) {
		}

		@Override
		public void requestFail(String urlStr, int errCode,
				int httpResponseCode, String errMsg) {
		}
	};
}
