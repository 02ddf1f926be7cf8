package com.brivelor.ibb.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.tools.MyLog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.mivevel.ibb.R;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Silences the lint check for a touch listener that never calls performClick.
 */
@SuppressLint("ClickableViewAccessibility")
public class MemoryPublishPreviewActivity extends Activity {

	private Intent mIntent;
	private ImageView mImageView;
	private PhotoViewAttacher mViewAttacher;

	private String photoPtah;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_memory_publishpreview_layout);
		MyApplication.getInstance().addActivity(this);

		mImageView = (ImageView) findViewById(R.id.mImageView);
		// The attacher is created before loading starts, so the listener's update calls have an
		// attacher to act on.
		mViewAttacher = new PhotoViewAttacher(mImageView);

		mIntent = getIntent();
		if (mIntent != null) {
			photoPtah = mIntent.getStringExtra("photo_path");
			photoPtah = "file://" + photoPtah;
			// Loading is asynchronous, so each way it can end calls update for the new image.
			ImageLoader.getInstance().displayImage(photoPtah, mImageView,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							mViewAttacher.update();
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							mViewAttacher.update();
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
							mViewAttacher.update();
						}
					});
			mViewAttacher.update();
			MyLog.i(MemoryPublishPreviewActivity.class.getSimpleName(),
					photoPtah);
		}

		mViewAttacher.update();

		// 点击图片关闭预览
		mImageView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				finish();
				return true;
			}
		});

		super.onCreate(savedInstanceState);
	}

}
