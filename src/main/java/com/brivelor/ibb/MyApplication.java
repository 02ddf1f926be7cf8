/*
 * Holds process-wide state for the app: the logged-in user, the push binding ids, maps of followed
 * devices and created cameras keyed by their ids, and a list of open activities. onCreate stores
 * the singleton, creates the "http" cache folder, configures the image loader and registers
 * lifecycle callbacks. It must run before getInstance() is used, because instance stays null until
 * then. Activities join the list through addActivity and leave it when they are destroyed, and
 * exit() finishes every listed activity that is not already finishing.
 */
package com.brivelor.ibb;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.brivelor.ibb.bean.DiscoverListBean;
import com.brivelor.ibb.bean.MyCamera;
import com.brivelor.ibb.bean.User;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 应用程序：当前用户、全局数据、Activity 管理，并初始化 ImageLoader
 */
public class MyApplication extends Application {

	/**
	 * Set in onCreate; getInstance() returns null before the application object has been created.
	 */
	private static MyApplication instance;

	/** 当前登录用户 */
	public static User APP_USER = null;

	public static Context AppContext = null;

	/** 网络数据缓存目录 */
	public static String CACHE_DIR = null;

	/** 百度推送绑定返回的 userId 和 channelId */
	public static String userId = null;
	public static String channelId = null;

	/** 关注的设备，key 为设备 did */
	public static Map<String, DiscoverListBean> share_devices = new HashMap<String, DiscoverListBean>();

	/** 已创建的摄像头，key 为摄像头 uid */
	public static Map<String, MyCamera> cameras = new HashMap<String, MyCamera>();

	/** 已连接过的摄像头 did */
	public static Map<String, String> flagMap = new HashMap<String, String>();

	/**
	 * Kept in insertion order, so exit() finishes activities from the first registered to the
	 * last.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		AppContext = getApplicationContext();
		// The path is stored whether mkdirs creates the folder or finds it already there.
		File cacheDir = new File(getCacheDir(), "http");
		cacheDir.mkdirs();
		CACHE_DIR = cacheDir.getAbsolutePath();
		initImageLoader(this);
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			public void onActivityStarted(Activity activity) {
			}

			public void onActivityResumed(Activity activity) {
			}

			public void onActivityPaused(Activity activity) {
			}

			public void onActivityStopped(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			/** 已销毁的 Activity 移出容器, 不再被引用 */
			public void onActivityDestroyed(Activity activity) {
				activityList.remove(activity);
			}
		});
	}

	/**
	 * Images load on three threads, a bitmap is held in memory at only one size, and the disk
	 * cache under cacheDir/images has no size limit.
	 */
	private void initImageLoader(Context context) {
		File imageCache = new File(getCacheDir(), "images");
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPoolSize(3)
				.denyCacheImageMultipleSizesInMemory()
				.diskCache(new UnlimitedDiskCache(imageCache))
				.build();
		// The shared ImageLoader needs this init once before any image is loaded through it.
		ImageLoader.getInstance().init(config);
	}

	/** 添加 Activity 到容器中 */
	public void addActivity(Activity activity) {
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	/** 结束所有 Activity，退出应用 */
	public void exit() {
		// finish() does not destroy an activity at once, so onActivityDestroyed removes it from
		// the list later; the loop never changes the list while iterating it, and clear() empties
		// it right away.
		for (Activity activity : activityList) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}
}
