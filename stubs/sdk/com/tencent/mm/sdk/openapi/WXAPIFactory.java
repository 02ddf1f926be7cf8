/*
 * Stand-in for the WeChat SDK's WXAPIFactory, which no registry serves.
 * WeChat is a host app that is not part of this project: this stand-in reports it installed,
 * registers the app id, and takes each request of a registered app as WeChat would, keeping the
 * last one (getLastReq) so that a test can see what was shared.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

	private static final String TAG = "WXAPI";

	private static BaseReq lastReq;

	/**
	 * checkSignature is ignored here; the WeChat SDK checks the installed WeChat's signature when
	 * it is true.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApi(appId);
	}

	/** 最近一次发给微信的请求 */
	public static BaseReq getLastReq() {
		return lastReq;
	}

	private static class WXApi implements IWXAPI {
		private final String appId;
		private boolean registered;

		WXApi(String appId) {
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			registered = appId != null && appId.equals(this.appId);
			return registered;
		}

		@Override
		public boolean isWXAppInstalled() {
			// 宿主微信视为已安装
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (!registered) {
				Log.e(TAG, "sendReq: app not registered");
				return false;
			}
			Log.d(TAG, "sendReq " + req.getClass().getName() + " transaction=" + req.transaction);
			lastReq = req;
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			// 宿主微信不会回调启动本应用，传入的 Intent 不是微信的响应
			return false;
		}
	}
}
