/*
 * Binds a list of ContentGroup entries to an expandable list. Each group row shows a post's text,
 * optional picture, the names of users who liked it, the group's fComment and its date, and each
 * child row shows one comment. Expanding is driven from outside: tapping the expand prompt tells
 * every registered ExpandGroupListener to open that group and marks the group clicked, while the
 * close row shown for a null last comment tells them to close it and clears the mark. Deletion
 * posts the user id and content id, and the network callback passes the outcome to mHandler, which
 * shows a toast and reports success through OnSuccessCallback.
 */
package com.brivelor.ibb.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.activity.MemoryCommitCommentDialog;
import com.brivelor.ibb.activity.MemoryCommitCommentDialog2;
import com.brivelor.ibb.activity.MemoryContentBigImageActivity;
import com.brivelor.ibb.activity.MemoryContentLikesActivity;
import com.brivelor.ibb.bean.Content;
import com.brivelor.ibb.bean.ContentComment;
import com.brivelor.ibb.bean.ContentGroup;
import com.brivelor.ibb.bean.ContentLike;
import com.brivelor.ibb.customview.RoundImageView;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.popupwindow.MemoryContentPopupWindow;
import com.brivelor.ibb.tools.ClipboardTools;
import com.brivelor.ibb.tools.DateFormatTools;
import com.brivelor.ibb.tools.MyLog;
import com.brivelor.ibb.tools.ParamsUtils;
import com.brivelor.ibb.tools.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivevel.ibb.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Groups are positions in mContentGroupList and children are the entries of that group's
 * getmContentComment(false) list, so both kinds of id are plain positions and shift whenever the
 * list changes.
 */
public class MemoryContentAdapter_New extends BaseExpandableListAdapter {
	public static final String TAG = "MemoryContentAdapter_New";
	public static final String SUCCESS_CALLBACK = "successcallback";
	public static final String CTAG = "content";

	/**
	 * Held by reference: updateListView swaps it, and a caller that edits the list in place must
	 * still call notifyDataSetChanged to redraw.
	 */
	private List<ContentGroup> mContentGroupList;
	private Fragment mFragment;
	private LayoutInflater mInflater = null;
	/**
	 * A set, so registering the same listener twice has no effect; HashSet iteration order is not
	 * defined, so listeners cannot rely on being called in a fixed order.
	 */
	private Set<ExpandGroupListener> expandGroupListenerList = new HashSet<MemoryContentAdapter_New.ExpandGroupListener>();
	
	private HttpPostData mHttpPostData = null;
	public boolean mVisibleShowMore = true;

	public MemoryContentAdapter_New(List<ContentGroup> mContentGroupList, Fragment mFragment) {
		super();
		this.mContentGroupList = mContentGroupList;
		this.mFragment = mFragment;
		// The fragment must be attached when the adapter is built, because getActivity() supplies
		// the inflater's context.
		mInflater = LayoutInflater.from(mFragment.getActivity());
		
		mHttpPostData = HttpPostData.getInstance();
	}

	/*
	 * 刷新ListView
	 */
	public void updateListView(List<ContentGroup> newList) {
		// Stores the caller's list itself rather than a copy, so later edits to newList appear on
		// the next redraw.
		mContentGroupList = newList;
		MemoryContentAdapter_New.this.notifyDataSetChanged();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Passes false like getChildrenCount and getChildView, so all three read the same comment
		// list.
		return mContentGroupList.get(groupPosition).getmContentComment(false)
				.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mContentGroupList.get(groupPosition).getmContentComment(false)
				.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mContentGroupList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mContentGroupList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded,
			View convertView, ViewGroup parent) {
		// When this is null the binding block below is skipped, but the click listeners are still
		// attached.
		Content mcontent = mContentGroupList.get(groupPosition)
				.getmContent();
		GroupViewHolder mGroupViewHolder = null;
		{
			// Recycling: a new row inflates the layout and caches its views in a GroupViewHolder
			// tag, and a reused row reads that tag. Every view below must therefore be set on
			// every call, or the previous post's values stay visible.
			if (convertView == null) {
				mGroupViewHolder = new GroupViewHolder();
				convertView = mInflater.inflate(
						R.layout.item_memory_listview_layout_new, parent, false);
				
				mGroupViewHolder.content_tx_txt =(TextView) convertView.findViewById(R.id.content_tx_txt);
				mGroupViewHolder.content_im_pic =(ImageView) convertView.findViewById(R.id.content_im_pic);
				mGroupViewHolder.content_tx_cmts =(TextView) convertView.findViewById(R.id.content_tx_cmts);
				mGroupViewHolder.content_expandcomments_layout =(LinearLayout) convertView.findViewById(R.id.content_expandcomments_layout);
				mGroupViewHolder.item_memory_listview_comment =(LinearLayout) convertView.findViewById(R.id.item_memory_listview_comment);
				mGroupViewHolder.content_expandcomments_txt =(TextView) convertView.findViewById(R.id.content_expandcomments_txt);
				mGroupViewHolder.content_more_img =(ImageView) convertView.findViewById(R.id.content_more_img);
				mGroupViewHolder.content_tx_time =(TextView) convertView.findViewById(R.id.content_tx_time);
				mGroupViewHolder.content_time_date_tx =(TextView) convertView.findViewById(R.id.content_time_date_tx);
				mGroupViewHolder.content_time_month_tx =(TextView) convertView.findViewById(R.id.content_time_month_tx);
				
				convertView.setTag(mGroupViewHolder);
			} else {
				mGroupViewHolder = (GroupViewHolder) convertView.getTag();
			}

			if (mcontent != null) {
				mGroupViewHolder.content_tx_txt.setText(mcontent
						.getTxt() + " ");

				String portraitUri = mcontent.getPic();
				// Null, empty and the literal text "null" all count as no picture. The view is
				// then hidden, so a recycled row drops the old image.
				if (!TextUtils.isEmpty(portraitUri)
						&& !portraitUri.equals("null")) {
					mGroupViewHolder.content_im_pic
							.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(
							mcontent.getPic(),
							mGroupViewHolder.content_im_pic);
				} else {
					mGroupViewHolder.content_im_pic
							.setVisibility(View.GONE);
				}

				// Cleared first so a row whose like list is null does not keep the previous post's
				// names.
				mGroupViewHolder.content_tx_cmts.setText("");
				List<ContentLike> likeList = mcontent.getLk();
				if (likeList != null) {
					String likeStr = "";
					// Each name is put in front of the earlier ones with a trailing comma, so
					// likes A then B give "B,A,". That string has 4 characters, so only the last
					// comma is cut and "B,A" is shown. Above 10 characters only the first 10 are
					// kept plus "...", which can end mid-name or on a comma. An empty list leaves
					// the text empty.
					for (ContentLike mContentLike : likeList) {
						likeStr = mContentLike.getNa() + "," + likeStr;
					}
					if (likeStr.length() > 10) {
						mGroupViewHolder.content_tx_cmts.setText(
								likeStr.substring(0, 10) + "...");
					} else if (likeStr.length() > 0) {
						mGroupViewHolder.content_tx_cmts.setText(
								likeStr.substring(0, likeStr.length() - 1));
					} else {
						mGroupViewHolder.content_tx_cmts.setText(likeStr + "");
					}
				}
				///////////////////////////////添加收藏评论布局
				if(mContentGroupList.get(groupPosition).getfComment() != null){
					//如果收藏评论不为空，那么显示收藏评论
					mGroupViewHolder.item_memory_listview_comment.setVisibility(View.VISIBLE);
					RoundImageView item_memory_listview_comment_user_icon = 
							(RoundImageView) mGroupViewHolder.item_memory_listview_comment.findViewById(R.id.item_memory_listview_comment_user_icon);
					// The comment views are looked up inside the included layout on every bind
					// instead of being cached in the holder.
					final String ic_url = mContentGroupList.get(groupPosition).getfComment().getIc();
					if (!TextUtils.isEmpty(ic_url) && !ic_url.equals("null")) {
						ImageLoader.getInstance().displayImage(
								ic_url, item_memory_listview_comment_user_icon);
					} else {//没有头像: 回收的行不留上一条评论人的头像
						ImageLoader.getInstance().cancelDisplayTask(item_memory_listview_comment_user_icon);
						item_memory_listview_comment_user_icon.setImageDrawable(null);
					}
					TextView comment_tx_txt = (TextView) mGroupViewHolder.item_memory_listview_comment.findViewById(R.id.comment_tx_txt);
					final String txt = mContentGroupList.get(groupPosition).getfComment().getTxt() ;
					comment_tx_txt.setText(txt);
					
					TextView memory_listview_comment_time = (TextView) mGroupViewHolder.item_memory_listview_comment
							.findViewById(R.id.memory_listview_comment_time);
					TextView memory_listview_comment_user_name = (TextView) mGroupViewHolder.item_memory_listview_comment
							.findViewById(R.id.memory_listview_comment_user_name);
					// Comment times are multiplied by 1000 before being compared with
					// currentTimeMillis, so getTm() is treated as seconds here. The post's own tm
					// further down is passed without that scaling.
					memory_listview_comment_time
							.setText(DateFormatTools.dateDiff(
									Long.valueOf(mContentGroupList.get(groupPosition).getfComment().getTm()) * 1000,
									System.currentTimeMillis()));
					
					memory_listview_comment_user_name
							.setText(mContentGroupList.get(groupPosition).getfComment().getNa() + "");
				}else {
					mGroupViewHolder.item_memory_listview_comment.setVisibility(View.GONE);
				}
				
				/////////////////////////////
				if (mcontent.getCmts() >= 2 && !isExpanded) {// 至少2条评论时显示查看更多
					// Once the prompt has been tapped (isClicked), it stays hidden even while the
					// list reports the group collapsed, until closeGroupById clears the flag. With
					// getCmts() of 5, the text reads expansion + 4 + expansion_else.
					if (!mContentGroupList.get(groupPosition).isClicked()) {
						MyLog.i(TAG,"mcontent.gettxt="+mcontent.getTxt());
						MyLog.i(TAG, "mContent.getCmts() - 1 = " +
								(mcontent.getCmts() - 1));
						mGroupViewHolder.content_expandcomments_layout
								.setVisibility(View.VISIBLE);
						mGroupViewHolder.content_expandcomments_txt.setText(
								mFragment.getString(R.string.expansion)
										+ (mcontent.getCmts() - 1)
										+ mFragment.getString(R.string.expansion_else));
					} else {
						mGroupViewHolder.content_expandcomments_layout
								.setVisibility(View.GONE);
					}
				} else {
					mGroupViewHolder.content_expandcomments_layout
							.setVisibility(View.GONE);
				}

				// The time, day and month fields all come from the same tm value, with 日 and 月
				// appended as day and month suffixes.
				mGroupViewHolder.content_tx_time.setText(DateFormatTools
						.toDateHHMMStr(Long.valueOf(mcontent.getTm())));

				mGroupViewHolder.content_time_date_tx
						.setText(DateFormatTools.toDateDDStr(Long
								.valueOf(mcontent.getTm())) + "日");

				mGroupViewHolder.content_time_month_tx.setText(
						DateFormatTools.toDateMMStr(Long.valueOf(mcontent
								.getTm())) + "月");
			}

			// A new listener and popup are created on every bind, so each one carries the content
			// and position of the row as last drawn. Position is needed by the expand case, which
			// looks the group up again.
			final Content curContent = mcontent;
			HolderOnClickListener mOnClickListenter = new HolderOnClickListener(curContent);
			final MemoryContentPopupWindow mPopWindow = new MemoryContentPopupWindow(
					mFragment.getActivity().getApplicationContext(), mOnClickListenter);
			mOnClickListenter.setmPopupWindow(mPopWindow);
			mOnClickListenter.setPosition(groupPosition);
			mGroupViewHolder.content_expandcomments_layout
					.setOnClickListener(mOnClickListenter);
			mGroupViewHolder.content_more_img
					.setOnClickListener(mOnClickListenter);
			mGroupViewHolder.content_tx_cmts
					.setOnClickListener(mOnClickListenter);
			mGroupViewHolder.content_im_pic
					.setOnClickListener(mOnClickListenter);
			//////////////////////添加收藏评论的点击事件
			if(mContentGroupList.get(groupPosition).getfComment() != null){
				mGroupViewHolder.item_memory_listview_comment
					.setOnClickListener(mOnClickListenter);
				mOnClickListenter.mComment = mContentGroupList.get(groupPosition).getfComment();
			}
			/////////////////////////////////////////////
		}
		return convertView;
	}

	/**
	 * Listeners collapse the view first. Then the clicked flag is cleared so the expand prompt can
	 * show again on the next bind. A groupPosition outside the list makes List.get throw
	 * IndexOutOfBoundsException.
	 */
	public void closeGroupById(final int groupPosition) {
		for (ExpandGroupListener expandGroupListener : expandGroupListenerList) {
			expandGroupListener.closeGroupById(groupPosition);
		}

		mContentGroupList.get(groupPosition).setClicked(false);
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		// A null entry is treated as the end-of-list close row only when it is also the last
		// child.
		ContentComment mContentComment = mContentGroupList.get(groupPosition)
				.getmContentComment(false).get(childPosition);

		if (isLastChild && mContentComment == null) {
			// The close row is inflated fresh each time and never tagged.
			convertView = mInflater
					.inflate(
							R.layout.item_memory_listview_expandable_close_comment_list,
							parent, false);
			View close_comment_button = convertView
					.findViewById(R.id.content_expandcomments_collapsecommentlist);
			close_comment_button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					closeGroupById(groupPosition);
				}
			});
		} else {
			ChildViewHolder mChildViewHolder =null;
			// An untagged recycled view is the close row, so the comment layout is inflated
			// instead of reusing it.
			if(convertView == null || convertView.getTag() == null){
				
				mChildViewHolder = new ChildViewHolder();
				convertView = mInflater
						.inflate(
								R.layout.item_memory_listview_comment_layout,
								parent, false);

				mChildViewHolder.item_memory_listview_comment = 
						(LinearLayout) convertView.findViewById(R.id.item_memory_listview_comment);
				mChildViewHolder.memory_listview_comment_time = (TextView) convertView
						.findViewById(R.id.memory_listview_comment_time);
				mChildViewHolder.memory_listview_comment_user_name = (TextView) convertView
						.findViewById(R.id.memory_listview_comment_user_name);
				mChildViewHolder.comment_tx_txt = (TextView) convertView
						.findViewById(R.id.comment_tx_txt);
				mChildViewHolder.item_memory_listview_comment_user_icon = (RoundImageView) convertView
						.findViewById(R.id.item_memory_listview_comment_user_icon);
				
				convertView.setTag(mChildViewHolder);
				
			}else{
				mChildViewHolder = (ChildViewHolder) convertView.getTag();
			}
			
			if (mContentComment != null) {
				mChildViewHolder.comment_tx_txt
						.setText(mContentComment.getTxt());
				final String ic_url = mContentComment.getIc();
				if (!TextUtils.isEmpty(ic_url) && !ic_url.equals("null")) {
					ImageLoader.getInstance().displayImage(
							mContentComment.getIc(),
							mChildViewHolder.item_memory_listview_comment_user_icon);
				} else {
					ImageLoader.getInstance().cancelDisplayTask(mChildViewHolder.item_memory_listview_comment_user_icon);
					mChildViewHolder.item_memory_listview_comment_user_icon.setImageDrawable(null);
				}
				mChildViewHolder.memory_listview_comment_time.setText(DateFormatTools
										.dateDiff(
												Long.valueOf(mContentComment.getTm()) * 1000,
												System.currentTimeMillis()));

				mChildViewHolder.memory_listview_comment_user_name
						.setText(mContentComment.getNa() + "");

				// This listener gets no popup or position. It is attached only to the comment row,
				// whose case needs just curContent and mComment.
				HolderOnClickListener mOnClickListener = new HolderOnClickListener(
						mContentGroupList.get(groupPosition).getmContent());
				mOnClickListener.mComment = mContentComment;
				mChildViewHolder.item_memory_listview_comment
						.setOnClickListener(mOnClickListener);
			}
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * The adapter never expands or collapses groups itself; it only notifies these listeners with
	 * a group position.
	 */
	public void addExpandGroupListener(ExpandGroupListener expandGroupListener) {
		expandGroupListenerList.add(expandGroupListener);
	}

	public void removeExpandGroupListener(
			ExpandGroupListener expandGroupListener) {
		expandGroupListenerList.remove(expandGroupListener);
	}

	/**
	 * Implementers receive positions from the expand prompt and the close row and do the actual
	 * expanding or collapsing.
	 */
	public interface ExpandGroupListener {
		public void openGroupById(int groupPosition);

		public void closeGroupById(int groupPosition);
	}

	/**
	 * Views of one group row, found once per inflated row and stored as the row's tag.
	 */
	private class GroupViewHolder {

		TextView content_tx_txt;
		ImageView content_im_pic;
		TextView content_tx_cmts;
		LinearLayout content_expandcomments_layout;
		LinearLayout item_memory_listview_comment;
		TextView content_expandcomments_txt;
		ImageView content_more_img;

		TextView content_tx_time;
		TextView content_time_date_tx;
		TextView content_time_month_tx;
	}

	/**
	 * Views of one comment row; a view carrying this tag marks a comment row rather than a close
	 * row.
	 */
	private class ChildViewHolder {
		TextView memory_listview_comment_time;
		TextView memory_listview_comment_user_name;
		TextView comment_tx_txt;
		RoundImageView item_memory_listview_comment_user_icon;
		LinearLayout item_memory_listview_comment;
	}

	/**
	 * One listener serves every clickable view of a row and dispatches on view id. curContent,
	 * mComment, position and mPopupWindow must be set before the case that uses them runs.
	 */
	class HolderOnClickListener implements View.OnClickListener {
		Content curContent = null;
		ContentComment mComment = null;
		int position;
		MemoryContentPopupWindow mPopupWindow;

		public HolderOnClickListener(Content mcontent) {
			curContent = mcontent;
		}

		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.content_tx_cmts:
				//跳转到内容的赞列表
				Intent intent = new Intent(mFragment.getActivity(), MemoryContentLikesActivity.class);
				// The content id goes to the likes screen as a string extra named "cid".
				intent.putExtra("cid", curContent.getCid() + "");
				mFragment.startActivity(intent);
				break;
			case R.id.content_more_img:

				int Y = Util.getScreenHeight(v.getContext());

				int[] viewXY = new int[2];
				v.getLocationOnScreen(viewXY);
				// 弹窗显示在按钮下方后剩余的垂直空间
				int popYOffPixels = (Y - (v.getMeasuredHeight()
						+ viewXY[1] +  
						mPopupWindow.getContentView().getMeasuredHeight()
						));
				// The x offset is the popup width minus the button width and 10, applied
				// leftwards, so the popup's right edge ends 10 px right of the button's right
				// edge. A 400 px popup over a 50 px button gives -340.
				int xoffInPixels = mPopupWindow.getWidth() - (v.getWidth() + 10);
				// If the space left below is negative, the popup is lifted by that amount.
				// Otherwise it overlaps the button by 10 px. Example: screen 1920, button top
				// 1700, height 60 and popup 300 give 1920 - 2060 = -140, so it opens 140 px
				// higher.
				mPopupWindow.showAsDropDown(v, -xoffInPixels, popYOffPixels < 0 ? popYOffPixels : -10);

				break;
			case R.id.item_memory_listview_comment:

				Intent i3 = new Intent();
				i3.setClass(mFragment.getActivity(),MemoryCommitCommentDialog2.class);
				Bundle b3 = new Bundle();
				// Both the tapped comment and its post go to the dialog. Request code 1 sends the
				// result to the fragment's onActivityResult.
				b3.putSerializable("comment_comment", mComment);
				b3.putSerializable(CTAG, curContent);
				i3.putExtras(b3);
				mFragment.startActivityForResult(i3, 1);
				break;
			case R.id.content_expandcomments_layout:
				// Listeners expand the group first. Marking it clicked then hides the prompt on
				// the next bind. position is the value set in getGroupView.
				for (ExpandGroupListener c : expandGroupListenerList) {
					c.openGroupById(position);
				}

				mContentGroupList.get(position).setClicked(true);
				break;
			case R.id.content_copytext_layout:
				// Each popup action dismisses the popup before doing its work.
				mPopupWindow.dismiss();
				
				ClipboardTools.copy(curContent.getTxt(),mFragment.getActivity());
				break;
			case R.id.content_comment_layout:
				mPopupWindow.dismiss();
				Intent intent2 = new Intent();
				intent2.setClass(mFragment.getActivity()
						.getApplicationContext(),
						MemoryCommitCommentDialog.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable(CTAG, curContent);
				intent2.putExtras(bundle);
				mFragment.startActivityForResult(intent2, 1);

				break;
			case R.id.content_delete_layout:
				mPopupWindow.dismiss();
				// Deletion is asynchronous, and the row stays until the owner handles
				// onDeleteSuccess.
				deleteContent(curContent);
				break;
			case R.id.content_im_pic:

				Intent intent3 = new Intent();
				intent3.setClass(mFragment.getActivity(),
						MemoryContentBigImageActivity.class);
				Bundle bundle2 = new Bundle();
				bundle2.putSerializable(CTAG, curContent);
				intent3.putExtras(bundle2);
				mFragment.startActivity(intent3);

				break;
			}
		}

		public MemoryContentPopupWindow getmPopupWindow() {
			return mPopupWindow;
		}

		public void setmPopupWindow(MemoryContentPopupWindow mPopupWindow) {
			this.mPopupWindow = mPopupWindow;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		public void setCurContent(Content curContent) {
			this.curContent = curContent;
		}
	   
	    
	}

	private static final int DELETE_SUCCESS = 1000;
	private static final int DELETE_FAIL    = -1000;
	
	/**
	 * Returns silently, with no toast, when there is no content or no logged-in user. Otherwise it
	 * posts the user id and content id as a form string. The callback keeps the content so the
	 * handler can report which item was removed.
	 */
	private void deleteContent(Content curContent){
		
		if(curContent == null || MyApplication.APP_USER == null) return;
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", MyApplication.APP_USER.getId()+"");//	请求用户ID
		map.put("cid", curContent.getCid()+"");//	请求cid
		DeleteCallback deleteCallBack = new DeleteCallback();
		deleteCallBack.deleteConntent = curContent;
		mHttpPostData.asyncUploadStr(Config.host_DelContent, ParamsUtils
				.toPostStr(map), deleteCallBack);
	}
    
	/**
	 * Builds a Message for each outcome and leaves toasts and the success callback to mHandler.
	 */
	class DeleteCallback implements HttpRequestResultCallback{
		public Content deleteConntent;
		
		@Override
		public void requestSuccess(String urlstr, String resultStr) {
			MyLog.i(TAG, resultStr);
			
			JSONTokener jsonTokener = new JSONTokener(resultStr);
			try {
				JSONObject mJSONObject = (JSONObject) jsonTokener.nextValue();

				// A z of 1 means deleted. Any other value, a missing z or a JSON syntax error all
				// end in DELETE_FAIL.
				int z = mJSONObject.getInt("z");
			
				Message msg = new Message();
				if(z == 1){ //删除成功
					msg.arg1 = DELETE_SUCCESS;
					msg.obj = deleteConntent;
				}else{
					msg.arg1 = DELETE_FAIL;
				}
				mHandler.sendMessage(msg);
			} catch (JSONException e) {
				
				Message msg = new Message();
				msg.arg1 = DELETE_FAIL;
				mHandler.sendMessage(msg);
			}
		}

		@Override
		public void requestFail(String urlstr, int errcode, int state, String errmsg) {

			Message msg = new Message();
			msg.arg1 = DELETE_FAIL;
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Created without a Looper argument, so it is bound to the looper of the thread that
	 * constructs the adapter, and handleMessage runs there. arg1 selects the outcome; obj holds
	 * the deleted Content on success.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.arg1){
			case DELETE_SUCCESS:
				if(mFragment.getActivity()!=null)//回答到来前已离开回忆页 (fragment 已 detach) 时不再提示
					Toast.makeText(mFragment.getActivity(), mFragment.getString(R.string.del_success), Toast.LENGTH_SHORT).show();
				// The owner learns of a successful delete only through this call, which still
				// happens after the fragment has detached. With no callback set, nothing removes
				// the item from the list.
				if(mCallback!=null)
					mCallback.onDeleteSuccess((Content)msg.obj);
				break;
			case DELETE_FAIL:
				if(mFragment.getActivity()!=null)
					Toast.makeText(mFragment.getActivity(), mFragment.getString(R.string.del_fail), Toast.LENGTH_SHORT).show();
				break;
			}
			
			super.handleMessage(msg);
		};
	};
	
	
	private OnSuccessCallback mCallback;
	public void setOnSuccessCallback(OnSuccessCallback callback){
		mCallback = callback;
	}
	
	/**
	 * Extending Serializable lets an implementation travel in a Bundle; only onDeleteSuccess is
	 * called in this class.
	 */
	public interface OnSuccessCallback extends Serializable{
		void onCommentArticleSuccess();
		void onCommentContentSuccess();
		void onDeleteSuccess(Content delData);
	}
}
