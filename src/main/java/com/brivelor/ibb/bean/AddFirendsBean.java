package com.brivelor.ibb.bean;

import java.io.Serializable;

/**
 * Plain serializable holder. The accessors store and return values as given, with no null, empty
 * or range checks.
 */
public class AddFirendsBean implements Serializable {

	/**
	 * Kept fixed so serialized copies stay readable when fields are added. Removing or retyping a
	 * field can still break them.
	 */
	private static final long serialVersionUID = 1L;
	private String phone;
	private int z;
	private int s;
    private String ic;
    private String oid;
    private String at;
    private String nm;

    /**
	 * @return the phone
	 */
	public String getPhone() {
		return phone;
	}
	/**
	 * @param phone the phone to set
	 */
	public void setPhone(String phone) {
		this.phone = phone;
	}
	/**
	 * @return the z
	 */
	public int getZ() {
		return z;
	}
	/**
	 * @param z the z to set
	 */
	public void setZ(int z) {
		this.z = z;
	}
	/**
	 * @return the s
	 */
	public int getS() {
		return s;
	}
	/**
	 * @param s the s to set
	 */
	public void setS(int s) {
		this.s = s;
	}
	/**
	 * @return the ic
	 */
	public String getIc() {
		return ic;
	}
	/**
	 * @param ic the ic to set
	 */
	public void setIc(String ic) {
		this.ic = ic;
	}
	/**
	 * @return the oid
	 */
	public String getOid() {
		return oid;
	}
	/**
	 * @param oid the oid to set
	 */
	public void setOid(String oid) {
		this.oid = oid;
	}
	/**
	 * @return the at
	 */
	public String getAt() {
		return at;
	}
	/**
	 * @param at the at to set
	 */
	public void setAt(String at) {
		this.at = at;
	}
	/**
	 * @return the nm
	 */
	public String getNm() {
		return nm;
	}
	/**
	 * @param nm the nm to set
	 */
	public void setNm(String nm) {
		this.nm = nm;
	}

}
