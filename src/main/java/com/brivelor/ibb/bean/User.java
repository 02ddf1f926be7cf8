/*
 * User record mapped by ORMLite to the table user_table. Annotated fields are stored as columns,
 * with id as the primary key, so a second User with the same id refers to the same row. dty has no
 * column and lives only in memory. USER is a string key constant kept alongside the record.
 */
package com.brivelor.ibb.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 用户信息
 * 
 */
@DatabaseTable(tableName="user_table")
public class User implements Serializable {
	/**
	 * 用户信息key
	 */
	public static final String USER="user";
	/**
	 * {"z":0/1,"at":"token","na":"昵称","id":"ID","pwd":"密码","ic":"个人卡片","ph":"手机号码"}
	 */
	@DatabaseField
	private String at;//返回参数-用户标识
	@DatabaseField
	private String na;//返回参数-用户名-用户昵称参数
	/**
	 * Primary key column; its value must be set before the record is stored.
	 */
	@DatabaseField(id = true)
	private String id;//返回参数-用户登录名
	@DatabaseField
	private String pwd;//返回参数- 用户登录密码
	@DatabaseField
	private String ic;//返回参数-用户ID
	@DatabaseField
	private String ph;//返回参数-手机号码
	/**
	 * Boxed Integer, so it can be null when the reply omits it, unlike an int.
	 */
	@DatabaseField
	private Integer z;//返回参数-判断服务器是否返回数据的正确性。如果z=1表示数据库返回有效数据
	private Integer dty;
	
	public Integer getZ() {
		return z;
	}
	public void setZ(Integer z) {
		this.z = z;
	}
	public Integer getDty() {
		return dty;
	}
	public void setDty(Integer dty) {
		this.dty = dty;
	}
	public String getAt() {
		return at;
	}
	public void setAt(String at) {
		this.at = at;
	}
	public String getNa() {
		return na;
	}
	public void setNa(String na) {
		this.na = na;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPwd() {
		return pwd;
	}
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
	public String getIc() {
		return ic;
	}
	public void setIc(String ic) {
		this.ic = ic;
	}
	public String getPh() {
		return ph;
	}
	public void setPh(String ph) {
		this.ph = ph;
	}
	@Override
	public String toString() {
		return "User [at=" + at + ", na=" + na + ", id=" + id + ", pwd="
				+ pwd + ", ic=" + ic + ", ph=" + ph + ", z=" + z + ", dty="
				+ dty + "]";
	}	
}
