/*
 * Shows the picture of the Content passed in the "content" extra full screen, with pinch zoom and
 * drag through PhotoViewAttacher. A button saves the displayed drawable as a bitmap under the
 * external storage directory in ibb/images. A single tap on the image or a touch on the outer
 * layout closes the screen.
 */
package com.brivelor.ibb.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.bean.Content;
import com.brivelor.ibb.tools.BitmapTools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.mivevel.ibb.R;

import uk.co.senab.photoview.PhotoViewAttacher;

public class MemoryContentBigImageActivity extends Activity {
	private ImageView mBigImageView;
	private PhotoViewAttacher mViewAttacher;

	private Button bt_save_pic;
	private Content mContent;

	private String imageName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow();
		setContentView(R.layout.memory_content_bigimage_layout);
		MyApplication.getInstance().addActivity(this);
		initData();
		// initData must precede initView, because initView reads mContent to decide whether to
		// load the picture.
		initView();
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initView() {
		mBigImageView = (ImageView) findViewById(R.id.mBigImageView);
		// The attacher is created before the image loads so the load callbacks can call update()
		// on it.
		mViewAttacher = new PhotoViewAttacher(mBigImageView);
		if (mContent != null) {
			ImageLoader.getInstance().displayImage(mContent.getPic(),
					mBigImageView, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							// update() makes the attacher recompute its zoom state for whatever
							// drawable the view now holds, after both a failed and a finished
							// load.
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
						}
					});
		}

		bt_save_pic = (Button) findViewById(R.id.bt_save_pic);
		bt_save_pic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveImage();
			}
		});

		// 单击关闭 (触摸交给 PhotoViewAttacher 缩放、拖动)
		mViewAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

			@Override
			public void onViewTap(View view, float x, float y) {
				finish();
			}
		});
		// Any touch on rl_bigimage closes the screen immediately, since the listener finishes and
		// consumes the event.
		findViewById(R.id.rl_bigimage).setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				finish();
				return true;
			}
		});
	}

	private void initData() {
		mContent = (Content) getIntent().getExtras().get("content");

		// The name is fixed once per opening of the screen, so saving twice in one session reuses
		// the same file name.
		imageName = "ibb_image" + System.currentTimeMillis();
	}

	private void saveImage() {
		mBigImageView.buildDrawingCache(true);
		Drawable drawable = mBigImageView.getDrawable();
		// With no drawable yet, for example before the picture has loaded, only the failure toast
		// is shown.
		if (drawable == null) {
			Toast.makeText(this, "保存图片失败! ", Toast.LENGTH_SHORT).show();
		} else {
			// The drawable is converted to a Bitmap and written under /ibb/images/ with imageName.
			// The toast reports that path with a .jpg suffix.
			Bitmap bitmap = BitmapTools.drawableToBitmap2(drawable);
			BitmapTools.saveBitmapToSDCard(bitmap, Environment
					.getExternalStorageDirectory().toString()
					+ "/ibb/images/", imageName);
			Toast.makeText(this,
					"保存图片成功! /SdCard/ibb/images/" + imageName + ".jpg",
					Toast.LENGTH_SHORT).show();
		}
		// The drawing cache is turned back off whichever branch ran.
		mBigImageView.buildDrawingCache(false);
	}

}
