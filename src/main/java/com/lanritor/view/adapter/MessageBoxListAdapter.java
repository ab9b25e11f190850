/*
 * Adds no behavior of its own: rows are built exactly as CallLogBoxListAdapter builds them, from
 * the list it is given.
 */
package com.lanritor.view.adapter;

import android.content.Context;

import com.lanritor.bean.MessageBean;

import java.util.List;

/**
 * The adapter CallLogBoxList sets once the lookup rows are added; it shows rows as
 * CallLogBoxListAdapter does.
 */
public class MessageBoxListAdapter extends CallLogBoxListAdapter {

	public MessageBoxListAdapter(Context context, List<MessageBean> list) {
		super(context, list);
	}
}
