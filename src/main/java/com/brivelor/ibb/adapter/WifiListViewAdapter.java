/*
 * Adapts a list of WifiInfo hotspots to rows that show the name and a check box ticked when the
 * hotspot is connected. The adapter keeps its own copy of the list, filled by the constructor and
 * replaced by updateData. Rows reuse inflated views through ViewHolder.
 */
package com.brivelor.ibb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brivelor.ibb.bean.WifiInfo;
import com.mivevel.ibb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 摄像头 WiFi 热点列表
 */
public class WifiListViewAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * A private copy, so the caller's later changes to its list show only after updateData is
	 * called.
	 */
	private List<WifiInfo> wifiList = new ArrayList<WifiInfo>();

	public WifiListViewAdapter(Context context, List<WifiInfo> list) {
		mContext = context;
		wifiList.addAll(list);
	}

	/** 刷新列表（复制一份，摄像头回调线程改动原集合不影响列表） */
	public void updateData(List<WifiInfo> list) {
		wifiList = new ArrayList<WifiInfo>(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return wifiList.size();
	}

	@Override
	public Object getItem(int position) {
		return wifiList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change when updateData reorders the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// The holder is built once when a row is inflated; reused rows get it back from the
			// view's tag.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_wifilist_layout, null, false);
			holder.wifi_name = (TextView) convertView.findViewById(R.id.wifi_name);
			holder.wifi_checkbox = (CheckBox) convertView.findViewById(R.id.wifi_checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		WifiInfo wifi = wifiList.get(position);
		holder.wifi_name.setText(wifi.getSsid());
		// 已连接的热点打勾
		holder.wifi_checkbox.setChecked("1".equals(wifi.getStatus()));
		return convertView;
	}

	public static class ViewHolder {
		// 热点名称
		public TextView wifi_name;
		// 选中/已连接
		public CheckBox wifi_checkbox;
	}
}
