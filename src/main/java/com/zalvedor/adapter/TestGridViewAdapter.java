/*
 * Grid of pictures addressed by path strings. Each cell asks the shared ImageLoader to load the
 * server host followed by the path into its image view, and reuses recycled cells.
 * NoticeGridViewAdapter inherits this behaviour unchanged.
 */
package com.zalvedor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalvedor.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Homework pictures: each cell loads the server host plus the picture's path.
 */
public class TestGridViewAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> list;
	private ImageLoader mImageLoader;

	public TestGridViewAdapter(Context context, ArrayList<String> list, ImageLoader mImageLoader) {
		this.context = context;
		this.list = list;
		this.mImageLoader = mImageLoader;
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
		// A cell is inflated only when there is no view to reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_homework_gridview, parent, false);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.homework_img);
		// The path is joined to the host as is, so "/x/a.jpg" yields the host followed by
		// "/x/a.jpg"; a path without a leading slash would run into the host name.
		mImageLoader.displayImage("http://www.school-portal.example" + list.get(position), img);
		return convertView;
	}
}
