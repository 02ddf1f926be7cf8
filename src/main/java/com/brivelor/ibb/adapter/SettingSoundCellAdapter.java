/*
 * Lists push sounds by display name and marks with a visible check image the one that isCurSound
 * reports as matching sel_sound. The constructor copies the given list into its own, and getItem
 * and getView check each position against that copy.
 */
package com.brivelor.ibb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivelor.ibb.bean.PushSoundObject;
import com.mivevel.ibb.R;

import java.util.ArrayList;

public class SettingSoundCellAdapter extends BaseAdapter{
	
	private Context mContext;
	private ArrayList<PushSoundObject> sound_list = new ArrayList<PushSoundObject>();
	/**
	 * Starts empty. setSel_sound only stores the value, so rows change the next time getView runs,
	 * such as after notifyDataSetChanged.
	 */
	private String sel_sound = "";
	
	public String getSel_sound() {
		return sel_sound;
	}

	public void setSel_sound(String sel_sound) {
		this.sel_sound = sel_sound;
	}

	public SettingSoundCellAdapter(Context context,ArrayList<PushSoundObject> sound)
	{
		mContext = context;
		
		// A null or empty argument leaves the list empty, so the adapter shows no rows.
		if(null != sound && sound instanceof ArrayList<?> && sound.size() > 0)
		{
			sound_list.clear();
			sound_list.addAll(sound);
		}
	}
	@Override
	public int getCount() {
		return sound_list.size();
	}

	@Override
	public Object getItem(int position) {
		// An out-of-range position returns null instead of throwing.
		return position < sound_list.size() ? sound_list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if(convertView == null)
		{
			holder = new ViewHolder();
			
			convertView = LayoutInflater.from(mContext).inflate(R.layout.setting_sound_celllayout, null,false);
			
			holder.title_text = (TextView) convertView.findViewById(R.id.setting_sound_cell_title);
			holder.select_img = (ImageView) convertView.findViewById(R.id.setting_sound_cell_select);
			
			convertView.setTag(holder);
		}else{
			
			holder = (ViewHolder) convertView.getTag();
		}
		
		if(position < sound_list.size())
		{
			PushSoundObject onepush = sound_list.get(position);
			if(null != onepush && onepush instanceof PushSoundObject)
			{
				// A row whose layout lacks either view is left unbound.
				if(null != holder.title_text && null != holder.select_img)
				{
					holder.title_text.setText(onepush.show_name);
					
					// A matching sound shows the check image; other rows hide it with INVISIBLE,
					// which still keeps its space in the row.
					if(onepush.isCurSound(sel_sound))
						holder.select_img.setVisibility(View.VISIBLE);
					else
						holder.select_img.setVisibility(View.INVISIBLE);
				}
			}
		}
		return convertView;
	}
	
	
	class ViewHolder 
	{
		// 标题
		TextView title_text;
		// 选择图标
		ImageView select_img;
	}
}
