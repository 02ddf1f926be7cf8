/*
 * Lets the user pick a device and a past day. Device names from Data.mTabDiscoverListBeans fill a
 * ViewPager that the left and right buttons page through, and a day-only DateTimePicker keeps the
 * year, month and day fields current. The enter button checks that the list is not empty and that
 * the chosen day is before today, then starts AboutHiYoActivity with the current page's device id
 * and the chosen day. The inflated view is cached and reused after view teardown, and the static
 * needRefushed flag makes the next onResume rebuild the pages.
 */
package com.brivelor.ibb.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivelor.ibb.activity.AboutHiYoActivity;
import com.brivelor.ibb.customview.datedialog.DateTimePicker;
import com.brivelor.ibb.datas.Data;
import com.brivelor.ibb.tools.MyLog;
import com.mivevel.ibb.R;

import java.util.Calendar;

@SuppressLint("SimpleDateFormat")
public class SettingFragment extends Fragment implements View.OnClickListener {
	public static final String TAG = "SettingFragment";
	/**
	 * Kept between onCreateView calls so the layout is inflated and wired only once per fragment
	 * instance; cleared again in onDestroy.
	 */
	private View rootView = null;// 缓存Fragment view
	private ImageView main_right_icon;
	private ImageView main_left_icon;
	private TextView tx_TopBarTitle;
	private ViewPager viewPager;
	private MyAdapter adapter;
	/**
	 * Static, so code outside this fragment can ask its next onResume to reload the pager;
	 * onResume sets it back to false after one refresh.
	 */
	public static boolean needRefushed = false;//标记是否需要刷新
	private DateTimePicker picker;//时间选择控件
	/**
	 * The month is zero-based as Calendar uses it, since it goes straight into Calendar.set in
	 * onClick.
	 */
	private int year,month,day;//获取年月日
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// On a later call after onDestroyView, the cached view is returned unchanged;
		// onDestroyView makes this possible by detaching it from its old parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_setting_layout,
					container, false);
			initView(rootView);
		}
		return rootView;
	}

	private void initView(View rootView) {
		main_left_icon = (ImageView) rootView
				.findViewById(R.id.main_left_icon);
		main_left_icon.setVisibility(View.INVISIBLE);
		main_right_icon = (ImageView) rootView
				.findViewById(R.id.main_right_icon);
		main_right_icon.setVisibility(View.INVISIBLE);
		tx_TopBarTitle = (TextView) rootView
				.findViewById(R.id.tx_TopBarTitle);
		tx_TopBarTitle.setText(this.getString(R.string.tab_tx_setting));
		rootView.findViewById(R.id.viewpager_left).setOnClickListener(this);
		rootView.findViewById(R.id.viewpager_right).setOnClickListener(this);
		rootView.findViewById(R.id.enter).setOnClickListener(this);
		viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
		adapter = new MyAdapter();
		// Without the list the pager gets no adapter, because getCount and instantiateItem read
		// the list directly.
		if(Data.mTabDiscoverListBeans!=null){
			viewPager.setAdapter(adapter);
		}
		picker = (DateTimePicker) rootView.findViewById(R.id.datetimepicker);
		// Only the date part is used; the hour and minute the listener reports are dropped.
		picker.setJustDay(true);
		picker.setOnDateTimeChangedListener(new DateTimePicker.OnDateTimeChangedListener() {
			
			@Override
			public void onDateTimeChanged(DateTimePicker view, int Year, int monthOfYear, int dayOfMonth,
					int hourOfDay, int minute) {
				year = Year;
				month = monthOfYear;
				day = dayOfMonth;
				
			}
		});
		// Seeds the fields from the picker's initial date, so enter works even if the user never
		// touches the picker.
		year = picker.mDate.get(Calendar.YEAR);
		month = picker.mDate.get(Calendar.MONTH);
		day = picker.mDate.get(Calendar.DAY_OF_MONTH);
		
	}
	@Override
	public void onResume() {
		super.onResume();
		picker.updateDateControl();
		if(needRefushed){
			needRefushed=false;
			// This rebuilds the pages because getItemPosition returns POSITION_NONE, which makes
			// the pager drop every page instead of keeping stale names.
			adapter.notifyDataSetChanged();
			MyLog.e(TAG,"onresume");
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		rootView = null;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaching the cached view lets the next onCreateView hand it to a new container, since a
		// view that still has a parent cannot be added again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
	}
	/**
	 * Builds one centered orange TextView per device showing its name; the view itself is the page
	 * key, so isViewFromObject compares by identity.
	 */
	public class MyAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			TextView view = new TextView(container.getContext());
			view.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			view.setTextSize(28);
			view.setGravity(Gravity.CENTER);
			view.setTextColor(container.getContext().getResources().getColor(R.color.orange_new));
			view.setText(Data.mTabDiscoverListBeans.get(position).getNm());
			view.setTag(position);
			container.addView(view);
			return view;
		}

		@Override
		public int getCount() {
			return Data.mTabDiscoverListBeans.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {

			return POSITION_NONE;
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.viewpager_left:
			// On the first page this only shows a toast instead of paging.
			if(viewPager.getCurrentItem()==0){
				showToast("上面没有啦");
			}else{
				int page = viewPager.getCurrentItem();
				viewPager.setCurrentItem(page - 1, true);
			}
			break;
		case R.id.viewpager_right:
			// The same bound check for the last page (count minus one); with a single device, both
			// buttons only show a toast.
			if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1) {
				showToast("下面没有啦");
			}
				else{	
					int page = viewPager.getCurrentItem();
					viewPager.setCurrentItem(page + 1, true);

				}
			break;
		case R.id.enter:
			if(Data.mTabDiscoverListBeans.size()>0){
				Calendar ca= Calendar.getInstance();//得到当前时间
				ca.setTimeInMillis(System.currentTimeMillis());
				// Zeroes the hour, minute, second and millisecond so that curDay is today's
				// midnight in the default time zone.
				ca.clear(Calendar.HOUR_OF_DAY);
				ca.set(Calendar.HOUR_OF_DAY, 0);
				ca.clear(Calendar.MINUTE);
				ca.set(Calendar.MINUTE, 0);
				ca.clear(Calendar.SECOND);
				ca.set(Calendar.SECOND, 0);
				ca.clear(Calendar.MILLISECOND);
				ca.set(Calendar.MILLISECOND, 0);
				
				long curDay = ca.getTimeInMillis();
				//选择日期
				ca.clear();
				ca.set(year,month,day);
				long selectDay = ca.getTimeInMillis();
				if(selectDay>=curDay){
					Toast.makeText(getActivity(), "选择时间不能超过今天。", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent(getActivity(),AboutHiYoActivity.class);
					// The device comes from the page currently shown, and the Calendar itself is
					// sent as the day extra.
					intent.putExtra("did", Data.mTabDiscoverListBeans.get(viewPager.getCurrentItem()).getDid());
					intent.putExtra("day", ca);
					getActivity().startActivity(intent);
				}
			}else{
				Toast.makeText(getActivity(), "无设备可选择!", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	
	private void showToast(String m) {
		Toast.makeText(getActivity(), m, Toast.LENGTH_SHORT).show();
	}
	
}
