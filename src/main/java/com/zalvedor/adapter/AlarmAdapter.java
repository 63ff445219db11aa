/*
 * Binds a list of Alarm beans to list rows, one alarm_item row per alarm. getView reuses a
 * recycled row's Holder from its tag, or inflates a new row and builds a Holder that looks up its
 * four views once. Each row shows the student name, address and time, and picks one of two icons
 * from the alarm's handling state.
 */
package com.zalvedor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvedor.activity.R;
import com.zalvedor.bean.Alarm;

import java.util.List;

public class AlarmAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Backing list read by getCount, getItem and getView; only the two-argument constructor sets
	 * it.
	 */
	private List<Alarm> arrayList;

	public AlarmAdapter(Context context, List<Alarm> arrayList) {
		super();
		this.context = context;
		this.arrayList = arrayList;
		inflater = LayoutInflater.from(context);
	}

	public AlarmAdapter(Context context) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row index, so it changes whenever items are inserted or removed ahead
		// of a row.
		return position;
	}

	public int getClickedImageResId(int position) {
		// Returns the position unchanged; no resource lookup happens here.
		return position;
	}

	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		Holder holder;
		if (converView == null) {
			converView = inflater.inflate(R.layout.alarm_item, null);

			holder = new Holder(converView);
			// Stores the holder on the row so a later call with this recycled row skips the
			// findViewById lookups.
			converView.setTag(holder);
		} else {
			holder = (Holder) converView.getTag();
		}
		Alarm alarm = arrayList.get(position);

		holder.StudentName.setText(alarm.getStudentName());
		holder.AlarmAddress.setText(alarm.getAlarmAddress());
		holder.AlarmTime.setText(alarm.getAlarmTime());
		// 未处理的报警使用醒目图标
		if(alarm.getDealState().equals("未处理"))
		{
			holder.img.setBackgroundResource(R.drawable.alarm_formal);
		}
		else
		{
			// Any state other than the exact string 未处理 lands here. Setting the icon in both
			// branches keeps a recycled row from showing the previous alarm's icon.
			holder.img.setBackgroundResource(R.drawable.alarm_normal);
		}
		return converView;
	}

	class Holder {
		private TextView AlarmAddress;
		private TextView AlarmTime;
		private TextView StudentName;
		private ImageView img;

		public Holder(View view) {
			AlarmAddress = (TextView) view.findViewById(R.id.position);
			AlarmTime = (TextView) view.findViewById(R.id.time);
			StudentName = (TextView) view.findViewById(R.id.StudentName);
			img = (ImageView) view.findViewById(R.id.img);
		}
	}
}
