/*
 * Lists attachment path strings and shows each one's file name, taken as the text after the last
 * slash, in a reused or newly inflated row.
 */
package com.zalvedor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvedor.activity.R;

import java.util.ArrayList;

/**
 * Homework attachments: one row per attachment path, showing its file name.
 */
public class GridViewAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> list;

	public GridViewAdapter(Context context, ArrayList<String> list) {
		this.context = context;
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
		// A row is inflated only when there is no view to reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_fj, parent, false);
		}
		TextView fj = (TextView) convertView.findViewById(R.id.fj);
		String path = list.get(position);
		// lastIndexOf gives -1 when there is no slash, so +1 yields 0 and the whole text shows;
		// "a/b/c.doc" shows "c.doc", and a path ending in "/" shows nothing.
		fj.setText(path.substring(path.lastIndexOf("/") + 1));
		return convertView;
	}
}
