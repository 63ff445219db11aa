/*
 * Builds its own header, weekday row and 6 by 7 day grid in code. The calendar field holds the
 * first day of the shown month; the previous and next buttons move it by one month, and showMonth
 * rewrites all 42 cells, starting the numbering at the weekday of the first, blanking the rest and
 * clearing the selection. A tap on a numbered cell highlights it, removes the previous highlight
 * and passes year, month and day to the listener if one is set.
 */
package com.zalvedor.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvedor.activity.R;
import com.zalvedor.util.ClickDataListener;

import java.util.Calendar;

/**
 * One month of days with previous/next month; a tap on a day gives the listener
 * year, month (1-12) and day as number strings.
 */
public class CalendarView extends LinearLayout {
	/**
	 * Sunday comes first, matching the DAY_OF_WEEK - 1 offset used in showMonth.
	 */
	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
	// 当前显示月份的1号
	private Calendar calendar = Calendar.getInstance();
	private TextView currentMonth;
	/**
	 * 42 cells are six rows of seven, enough for any month: a 31-day month starting on Saturday
	 * (offset 6) reaches index 36.
	 */
	private TextView[] days = new TextView[42];
	private TextView selected;
	private ClickDataListener clickDataListener;

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		// Keeping day 1 means adding or subtracting months never clamps the day, so the shown
		// month cannot drift.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// 40 dp converted to pixels, used for every row's height.
		int h = (int) (40 * getResources().getDisplayMetrics().density);

		LinearLayout header = new LinearLayout(context);
		header.setBackgroundColor(Color.parseColor("#3C9BE8"));
		TextView prev = cell(context, "<", Color.WHITE);
		prev.setId(R.id.prevMonth);
		currentMonth = cell(context, "", Color.WHITE);
		currentMonth.setId(R.id.currentMonth);
		TextView next = cell(context, ">", Color.WHITE);
		next.setId(R.id.nextMonth);
		// The weights 1:3:1 give the month title three times the width of each arrow.
		header.addView(prev, new LayoutParams(0, h, 1));
		header.addView(currentMonth, new LayoutParams(0, h, 3));
		header.addView(next, new LayoutParams(0, h, 1));
		addView(header);
		prev.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				calendar.add(Calendar.MONTH, -1);
				showMonth();
			}
		});
		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				calendar.add(Calendar.MONTH, 1);
				showMonth();
			}
		});

		LinearLayout week = new LinearLayout(context);
		for (int i = 0; i < 7; i++) {
			week.addView(cell(context, WEEK[i], Color.parseColor("#888888")), new LayoutParams(0, h, 1));
		}
		addView(week);

		for (int r = 0; r < 6; r++) {
			LinearLayout row = new LinearLayout(context);
			for (int i = 0; i < 7; i++) {
				TextView day = cell(context, "", Color.parseColor("#333333"));
				// All cells share one listener, which identifies the day by the cell's text.
				day.setOnClickListener(dayClick);
				days[r * 7 + i] = day;
				row.addView(day, new LayoutParams(0, h, 1));
			}
			addView(row);
		}
		showMonth();
	}

	public void setClickDataListener(ClickDataListener clickDataListener) {
		this.clickDataListener = clickDataListener;
	}

	private TextView cell(Context context, String text, int color) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(16);
		tv.setTextColor(color);
		tv.setText(text);
		return tv;
	}

	private void showMonth() {
		currentMonth.setText(calendar.get(Calendar.YEAR) + "年"
				+ (calendar.get(Calendar.MONTH) + 1) + "月");
		// Calendar.SUNDAY is 1, so first is 0 for Sunday through 6 for Saturday, which is the
		// index of the cell that shows day 1.
		int first = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		int count = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < days.length; i++) {
			// With first = 3 and count = 30, cells 0-2 are blank, cell 3 shows 1, cell 32 shows 30
			// and cells 33-41 are blank.
			int day = i - first + 1;
			days[i].setText(day >= 1 && day <= count ? String.valueOf(day) : "");
			days[i].setBackgroundColor(Color.TRANSPARENT);
		}
		// The highlight was removed above, so the reference is cleared to match.
		selected = null;
	}

	private OnClickListener dayClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			TextView tv = (TextView) v;
			String day = tv.getText().toString();
			// Blank cells outside the month do nothing.
			if (day.equals("")) {
				return;
			}
			if (selected != null) {
				selected.setBackgroundColor(Color.TRANSPARENT);
			}
			tv.setBackgroundColor(Color.parseColor("#FFD966"));
			selected = tv;
			if (clickDataListener != null) {
				// Calendar months are 0-based, hence the +1; the year and month are read at tap
				// time, so they are those of the month being shown.
				clickDataListener.clickData(String.valueOf(calendar.get(Calendar.YEAR)),
						String.valueOf(calendar.get(Calendar.MONTH) + 1), day);
			}
		}
	};
}
