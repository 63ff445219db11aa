/*
 * Binds Course beans to rows of a timetable list, one course_item row per entry, with a day label
 * and eight section cells. Each section cell shows the section's text. It gets the lvse colour
 * when that text equals the course's subject name and the feise colour otherwise. The Holder finds
 * all nine views once per inflated row and is kept in the row's tag for reuse.
 */
package com.zalvedor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvedor.activity.R;
import com.zalvedor.bean.Course;

import java.util.ArrayList;

public class CourseAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Rows in display order; only the two-argument constructor sets this list, and getCount,
	 * getItem and getView read it.
	 */
	private ArrayList<Course> data;

	public CourseAdapter(Context context, ArrayList<Course> data) {
		super();
		this.context = context;
		this.data = data;
		inflater = LayoutInflater.from(context);
	}

	public CourseAdapter(Context context) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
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
		// The row index doubles as the id.
		return position;
	}

	/**
	 * Returns the position unchanged; no resource id is looked up here.
	 */
	public int getClickedImageResId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		Holder holder;
		if (converView == null) {
			converView = inflater.inflate(R.layout.course_item, null);

			holder = new Holder(converView);
			// Keeping the holder in the tag lets a recycled row skip the nine findViewById calls.
			converView.setTag(holder);
		} else {
			holder = (Holder) converView.getTag();
		}
		// The eight blocks below repeat one pattern, so any change to the highlight rule has to be
		// made in each of them.
		Course course = data.get(position);

		holder.Week.setText(course.getWeek());

		// 与当前科目相同的节次高亮显示
		if (course.getFirstSection().equals(course.getSubjectName())) {
			holder.FirstSection.setText(course.getFirstSection());
			// Both branches set text and background, so a recycled cell never keeps the colour or
			// text from an earlier row.
			holder.FirstSection.setBackgroundResource(R.color.lvse);
		} else {
			holder.FirstSection.setText(course.getFirstSection());
			holder.FirstSection.setBackgroundResource(R.color.feise);
		}

		if (course.getSecondSection().equals(course.getSubjectName())) {
			// Same rule as the first section: the cell's text is compared with the subject name to
			// choose between the two colours.
			holder.SecondSection.setText(course.getSecondSection());
			holder.SecondSection.setBackgroundResource(R.color.lvse);
		} else {
			holder.SecondSection.setText(course.getSecondSection());
			holder.SecondSection.setBackgroundResource(R.color.feise);
		}

		if (course.getThirdSection().equals(course.getSubjectName())) {
			holder.ThirdSection.setText(course.getThirdSection());
			holder.ThirdSection.setBackgroundResource(R.color.lvse);
		} else {
			holder.ThirdSection.setText(course.getThirdSection());
			holder.ThirdSection.setBackgroundResource(R.color.feise);
		}

		if (course.getFourthSection().equals(course.getSubjectName())) {
			holder.FourthSection.setText(course.getFourthSection());
			holder.FourthSection.setBackgroundResource(R.color.lvse);
		} else {
			holder.FourthSection.setText(course.getFourthSection());
			holder.FourthSection.setBackgroundResource(R.color.feise);
		}

		if (course.getFifthSection().equals(course.getSubjectName())) {
			holder.FifthSection.setText(course.getFifthSection());
			holder.FifthSection.setBackgroundResource(R.color.lvse);
		} else {
			holder.FifthSection.setText(course.getFifthSection());
			holder.FifthSection.setBackgroundResource(R.color.feise);
		}

		if (course.getSixthSection().equals(course.getSubjectName())) {
			holder.SixthSection.setText(course.getSixthSection());
			holder.SixthSection.setBackgroundResource(R.color.lvse);
		} else {
			holder.SixthSection.setText(course.getSixthSection());
			holder.SixthSection.setBackgroundResource(R.color.feise);
		}

		if (course.getSeventhSection().equals(course.getSubjectName())) {
			holder.SeventhSection.setText(course.getSeventhSection());
			holder.SeventhSection.setBackgroundResource(R.color.lvse);
		} else {
			holder.SeventhSection.setText(course.getSeventhSection());
			holder.SeventhSection.setBackgroundResource(R.color.feise);
		}

		if (course.getEighthSection().equals(course.getSubjectName())) {
			holder.EighthSection.setText(course.getEighthSection());
			holder.EighthSection.setBackgroundResource(R.color.lvse);
		} else {
			holder.EighthSection.setText(course.getEighthSection());
			holder.EighthSection.setBackgroundResource(R.color.feise);
		}

		return converView;
	}

	/**
	 * Caches the week label and the eight section cells. text1_1 through text1_8 map in order to
	 * the first through eighth section.
	 */
	class Holder {
		private TextView Week;

		private TextView FirstSection;
		private TextView SecondSection;
		private TextView ThirdSection;
		private TextView FourthSection;
		private TextView FifthSection;
		private TextView SixthSection;
		private TextView SeventhSection;
		private TextView EighthSection;

		public Holder(View view) {	
			Week = (TextView) view.findViewById(R.id.Week);
			FirstSection = (TextView) view.findViewById(R.id.text1_1);
			SecondSection = (TextView) view.findViewById(R.id.text1_2);
			ThirdSection = (TextView) view.findViewById(R.id.text1_3);
			FourthSection = (TextView) view.findViewById(R.id.text1_4);
			FifthSection = (TextView) view.findViewById(R.id.text1_5);
			SixthSection = (TextView) view.findViewById(R.id.text1_6);
			SeventhSection = (TextView) view.findViewById(R.id.text1_7);
			EighthSection = (TextView) view.findViewById(R.id.text1_8);
			
		}
	}
}
