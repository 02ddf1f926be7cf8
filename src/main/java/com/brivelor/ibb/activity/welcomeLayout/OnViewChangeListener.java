/*
 * Callback for reporting which view, identified by an int, is now shown.
 */
package com.brivelor.ibb.activity.welcomeLayout;

public interface OnViewChangeListener {
	public void onViewChange(int view);
}
