/*
 * Shows a chat history, one row per MessageBean, with a right-side layout for the signed-in user's
 * own messages and a left-side layout with the sender name for everyone else. Each row then gets
 * the avatar, the message text and a formatted time. The adapter keeps the caller's list itself,
 * so setMsgList, clearData or outside edits show only after notifyDataSetChanged runs.
 */
package com.brivelor.ibb.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.bean.MessageBean;
import com.brivelor.ibb.customview.RoundImageView;
import com.brivelor.ibb.tools.DateFormatTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivevel.ibb.R;

import java.util.ArrayList;
import java.util.List;

public class ChatMessageAdapter extends BaseAdapter {
	private List<MessageBean> msgList = new ArrayList<MessageBean>();
	private Context mContext;
	/**
	 * Avatars show the loading drawable while loading and on failure, and are cached on disk but
	 * not in memory.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading).showImageOnFail(R.drawable.loading).cacheInMemory(false).cacheOnDisk(true).build();



	public ChatMessageAdapter(List<MessageBean> msgList,Context mContext) {
		super();
		this.msgList = msgList;
		this.mContext = mContext;
	}

	@Override
	public synchronized void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return msgList.size();
	}

	@Override
	public Object getItem(int position) {
		return msgList.get(position);
	}


	@Override
	public long getItemId(int position) {
		return position;
	}

	public List<MessageBean> getMsgList() {
		return msgList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MessageBean message = msgList.get(position);

		// The user id is compared as text, so a uid of 42 matches only an id of "42". A new row is
		// inflated on every call instead of reusing convertView, so each row always has the layout
		// for its sender.
		if (MyApplication.APP_USER.getId().equals(String.valueOf(message.getUid()))) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_message_item_right, null);
            View sendView = convertView.findViewById(R.id.sended);
            sendView.setVisibility(message.showPg?View.VISIBLE:View.GONE);
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_message_item_left, null);
            TextView tv_username = (TextView) convertView.findViewById(R.id.tv_username);
            tv_username.setText(String.valueOf(message.getSnm()));
        }


		RoundImageView iv_userhead = (RoundImageView) convertView.findViewById(R.id.iv_userhead);
		String pic = message.getPic();
		// An empty URL or the literal text "null" skips loading and keeps the layout's default
		// image.
		if ((!TextUtils.isEmpty(pic)) && (!pic.equals("null"))) {
			ImageLoader.getInstance().displayImage(message.getPic(), iv_userhead, options);
		}
		TextView tv_chatcontent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
		TextView tv_sendtime = (TextView) convertView.findViewById(R.id.tv_sendtime);
		
		tv_chatcontent.setText(String.valueOf(message.getMsg()));
		tv_sendtime.setText(DateFormatTools.toDateString(message.getTm()));


		return convertView;
	}

	public void setMsgList(List<MessageBean> msgList) {
		this.msgList = msgList;
	}

	/**
	 * Empties the held list in place without notifying, so call notifyDataSetChanged afterwards to
	 * refresh.
	 */
	public void clearData() {
		if (msgList != null && msgList.size() > 0) {
			msgList.clear();
		}
	}

}
