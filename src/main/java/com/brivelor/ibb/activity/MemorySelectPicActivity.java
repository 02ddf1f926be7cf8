package com.brivelor.ibb.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.tools.AppTools;
import com.mivevel.ibb.R;

/**
 * 发表内容时选择图片：拍照或从相册选择，返回图片路径 photo_path
 */
public class MemorySelectPicActivity extends Activity implements View.OnClickListener {
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int SELECT_PIC_BY_TACK_PHOTO = 1;
	private static final int SELECT_PIC_BY_PICK_PHOTO = 2;
	private Uri photoUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_memory_selectpic_layout);
		MyApplication.getInstance().addActivity(this);
		findViewById(R.id.btn_take_photo).setOnClickListener(this);
		findViewById(R.id.btn_pick_photo).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		// 相机在前台时本页可能被回收，照片地址随状态保存
		if (savedInstanceState != null) {
			photoUri = savedInstanceState.getParcelable("photoUri");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("photoUri", photoUri);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo:
			takePhoto();
			break;
		case R.id.btn_pick_photo:
			pickPhoto();
			break;
		// Cancel, and any other click, closes the page without setResult, so the caller receives
		// RESULT_CANCELED.
		default:
			finish();
			break;
		}
	}

	/**
	 * Both actions require external storage to be mounted; otherwise they show notFoundSDCard and
	 * start nothing.
	 */
	private boolean isStorageState() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 从相册选择照片 */
	private void pickPhoto() {
		if (isStorageState()) {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
		} else {
			Toast.makeText(this, R.string.notFoundSDCard, Toast.LENGTH_LONG).show();
		}
	}

	/** 拍照 */
	private void takePhoto() {
		if (isStorageState()) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera app writes the image into this new row, and onActivityResult reads the
			// result from photoUri rather than from the returned intent.
			photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new ContentValues());
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);
		} else {
			Toast.makeText(this, R.string.notFoundSDCard, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed pick returns here and leaves the page open for another try.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (requestCode == SELECT_PIC_BY_PICK_PHOTO) {
			// Only gallery picks replace photoUri; camera results keep the Uri set in takePhoto.
			photoUri = data == null ? null : data.getData();
		}
		String picPath = AppTools.getPath(this, photoUri);
		if (TextUtils.isEmpty(picPath)) {
			Toast.makeText(this, R.string.selectPicError, Toast.LENGTH_LONG).show();
			return;
		}
		Intent result = new Intent();
		result.putExtra("photo_path", picPath);
		setResult(RESULT_OK, result);
		finish();
	}
}
