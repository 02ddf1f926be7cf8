/*
 * Shows friends as a grid of round icons with names, where an item whose type is "add" shows the
 * add-friend icon instead of a photo. Cells reuse their views through a ViewHolder tag, and updata
 * swaps the list and redraws.
 */
package com.brivelor.ibb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivelor.ibb.bean.Friend;
import com.brivelor.ibb.customview.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivevel.ibb.R;

import java.util.ArrayList;

public class SelectFriendsGridViewAdapter extends BaseAdapter {

	private ArrayList<Friend> friendsList = null;
	private Context context;
	public SelectFriendsGridViewAdapter(Context context, ArrayList<Friend> friends){
		this.context = context;
		this.friendsList = friends;
	}
	@Override
	public int getCount() {
		// A null list counts as empty, so the grid shows nothing instead of failing.
		return friendsList == null?0:friendsList.size();
	}

	@Override
	public Object getItem(int position) {
		return friendsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if(convertView == null){
			mHolder = new ViewHolder();
			// Inflated without a parent, so the item layout's own root layout params are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.share_device_gridview_item_layout, null);
			mHolder.user_icon = (RoundImageView) convertView.findViewById(R.id.user_icon);
			mHolder.userName = (TextView) convertView.findViewById(R.id.friendName);
			convertView.setTag(mHolder);
		}else{
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		Friend friend = friendsList.get(position);
		// String.valueOf yields text for any name value, giving "null" when the name is null.
		String name_get = String.valueOf(friend.getNm());
		String url_icon_get = friend.getIc();
		String type_get = friend.getType();

		//--------------------------------------------------
		if("add".equals(type_get)){
			mHolder.user_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.add_friend_icon));
			
		}else{
			if(null!=url_icon_get&&!"".equals(url_icon_get)){
				// Options are rebuilt for every bound cell: a loading drawable while fetching, the
				// default avatar on failure or an empty URI, with memory and disk caching.
				DisplayImageOptions options = new DisplayImageOptions.Builder()  
    			.showImageOnLoading(R.drawable.loading)               // loading图片
	    		.showImageOnFail(R.drawable.default_man_icon)             // 加载失败图片
	    		.showImageForEmptyUri(context.getResources().getDrawable(R.drawable.default_man_icon))  
	    		.cacheInMemory(true)            // 加载图片时会在内存中加载缓存
	    		.cacheOnDisk(true)              // 加载图片时会在磁盘中加载缓存
	    		.build(); 
				ImageLoader.getInstance().displayImage(url_icon_get, mHolder.user_icon,options);  // displayImage(String url, ImageView imageView,DisplayImageOptions options,...)

			}else{
				// A null or empty URL falls back to the default avatar, so a recycled cell does
				// not keep another friend's picture.
				mHolder.user_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.default_man_icon));//default_man_icon
			}
		}
		if(null!=name_get){
			mHolder.userName.setText(name_get);
		}
		return convertView;
	}
	
	//--------------------------更新数据--------------------------
	public void updata(ArrayList<Friend> friends){
		// Keeps the passed reference, so a null list shows an empty grid.
		this.friendsList = friends;
		this.notifyDataSetChanged();
	}
	
	
	class ViewHolder {
		RoundImageView user_icon ;
		TextView userName;
		
	}
	
	
	


}
