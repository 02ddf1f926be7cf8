/*
 * Lists friends under letter headers, each row with a name, an icon and a checkbox whose state
 * comes from a position-keyed map. The map is static, so every instance and every caller of
 * getIsSelected or setIsSelected share one selection state. Each constructor replaces it with a
 * fresh map set all false, while updateListView instead seeds it from each friend's own isSelected
 * flag. A row shows its header only when it is the first position whose sort letter matches its
 * own.
 */
package com.brivelor.ibb.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivelor.ibb.bean.Friend;
import com.brivelor.ibb.customview.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivevel.ibb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectFriendsListviewAdapter extends BaseAdapter {

    private List<Friend> friendList = new ArrayList<Friend>();
    private LayoutInflater inflater = null;
    private Context context;
    DisplayImageOptions options = null;

    /**
     * Keys are list positions, not friend ids, so the map has to be refilled whenever the list
     * order or size changes.
     */
    private static HashMap<Integer, Boolean> isSelected;

    public SelectFriendsListviewAdapter(Context context, List<Friend> friendList) {
        this.context = context;
        this.friendList = friendList;
        isSelected = new HashMap<Integer, Boolean>();
        // 初始化数据
        options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.loading)               // loading图片
		.showImageOnFail(R.drawable.loading)             // 加载失败图片
		.cacheInMemory(false)            // 加载图片时不在内存中缓存
		.cacheOnDisk(true)              // 加载图片时会在磁盘中加载缓存
		.build();     
        // Runs after friendList is set because it sizes the map from that list.
        initData();
    }
    
    public void updateListView(ArrayList<Friend> friendList){
    	// Stores the same list it receives, after copying each friend's selected flag into the map
    	// at that friend's position.
    	this.friendList = initData(friendList);
    	this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return friendList.size();
    }

    @Override
    public Object getItem(int position) {
        return friendList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        Friend mContent = friendList.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_select_friends_layout, null);
            holder.acount = (TextView) convertView.findViewById(R.id.acount);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.catalog = (TextView) convertView.findViewById(R.id.catalog);
            holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
            holder.user_info_layout = (RelativeLayout) convertView.findViewById(R.id.user_info_layout);
            holder.user_iocn = (RoundImageView) convertView.findViewById(R.id.user_iocn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        
		// 根据position获取分类的首字母的Char ascill值
		int section = getSectionForPosition(position);
		// 如果当前位置等于该分类首字母的Char的位置，则认为是第一次出现
		if (position == getPositionForSection(section)) {
			// Example: with sort letters "A", "A", "B", positions 0 and 2 show headers "A" and
			// "B", while position 1 hides its header.
			holder.catalog.setVisibility(View.VISIBLE);
			holder.catalog.setText(mContent.getSortLetters());
		} else {
			holder.catalog.setVisibility(View.GONE);
		}
        
        // The account text is hidden on every row.
        holder.acount.setVisibility(View.GONE);
        
        holder.name.setText(String.valueOf(friendList.get(position).getNm()));
        // Unboxes the stored Boolean, so every bound position needs an entry in the map.
        holder.checkbox.setChecked(getIsSelected().get(position));
        
        // Only a non-empty icon URL starts a load; otherwise the view keeps its current image.
        if(!TextUtils.isEmpty(friendList.get(position).getIc())){
        	ImageLoader.getInstance().displayImage(friendList.get(position).getIc(), holder.user_iocn, options);
        }
        
        
        return convertView;
    }
    

    public final class ViewHolder {
        public TextView acount;
        public TextView name;
        public TextView catalog;
        public CheckBox checkbox;

        public RelativeLayout user_info_layout;
        public RoundImageView user_iocn;
    }

    /**
     * Returns the static map itself, so changes made through it are seen by every adapter.
     */
    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
        SelectFriendsListviewAdapter.isSelected = isSelected;
    }

    // 初始化 设置所有item都为未选择
    private void initData() {
        for (int i = 0; i < friendList.size(); i++) {
            getIsSelected().put(i, false);
        }
    }
    
    // 初始化 按好友的选择状态设置item
    private ArrayList<Friend> initData(ArrayList<Friend> friendList) {
        for (int i = 0; i < friendList.size(); i++) {
            getIsSelected().put(i, friendList.get(i).isSelected());
        }
        
         return  friendList;
    }
    
	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascill值
	 */
	public int getSectionForPosition(int position) {
		// Returns the first sort letter as its char code, so 'B' gives 66; an empty sort string
		// would throw here.
		return friendList.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ascill值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
		// Scans from the top and returns the first index whose uppercased first letter equals
		// section, or -1 when none matches, in which case the caller shows no header.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = friendList.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}
    
}
