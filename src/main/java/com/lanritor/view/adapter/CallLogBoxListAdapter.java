/*
 * Turns a list of MessageBean into list rows. getView inflates each bean's own layout resource and
 * fills its tv_sendtime and tv_chatcontent views, so rows in one list can use different layouts.
 */
package com.lanritor.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanritor.R;
import com.lanritor.bean.MessageBean;

import java.util.List;

/**
 * Shows each MessageBean in its own row layout, with its date and text.
 */
public class CallLogBoxListAdapter extends BaseAdapter {

	private Context ctx;
	private List<MessageBean> list;

	public CallLogBoxListAdapter(Context context, List<MessageBean> list) {
		this.ctx = context;
		// The list is kept by reference, not copied, so later changes to it show up through
		// getCount and getView.
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageBean bean = list.get(position);
		// A new view is inflated every time and convertView is not used, because a recycled view
		// may come from a different layout than this bean's.
		View view = LayoutInflater.from(ctx).inflate(bean.getLayoutID(), parent, false);
		((TextView) view.findViewById(R.id.tv_sendtime)).setText(bean.getDate());
		((TextView) view.findViewById(R.id.tv_chatcontent)).setText(bean.getText());
		return view;
	}
}
