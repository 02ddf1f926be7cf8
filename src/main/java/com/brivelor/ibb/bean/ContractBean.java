/*
 * Pairs a phone contact, its name and number, with the server user found for it: avatar, account,
 * nickname, user id, a status string and the relationship code s. It implements Parcelable so
 * contacts can be passed between activities. The private Parcel constructor reads the fields in
 * exactly the order writeToParcel writes them.
 */
package com.brivelor.ibb.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 通讯录联系人及其在服务器上对应的用户
 *
 */
public class ContractBean implements Parcelable {

	private String contractName;// 通讯录中的名字
	private String contractNumber;// 通讯录中的手机号码
	private String contractPhoto;// 用户头像(ic)
	private String englishName;// 用户账号(at)
	private String nm;// 用户昵称
	private String oid;// 用户id
	private String st;// 按账号查找时服务器返回的 st
	private int s;// 0未注册(邀请) 1可加为好友 2已是好友

	public ContractBean() {
	}

	/**
	 * Must read the same sequence writeToParcel writes, seven strings and then one int; a new
	 * field has to be added at the same position in both methods.
	 */
	private ContractBean(Parcel in) {
		contractName = in.readString();
		contractNumber = in.readString();
		contractPhoto = in.readString();
		englishName = in.readString();
		nm = in.readString();
		oid = in.readString();
		st = in.readString();
		s = in.readInt();
	}

	public String getContractName() {
		return contractName;
	}

	public void setContractName(String contractName) {
		this.contractName = contractName;
	}

	public String getContractNumber() {
		return contractNumber;
	}

	public void setContractNumber(String contractNumber) {
		this.contractNumber = contractNumber;
	}

	public String getContractPhoto() {
		return contractPhoto;
	}

	public void setContractPhoto(String contractPhoto) {
		this.contractPhoto = contractPhoto;
	}

	public String getEnglishName() {
		return englishName;
	}

	public void setEnglishName(String englishName) {
		this.englishName = englishName;
	}

	public String getNm() {
		return nm;
	}

	public void setNm(String nm) {
		this.nm = nm;
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public void setSt(String st) {
		this.st = st;
	}

	public int getS() {
		return s;
	}

	public void setS(int s) {
		this.s = s;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no special contents flag is reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(contractName);
		dest.writeString(contractNumber);
		dest.writeString(contractPhoto);
		dest.writeString(englishName);
		dest.writeString(nm);
		dest.writeString(oid);
		dest.writeString(st);
		dest.writeInt(s);
	}

	/**
	 * Android finds this public static field by the name CREATOR to rebuild ContractBean objects
	 * from a Parcel.
	 */
	public static final Parcelable.Creator<ContractBean> CREATOR = new Parcelable.Creator<ContractBean>() {
		@Override
		public ContractBean createFromParcel(Parcel in) {
			return new ContractBean(in);
		}

		@Override
		public ContractBean[] newArray(int size) {
			// The array's entries start as null and are filled by the caller.
			return new ContractBean[size];
		}
	};
}
