/*
 * Backs a list of friends with a checkbox on each row and a letter header over each group, where
 * the grouping comes from each Friend's sort letters. Checked state lives in isSelected, keyed by
 * row position. It is filled with false at construction and from each Friend's own flag when
 * updateListView swaps in a new list. For each row, getView gets the first-letter code from
 * getSectionForPosition and shows the header only when getPositionForSection says this row is the
 * first with that code. Tapping a row's avatar opens a detail screen for that friend.
 */
package com.brivelor.ibb.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivelor.ibb.activity.GroupFriendsDetailActivity;
import com.brivelor.ibb.bean.Friend;
import com.brivelor.ibb.customview.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivevel.ibb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupMyFriendsListviewAdapter extends BaseAdapter {
	private List<Friend> friendList = new ArrayList<Friend>();
	private Context context;
	private LayoutInflater inflater = null;
	/**
	 * Maps row position to checked flag; getView unboxes the entry for each bound position, so
	 * every position in friendList needs a key here.
	 */
	private HashMap<Integer, Boolean> isSelected;
	DisplayImageOptions options = null;

	public GroupMyFriendsListviewAdapter(Context c, List<Friend> list) {
		context = c;
		friendList = list;
		isSelected = new HashMap<Integer, Boolean>();
		// Avatars are cached on disk only, not in memory; the loading drawable is shown both while
		// fetching and on failure.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.loading)
		.showImageOnFail(R.drawable.loading)
		.cacheInMemory(false).cacheOnDisk(true)
		.build();
		initData();
	}

	/**
	 * Keys 0 to list size minus one are overwritten with each Friend's isSelected(); keys past the
	 * new size keep their old values.
	 */
	public void updateListView(ArrayList<Friend> list) {
		friendList = initData(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.friendList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.friendList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Friend mContent = friendList.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.item_group_myfriends_layout,
					null);
			holder.acount = (TextView) convertView.findViewById(R.id.acount);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.catalog = (TextView) convertView.findViewById(R.id.catalog);
			holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
			holder.user_info_layout = (RelativeLayout) convertView.findViewById(R.id.user_info_layout);
			holder.user_iocn = (RoundImageView) convertView.findViewById(R.id.user_iocn);
			holder.user_iocn.setImageResource(R.drawable.d);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// Recycled views get the default picture again, because the loader below runs only
			// when the friend has an icon URL and would otherwise leave the previous row's image
			// in place.
			holder.user_iocn.setImageResource(R.drawable.d);
		} 
		/**
		 * 根据position获取分类的首字母的Char ascii值
		 */
		int section = getSectionForPosition(position);

		/**
		 * 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
		 */
		if (position == getPositionForSection(section)) {
			// Example with sort letters "A", "A", "B": row 0 has section 65 and
			// getPositionForSection(65) returns 0, so it shows "A"; row 1 also gets 0 back, not 1,
			// so its header is hidden; row 2 is the first 66 and shows "B".
			holder.catalog.setVisibility(View.VISIBLE);
			holder.catalog.setText(mContent.getSortLetters());
		} else {
			holder.catalog.setVisibility(View.GONE);
		}
		// The account text is filled in, but the view stays hidden.
		holder.acount.setVisibility(View.GONE);
		holder.acount.setText(friendList.get(position).getAt()+"");
		holder.name.setText(friendList.get(position).getNm()+"");
		holder.checkbox.setChecked(getIsSelected().get(position));
		// A new listener is set on every bind, so a recycled avatar opens the friend at its
		// current position, captured as mContent.
		holder.user_iocn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, GroupFriendsDetailActivity.class);
				intent.putExtra("friend", mContent);
				context.startActivity(intent);
			}});	
		if (!TextUtils.isEmpty(friendList.get(position).getIc())) {
			ImageLoader.getInstance().displayImage(friendList.get(position).getIc(), holder.user_iocn, options);		
		}
		return convertView;
	}

	public final class ViewHolder {
		public TextView catalog;
		public TextView acount;
		public TextView name;
		public RoundImageView user_iocn;
		public CheckBox checkbox;
		public RelativeLayout user_info_layout;
	}

	public HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		this.isSelected = isSelected;
	}

	private void initData() {
		for (int i = 0; i < friendList.size(); i++) {
			getIsSelected().put(i, false);
		}
	}

	private ArrayList<Friend> initData(ArrayList<Friend> list) {
		for (int i = 0; i < list.size(); i++) {
			getIsSelected().put(i, list.get(i).isSelected());
		}
		return list;
	}

	/**
	 * Returns the code of the first sort character as written, or 0 when the letters are empty; 0
	 * never matches in getPositionForSection, so such rows get no header.
	 */
	public int getSectionForPosition(int position) {
		String sortStr = friendList.get(position).getSortLetters();
		return !TextUtils.isEmpty(sortStr) ? (int)sortStr.charAt(0) : 0;
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
		// A linear scan from the top, so each header check costs up to getCount() steps; the first
		// match wins, which is what makes a row the start of its group, and -1 means no row has
		// that code.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = friendList.get(i).getSortLetters();
			if (TextUtils.isEmpty(sortStr)) {
				continue;
			}
			// The stored letter is uppercased before comparing, so only uppercase section codes
			// can match here.
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}	
}
