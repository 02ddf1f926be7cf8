/*
 * Fills cells from a list of DiscoverListBean items, each showing a picture when the item has one,
 * its name, a battery icon chosen from the devbat value and a right divider. Cells are recycled
 * through a ViewHolder, so every field is reset on each bind before the new item is drawn. The
 * adapter keeps the caller's list reference, and setList swaps it and redraws.
 */
package com.brivelor.ibb.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivelor.ibb.bean.DiscoverListBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivevel.ibb.R;

import java.util.ArrayList;

public class CollectItemAdapter extends BaseAdapter{
	private Context mContext;
	private ArrayList<DiscoverListBean> mList;

	public CollectItemAdapter(Context context,ArrayList<DiscoverListBean> list) {
		mList = list;
		mContext = context;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int sdk = Build.VERSION.SDK_INT;
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.collect_item_layout,parent, false);
			holder = new ViewHolder();
			holder.imgText = (TextView) convertView.findViewById(R.id.imgText);
			holder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
			holder.rightLine = (ImageView) convertView.findViewById(R.id.rightLine);
			holder.electric_icon = (ImageView) convertView.findViewById(R.id.electric_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DiscoverListBean bean = mList.get(position);
		// Clearing the bitmap and background first stops a recycled cell from showing the previous
		// item's image while the new one loads. setBackground exists only from API 16, which is
		// why older versions use the other call.
		holder.imgIcon.setImageBitmap(null);
		if (sdk < 16) {
            //noinspection deprecation
            holder.imgIcon.setBackgroundDrawable(null);
        } else {
			holder.imgIcon.setBackground(null);
        }
		String url = bean.getPic();
		// Without a picture the icon is hidden and only the name shows; both branches set the name
		// the same way.
		if (url!= null && !TextUtils.isEmpty(url)) {
			holder.imgIcon.setVisibility(View.VISIBLE);
			holder.imgText.setVisibility(View.VISIBLE);
			// Built for each bound cell: images are cached in memory and on disk and show the
			// loading drawable while loading or on failure.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.loading)
					.showImageOnFail(R.drawable.loading)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.build();
			ImageLoader.getInstance().displayImage(url, holder.imgIcon,options);
			String name = bean.getNm();
			holder.imgText.setText(String.valueOf(name));
		} else {
			holder.imgIcon.setVisibility(View.GONE);
			holder.imgText.setVisibility(View.VISIBLE);
			String name = bean.getNm();
			holder.imgText.setText(String.valueOf(name));
		}

		// The battery level arrives as text. Empty text counts as 0, and null or "null" shows no
		// icon. For example, "60" falls in the 50 to 75 band and shows electric_1, "8" starts the
		// no_electric animation, and "254" starts the charging animation. A value of 0, a negative
		// value or 101 to 253 leaves the icon empty, because it was cleared just before.
		String num = bean.getDevbat();
		holder.electric_icon.setImageDrawable(null);
		if (num != null && !"null".equals(num)) {
			if (num.equals("")) {
				num = "0";
			}
			double electric = Double.parseDouble(num);
			if (100 >= electric && electric > 75) {
				holder.electric_icon.setImageDrawable(convertView
						.getResources().getDrawable(R.drawable.electric_full));
			} else if (75 >= electric && electric > 50) {
				holder.electric_icon.setImageDrawable(convertView
						.getResources().getDrawable(R.drawable.electric_1));
			} else if (50 >= electric && electric > 25) {
				holder.electric_icon.setImageDrawable(convertView
						.getResources().getDrawable(R.drawable.electric_2));
			} else if (25 >= electric && electric > 10) {
				holder.electric_icon.setImageDrawable(convertView
						.getResources().getDrawable(R.drawable.electric_3));
			} else if (electric > 0 && electric <= 10) {
				AnimationDrawable drawable = (AnimationDrawable) convertView.getResources().getDrawable(R.anim.no_electric);
				holder.electric_icon.setImageDrawable(drawable);
				drawable.start();
			} else if (electric == 254) {
				AnimationDrawable drawable = (AnimationDrawable) convertView.getResources().getDrawable(R.anim.charging);
				holder.electric_icon.setImageDrawable(drawable);
				drawable.start();
			}
		}


		// Hides the divider on every third cell, at positions 2, 5, 8 and so on, where position+1
		// is a multiple of 3.
		if ((position+1)%3 == 0) {
			holder.rightLine.setVisibility(View.GONE);
		}else{
			holder.rightLine.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	public static class ViewHolder {
		public ImageView imgIcon,rightLine,electric_icon;
		public TextView imgText;
	}

	@Override
	public int getCount() {
		return mList == null?0:mList.size();

	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Returns true only when items were removed. It does not notify, so the caller must refresh
	 * the view.
	 */
	public boolean clearData(){
		if (mList.size()>0) {
			mList.clear();
			return true;
		}	
		return false;
	}

	public void setList(ArrayList<DiscoverListBean> list) {
		this.mList = list;
		this.notifyDataSetChanged();
	}
}
