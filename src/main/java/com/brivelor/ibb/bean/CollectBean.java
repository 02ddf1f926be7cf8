package com.brivelor.ibb.bean;

import java.io.Serializable;

/**
 * Serializable holder whose accessors keep values exactly as given. No field is checked or
 * defaulted beyond Java's null and false.
 */
public class CollectBean implements Serializable {

    /**
     * Kept fixed so serialized copies survive added fields.
     */
    private static final long serialVersionUID = 1L;
    private String unm;
    private String id;
    private String url;
    private String upic;
    private String dr;
    /**
     * The accessors are isSelected and setSelected, so bean-style tools see a property named
     * selected rather than isSelected.
     */
    private boolean isSelected;
    private String uid;

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the unm
     */
    public String getUnm() {
        return unm;
    }

    /**
     * @param unm the unm to set
     */
    public void setUnm(String unm) {
        this.unm = unm;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @param url the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @return the upic
     */
    public String getUpic() {
        return upic;
    }

    /**
     * @param upic the upic to set
     */
    public void setUpic(String upic) {
        this.upic = upic;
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

    /**
     * @return the dr
     */
    public String getDr() {
        return dr;
    }

    /**
     * @param dr the dr to set
     */
    public void setDr(String dr) {
        this.dr = dr;
    }

    /**
     * @return the uid
     */
    public String getUid() {
        return uid;
    }

    /**
     * @param uid the uid to set
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

}
