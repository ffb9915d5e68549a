/*
 * Stand-in for the month view that the calendar screen calls as com.squareup.timessquare.MonthView
 * (not a served library in this form): a grid of the days of one month, starting at the current
 * month, with buttons to the previous and next month. Days for which the listener's isEvent holds
 * are marked; tapping a day calls onDateClick with the day and whether it is marked.
 */
package com.squareup.timessquare;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MonthView extends LinearLayout {

	public interface MonthViewListener {
		void onDateClick(Date date, boolean isEvent);

		boolean isEvent(Date date);
	}

	private MonthViewListener mListener;
	private final Calendar mMonth = Calendar.getInstance();

	public MonthView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setListener(MonthViewListener listener) {
		mListener = listener;
	}

	/** Shows the current month. */
	public void init() {
		mMonth.setTime(new Date());
		show();
	}

	private void move(int months) {
		mMonth.add(Calendar.MONTH, months);
		show();
	}

	private void show() {
		removeAllViews();
		mMonth.set(Calendar.DAY_OF_MONTH, 1);
		mMonth.set(Calendar.HOUR_OF_DAY, 0);
		mMonth.set(Calendar.MINUTE, 0);
		mMonth.set(Calendar.SECOND, 0);
		mMonth.set(Calendar.MILLISECOND, 0);

		LinearLayout header = new LinearLayout(getContext());
		Button previous = new Button(getContext());
		previous.setText("<");
		previous.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				move(-1);
			}
		});
		TextView title = new TextView(getContext());
		title.setGravity(Gravity.CENTER);
		title.setText(new SimpleDateFormat("MMMM yyyy").format(mMonth.getTime()));
		Button next = new Button(getContext());
		next.setText(">");
		next.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				move(1);
			}
		});
		header.addView(previous);
		header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		header.addView(next);
		addView(header);

		Calendar day = (Calendar) mMonth.clone();
		day.add(Calendar.DATE, -((day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7));
		SimpleDateFormat weekday = new SimpleDateFormat("EEE");
		LinearLayout names = new LinearLayout(getContext());
		for (int i = 0; i < 7; i++) {
			names.addView(cell(weekday.format(day.getTime()), null), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			day.add(Calendar.DATE, 1);
		}
		day.add(Calendar.DATE, -7);
		addView(names);

		int month = mMonth.get(Calendar.MONTH);
		do {
			LinearLayout week = new LinearLayout(getContext());
			for (int i = 0; i < 7; i++) {
				Date date = day.getTime();
				TextView cell = cell(day.get(Calendar.MONTH) == month ? String.valueOf(day.get(Calendar.DAY_OF_MONTH)) : "", day.get(Calendar.MONTH) == month ? date : null);
				week.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
				day.add(Calendar.DATE, 1);
			}
			addView(week);
		} while (day.get(Calendar.MONTH) == month);
	}

	/** A day cell carries its date as its tag; weekday names and days of other months carry none. */
	private TextView cell(String text, final Date date) {
		TextView cell = new TextView(getContext());
		cell.setGravity(Gravity.CENTER);
		cell.setPadding(0, 8, 0, 8);
		cell.setText(text);
		if (date != null && mListener != null) {
			final boolean event = mListener.isEvent(date);
			cell.setTag(date);
			if (event) {
				cell.setBackgroundColor(Color.rgb(0x00, 0xa0, 0x00));
				cell.setTextColor(Color.WHITE);
			}
			cell.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					mListener.onDateClick(date, event);
				}
			});
		}
		return cell;
	}
}
