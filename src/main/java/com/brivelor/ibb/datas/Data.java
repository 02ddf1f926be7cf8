/*
 * Holds state shared across the whole process: the device list, a three-thread pool and refush(),
 * which sets the needRefushed flag on the Discover, Collect and Setting fragments.
 */
package com.brivelor.ibb.datas;

import com.brivelor.ibb.bean.DiscoverListBean;
import com.brivelor.ibb.fragment.CollectFragment;
import com.brivelor.ibb.fragment.DiscoverFragment;
import com.brivelor.ibb.fragment.SettingFragment;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Data {
	
	public static ArrayList<DiscoverListBean> mTabDiscoverListBeans = new ArrayList<DiscoverListBean>();
	/**
	 * At most three tasks run at once. Further submissions wait in the pool's queue.
	 */
	public static ExecutorService mTimerPool = Executors.newFixedThreadPool(3);
	
	public static void refush() {
		DiscoverFragment.needRefushed = true;
		CollectFragment.needRefushed = true;
		SettingFragment.needRefushed = true; 
	}

}
