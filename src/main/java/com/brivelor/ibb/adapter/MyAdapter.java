/*
 * Fills a popup list with text-and-icon rows from PopAdapterBean items, and carries a
 * friend-deletion request whose result is reported back through a handler. deleteFriendAction
 * posts the current user's id and the target id to the delete endpoint. Its callback parses the
 * reply and sends SUCCESS or FAIL to the handler, which shows a toast and, on success, redraws the
 * list. The popup and click listener are stored only by the constructors that take them.
 */
package com.brivelor.ibb.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.bean.PopAdapterBean;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.tools.ParamsUtils;
import com.mivevel.ibb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

public class MyAdapter extends BaseAdapter {
	
	/**
	 * 弹出PopWindow对象
	 */
	private PopupWindow pop;
	/**
	 * 弹出列表要显示的内容
	 */
	private List<PopAdapterBean> names;
	/**
	 * 上下文对象
	 */
	private Context context;
	
	/** 选择好友  删除好友操作*/
	private View.OnClickListener itemsOnClick;
	/**
	 * Id of the friend most recently passed to deleteFriendAction.
	 */
	private String uid;
	
	public MyAdapter(Context context,List<PopAdapterBean> names){
		this.context = context;
		this.names = names;
		// Each constructor takes the client from HttpPostData.getInstance(), which
		// deleteFriendAction needs before it can post.
		mHttpClient = HttpPostData.getInstance();
	}
	
	public MyAdapter(Context context,ArrayList<PopAdapterBean> names,PopupWindow pop){
		this.context = context;
		this.names = names;
		this.pop = pop;
		mHttpClient = HttpPostData.getInstance();
	}
	
	public MyAdapter(Context context,ArrayList<PopAdapterBean> names,PopupWindow pop,View.OnClickListener itemsOnClick){
		this.context = context;
		this.names = names;
		this.pop = pop;
		this.itemsOnClick = itemsOnClick;
		mHttpClient = HttpPostData.getInstance();
	}
	

	@Override
	public int getCount() {
		return names == null ? 0 : names.size();
	}

	@Override
	public Object getItem(int position) {
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; only its text and icon are rebound below.
		if(convertView == null){
			convertView = View.inflate(context, R.layout.popwindow_item, null);
		}
		PopAdapterBean bean = names.get(position);
		TextView tv_name = (TextView) convertView.findViewById(R.id.text);
		
		// An exception here stops binding for this row without being reported, and fields already
		// set keep their new values.
		try {
			tv_name.setText(bean.getNameText());
			tv_name.setTextSize(18);
			
			ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
			icon.setImageDrawable(context.getResources().getDrawable(bean.getIconId()));
		} catch (Exception e) {
		} 
		
		return convertView;
	}

	/**
	 * 删除联系人操作
	 * */
	
	private HttpRequestResultCallback deleteFriendAction = new HttpRequestResultCallback() {
		@Override
		public void requestSuccess(String urlStr, String resultStr) {
			JSONTokener jsonParser = new JSONTokener(resultStr);
			JSONObject curobj = null;
			Message msg = new Message();
			try {
				// The reply must be a JSON object whose "z" field is 1 for success; any other
				// value, a non-object reply or a missing field all end as FAIL.
				curobj = (JSONObject) jsonParser.nextValue();
				int res = curobj.getInt("z");
				if (res == 1) {
					msg.what = SUCCESS;
					handler.sendMessage(msg);
				} else {
					msg.what = FAIL;
					handler.sendMessage(msg);
				}
				Log.d("adapter", "\u70b9\u51fb\u4e86\u5220\u9664\u597d\u53cb\u6309\u94ae\uff01\uff01\uff01\uff0111111111111\uff01");
			} catch (Exception e) {
				e.printStackTrace();
				msg.what = FAIL;
				handler.sendMessage(msg);
			}
		}

		@Override
		public void requestFail(String urlStr, int errCode,
								int httpResponseCode, String errMsg) {
			// Network or HTTP failures report the same FAIL as a rejected reply.
			Message msg = new Message();
			msg.what = FAIL;
			handler.sendMessage(msg);
		}
	};

	protected void deleteFriendAction(String uid) {
		this.uid = uid;//要删除的好友id
		String UID = MyApplication.APP_USER.getId();
		// Nothing is sent when the logged-in user's id is null or empty, so no toast appears
		// either.
		if (null != UID && !TextUtils.isEmpty(UID)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", UID);
			map.put("oid", uid);
			mHttpClient.asyncUploadStr(Config.host_delFriend,
					ParamsUtils.toPostStr(map), deleteFriendAction);
		}
	}
	
	private HttpPostData mHttpClient;
	
	private static final int FAIL = 1001;
	private static final int SUCCESS = 1002;
	
	/**
	 * A Handler built with no arguments binds to the looper of the thread that creates the
	 * adapter, so the callback's messages are handled there, where toasts and notifyDataSetChanged
	 * run.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case FAIL:
				Toast.makeText(context,
						"删除好友失败！", Toast.LENGTH_LONG)
						.show();
				break;
			case SUCCESS:
				// Redraws the rows from names; the list itself is not changed here.
				notifyDataSetChanged();
				Toast.makeText(context,
						"删除好友成功！", Toast.LENGTH_LONG)
						.show();
				break;
			}
		}
	};
}
