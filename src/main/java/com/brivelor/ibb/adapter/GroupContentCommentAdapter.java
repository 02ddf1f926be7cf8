/*
 * Binds a post's comment list to rows that show each commenter's icon, name, text and relative
 * time. getView inflates a row only when no recycled view is given and caches its four child views
 * in a ViewHolder tag. Every bind then rewrites all four views, so a recycled row carries nothing
 * over from the previous comment. update swaps in a new list and refreshes.
 */
package com.brivelor.ibb.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivelor.ibb.bean.ContentComment;
import com.brivelor.ibb.customview.RoundImageView;
import com.brivelor.ibb.tools.DateFormatTools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivevel.ibb.R;

import java.util.List;

public class GroupContentCommentAdapter extends BaseAdapter {
    private List<ContentComment> listComment;
    private Context mContext;

    public GroupContentCommentAdapter(List<ContentComment> listContent,
            Context context) {
        this.listComment = listContent;
        this.mContext = context;
    }

    public void update(List<ContentComment> listComment) {
        this.listComment = listComment;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listComment.size();
    }

    @Override
    public Object getItem(int arg0) {
        return listComment.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int p, View v, ViewGroup arg2) {
        ContentComment curComment = listComment.get(p);
        ViewHolder mViewHolder;
        if (v == null) {
            mViewHolder = new ViewHolder();
            // Passing the parent with attachToRoot set to false lets the row's root layout
            // parameters be resolved against the list without adding the row to it.
            v = LayoutInflater.from(mContext).inflate(R.layout.xxxxxxxxxxxxxxxxxxxxxxxxxxx, arg2, false);
            mViewHolder.comment_comment_time = (TextView)v.findViewById(R.id.comment_comment_time);
            mViewHolder.comment_comment_tx = (TextView) v.findViewById(R.id.comment_comment_tx);
            mViewHolder.comment_user_icon = (RoundImageView) v.findViewById(R.id.comment_user_icon);
            mViewHolder.comment_comment_username_tx = (TextView) v.findViewById(R.id.comment_comment_username_tx);
            
            v.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) v.getTag();
        }
        
        // With an empty or "null" icon URL, any pending load for this reused view is cancelled
        // before the default drawable is set, so a late image from a previous comment cannot
        // replace it.
        String ic = curComment.getIc();
        if (!TextUtils.isEmpty(ic) && !ic.equals("null")) {
            ImageLoader.getInstance().displayImage(curComment.getIc(),
                    mViewHolder.comment_user_icon);
        } else {
            ImageLoader.getInstance().cancelDisplayTask(mViewHolder.comment_user_icon);
            mViewHolder.comment_user_icon.setImageResource(R.drawable.d);
        }
        // Appending "" turns a null text into the string "null" instead of passing null.
        mViewHolder.comment_comment_tx.setText(curComment.getTxt() + "");
        // The stored time is in seconds, so it is multiplied by 1000 before being compared with
        // the current time in milliseconds.
        mViewHolder.comment_comment_time.setText(DateFormatTools.dateDiff(Long.valueOf(curComment.getTm())*1000, System.currentTimeMillis())+"");
        // The name is followed by " : " so that it reads as a label before the comment text.
        mViewHolder.comment_comment_username_tx.setText(curComment.getNa() +" : ");
        return v;
    }

    private class ViewHolder {
        TextView comment_comment_tx;
        RoundImageView comment_user_icon;
        TextView comment_comment_username_tx;
        TextView comment_comment_time;
    }

}
