package com.brivelor.ibb.bean;

/**
 * Fields a constructor does not set keep their defaults: iconId 0, and type and nameText null.
 */
public class PopAdapterBean {
	private String nameText;
	private int iconId;
	private String type;

	/**
	 * @return the nameText
	 */
	public String getNameText() {
		return nameText;
	}

	/**
	 * @param nameText
	 *            the nameText to set
	 */
	public void setNameText(String nameText) {
		this.nameText = nameText;
	}

	/**
	 * @return the iconId
	 */
	public int getIconId() {
		return iconId;
	}

	/**
	 * @param iconId
	 *            the iconId to set
	 */
	public void setIconId(int iconId) {
		this.iconId = iconId;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @param nameText
	 *            the nameText to set
	 * @param iconId
	 *            the iconId to set
	 */
	public PopAdapterBean(String nameText, int iconId) {
		this.nameText = nameText;
		this.iconId = iconId;
	}

	/**
	 * don't have icon
	 *
	 * @param type
	 * @param nameText
	 */
	public PopAdapterBean(String type, String nameText) {
		// The first argument is type and the second the label. Swapping the two Strings still
		// compiles.
		this.type = type;
		this.nameText = nameText;
	}

	/**
	 * @param type
	 * @param nameText
	 * @param iconId
	 */
	public PopAdapterBean(String type, String nameText, int iconId) {
		this.type = type;
		this.nameText = nameText;
		this.iconId = iconId;
	}

	/**
	 * 分享、设置弹出菜单用
	 *
	 * @param type
	 * @param iconId
	 * @param nameText
	 */
	public PopAdapterBean(String type, int iconId, String nameText) {
		// Sets the same fields as the three-argument form, with iconId second. Only the parameter
		// order picks the overload.
		this.type = type;
		this.iconId = iconId;
		this.nameText = nameText;
	}

	public PopAdapterBean() {
	}

}
