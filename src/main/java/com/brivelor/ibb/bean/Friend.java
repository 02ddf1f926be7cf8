package com.brivelor.ibb.bean;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * uid is the ORMLite id column, so it must be set before saving, and one row exists per uid.
 */
@DatabaseTable(tableName = "friend")
public class Friend extends SortLettersBean implements Serializable {

    @DatabaseField(id = true)
    private String uid;
    @DatabaseField
    private String at;
    @DatabaseField
    private String ic;
    @DatabaseField
    private String nm;
    @DatabaseField
    private String type;
    /**
     * Not a DatabaseField, so rows loaded from the table always start unselected.
     */
    private boolean isSelected;
    @DatabaseField
    private String remark;

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * @return the at
     */
    public String getAt() {
        return at;
    }

    /**
     * @return the ic
     */
    public String getIc() {
        return ic;
    }

    /**
     * @return the nm, or the at when nm is empty
     */
    public String getNm() {

        // This is a display value only. Use getNm2 for the stored one, since passing this back to
        // setNm would save at as nm.
        return TextUtils.isEmpty(nm) ? at : nm;
    }

    /**
     * Returns nm unchanged, null or empty included.
     */
    public String getNm2() {
        return this.nm;
    }

    /**
     * @return the uid
     */
    public String getUid() {
        return uid;
    }

    /**
     * @param at the at to set
     */
    public void setAt(String at) {
        this.at = at;
    }

    /**
     * @param ic the ic to set
     */
    public void setIc(String ic) {
        this.ic = ic;
    }

    /**
     * @param nm the nm to set
     */
    public void setNm(String nm) {
        this.nm = nm;
    }

    /**
     * @param uid the uid to set
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return the isSelected
     */
    public boolean isSelected() {
        return isSelected;
    }

    /**
     * @param isSelected the isSelected to set
     */
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    @Override
    public String toString() {
        return "Friends [uid=" + uid + ", at=" + at + ", nm=" + nm + ", ic=" + ic + "]";
    }


}
