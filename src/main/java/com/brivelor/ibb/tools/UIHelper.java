/*
 * Lays a full-window screenshot view over an activity, with the given listener handed to that
 * view.
 */
package com.brivelor.ibb.tools;

import android.app.Activity;
import android.view.ViewGroup.LayoutParams;

/**
 * 界面辅助
 */
public class UIHelper {

	/** 在界面上加截屏视图，截取整个屏幕后回调 listener */
	public static void addScreenShot(Activity context, ScreenShotView.OnScreenShotListener listener) {
		ScreenShotView screenShot = new ScreenShotView(context, listener);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// addContentView adds the view on top of the window's existing content instead of
		// replacing it.
		context.getWindow().addContentView(screenShot, lp);
	}
}
