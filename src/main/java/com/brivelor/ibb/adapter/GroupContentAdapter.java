/*
 * Binds a list of group posts to list rows and handles taps inside each row. getView reuses a
 * row's ViewHolder and fills it from one post: the poster's icon, an optional picture, the comment
 * and like counts, a shortened list of likers and one inline view per comment. It then attaches a
 * single HolderOnClickListener, tied to that post and its position, to the row's tappable views. A
 * tap either opens another screen with the post passed as a serializable extra, shows a
 * ContentActionPopupWindow, or sends a like request. The like result updates the post's count in
 * mContents and is posted to mHandler, which refreshes the list and shows a toast.
 */
package com.brivelor.ibb.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.activity.GroupContentCommentsActivity;
import com.brivelor.ibb.activity.GroupFriendsDetailActivity;
import com.brivelor.ibb.activity.MemoryCommitCommentDialog;
import com.brivelor.ibb.activity.MemoryCommitCommentDialog2;
import com.brivelor.ibb.activity.MemoryContentBigImageActivity;
import com.brivelor.ibb.bean.Content;
import com.brivelor.ibb.bean.ContentComment;
import com.brivelor.ibb.bean.ContentLike;
import com.brivelor.ibb.bean.Friend;
import com.brivelor.ibb.customview.RoundImageView;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.popupwindow.ContentActionPopupWindow;
import com.brivelor.ibb.tools.DateFormatTools;
import com.brivelor.ibb.tools.MyLog;
import com.brivelor.ibb.tools.ParamsUtils;
import com.brivelor.ibb.tools.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivevel.ibb.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GroupContentAdapter extends BaseAdapter {
    public static final String TAG = "GroupContentAdapter";
    public static final String CTAG = "content";
    /**
     * Result codes carried in Message.arg1 from the like request callback to mHandler; each one
     * selects a toast, and only SETLIKE_SUCCESS also refreshes the list.
     */
    public static final int SETLIKE_FAIL = -1025;
    public static final int SETLIKE_SUCCESS = 1025;
    public static final int SETLIKE_ALREADY = 1026;
    private Context mContext;
    private List<Content> mContents;
    /**
     * Holder of the row being bound; getView reassigns it on every call, so it only describes the
     * current row while that call runs.
     */
    ViewHolder mHolder = null;
    private Activity mActivity;

    /**
     * Shared HttpPostData instance; the like request in HolderOnClickListener is the only call
     * made through it here.
     */
    private HttpPostData mHttpPostData;

    public GroupContentAdapter(List<Content> contents, Context context,
            Activity mActivity) {
        mContents = contents;
        mContext = context;
        this.mActivity = mActivity;

        mHttpPostData = HttpPostData.getInstance();
    }

    /**
     * Keeps a reference to the given list rather than a copy, so later changes to that list appear
     * on the next refresh.
     */
    public void update(List<Content> contents) {
        this.mContents = contents;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mContents.size();
    }

    @Override
    public Object getItem(int arg0) {
        return mContents.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The ID is the position itself, so it is not stable when the list is replaced or
        // reordered.
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        // Comments and likes shown inline come from the post itself; a null comment list hides
        // both the comment block and the footer, and a null like list leaves the liker text empty.
        final Content curContent = mContents.get(position);
        List<ContentComment> curComments = curContent.getCmt();
        List<ContentLike> curLikes = curContent.getLk();

        // A new row inflates the layout once and stores a ViewHolder as its tag, while a recycled
        // row reads that holder back. Because of this, every view below must be reset for the
        // current post, or it would keep the previous post's data.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_group_listview_content_layout, null);

            mHolder = new ViewHolder();

            mHolder.content_comment_count = (TextView) convertView
                    .findViewById(R.id.content_comment_count);
            mHolder.content_comment_img = (ImageView) convertView
                    .findViewById(R.id.content_comment_img);
            mHolder.content_like_count = (TextView) convertView
                    .findViewById(R.id.content_like_count);
            mHolder.content_like_img = (ImageView) convertView
                    .findViewById(R.id.content_like_img);
            mHolder.content_like_people = (TextView) convertView
                    .findViewById(R.id.content_like_people);
            mHolder.content_owner_icon = (RoundImageView) convertView
                    .findViewById(R.id.content_owner_icon);
            mHolder.content_owner_name = (TextView) convertView
                    .findViewById(R.id.content_owner_name);
            mHolder.content_publish_img = (ImageView) convertView
                    .findViewById(R.id.content_publish_img);
            mHolder.content_publish_time = (TextView) convertView
                    .findViewById(R.id.content_publish_time);
            mHolder.content_publish_tx = (TextView) convertView
                    .findViewById(R.id.content_publish_tx);
            mHolder.content_more_img = (ImageView) convertView
                    .findViewById(R.id.content_more_img);
            mHolder.memory_content_comment_layout = (LinearLayout) convertView
                    .findViewById(R.id.memory_content_comment_layout);
            mHolder.group_listview_expandable_layout = (LinearLayout) convertView
                    .findViewById(R.id.group_listview_expandable_layout);
            mHolder.group_listview_expandable_count_tx = (TextView) convertView
                    .findViewById(R.id.group_listview_expandable_count_tx);

            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        ImageLoader.getInstance().displayImage(curContent.getIc(),
                mHolder.content_owner_icon);

        String pic = curContent.getPic();
        // The picture is hidden when its URL is empty or the literal text "null". Otherwise it is
        // made visible and loaded, so a recycled row never keeps the old post's visibility.
        if (!TextUtils.isEmpty(pic) && !pic.equals("null")) {
            mHolder.content_publish_img.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(curContent.getPic(),
                    mHolder.content_publish_img);
        } else {
            mHolder.content_publish_img.setVisibility(View.GONE);
        }

        // Counts are wrapped in parentheses, for example 3 comments shows "(3)".
        mHolder.content_comment_count
                .setText("(" + curContent.getCmts() + ")");
        mHolder.content_like_count.setText("(" + curContent.getLks() + ")");

        // Cleared first so that a recycled row shows nothing when this post has no likes.
        mHolder.content_like_people.setText("");
        if (curLikes != null && curLikes.size() > 0) {
            String likeStr = "";
            for (ContentLike cl : curLikes) {
                likeStr += cl.getNa() + ",";
            }
            // Drops the trailing comma left by the loop.
            likeStr = likeStr.substring(0, likeStr.length() - 1);
            // Shortened only when there are more than two likers and the text is over 15
            // characters. For example, "Alice,Brandon,Carla" (19 characters, 3 names) becomes
            // "Alice,Brando...", while "Ann,Bob,Carl" (12 characters) and any two-name list are
            // kept whole.
            if (curLikes.size() > 2 && likeStr.length() > 15)
                likeStr = likeStr.substring(0, 12) + "...";
            mHolder.content_like_people.setText(likeStr);
        }
        // Hidden by default. When comments exist, old child views are removed before one view per
        // comment is added, so a recycled row does not pile up comments from earlier binds.
        mHolder.memory_content_comment_layout.setVisibility(View.GONE);
        if (curComments != null && curComments.size() > 0) {
            mHolder.memory_content_comment_layout.setVisibility(View.VISIBLE);
            mHolder.memory_content_comment_layout.removeAllViews();

            for (final ContentComment cc : curComments) {
                View comView = LayoutInflater
                        .from(mContext)
                        .inflate(
                                R.layout.item_group_content_comment_layout,
                                null);
                RoundImageView comment_user_icon = (RoundImageView) comView
                        .findViewById(R.id.comment_user_icon);
                TextView comment_comment_tx = (TextView) comView
                        .findViewById(R.id.comment_comment_tx);
                TextView comment_comment_time = (TextView) comView
                        .findViewById(R.id.comment_comment_time);

                // Each comment view is freshly inflated, so when the icon URL is empty or "null"
                // it keeps the layout's default image.
                String ic = cc.getIc();
                if (!TextUtils.isEmpty(ic) && !ic.equals("null")) {
                    ImageLoader.getInstance().displayImage(cc.getIc(),
                            comment_user_icon);
                }
                comment_comment_tx.setText(cc.getNa() + ":" + cc.getTxt());
                // The stored time is treated as seconds and scaled to milliseconds before being
                // compared with the current time.
                comment_comment_time.setText(DateFormatTools.dateDiff(
                        Long.valueOf(cc.getTm()) * 1000,
                        System.currentTimeMillis())
                        + "");
                // Tapping a comment opens MemoryCommitCommentDialog2 with both the comment and its
                // post, using request code 1, so the result returns to mActivity's
                // onActivityResult.
                comView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent();
                        i.setClass(mActivity, MemoryCommitCommentDialog2.class);
                        Bundle b = new Bundle();
                        b.putSerializable("comment_comment",
                                cc);
                        b.putSerializable("content", curContent);
                        i.putExtras(b);
                        mActivity.startActivityForResult(i, 1);
                    }
                });
                mHolder.memory_content_comment_layout.addView(comView);
            }
        }
        // The footer shows whenever the comment list is non-null, even when it is empty, and is
        // hidden only when the list is null. Its text is set only when the post's total comment
        // count is at least the number carried inline. For example, a total of 5 with 3 inline
        // shows lookoverf, then 5, then lookoverb.
        mHolder.group_listview_expandable_layout.setVisibility(View.VISIBLE);
        if (curComments != null) {
            if (curContent.getCmts() >= curComments.size()) {
                MyLog.d("tag---" + curContent.getTxt(),
                        "curContent.getCmts()=" + curContent.getCmts());
                mHolder.group_listview_expandable_count_tx.setText(mActivity
                        .getString(R.string.lookoverf)
                        + curContent.getCmts()
                        + mActivity.getString(R.string.lookoverb));
            }
        } else {
            mHolder.group_listview_expandable_layout.setVisibility(View.GONE);
        }

        mHolder.content_owner_name.setText(curContent.getNa());
        mHolder.content_publish_time.setText(DateFormatTools.dateDiff(
                Long.valueOf(curContent.getTm()) * 1000,
                System.currentTimeMillis()));
        mHolder.content_publish_tx.setText(curContent.getTxt());

        // A new listener and popup are built on every bind, so taps act on the post and position
        // of the row's latest bind. The popup needs the listener for its own buttons, and the
        // listener needs the popup to show or dismiss it, which is why the popup is handed over
        // through a setter after construction.
        HolderOnClickListener mOnClickListenter = new HolderOnClickListener(
                curContent);

        ContentActionPopupWindow mPopupWindow = new ContentActionPopupWindow(
                mActivity, mOnClickListenter);

        mOnClickListenter.setmPopupWindow(mPopupWindow);
        mOnClickListenter.setPosition(position);

        // All seven views share one listener, and onClick tells them apart by view ID.
        mHolder.content_more_img.setOnClickListener(mOnClickListenter);
        mHolder.content_publish_img.setOnClickListener(mOnClickListenter);
        mHolder.content_like_img.setOnClickListener(mOnClickListenter);
        mHolder.content_comment_img.setOnClickListener(mOnClickListenter);
        mHolder.content_publish_tx.setOnClickListener(mOnClickListenter);
        mHolder.group_listview_expandable_layout
                .setOnClickListener(mOnClickListenter);
        mHolder.content_owner_icon.setOnClickListener(mOnClickListenter);

        return convertView;

    }

    /**
     * Handles every tap for one bound row: row views directly, and the popup's report, delete and
     * forward buttons through the popup.
     */
    class HolderOnClickListener implements View.OnClickListener {
        Content curContent = null;

        ContentActionPopupWindow mPopupWindow;

        public HolderOnClickListener(Content content) {
            curContent = content;

        }

        public ContentActionPopupWindow getmPopupWindow() {
            return mPopupWindow;
        }

        public void setmPopupWindow(
                ContentActionPopupWindow mPopupWindow) {
            this.mPopupWindow = mPopupWindow;
        }

        /**
         * Index into mContents at bind time; the like callback uses it to update the like count.
         */
        int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.content_more_img:

                // Places the popup against the tapped icon using the screen height, the icon's
                // position and size, and the popup's measured size.
                int y = Util.getScreenHeight(v.getContext());

                int[] viewXY = new int[2];
                v.getLocationOnScreen(viewXY);

                int fatherHeight = v.getMeasuredHeight();
                int fatherWidth = v.getWidth();

                int childHeight = mPopupWindow.getContentView()
                        .getMeasuredHeight();
                int childWidth = mPopupWindow.getWidth();

                // Show above the anchor if there is no room below it
                int popYOffPixels = y - (viewXY[1] + fatherHeight + childHeight);
                // The popup is shifted left so its right edge sits 10 px past the icon's right
                // edge. For example, with a popup width of 300 and an icon width of 40, the value
                // is 250 and is passed as -250.
                int xoffInPixels = childWidth - (fatherWidth + 10);

                // When there is room below, the popup sits 10 px up. Otherwise the negative
                // shortfall lifts it. For example, with a screen height of 1920, an icon at 1700
                // that is 60 tall and a popup 200 tall, the result is 1920-1960 = -40, which moves
                // it up 40 px.
                mPopupWindow.showAsDropDown(v, -xoffInPixels,
                        popYOffPixels >= 0 ? -10 : popYOffPixels);

                break;
            case R.id.content_like_img:
            // The like icon and the popup's report button both send the like request. The popup is
            // dismissed first so it does not stay open while the request runs.
            case R.id.content_report_layout:
                mPopupWindow.dismiss();

                // The request carries the signed-in user's ID and the post's cid, encoded into a
                // POST body by ParamsUtils.
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", MyApplication.APP_USER.getId());
                params.put("cid", curContent.getCid());
                String uploadStrData = ParamsUtils.toPostStr(params);
                mHttpPostData.asyncUploadStr(Config.host_setlike,
                        uploadStrData, new HttpRequestResultCallback() {
                            @Override
                            public void requestSuccess(String urlStr,
                                    String resultStr) {
                                JSONTokener jsonTokener = new JSONTokener(
                                        resultStr);

                                try {
                                    JSONObject jsonObject = (JSONObject) jsonTokener
                                            .nextValue();
                                    // A z of 1 reads the new like total and reports success, and a
                                    // z of 39 reports that the post is already liked. Any other
                                    // value sends no message, so no toast appears. Reply text that
                                    // cannot be parsed, or that lacks a required key, reports
                                    // failure through the catch block.
                                    int z = jsonObject.getInt("z");

                                    if (z == 1) {
                                        int lk = jsonObject.getInt("lk");
                                        // Writes the new total into whatever list mContents holds
                                        // when the reply arrives, at the position captured during
                                        // the bind.
                                        mContents.get(position).setLks(lk);

                                        // The outcome is posted through mHandler, so
                                        // notifyDataSetChanged and the toast run on the handler's
                                        // thread rather than on the callback's thread.
                                        Message msg = new Message();
                                        msg.arg1 = SETLIKE_SUCCESS;
                                        mHandler.sendMessage(msg);
                                    } else if (z == 39) {
                                        Message msg = new Message();
                                        msg.arg1 = SETLIKE_ALREADY;
                                        mHandler.sendMessage(msg);
                                    }

                                } catch (JSONException e) {
                                    Message msg = new Message();
                                    msg.arg1 = SETLIKE_FAIL;
                                    mHandler.sendMessage(msg);

                                    MyLog.e(TAG, e.toString());
                                }

                            }

                            @Override
                            public void requestFail(String urlStr, int errCode,
                                    int httpResponseCode, String errMsg) {
                                Message msg = new Message();
                                msg.arg1 = SETLIKE_FAIL;
                                mHandler.sendMessage(msg);

                            }
                        });

                break;
            case R.id.content_delete_layout:

                Toast.makeText(mContext, "delete", Toast.LENGTH_SHORT).show();
                break;

            // Opens the full-size picture screen with the post, started from mContext without
            // waiting for a result.
            case R.id.content_publish_img:
                Intent intent = new Intent();
                intent.setClass(mContext, MemoryContentBigImageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("content", curContent);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
                break;

            // Opens the comment dialog for result code 1 through mActivity, so the hosting
            // activity can react when it closes.
            case R.id.content_comment_img:
                Intent intent2 = new Intent();
                intent2.setClass(mContext, MemoryCommitCommentDialog.class);
                Bundle bundle2 = new Bundle();
                bundle2.putSerializable("content", curContent);
                intent2.putExtras(bundle2);
                mActivity.startActivityForResult(intent2, 1);
                break;

            // The post text and the comment footer both open the full comment screen for this
            // post.
            case R.id.content_publish_tx:
                Intent intent3 = new Intent();
                intent3.setClass(mContext, GroupContentCommentsActivity.class);
                Bundle bundle3 = new Bundle();
                bundle3.putSerializable("content", curContent);
                intent3.putExtras(bundle3);
                mContext.startActivity(intent3);
                break;

            case R.id.group_listview_expandable_layout:
                Intent intent4 = new Intent();
                intent4.setClass(mContext, GroupContentCommentsActivity.class);
                Bundle bundle4 = new Bundle();
                bundle4.putSerializable("content", curContent);
                intent4.putExtras(bundle4);
                mContext.startActivity(intent4);
                break;

            // Builds a Friend from the post author's fields. Appending "" turns each value into a
            // string, so a null becomes the text "null".
            case R.id.content_owner_icon:
                Friend mFriend = new Friend();
                mFriend.setAt(curContent.getAt() + "");
                mFriend.setIc(curContent.getIc() + "");
                mFriend.setNm(curContent.getNa() + "");
                mFriend.setUid(curContent.getUid() + "");
                Intent i = new Intent(mContext, GroupFriendsDetailActivity.class);
                Bundle b = new Bundle();
                b.putSerializable("friend", mFriend);
                i.putExtras(b);
                mContext.startActivity(i);
                break;

            // Forward dismisses the popup and opens the same comment dialog used by the comment
            // icon, with the same request code.
            case R.id.content_forward_layout:

                mPopupWindow.dismiss();

                Intent i2 = new Intent();
                i2.setClass(mContext, MemoryCommitCommentDialog.class);
                Bundle b2 = new Bundle();
                b2.putSerializable("content", curContent);
                i2.putExtras(b2);
                mActivity.startActivityForResult(i2, 1);
                break;
            }
        }
    }

    /**
     * Cached child views of one row, stored as the row's tag so a recycled row skips findViewById.
     */
    class ViewHolder {
        RoundImageView content_owner_icon;
        TextView content_owner_name;
        ImageView content_publish_img;
        TextView content_publish_tx;
        TextView content_publish_time;
        ImageView content_more_img;
        ImageView content_comment_img;
        TextView content_comment_count;
        ImageView content_like_img;
        TextView content_like_count;
        TextView content_like_people;
        LinearLayout comment_layout;
        LinearLayout memory_content_comment_layout;
        LinearLayout group_listview_expandable_layout;
        TextView group_listview_expandable_count_tx;
    }

    /**
     * Created with no Looper argument, so it is bound to the looper of the thread that constructs
     * the adapter, and like results are handled on that thread.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.arg1) {
            case SETLIKE_FAIL:
                showNotify("赞失败");
                break;
            case SETLIKE_SUCCESS:
                notifyDataSetChanged();
                showNotify("赞成功");
                break;
            case SETLIKE_ALREADY:
                showNotify("已赞");
                break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Short toast shown with the adapter's context.
     */
    private void showNotify(String notify) {
        Toast.makeText(mContext, notify, Toast.LENGTH_SHORT).show();
    }

}
