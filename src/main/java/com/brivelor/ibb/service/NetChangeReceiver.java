/*
 * Watches connectivity broadcasts and tells registered observers whether a connected active
 * network exists. Observers live in one static list that add and remove guard with the class lock.
 * onReceive copies the list under the same lock and then calls every observer outside it.
 */
package com.brivelor.ibb.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brivelor.ibb.tools.MyLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络变化广播，通知各观察者网络是否可用
 */
public class NetChangeReceiver extends BroadcastReceiver {

	public interface Observer {
		void notifyNetworkAvailable(boolean available);
	}

	private static final List<Observer> observers = new ArrayList<Observer>();

	public static synchronized void addObserver(Observer observer) {
		// The contains check stops the same observer from being added twice, so it is notified
		// once per broadcast.
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public static synchronized void removeObserver(Observer observer) {
		observers.remove(observer);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network (null info) counts as unavailable, the same as a network that is not
		// yet connected.
		boolean available = info != null && info.isConnected();
		MyLog.i("NetChangeReceiver", "网络可用：" + available);
		List<Observer> current;
		// The copy lets an observer add or remove observers from inside its callback without a
		// ConcurrentModificationException, and keeps the lock from being held while observers run.
		synchronized (NetChangeReceiver.class) {
			current = new ArrayList<Observer>(observers);
		}
		for (Observer observer : current) {
			observer.notifyNetworkAvailable(available);
		}
	}
}
