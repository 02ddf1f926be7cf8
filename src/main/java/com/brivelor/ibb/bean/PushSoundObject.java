/*
 * Lazily builds and caches one shared list of twelve push sounds. Each sound pairs a localized
 * display string, a raw resource id, a three-digit number string and a resource-style name.
 * shareSoundList reads strings through MyApplication.AppContext, so that context must be set
 * before the first call. getShowName and isCurSound match a given name against the cached sounds'
 * number strings by substring.
 */
package com.brivelor.ibb.bean;

import com.brivelor.ibb.MyApplication;
import com.mivevel.ibb.R;

import java.util.ArrayList;

/*
 * 设置中定时推送使用的声音类
 *
 * */
public class PushSoundObject {

    public String act_name;//接口使用的名称
    public String show_name;//显示用的名称
    public int res_id;//播放用的ID
    public String snd_num;//声音编号

    /**
     * Null until the first shareSoundList call; after that the same list instance is returned to
     * every caller, so any change one caller makes is seen by all.
     */
    private static ArrayList<PushSoundObject> share_list = null;

    public static ArrayList<PushSoundObject> shareSoundList() {
        if (share_list == null) {
            share_list = new ArrayList<PushSoundObject>();

            ArrayList<String> sndStrs = new ArrayList<String>();
            sndStrs.add(MyApplication.AppContext.getString(R.string.setting_Sound_sound_001));
            sndStrs.add(MyApplication.AppContext.getString(R.string.setting_Sound_sound_002));
            sndStrs.add(MyApplication.AppContext.getString(R.string.setting_Sound_sound_003));
            sndStrs.add(MyApplication.AppContext.getString(R.string.setting_Sound_sound_004));
            sndStrs.add(MyApplication.AppContext.getString(R.string.setting_Sound_sound_005));
            sndStrs.add(MyApplication.AppContext.getString(R.string.setting_Sound_sound_006));
            sndStrs.add(MyApplication.AppContext.getString(R.string.setting_Sound_sound_007));
            sndStrs.add(MyApplication.AppContext.getString(R.string.setting_Sound_sound_008));
            sndStrs.add(MyApplication.AppContext.getString(R.string.setting_Sound_sound_009));
            sndStrs.add(MyApplication.AppContext.getString(R.string.setting_Sound_sound_010));
            sndStrs.add(MyApplication.AppContext.getString(R.string.setting_Sound_sound_011));
            sndStrs.add(MyApplication.AppContext.getString(R.string.setting_Sound_sound_012));

            ArrayList<Integer> sndRess = new ArrayList<Integer>();
            sndRess.add(R.raw.p_001);
            sndRess.add(R.raw.p_002);
            sndRess.add(R.raw.p_003);
            sndRess.add(R.raw.p_004);
            sndRess.add(R.raw.p_005);
            sndRess.add(R.raw.p_006);
            sndRess.add(R.raw.p_007);
            sndRess.add(R.raw.p_008);
            sndRess.add(R.raw.p_009);
            sndRess.add(R.raw.p_010);
            sndRess.add(R.raw.p_011);
            sndRess.add(R.raw.p_012);

            // idx runs 1 to 12 so it can be formatted straight into the number strings; idx - 1
            // indexes the two source lists.
            for (int idx = 1; idx < 13; idx++) {
                String show = sndStrs.get(idx - 1);
                // %02d pads to two digits after the literal 0. idx 7 gives "R.raw.p_007" and num
                // "007"; idx 12 gives "R.raw.p_012" and "012".
                String act = String.format("R.raw.p_0%02d", idx);
                String num = String.format("0%02d", idx);
                Integer resId = 0;
                // If the resource list were shorter than idx, res_id stays 0. The string list has
                // no such guard, so it must hold at least twelve entries.
                if (idx - 1 < sndRess.size()) {
                    resId = sndRess.get(idx - 1);
                }

                PushSoundObject sound = new PushSoundObject();
                sound.act_name = act;
                sound.show_name = show;
                sound.snd_num = num;
                sound.res_id = resId;

                share_list.add(sound);
            }
        }
        return share_list;
    }

    /*
    * 根据接口使用名字返回显示给用户的名字
    * */
    public static String getShowName(String onename) {
        ArrayList<PushSoundObject> soundList = shareSoundList();

        // A null or empty name skips the search and returns "".
        if (onename != null && onename instanceof String && onename.length() > 0) {
            for (int idx = 0; idx < soundList.size(); idx++) {
                PushSoundObject onesnd = soundList.get(idx);
                // The first sound whose number appears anywhere in the name wins. For example,
                // "R.raw.p_003" contains "003" and yields the third display string; a name with no
                // known number yields "".
                if (onesnd != null && onesnd instanceof PushSoundObject && onename.contains(onesnd.snd_num)) {
                    return onesnd.show_name;
                }
            }
        }
        return "";
    }


    /**
     * True when onename contains this object's snd_num. snd_num must be non-null, because
     * contains(null) throws; objects from shareSoundList always have it set.
     */
    public boolean isCurSound(String onename) {
        if (onename != null && onename instanceof String && onename.length() > 0) {
            if (onename.contains(snd_num)) {
                return true;
            }
        }
        return false;
    }
}
