/*
 * Shows the followed devices in a grid and keeps its inflated view across view re-creations.
 * onCreateView inflates and wires the layout only once. onDestroyView detaches the cached view
 * from its old parent so it can be returned again. onResume refreshes the grid only when the
 * static needRefushed flag has been set, and clears the flag as it does so.
 */
package com.brivelor.ibb.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivelor.ibb.activity.SettingActivity;
import com.brivelor.ibb.adapter.CollectItemAdapter;
import com.brivelor.ibb.datas.Data;
import com.brivelor.ibb.tools.MyLog;
import com.mivevel.ibb.R;

/**
 * 收藏页：以网格显示关注的设备
 */
public class CollectFragment extends Fragment {
	public static final String TAG = "CollectFragment";
	/**
	 * Kept until onDestroy, so a fragment that only loses its view (for example on a tab switch)
	 * does not inflate or rebind again.
	 */
	private View rootView = null;// 缓存Fragment view
	private CollectItemAdapter adapter;
	/**
	 * Static, so any code can set it; the next onResume of a CollectFragment then redraws the grid
	 * once and resets it.
	 */
	public static boolean needRefushed = false;//标记是否需要刷新

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_collect_layout,
					container, false);
			initView(rootView);
		}
		return rootView;
	}

	/**
	 * Hidden with INVISIBLE rather than GONE, so the top bar keeps its left slot and the title
	 * stays in place.
	 */
	private void initView(View rootView) {
		((ImageView) rootView.findViewById(R.id.main_left_icon)).setVisibility(View.INVISIBLE);
		// 右上角：账号设置
		ImageView setting = (ImageView) rootView.findViewById(R.id.main_right_icon);
		setting.setImageResource(R.drawable.tab_setting_selected);
		setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), SettingActivity.class));
			}
		});
		((TextView) rootView.findViewById(R.id.tx_TopBarTitle)).setText(R.string.tab_tx_collect);
		GridView grid = (GridView) rootView.findViewById(R.id.list_grid);
		// The adapter wraps the shared Data.mTabDiscoverListBeans list, so a change to that list
		// shows only after notifyDataSetChanged.
		adapter = new CollectItemAdapter(getActivity(), Data.mTabDiscoverListBeans);
		grid.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared before the refresh, so each request causes only one redraw.
		if (needRefushed) {
			needRefushed = false;
			adapter.notifyDataSetChanged();
			MyLog.e(TAG, "onresume");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		rootView = null;
	}

	/**
	 * A view that still has a parent cannot be added to a new container; Android throws
	 * IllegalStateException. Removing it here lets onCreateView return the cached view again.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
	}
}
