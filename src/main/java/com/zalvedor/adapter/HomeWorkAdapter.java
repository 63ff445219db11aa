/*
 * Shows a list of HomeWork items in item_homework_see rows. Each row holds the subject, the assign
 * time, the completion time and the person who assigned it. getView reads the four fields from the
 * row's item and treats a null item as having every field null. It then writes each field, or an
 * empty string when the field is null or blank. The list can be replaced through setList, and
 * getCount returns 0 while the list is null. The constructor creates a FinalBitmap loader with
 * ic_launcher as its loading image.
 */
package com.zalvedor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvedor.activity.R;
import com.zalvedor.bean.HomeWork;
import com.zalvedor.view.MyGridView;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class HomeWorkAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Activity context;
	private FinalBitmap finalImageLoader;
	private List<HomeWork> data = null;

	public HomeWorkAdapter(Activity context, List<HomeWork> data) {

		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.data = data;
		this.finalImageLoader = FinalBitmap.create(context);
		finalImageLoader.configLoadingImage(R.drawable.ic_launcher);
	}

	/** 获取数据 */
	public List<HomeWork> getList() {
		return data;
	}

	/**
	 * Replaces the list without calling notifyDataSetChanged, so the caller has to trigger the
	 * refresh for the view to show the new data.
	 */
	public void setList(List<HomeWork> list) {
		this.data = list;
	}

	/** 判断是否有数据 */
	public int getCount() {
		// A null list counts as zero rows, so the list view asks for no rows until a list is set.
		if (data == null)
			return 0;
		return data.size();
	}

	public Object getItem(int position) {
		return data == null ? null : data.get(position);
	}

	public long getItemId(int position) {
		return data == null ? null : Integer.valueOf(position);
	}

	@SuppressWarnings("deprecation")
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (data.size() != 0) {
			ViewHolder holder = null;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_homework_see,
						null);

				holder = new ViewHolder();

				// Only four holder fields are looked up from the layout; the ids subject_name,
				// assign_time and complete_time fill Homework, ArrangementTime and SubmitTime.
				holder.ArrangementPeople = (TextView) convertView
						.findViewById(R.id.ArrangementPeople);
				holder.Homework = (TextView) convertView
						.findViewById(R.id.subject_name);
				holder.ArrangementTime = (TextView) convertView
						.findViewById(R.id.assign_time);
				holder.SubmitTime = (TextView) convertView
						.findViewById(R.id.complete_time);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Fields stay null when the row itself is null, so each shows blank below.
			String Homework = null;
			String  SubmitTime = null;
			String ArrangementTime = null;
			String ArrangementPeople = null;
			

			// position is bounded by getCount, so it indexes within the current list.
			HomeWork homework = data.get(position);
			if (homework != null) {

				Homework = homework.getHomework();
				SubmitTime = homework.getSubmitTime();
				ArrangementTime = homework.getArrangementTime();
				ArrangementPeople = homework.getArrangementPeople();
				

			}

			// Blank or null values are shown blank, so a recycled row keeps no text from the row it
			// showed before.
			if (null != Homework && (!Homework.equals(""))) {
				holder.Homework.setText(Homework);

			} else {
				holder.Homework.setText("");
			}
			
			if (null != SubmitTime && (!SubmitTime.equals(""))) {
				holder.SubmitTime.setText(SubmitTime);

			} else {
				holder.SubmitTime.setText("");
			}

			if (null != ArrangementTime && (!ArrangementTime.equals(""))) {
				holder.ArrangementTime.setText(ArrangementTime);

			} else {
				holder.ArrangementTime.setText("");
			}
			if (null != ArrangementPeople && (!ArrangementPeople.equals(""))) {
				holder.ArrangementPeople.setText(ArrangementPeople);

			} else {
				holder.ArrangementPeople.setText("");
			}

			return convertView;
		}
		return null;

	}

	
	/**
	 * getView assigns only Homework, ArrangementTime, SubmitTime and ArrangementPeople; the other
	 * fields keep their default null.
	 */
	static class ViewHolder {
		TextView Homework;
		TextView ArrangementTime;
		TextView AttachmentInfo;
		TextView PicAttachment;
		RelativeLayout layout3;
		MyGridView fj_content;
		RelativeLayout layout4;

		MyGridView gv_images;
		TextView SubmitTime;
		TextView ArrangementPeople;
		

	}
}
