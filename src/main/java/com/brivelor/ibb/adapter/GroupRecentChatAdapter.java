/*
 * Shows recent conversations, one row per RecentContactFriends, with name, last message, formatted
 * time and avatar. Rows are built once and recycled through the ViewHolder kept in each view's
 * tag; update swaps in the list reference and redraws.
 */
package com.brivelor.ibb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivelor.ibb.bean.RecentContactFriends;
import com.brivelor.ibb.customview.RoundImageView;
import com.brivelor.ibb.tools.DateFormatTools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivevel.ibb.R;

import java.util.ArrayList;
import java.util.List;

public class GroupRecentChatAdapter extends BaseAdapter {
	private Context mContext;
	private List<RecentContactFriends> mRFriends = new ArrayList<RecentContactFriends>();

	public GroupRecentChatAdapter(Context mContext, List<RecentContactFriends> mRFriends) {
		super();
		this.mContext = mContext;
		// The list is kept by reference and not copied, so outside changes to it appear after the
		// next notifyDataSetChanged.
		this.mRFriends = mRFriends;
	}
	
	public void update(List<RecentContactFriends> data){
		this.mRFriends = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list, for example from update(null), counts as zero rows, so the list draws
		// nothing instead of failing.
		return mRFriends != null ? mRFriends.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mRFriends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final RecentContactFriends curF = mRFriends.get(position);
		ViewHolder mViewHolder = null;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			// Inflating against parent with attachToRoot false keeps the layout params from the
			// XML without adding the row to the list yet.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_group_recentchat_layout,
					parent, false);
			mViewHolder.recentchat_msg = (TextView) convertView.findViewById(R.id.recentchat_msg);
			mViewHolder.recentchat_name = (TextView) convertView.findViewById(R.id.recentchat_name);
			mViewHolder.recentchat_time = (TextView) convertView.findViewById(R.id.recentchat_time);
			mViewHolder.recentchat_user_iocn = (RoundImageView) convertView.findViewById(R.id.recentchat_user_iocn);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		if (curF != null && mViewHolder != null) {
			// Concatenating with "" or " " turns each value into text, so a null field shows as
			// "null"; the message also gets a trailing space.
			mViewHolder.recentchat_msg.setText(curF.getMsg()+" ");
			mViewHolder.recentchat_name.setText(curF.getNm()+"");
			// The stored time goes through Long.valueOf before DateFormatTools formats it.
			mViewHolder.recentchat_time.setText(DateFormatTools.toDateStr(Long.valueOf(curF.getTime()))+"");
			// The avatar is requested on every bind, recycled rows included, with the icon value
			// converted to text first.
			ImageLoader.getInstance().displayImage(curF.getIc()+"", mViewHolder.recentchat_user_iocn);
		}
		return convertView;
	}

	public class ViewHolder {
		TextView recentchat_msg;
		TextView recentchat_name;
		TextView recentchat_time;
		RoundImageView recentchat_user_iocn;
	}
}
