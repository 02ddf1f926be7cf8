/*
 * Base for fragments whose data can be reloaded: subclasses implement fresh(), and the class keeps
 * one loading dialog per fragment that it creates when first shown.
 */
package com.brivelor.ibb.fragment;

import android.app.Dialog;
import android.support.v4.app.Fragment;

import com.brivelor.ibb.dialog.DialogFactory;

/**
 * 需要刷新的 Fragment 基类：刷新方法和加载对话框
 */
public abstract class BaseNeedFreshFragment extends Fragment {

	private Dialog loadingDialog;

	/** 重新加载数据 */
	public abstract void fresh();

	/**
	 * The dialog is built lazily from getActivity() on the first call, then reused, so repeated
	 * calls show the same instance.
	 */
	public void showLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = DialogFactory.createDialogForLoadingSameStyle(getActivity());
		}
		loadingDialog.show();
	}

	/**
	 * Does nothing if the dialog was never created or is already hidden.
	 */
	public void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
}
