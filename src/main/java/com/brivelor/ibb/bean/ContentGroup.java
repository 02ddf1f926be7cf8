/*
 * Pairs one Content with its comment list and a clicked flag, and exposes the first comment apart
 * from the rest.
 */
package com.brivelor.ibb.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContentGroup implements Serializable {

	private List<ContentComment> tContentComment = new ArrayList<ContentComment>();
	private Content mContent;
	private Boolean mClicked = false;
	private ContentComment fComment;

	public Content getmContent() {
		return mContent;
	}

	public void setmContent(Content mContent) {
		this.mContent = mContent;
	}

	/**
	 * With withFrist true, returns the stored list itself. Otherwise returns a subList view from
	 * index 1, so [a, b, null] gives [b, null], and an empty list gives a new empty list.
	 */
	public List<ContentComment> getmContentComment(boolean withFrist) {
		List<ContentComment> sub = new ArrayList<ContentComment>();
		List<ContentComment> ret = (withFrist) ? tContentComment : sub;

		if (!withFrist && tContentComment.size() > 0) {
			sub = tContentComment.subList(1, tContentComment.size());
			ret = sub;
		}
		return ret;
	}

	public void setmContentComment(List<ContentComment> mContentComment) {
		if (mContentComment != null) {
			tContentComment = mContentComment;
			// Appends null to the caller's own list, so after any non-null set the stored list has
			// at least one entry.
			tContentComment.add(null);
		}
	}

	public ContentComment getfComment() {
		return (tContentComment.size() == 0 ? null : tContentComment.get(0));
	}

	public void setfComment(ContentComment fComment) {
		this.fComment = fComment;
	}

	public Boolean isClicked() {
		return mClicked;
	}

	public void setClicked(boolean mClicked) {
		this.mClicked = mClicked;
	}
}
