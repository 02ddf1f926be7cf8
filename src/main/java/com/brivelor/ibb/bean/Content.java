/*
 * Holds one content item with its comments and likes, filled through setters and read through
 * getters, and serializable as a whole. Most accessors pass fields straight through. getNa derives
 * a display name from at when na is missing. Equality and hashing rest on cid alone, so two items
 * with the same cid count as one in sets and maps.
 */
package com.brivelor.ibb.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class Content implements Serializable {

	private Integer ty;
	private String uid;
	private String ic;
	private String tm;
	private String na;
	private List<ContentComment> cmt;
	private int lks;
	private String at;
	private String vc;
	private String pic;
	private Integer cmts;
	private String cid;
	private List<ContentLike> lk;
	private String txt;

	public String getAt() {
		return at;
	}

	public String getCid() {
		return cid;
	}

	public List<ContentComment> getCmt() {
		return cmt;
	}

	public Integer getCmts() {
		return cmts;
	}

	public String getIc() {
		return ic;
	}

	public List<ContentLike> getLk() {
		return lk;
	}

	public int getLks() {
		return lks;
	}

	public String getNa() {
		// Treats both an empty na and the literal text "null" as missing, then stores the fallback
		// into na, so later calls return it without checking again. Example: na "null" and at
		// "abc" give "abc"; an empty at gives "", and at "null" gives "" unless uid refers to the
		// very same String object.
		if (TextUtils.isEmpty(na) || (na != null && na.equals("null"))) {

			if (!TextUtils.isEmpty(at)
					&& (uid == at || !(at.equals("null")))) {

				na = at;
			} else {

				na = "";
			}
		}

		return na;

	}

	public String getPic() {
		return pic;
	}

	public String getTm() {
		return tm;
	}

	public String getTxt() {
		return txt;
	}

	public Integer getTy() {
		return ty;
	}

	public String getUid() {
		return uid;
	}

	public String getVc() {
		return vc;
	}

	public void setAt(String at) {
		this.at = at;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public void setCmt(List<ContentComment> cmt) {
		this.cmt = cmt;
	}

	public void setCmts(Integer cmts) {
		this.cmts = cmts;
	}

	public void setIc(String ic) {
		this.ic = ic;
	}

	public void setLk(List<ContentLike> lk) {
		this.lk = lk;
	}

	public void setLks(int lks) {
		this.lks = lks;
	}

	public void setNa(String na) {
		this.na = na;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public void setTm(String tm) {
		this.tm = tm;
	}

	public void setTxt(String txt) {
		this.txt = txt;
	}

	public void setTy(Integer ty) {
		this.ty = ty;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setVc(String vc) {
		this.vc = vc;
	}

	@Override
	public String toString() {
		return "Content [ty=" + ty + ", uid=" + uid + ", ic=" + ic
				+ ", tm=" + tm + ", na=" + na + ", cmt=" + cmt
				+ ", lks=" + lks + ", at=" + at + ", vc="
				+ vc + ", pic=" + pic + ", cmts=" + cmts
				+ ", cid=" + cid + ", txt=" + txt + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes cid only, matching equals; a null cid gives 31 * 1 + 0 = 31.
		result = prime * result
				+ ((cid == null) ? 0 : cid.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Content other = (Content) obj;
		// Two items whose cid is null are equal, and no other field is compared.
		if (cid == null) {
			if (other.cid != null)
				return false;
		} else if (!cid.equals(other.cid))
			return false;
		return true;
	}

}
