/*
 * Lists contacts with two name fields and a status label that invites them, offers to add them, or
 * marks them as existing friends. Rows are recycled through a ViewHolder. The list starts null and
 * is set through setList, which does not notify, so callers must call notifyDataSetChanged to
 * redraw.
 */
package com.brivelor.ibb.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivelor.ibb.bean.ContractBean;
import com.mivevel.ibb.R;

import java.util.ArrayList;

public class ContractAdapter extends BaseAdapter{

	// 上下文
	private Context context;

	// 集合
	private ArrayList<ContractBean> contracts;
	
	/**
	 * 构造器
	 * 
	 * @param context
	 */
	public ContractAdapter(Context context) {
		super();
		// 将传进来的上下文赋值给本类对象
		this.context = context;
	}


	@Override
	public int getCount() {
		return contracts == null?0:contracts.size();
	}

	@Override
	public Object getItem(int postion) {
		return contracts.get(postion);
	}

	@Override
	public long getItemId(int id) {
		// Returns the position itself as the id.
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 定义一个ViewHolder对象
		ViewHolder mHolder = null;
		// 如果convertView对象为空的话
		if (convertView == null) {
			// 实例化mHolder对象的时候
			convertView = LayoutInflater.from(context).inflate(R.layout.contact_list_item, null);
			mHolder = new ViewHolder();
			mHolder.englishName = (TextView) convertView.findViewById(R.id.englishName);
			mHolder.chinaName = (TextView) convertView.findViewById(R.id.chinaName);
			mHolder.status = (TextView) convertView.findViewById(R.id.status);
			// 将对象方法convertView对象的Tag上
			convertView.setTag(mHolder);
		} else {
			// 否则直接从convertView对象里面取出mHolider对象
			mHolder = (ViewHolder) convertView.getTag();
		}
		// 取出当前postion位置上的对象
		ContractBean bean = contracts.get(position);

		int s = bean.getS();
		String name  = bean.getContractName();
		String englishName = bean.getEnglishName();

		// Status 0 shows the invite text in orange, 1 shows the add-friend text in green, and 2
		// shows the already-friends text in grey. Any other value leaves the status text and
		// colour untouched.
		if(s == 0){
			mHolder.status.setText(R.string.invite_friends);
			mHolder.status.setTextColor(Color.parseColor("#ff935e"));
		}else if(1 == s){
			mHolder.status.setText(R.string.addFriend);
			mHolder.status.setTextColor(Color.parseColor("#2dcc70"));
		}else if(2 == s){
			mHolder.status.setText(R.string.friended_already);
			mHolder.status.setTextColor(Color.parseColor("#9a9a9a"));
		}
		
		// Empty names are set to "" explicitly so a recycled row does not keep the previous
		// contact's text.
		if(!TextUtils.isEmpty(englishName)){
			mHolder.englishName.setText(englishName);
		}else {
			mHolder.englishName.setText("");
		}
		if(!TextUtils.isEmpty(name)){
			mHolder.chinaName.setText(name);
		}else {
			mHolder.chinaName.setText("");
		}
		return convertView;
	}
	
	class ViewHolder {    
		TextView englishName;
		TextView chinaName;
		TextView status;  
	}  
	
	/**
	 * Clears the list in place, which is the caller's own list because setList keeps the
	 * reference. Returns false only when no list has been set.
	 */
	public boolean clearData(){
		if (contracts != null) {
			contracts.clear();
			return true;
		}
		return false;
	}
	
	public void setList(ArrayList<ContractBean> contracts) {
		this.contracts = contracts;
	}
}
