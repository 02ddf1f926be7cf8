/*
 * Binds a list of ContentLike records to rows showing a user's round icon, name and time. Recycled
 * rows reuse their cached views through a ViewHolder stored as the view tag. The list is held by
 * reference, and update swaps it and redraws.
 */
package com.brivelor.ibb.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivelor.ibb.bean.ContentLike;
import com.brivelor.ibb.customview.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivevel.ibb.R;

import java.util.List;

public class MemoryContentLikesAdapter extends BaseAdapter{
	private Context mContext;
	private List<ContentLike> mListData;

	public MemoryContentLikesAdapter(Context context,List<ContentLike> data) {
		this.mContext = context;
		this.mListData = data;
	}

	/**
	 * Replaces the reference rather than copying, so later changes to the passed list appear after
	 * the next notifyDataSetChanged.
	 */
	public void update(List<ContentLike> data){
		this.mListData = data;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ContentLike mContentLike = mListData.get(position);
		ViewHolder mViewHolder;
		if (view == null) {
			// Inflating with the parent and attachToRoot false keeps the parent's layout params
			// without adding the row to it twice.
			view = LayoutInflater.from(mContext).inflate(R.layout.item_memory_listview_contentlike_layout, parent, false);
			mViewHolder = new ViewHolder();
			mViewHolder.like_commit_time = (TextView) view.findViewById(R.id.like_commit_time);
			mViewHolder.like_user_icon = (RoundImageView) view.findViewById(R.id.like_user_icon);
			mViewHolder.like_user_name = (TextView) view.findViewById(R.id.like_user_name);
			view.setTag(mViewHolder);
		}else {
			mViewHolder = (ViewHolder)view.getTag();
		}
		String ic = mContentLike.getIc();
		// The icon is loaded only when the URL is neither empty nor the literal text "null".
		if (!TextUtils.isEmpty(ic)&&!ic.equals("null")) {
			ImageLoader.getInstance().displayImage(mContentLike.getIc(), mViewHolder.like_user_icon);
		}
		// Concatenating with "" turns any value into text, and a null value shows as "null".
		mViewHolder.like_user_name.setText(mContentLike.getNa()+"");
		mViewHolder.like_commit_time.setText(mContentLike.getTm()+"");
		return view;
	}

	private class ViewHolder {
		RoundImageView like_user_icon;
		TextView like_user_name;
		TextView like_commit_time;
	}
}
