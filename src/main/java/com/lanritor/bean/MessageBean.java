/*
 * Holds one list row's date, text and row layout resource, fixed at construction and read back by
 * CallLogBoxListAdapter.getView to inflate and fill that row.
 */
package com.lanritor.bean;

/**
 * One row of CallLogBoxList: a date (may be null) and a text, shown with the row layout layoutID.
 */
public class MessageBean {

	private String date;
	private String text;
	private int layoutID;

	public MessageBean(String name, String date, String text, int layoutID) {
		this.date = date;
		this.text = text;
		this.layoutID = layoutID;
	}

	public String getDate() {
		return date;
	}

	public String getText() {
		return text;
	}

	public int getLayoutID() {
		return layoutID;
	}
}
