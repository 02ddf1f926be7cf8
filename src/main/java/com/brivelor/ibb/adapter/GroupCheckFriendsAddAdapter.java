/*
 * Shows friend-add requests as rows with a name, message, avatar and accept/reject buttons, and
 * sends the user's decision to the server. Tapping accept or reject hides the buttons, shows a
 * notice, writes state "2" or "3" into the CheckFriend and posts the request id, the user's id and
 * the state. One of two shared callbacks turns the reply into a result code in Message.arg1, and
 * mHandler maps that code to a toast. Requests whose state is already 2 or 3 render as a notice
 * instead of buttons.
 */
package com.brivelor.ibb.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.bean.CheckFriend;
import com.brivelor.ibb.customview.RoundImageView;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.tools.ParamsUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivevel.ibb.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GroupCheckFriendsAddAdapter extends BaseAdapter {
    private Context mContext;
    private List<CheckFriend> checkList;
    /**
     * The *_SUCCESS, *_FAIL and NETWORLK_FAIL codes travel in Message.arg1; the CHECK_STATE values
     * are both sent to the server as state and stored as strings in CheckFriend.
     */
    public static final int ACCECPT_FAIL = -100;
    public static final int ACCECPT_SUCCESS = 100;
    public static final int CHECK_STATE_ACCECPT = 2;
    public static final int CHECK_STATE_REJECT = 3;
    public static final int REJECT_FAIL = -101;
    public static final int REJECT_SUCCESS = 101;
    public static final int NETWORLK_FAIL = -103;

    HttpPostData mHttpPostData;
    /**
     * Bound to the looper of the thread that creates the adapter; it switches on arg1 rather than
     * what, and ignores codes it does not know.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.arg1) {
                case REJECT_SUCCESS:
                    showNotice(mContext.getString(R.string.refuse_success));
                    break;
                case REJECT_FAIL:
                    showNotice(mContext.getString(R.string.refuse_fail));
                    break;
                case ACCECPT_SUCCESS:
                    showNotice(mContext.getString(R.string.add_success));
                    break;
                case ACCECPT_FAIL:
                    showNotice(mContext.getString(R.string.add_fail));
                    break;
                case NETWORLK_FAIL:
                    showNotice(mContext.getString(R.string.network_unavailalbe));
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        };
    };


    public GroupCheckFriendsAddAdapter(Context mContext, List<CheckFriend> checkList) {
        this.mContext = mContext;
        this.checkList = checkList;
        mHttpPostData = HttpPostData.getInstance();
    }

    /**
     * The adapter holds the given list itself rather than a copy, and notifyDataSetChanged makes
     * the list view rebind every row from it.
     */
    public void update(List<CheckFriend> checkList)
    {
        this.checkList = checkList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return checkList != null ? checkList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return checkList != null ? checkList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // checkList is not null-checked here; the list view only asks for positions below
        // getCount, which is 0 for a null list.
        final CheckFriend curFriend = checkList.get(position);

        final ViewHolder viewHolder = new ViewHolder();
        // Every call inflates a fresh row and ignores convertView, so a row never carries button
        // visibility or an avatar over from another request; the tag set below is not read back in
        // this adapter.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_group_checkfriends_layout, parent, false);
        // 控件初始化
        viewHolder.checkfrend_accept_bt = (Button) view.findViewById(R.id.checkfrend_accept_bt);
        viewHolder.checkfrend_reject_bt = (Button) view.findViewById(R.id.checkfrend_reject_bt);
        viewHolder.checkfriend_acount = (TextView) view.findViewById(R.id.checkfriend_acount);
        viewHolder.checkfriend_name = (TextView) view.findViewById(R.id.checkfriend_name);
        viewHolder.checkfriend_user_iocn = (RoundImageView) view.findViewById(R.id.checkfriend_user_iocn);
        viewHolder.checkfriends_bt_layout = (LinearLayout) view.findViewById(R.id.checkfriends_bt_layout);
        viewHolder.checkfriends_notice_layout = (LinearLayout) view.findViewById(R.id.checkfriends_notice_layout);
        viewHolder.checkfriends_notice_tx = (TextView) view.findViewById(R.id.checkfriends_notice_tx);
        view.setTag(viewHolder);

        String mes = curFriend.getMes();
        // An empty message or the literal text "null" is shown as a single space.
        if (TextUtils.isEmpty(mes) || "null".equals(mes))
        {
            viewHolder.checkfriend_acount.setText(" ");
        }
        else
        {
            viewHolder.checkfriend_acount.setText(curFriend.getMes()+"");
        }
        // Concatenating with "" turns a null name into the text "null" instead of passing null to
        // setText.
        viewHolder.checkfriend_name.setText(curFriend.getNa()+"");

        String ic = curFriend.getIc();

        // Without a usable icon URL the avatar keeps whatever the layout defines.
        if (TextUtils.isEmpty(ic) || "null".equals(ic))
        {
            //do nothing
        }
        else
        {
            // 加载用户头像
            ImageLoader.getInstance().displayImage(curFriend.getIc(),viewHolder.checkfriend_user_iocn);
        }

        String state = curFriend.getState();
        // State is compared as a string with "2" and "3"; any other value, including null, leaves
        // the buttons and notice as the layout defines them.
        if ((CHECK_STATE_ACCECPT + "").equals(state) || (CHECK_STATE_REJECT + "").equals(state)) {// 已处理的请求不再显示按钮
            viewHolder.checkfriends_bt_layout.setVisibility(View.GONE);
            viewHolder.checkfriends_notice_layout.setVisibility(View.VISIBLE);
            viewHolder.checkfriends_notice_tx.setText((CHECK_STATE_ACCECPT + "").equals(state) ? R.string.accept : R.string.reject);
        }

        viewHolder.checkfrend_accept_bt.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                //接受
                viewHolder.checkfriends_bt_layout.setVisibility(View.GONE);
                viewHolder.checkfriends_notice_layout.setVisibility(View.VISIBLE);
                viewHolder.checkfriends_notice_tx.setText(R.string.accept);
                // Storing the state in the bean makes later rebinds of this row show the notice
                // instead of the buttons.
                curFriend.setState(CHECK_STATE_ACCECPT + "");
                CheckAddFriend(curFriend.getId(),CHECK_STATE_ACCECPT,checkCallBack1);
            }
        });


        viewHolder.checkfrend_reject_bt.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {   //拒绝
                viewHolder.checkfriends_bt_layout.setVisibility(View.GONE);
                viewHolder.checkfriends_notice_layout.setVisibility(View.VISIBLE);
                viewHolder.checkfriends_notice_tx.setText(R.string.reject);
                curFriend.setState(CHECK_STATE_REJECT + "");
                CheckAddFriend(curFriend.getId(),CHECK_STATE_REJECT,checkCallBack2);
            }
        });
        return view;
    }

    private class ViewHolder {
        TextView checkfriend_acount;
        TextView checkfriend_name;
        RoundImageView checkfriend_user_iocn;
        Button checkfrend_accept_bt;
        Button checkfrend_reject_bt;
        LinearLayout checkfriends_bt_layout;
        LinearLayout checkfriends_notice_layout;
        TextView checkfriends_notice_tx;

    }


    /**
     *  加好友验证
     */

    private void CheckAddFriend(String oid,int state,HttpRequestResultCallback checkCallBack) {
        if (MyApplication.APP_USER != null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("oid", oid);
            params.put("id", MyApplication.APP_USER.getId()+"");
            params.put("state", state+"");
            mHttpPostData.asyncUploadStr(Config.host_CheckAddFriend, ParamsUtils.toPostStr(params),checkCallBack);
        }
    }
    /**
     *
     * 同意
     */
    private HttpRequestResultCallback checkCallBack1 = new HttpRequestResultCallback()
    {

        @Override
        public void requestSuccess(String urlStr, String resultStr)
        {
            try
            {
                JSONTokener jsonTokener = new JSONTokener(resultStr);
                JSONObject resultObj = (JSONObject) jsonTokener.nextValue();
                int z = resultObj.getInt("z");
                // Only arg1 is set; what stays 0, which mHandler never reads.
                Message msg = new Message();
                if (z == 1) {
                    msg.arg1 = ACCECPT_SUCCESS;
                } else {
                    msg.arg1 = ACCECPT_FAIL;
                }
                mHandler.sendMessage(msg);
            }
            catch (JSONException e)
            {
                Message msg = new Message();
                msg.arg1 = ACCECPT_FAIL;
                mHandler.sendMessage(msg);
            }
        }

        @Override
        public void requestFail(String urlStr, int requestType, int response, String errorMsg)
        {
            Message msg = new Message();
            msg.arg1 = NETWORLK_FAIL;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * 拒绝
     */
    private HttpRequestResultCallback checkCallBack2 = new HttpRequestResultCallback()
    {

        @Override
        public void requestSuccess(String urlStr, String resultStr)
        {
            try
            {
                JSONTokener jsonTokener = new JSONTokener(resultStr);
                JSONObject resultObj = (JSONObject) jsonTokener.nextValue();
                int z = resultObj.getInt("z");
                Message msg = new Message();
                if (z == 1) {
                    msg.arg1 = REJECT_SUCCESS;
                } else {
                    msg.arg1 = REJECT_FAIL;
                }
                mHandler.sendMessage(msg);
            }
            catch (JSONException e)
            {
                Message msg = new Message();
                msg.arg1 = REJECT_FAIL;
                mHandler.sendMessage(msg);
            }
        }

        @Override
        public void requestFail(String urlStr, int requestType, int response, String errorMsg)
        {
            Message msg = new Message();
            msg.arg1 = NETWORLK_FAIL;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Toasts with the adapter's context; mHandler calls this on its own looper thread.
     */
    private void showNotice(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }
}
