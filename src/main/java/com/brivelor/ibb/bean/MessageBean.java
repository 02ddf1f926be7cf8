/*
 * Carries one chat message that is both stored in the ORMLite table MessageBean and turned into
 * JSON by fastjson. Columns come from the @DatabaseField fields, with tm as the key.
 * @JSONField(serialize = false) keeps snm, rnm, rgnm and id out of the JSON output. The accessors
 * only read and write fields.
 */
package com.brivelor.ibb.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "MessageBean")
public class MessageBean implements Serializable {

    public static final String TYPE_GROUP = "TYPE_GROUP";
    public static final String TYPE_FRIEND = "TYPE_FRIEND";
    /**
     * Keeps Java-serialized copies readable across builds as long as this value and the class
     * shape stay compatible.
     */
    private static final long serialVersionUID = -4084828439610618488L;
    public boolean isSended = false;
    public boolean showPg = false;
    /**
     * tm is the primary key, so messages that share one tm map to a single row.
     */
    @DatabaseField(id = true)
    private String tm;
    @DatabaseField
    private String sid;
    /**
     * Stored as a column but left out of fastjson output; rnm and rgnm follow the same pattern.
     */
    @JSONField(serialize = false)
    @DatabaseField
    private String snm;
    @DatabaseField
    private String rid;
    @JSONField(serialize = false)
    @DatabaseField
    private String rnm;
    @DatabaseField
    private String rgid;
    @JSONField(serialize = false)
    @DatabaseField
    private String rgnm;
    /**
     * Neither a column nor written to JSON, so an object loaded from the table holds the int
     * default 0 here.
     */
    @JSONField(serialize = false)
    private int id;
    @DatabaseField
    private String msg;
    @DatabaseField
    private String tag;
    /**
     * Boxed Integer, so a missing value stays null rather than 0. getZ and getUnr can therefore
     * return null, and unboxing that result throws NullPointerException.
     */
    @DatabaseField
    private Integer z;
    @DatabaseField
    private String type;
    @DatabaseField
    private String mid;
    @DatabaseField
    private String gid;
    @DatabaseField
    private String uid;
    @DatabaseField
    private String pic;
    @DatabaseField
    private Integer unr;

    public String getGid() {
        return gid;
    }



    public String getType() {
        return type;
    }


    public void setType(String type) {
        this.type = type;
    }



    public int getId() {
        return id;
    }



    public String getMid() {
        return mid;
    }


    public String getMsg() {
        return msg;
    }


    public String getPic() {
        return pic;
    }


    public String getRgid() {
        return rgid;
    }


    public String getRgnm() {
        return rgnm;
    }


    public String getRid() {
        return rid;
    }


    public String getRnm() {
        return rnm;
    }


    public String getSid() {
        return sid;
    }


    public String getSnm() {
        return snm;
    }


    public String getTag() {
        return tag;
    }


    public String getTm() {
        return tm;
    }


    public String getUid() {
        return uid;
    }



    public Integer getUnr() {
        return unr;
    }



    public Integer getZ() {
        return z;
    }


    public void setGid(String gid) {
        this.gid = gid;
    }



    public void setId(int id) {
        this.id = id;
    }


    public void setMid(String mid) {
        this.mid = mid;
    }


    public void setMsg(String msg) {
        this.msg = msg;
    }


    public void setPic(String pic) {
        this.pic = pic;
    }


    public void setRgid(String rgid) {
        this.rgid = rgid;
    }


    public void setRgnm(String rgnm) {
        this.rgnm = rgnm;
    }


    public void setRid(String rid) {
        this.rid = rid;
    }


    public void setRnm(String rnm) {
        this.rnm = rnm;
    }


    public void setSid(String sid) {
        this.sid = sid;
    }


    public void setSnm(String snm) {
        this.snm = snm;
    }


    public void setTag(String tag) {
        this.tag = tag;
    }


    public void setTm(String tm) {
        this.tm = tm;
    }


    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUnr(Integer unr) {
        this.unr = unr;
    }

    public void setZ(Integer z) {
        this.z = z;
    }


    /**
     * Lists the identity, routing and text fields but leaves out type, pic, unr and the two public
     * flags.
     */
    @Override
    public String toString() {
        return "MessageBean [id=" + id + ", sid=" + sid + ", snm=" + snm + ", rid=" + rid + ", rnm=" + rnm + ", rgid="
                + rgid + ", rgnm=" + rgnm + ", msg=" + msg + ", tag=" + tag + ", tm=" + tm + ", z=" + z + ", mid=" + mid
                + ", gid=" + gid + ", uid=" + uid + "]";
    }

}
