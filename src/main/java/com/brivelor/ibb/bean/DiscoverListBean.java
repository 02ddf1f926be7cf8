package com.brivelor.ibb.bean;

import android.os.Handler;
import android.os.Message;

import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.datas.CustomPushObject;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.tools.ParamsUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DiscoverListBean implements Serializable {

	/**
	 * Kept fixed so serialized copies survive added fields.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String DeviceType;
	private String did;
	private String nm;
	private String vc;
	private String pic;
	private String devbat;
	private String lat;
	private String lng;
	private String poi;
	private String tm;
	private int st;
	private String uid;
	private String unm;
	private String uat;
	private String icon;
	private String ht;
	private String br;
	private String devst;
	private String na;
	private String pid;
	private String pna;
	private String ptm;
	private String url;
	private boolean status;
	private String tagLetters;

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the did
	 */
	public String getDid() {
		return did;
	}

	/**
	 * @param did
	 *            the did to set
	 */
	public void setDid(String did) {
		this.did = did;
	}

	/**
	 * @return the uid
	 */
	public String getUid() {
		return uid;
	}

	/**
	 * @param uid
	 *            the uid to set
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * @return the na
	 */
	public String getNa() {
		return na;
	}

	/**
	 * @param na
	 *            the na to set
	 */
	public void setNa(String na) {
		this.na = na;
	}

	/**
	 * @return the nm
	 */
	public String getNm() {
		return nm;
	}

	/**
	 * @param nm
	 *            the nm to set
	 */
	public void setNm(String nm) {
		this.nm = nm;
	}

	/**
	 * @return the pic
	 */
	public String getPic() {
		return pic;
	}

	/**
	 * @param pic
	 *            the pic to set
	 */
	public void setPic(String pic) {
		this.pic = pic;
	}

	/**
	 * @return the tm
	 */
	public String getTm() {
		return tm;
	}

	/**
	 * @param tm
	 *            the tm to set
	 */
	public void setTm(String tm) {
		this.tm = tm;
	}

	/**
	 * @return the pid
	 */
	public String getPid() {
		return pid;
	}

	/**
	 * @param pid
	 *            the pid to set
	 */
	public void setPid(String pid) {
		this.pid = pid;
	}

	/**
	 * @return the pna
	 */
	public String getPna() {
		return pna;
	}

	/**
	 * @param pna
	 *            the pna to set
	 */
	public void setPna(String pna) {
		this.pna = pna;
	}

	/**
	 * @return the lat
	 */
	public String getLat() {
		return lat;
	}

	/**
	 * @param lat
	 *            the lat to set
	 */
	public void setLat(String lat) {
		this.lat = lat;
	}

	/**
	 * @return the lng
	 */
	public String getLng() {
		return lng;
	}

	/**
	 * @param lng
	 *            the lng to set
	 */
	public void setLng(String lng) {
		this.lng = lng;
	}

	/**
	 * @return the st
	 */
	public int getSt() {
		return st;
	}

	/**
	 * @param st
	 *            the st to set
	 */
	public void setSt(int st) {
		this.st = st;
	}

	/**
	 * @return the ptm
	 */
	public String getPtm() {
		return ptm;
	}

	/**
	 * @param ptm
	 *            the ptm to set
	 */
	public void setPtm(String ptm) {
		this.ptm = ptm;
	}

	/**
	 * @return the ht
	 */
	public String getHt() {
		return ht;
	}

	/**
	 * @param ht
	 *            the ht to set
	 */
	public void setHt(String ht) {
		this.ht = ht;
	}

	/**
	 * @return the br
	 */
	public String getBr() {
		return br;
	}

	/**
	 * @param br
	 *            the br to set
	 */
	public void setBr(String br) {
		this.br = br;
	}

	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @param url
	 *            the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * @return the deviceType
	 */
	public String getDeviceType() {
		return DeviceType;
	}

	/**
	 * @param deviceType
	 *            the deviceType to set
	 */
	public void setDeviceType(String deviceType) {
		DeviceType = deviceType;
	}

	/**
	 * @return the status
	 */
	public boolean isStatus() {
		return status;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	public void setStatus(boolean status) {
		this.status = status;
	}

	/**
	 * @return the vc
	 */
	public String getVc() {
		return vc;
	}

	/**
	 * @param vc
	 *            the vc to set
	 */
	public void setVc(String vc) {
		this.vc = vc;
	}

	/**
	 * @return the poi
	 */
	public String getPoi() {
		return poi;
	}

	/**
	 * @param poi
	 *            the poi to set
	 */
	public void setPoi(String poi) {
		this.poi = poi;
	}

	/**
	 * @return the unm
	 */
	public String getUnm() {
		return unm;
	}

	/**
	 * @param unm
	 *            the unm to set
	 */
	public void setUnm(String unm) {
		this.unm = unm;
	}

	/**
	 * @return the uat
	 */
	public String getUat() {
		return uat;
	}

	/**
	 * @param uat
	 *            the uat to set
	 */
	public void setUat(String uat) {
		this.uat = uat;
	}

	/**
	 * @return the icon
	 */
	public String getIcon() {
		return icon;
	}

	/**
	 * @param icon
	 *            the icon to set
	 */
	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * @return the tagLetters
	 */
	public String getTagLetters() {
		return tagLetters;
	}

	/**
	 * @param tagLetters
	 *            the tagLetters to set
	 */
	public void setTagLetters(String tagLetters) {
		this.tagLetters = tagLetters;
	}

	/**
	 * @return the devbat
	 */
	public String getDevbat() {
		return devbat;
	}

	/**
	 * @param devbat
	 *            the devbat to set
	 */
	public void setDevbat(String devbat) {
		this.devbat = devbat;
	}

	/**
	 * @return the devst
	 */
	public String getDevst() {
		return devst;
	}

	/**
	 * @param devst
	 *            the devst to set
	 */
	public void setDevst(String devst) {
		this.devst = devst;
	}

	@Override
	public String toString() {
		return "DiscoverListBean [id=" + id + ", DeviceType=" + DeviceType
				+ ", did=" + did + ", nm=" + nm + ", vc=" + vc
				+ ", pic=" + pic + ", devbat=" + devbat + ", lat=" + lat
				+ ", lng=" + lng + ", poi=" + poi + ", tm=" + tm + ", st="
				+ st + ", uid=" + uid + ", unm=" + unm + ", uat="
				+ uat + ", icon=" + icon + ", ht=" + ht
				+ ", br=" + br + ", devst=" + devst + ", na="
				+ na + ", pid=" + pid + ", pna=" + pna
				+ ", ptm=" + ptm + ", url=" + url + ", status=" + status
				+ ", tagLetters=" + tagLetters + "]";
	}

	/**
	 * Filled only by getPushData. A reply with z 1 clears and refills this same list, so holders
	 * of the reference see the change.
	 */
	public ArrayList<CustomPushObject> pushs = null;
	/**
	 * Holds only the handler of the latest call. When calls overlap, the first z 1 reply messages
	 * the newest handler and clears it, so later replies send nothing.
	 */
	private Handler push_msgHandler = null;

	/**
	 * Always returns false. Results arrive only as message what 1 on msgHandler after a reply with
	 * z 1, and are then read from pushs.
	 */
	public boolean getPushData(final Handler msgHandler) {
		push_msgHandler = msgHandler;

		String UID = null;
		if (MyApplication.APP_USER != null)
			UID = MyApplication.APP_USER.getId();
		// No request is sent without a logged-in user id, yet msgHandler stays stored until the
		// next call.
		if (UID == null)
			return false;

		Map<String, String> tmap = new HashMap<String, String>();
		tmap.put("uid", UID);
		// did goes out under the name seq.
		tmap.put("seq", did);

		HttpPostData.getInstance().asyncUploadStr(
				Config.host_pushGetUserDefined,
				ParamsUtils.toPostStr(tmap),
				new HttpRequestResultCallback() {

					@Override
					public void requestSuccess(String urlStr, String resultStr) {
						JSONTokener jsonParser = new JSONTokener(resultStr);
						try {
							// A non-object reply, or a missing or non-numeric z, throws here. The
							// catch below drops it, sending no message and keeping the handler.
							JSONObject jo = (JSONObject) jsonParser
									.nextValue();
							int isok = jo.getInt("z");
							// Any other z value also sends nothing and leaves the handler stored.
							if (isok == 1) {

								if (pushs == null
										|| !(pushs instanceof ArrayList<?>))
									pushs = new ArrayList<CustomPushObject>();
								// Cleared before Li is read, so a reply without Li still empties
								// the earlier list.
								pushs.clear();

								JSONArray jArr = jo.optJSONArray("Li");
								if (jArr == null || !(jArr instanceof JSONArray)) {
								} else {
									JSONObject onejo = null;
									CustomPushObject onepush = null;
									for (int idx = 0; idx < jArr.length(); idx++) {
										onejo = jArr.optJSONObject(idx);
										// Entries that are not objects, or that objectFromJSON
										// turns into null, are skipped. The rest keep server
										// order.
										if (onejo == null
												|| !(onejo instanceof JSONObject))
											continue;
										onepush = CustomPushObject
												.objectFromJSON(onejo);
										if (onepush == null
												|| !(onepush instanceof CustomPushObject))
											continue;
										pushs.add(onepush);
									}
								}

								// The handler is cleared after sending, so one request yields at
								// most one message.
								Message msg = new Message();
								msg.what = 1;
								if (push_msgHandler != null
										&& (push_msgHandler instanceof Handler))
									push_msgHandler.sendMessage(msg);
								push_msgHandler = null;
							}
						} catch (Exception e) {
						}
					}

					@Override
					public void requestFail(String urlStr, int errCode,
							int httpResponseCode, String errMsg) {
						// Failure sends nothing. The caller learns of it only by never getting
						// message 1.
						push_msgHandler = null;
					}
				});
		return false;
	}

}
