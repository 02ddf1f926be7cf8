/*
 * Runs one statistics update, only when the sender's context reports a network; after the update
 * with the given retry flag, it clears the sender's sending flag.
 */
package com.baidu.android.pushservice.statistics;

import com.baidu.android.pushservice.network.NetworkChecker;
import com.baidu.android.pushservice.logging.PushLogger;

/**
 * 如果网络不可用则不执行
 */
class NetworkRetryTask implements Runnable {
	final StatisticsSender sender;
	final boolean retry;

	NetworkRetryTask(StatisticsSender sender, boolean retry) {
		this.sender = sender;
		this.retry = retry;
	}

	@Override
	public void run() {
		if (!NetworkChecker.isNetworkAvailable(sender.context)) {
			PushLogger.d("Statistics-BaseSender", "Network is not reachable!");
			return;
		}
		sender.updateStatInfo(retry);
		// This is cleared only after the update returns, and the early return above leaves it
		// unchanged.
		sender.sending = false;
	}

}
