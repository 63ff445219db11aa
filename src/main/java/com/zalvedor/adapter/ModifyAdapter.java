/*
 * Lists Modify objects, one row each, showing the text from getUrll(). The list is held by
 * reference, so a caller's changes appear after notifyDataSetChanged.
 */
package com.zalvedor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvedor.activity.R;
import com.zalvedor.bean.Modify;

import java.util.List;

/**
 * Shows the urll of each Modify.
 */
public class ModifyAdapter extends BaseAdapter {
	private Context context;
	private List<Modify> data;

	public ModifyAdapter(Context context, List<Modify> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when there is no recycled view to reuse.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_homework_gridview1, parent, false);
		}
		TextView textview = (TextView) convertView.findViewById(R.id.textview);
		// getView reads the list at each call, so an index past its current size throws.
		textview.setText(data.get(position).getUrll());
		return convertView;
	}
}
