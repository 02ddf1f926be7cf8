/*
 * Feeds a list of speech timings into list rows, each showing a time, a description and an on/off
 * switch icon, and lets the user flip each timing's switch. A tap flips the bean's sta between "0"
 * (drawn as on) and "1" (drawn as off), redraws the icon and posts the whole timing to the server.
 * The request callback reports only failure, through the handler, which flips sta back, redraws
 * the list and shows a toast. The row position stored as the icon's tag is what ties a tap to its
 * bean, so getView must set it on every bind.
 */
package com.brivelor.ibb.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.bean.SpeechInfoBean;
import com.brivelor.ibb.bean.SpeechTimingBean;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.tools.ParamsUtils;
import com.mivevel.ibb.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

//加载发现云音界面滴滴
public class DiscoverSpeechAdapter extends BaseAdapter {
    private Context context;
    private SpeechInfoBean speech_info;
    private int fix_count = -1;          //只用显示speech_info中的部分列表  >=0有效

    /**
     * speech may be null, in which case getCount returns 0 and no rows are drawn.
     */
    public DiscoverSpeechAdapter(Context cont, SpeechInfoBean speech, int fixcnt) {
        context = cont;
        speech_info = speech;
        fix_count = fixcnt;
    }

    @Override
    public int getCount() {
        int tmpcnt = 0;
        if(speech_info != null)
            tmpcnt = speech_info.timings.size();

        // fix_count only lowers the count: with 10 timings, 3 gives 3 rows, 20 gives 10 rows and
        // -1 gives all 10 rows.
        if(fix_count >= 0 && fix_count < tmpcnt)
            tmpcnt = fix_count;
        return tmpcnt;
    }

    @Override
    public Object getItem(int position) {
        // Checks against the full timings list, not the capped count, so a position beyond
        // fix_count but inside the list still returns its bean.
        if (speech_info!=null && speech_info.timings!=null && speech_info instanceof SpeechInfoBean)
        {
            if(position>=0 && position < speech_info.timings.size())
            {
                return speech_info.timings.get(position);

            }

        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder = null;
        // The click listener is attached only when a row view is first inflated; reused views keep
        // that listener, so it reads the position from the icon's tag instead of capturing this
        // call's position.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.speech_cell_layout, null);
            mHolder = new ViewHolder();
            mHolder.timeText = (TextView) convertView.findViewById(R.id.speecell_time);
            mHolder.desText = (TextView) convertView.findViewById(R.id.speecell_des);
            mHolder.switchImage = (ImageView) convertView.findViewById(R.id.speecell_switch);
            convertView.setTag(mHolder);


            mHolder.switchImage.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {

                    ImageView curImg = (ImageView) v;
                    if(curImg != null && curImg instanceof ImageView)
                    {
                        // The tag holds the position set at the most recent bind, so a recycled
                        // row acts on the bean it currently shows.
                        Integer pos = (Integer)curImg.getTag();
                        if (speech_info!=null && speech_info.timings!=null && speech_info instanceof SpeechInfoBean && pos>=0 && pos<speech_info.timings.size())
                        {
                            SpeechTimingBean onetiming = speech_info.timings.get(pos);
                            if(onetiming != null && onetiming instanceof SpeechTimingBean)
                            {
                                if(onetiming.getSta().equals("0")) //原来开状态，这里改为关状态，，然后更新
                                {
                                    onetiming.setSta("1");
                                }else{
                                    onetiming.setSta("0");
                                }


                                // The icon follows the new sta at once, before the server answers;
                                // a failure reply later undoes it through the handler.
                                if(onetiming.getSta().equals("0"))
                                {

                                    curImg.setImageResource(R.drawable.yunyan_on);
                                }else{

                                    curImg.setImageResource(R.drawable.yunyan_off);
                                }

                                //执行更新定时器网络请求
                                updateSpeechTimingStatus(onetiming);
                            }
                        }


                    }


                }
            });


        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }


        if (speech_info!=null && speech_info.timings!=null && speech_info instanceof SpeechInfoBean)
        {
            if(position>=0 && position < speech_info.timings.size())
            {
                SpeechTimingBean onetiming = speech_info.timings.get(position);
                if(onetiming != null && onetiming instanceof SpeechTimingBean)
                {

                    // rem is cut to its first five characters for display only, e.g. "07:30:00"
                    // shows as "07:30"; the full rem is what is sent to the server.
                    String showtime = onetiming.getRem();
                    if(showtime != null && showtime.length() > 5)
                    {
                        showtime = showtime.substring(0,5);

                    }
                    mHolder.timeText.setText(showtime);
                    mHolder.desText.setText(onetiming.getDes());

                    if(onetiming.getSta().equals("0"))
                    {

                        mHolder.switchImage.setImageResource(R.drawable.yunyan_on);
                    }else{

                        mHolder.switchImage.setImageResource(R.drawable.yunyan_off);
                    }
                    //设置 开关的标记值
                    mHolder.switchImage.setTag(position);
                }


            }

        }







        return convertView;
    }


    //更新定时器状态ON开关
    public void updateSpeechTimingStatus(SpeechTimingBean timing) {

        // Without a logged-in user nothing is sent and no failure message arrives, so the switch
        // stays as tapped.
        if (timing != null && timing instanceof SpeechTimingBean && MyApplication.APP_USER != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("uid", MyApplication.APP_USER.getId());
            // mac is the device id of the whole speech_info, shared by all of its timings.
            map.put("mac", speech_info.getDid());
            map.put("rem", timing.getRem());
            map.put("sta", timing.getSta());
            map.put("des", timing.getDes());
            map.put("id", timing.getId());
            UpdateSpeechTimingStatusCallBack updateSpeechTimingStatusCallBack = new UpdateSpeechTimingStatusCallBack();
            // The callback keeps the same bean object so a failure can flip exactly that timing
            // back.
            updateSpeechTimingStatusCallBack.timing = timing;
            HttpPostData.getInstance().asyncUploadStr(Config.host_speech_updateTiming, ParamsUtils.toPostStr(map),
                    updateSpeechTimingStatusCallBack);
        }
    }


    class UpdateSpeechTimingStatusCallBack implements HttpRequestResultCallback {
        SpeechTimingBean timing;//要更新的定时器, 更新失败时恢复它的开关

        @Override
        public void requestSuccess(String urlStr, String resultStr) {
            try {


                JSONTokener jsonParser = new JSONTokener(resultStr);
                JSONObject thisobj = (JSONObject) jsonParser.nextValue();
                // Only z == 1 counts as success; any other value, a reply that is not a JSON
                // object or a missing z sends UPDATE_FAIL. Success sends nothing because the
                // switch already shows the new state.
                int z = thisobj.getInt("z");
                if (z != 1)
                    handler.sendMessage(handler.obtainMessage(UPDATE_FAIL, timing));

            } catch (Exception e) {
                //json 解析异常  错误
                handler.sendMessage(handler.obtainMessage(UPDATE_FAIL, timing));
            }

        }

        @Override
        public void requestFail(String urlStr, int requestType, int response, String errorMsg) {
            handler.sendMessage(handler.obtainMessage(UPDATE_FAIL, timing));
        }
    }

    private static final int UPDATE_FAIL = -1;

    //更新失败: 云端的开关没变, 恢复界面上的开关并提示
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UPDATE_FAIL) {
                SpeechTimingBean timing = (SpeechTimingBean) msg.obj;
                // Flipping again restores the value from before the tap, e.g. "1" tapped to "0"
                // goes back to "1"; notifyDataSetChanged then redraws the icon from it.
                timing.setSta(timing.getSta().equals("0") ? "1" : "0");
                notifyDataSetChanged();
                Toast.makeText(context, R.string.mif, Toast.LENGTH_SHORT).show();
            }
        }
    };


    class ViewHolder {
        TextView timeText;
        TextView desText;
        ImageView switchImage;
    }
}
