/*
 * Shows a month calendar: a weekday header, a ListView of week rows, previous and next buttons,
 * and a bottom panel that can be expanded or collapsed. init sets the browsable range from
 * MIN_DATE and MAX_DATE and places monthCalendar on the first day of the current month. Each page
 * turn moves that calendar by one month and has DayAdapter rebuild its rows. Dates pass between
 * calendars as MM/dd/yyyy strings through formatDate and parseDate, which drop the time of day so
 * compareTo works by whole day. DayAdapter keeps the picked date, accepts only today or earlier,
 * colours each cell against the real today and reports picks to the OnDateChangeListener.
 */
package com.evleria.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evleria.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class CalendarView extends FrameLayout {
	/**
	 * Range bounds in MM/dd/yyyy, parsed by init into minCalendar and maxCalendar; paging back
	 * stops at the month of MIN_DATE.
	 */
	protected final static String MIN_DATE = "01/01/2016";
	protected final static String MAX_DATE = "01/01/2017";
	private final static String DATE_PATTERN = "MM/dd/yyyy";
	/**
	 * Shared by formatDate and parseDate; a format-then-parse round trip through it sets a
	 * calendar to midnight of its own day.
	 */
	private final static DateFormat dateFormat = new SimpleDateFormat(
			"MM/dd/yyyy");
	private OnDateChangeListener dateChangeListener;
	private static final int FOTMAL_SELECTED_COLOR = Color
			.parseColor("#69C8FF");
	private static final int NOT_SELECTED_COLOR = Color.parseColor("#6A7177");
	private static final int DISABLE_COLOR = Color.parseColor("#D4D4D4");
	private ViewGroup calendarLayout;
	private TextView monthTextView;
	private TextView selectedDayTextView;
	private ListView listView;
	/**
	 * Calendar day constant, SUNDAY (1) to SATURDAY (7), that opens each displayed week.
	 */
	private int firstDayOfWeek;
	private Calendar monthCalendar;
	private Calendar minCalendar;
	private Calendar maxCalendar;
	private DayAdapter adapter;
	/**
	 * Calendar day constants in display order, filled by updateDayNames; buildWeeks matches each
	 * row slot against them.
	 */
	private int[] weekDays = new int[7];
	private String[] weekDayNames = new String[7];
	private Button preButton;
	private Button nextButton;
	private ImageView expandImageView;
	private View bottomView;

	public interface OnDateChangeListener {
		void onDateChanged(int year, int month, int dayOfMonth);
	}

	public CalendarView(Context context) {
		this(context, null);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View inflate = inflater
				.inflate(R.layout.calenday_layout, null, false);
		calendarLayout = (ViewGroup) inflate.findViewById(R.id.day_names);
		listView = (ListView) inflate.findViewById(R.id.list);
		monthTextView = (TextView) inflate.findViewById(R.id.month_name);
		selectedDayTextView = (TextView) inflate.findViewById(R.id.day_name);
		preButton = (Button) inflate.findViewById(R.id.pre_btn);
		nextButton = (Button) inflate.findViewById(R.id.next_btn);
		// clickListener is already non-null here because field initializers run before the rest of
		// the constructor body.
		preButton.setOnClickListener(clickListener);
		nextButton.setOnClickListener(clickListener);
		bottomView = inflate.findViewById(R.id.bottom_panel);
		expandImageView = (ImageView) inflate.findViewById(R.id.panel);
		// The panel starts hidden; the expandImageView listener below switches it between GONE and
		// VISIBLE.
		bottomView.setVisibility(GONE);
		addView(inflate);
		init();
		expandImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bottomView.getVisibility() == GONE) {
					bottomView.setVisibility(VISIBLE);
				} else {
					bottomView.setVisibility(GONE);
				}

			}
		});
	}

	/**
	 * 初始化
	 */
	private void init() {
		if (minCalendar == null)
			minCalendar = Calendar.getInstance();
		if (maxCalendar == null)
			maxCalendar = Calendar.getInstance();
		if (monthCalendar == null) {
			monthCalendar = Calendar.getInstance();
			// Day 1 keeps paging simple: adding or subtracting a month never has to clamp the day,
			// and buildWeeks starts filling from the first of the month.
			monthCalendar.set(monthCalendar.DAY_OF_MONTH, 1);
		}
		parseDate(MIN_DATE, minCalendar);
		parseDate(MAX_DATE, maxCalendar);
		// Dropping the time lets compareTo against the midnight bounds be exact; January 2016
		// opened at 10:00 would otherwise compare later than minCalendar and allow paging back.
		String todayStr = formatDate(monthCalendar);
		parseDate(todayStr, monthCalendar);
		// A view opened after MAX_DATE can still page forward again to the month it opened on.
		if (maxCalendar.compareTo(monthCalendar) < 0)
			maxCalendar.setTime(monthCalendar.getTime());
		// Taken from the default locale's calendar; setFirstDayOfWeek can change it later.
		firstDayOfWeek = monthCalendar.getFirstDayOfWeek();
		updateDayNames();
		setMonthDisplayed(monthCalendar);
		setSelectedDateText(monthCalendar.get(Calendar.YEAR),
				monthCalendar.get(Calendar.MONTH) + 1,
				monthCalendar.get(Calendar.DAY_OF_MONTH));
		refreshDays();
		updateNavButtons();
	}

	/**
	 * 更新翻页按钮状态
	 */
	private void updateNavButtons() {
		if (canGoPrevious()) {
			preButton.setEnabled(true);
		} else {
			preButton.setEnabled(false);
		}

		if (canGoNext()) {
			nextButton.setEnabled(true);
		} else {
			nextButton.setEnabled(false);
		}
	}

	/**
	 * 一周视图
	 */
	private void updateDayNames() {
		int firstDay = firstDayOfWeek;
		int lastDay = firstDay + 7;
		for (int i = 0, day = firstDay; day < lastDay; day++, i++) {
			// Wraps past SATURDAY: starting at MONDAY (2) gives 2..8, and 8 becomes 1, so the
			// order is Monday through Sunday.
			int value = day > Calendar.SATURDAY ? day - 7 : day;
			weekDays[i] = value;
		}

		for (int i = 0; i < weekDays.length; i++) {
			weekDayNames[i] = getDayName(weekDays[i]);
		}

		// Header children take names by index, so the layout must hold no more than seven of them.
		for (int i = 0; i < calendarLayout.getChildCount(); i++) {
			TextView textWeek = (TextView) calendarLayout.getChildAt(i);
			textWeek.setText(weekDayNames[i]);
		}
	}

	/**
	 * set month text
	 * 
	 * @param monthCalendar
	 */
	private void setMonthDisplayed(Calendar monthCalendar) {
		int month = monthCalendar.get(Calendar.MONTH) + 1;
		// March is stored as 2, so it shows as "3月".
		monthTextView.setText(String.format("%d月", month));

	}

	/**
	 * select day
	 * 
	 * @param year
	 * @param month
	 * @param day
	 */
	private void setSelectedDateText(int year, int month, int day) {
		// For example, (2016, 3, 5) shows as "2016-03-05".
		String selectionDay = String.format("%d-%02d-%02d", year, month, day);
		selectedDayTextView.setText(selectionDay);
	}

	/**
	 * update
	 */
	private void refreshDays() {
		// Created on first use and reused afterwards; later calls only rebuild its rows.
		if (adapter == null) {
			adapter = new DayAdapter();
			listView.setAdapter(adapter);
		}
		adapter.buildWeeks();
		adapter.notifyDataSetChanged();
	}

	public static String formatDate(Calendar calendar) {
		return dateFormat.format(calendar.getTime());
	}

	public static boolean parseDate(String date, Calendar outDate) {
		// Returns false and leaves outDate unchanged when input is null, empty or does not parse.
		if (date == null || date.isEmpty()) {
			return false;
		}
		try {
			outDate.setTime(dateFormat.parse(date));
			return true;
		} catch (ParseException e) {

		}
		return false;
	}

	/**
	 * 星期几
	 * 
	 * @param day
	 * @return
	 */
	public String getDayName(int day) {
		// Any value outside SUNDAY..SATURDAY yields an empty name.
		String value = "";
		switch (day) {
		case Calendar.MONDAY:
			value = "一";
			break;
		case Calendar.TUESDAY:
			value = "二";
			break;
		case Calendar.WEDNESDAY:
			value = "三";
			break;
		case Calendar.THURSDAY:
			value = "四";
			break;
		case Calendar.FRIDAY:
			value = "五";
			break;
		case Calendar.SATURDAY:
			value = "六";
			break;
		case Calendar.SUNDAY:
			value = "日";
			break;
		}
		return value;
	}

	/**
	 * set firstDayOfWeek
	 * 
	 * @param firstDayOfWeek
	 */
	public void setFirstDayOfWeek(int firstDayOfWeek) {
		// Rebuilds only on a real change; the month label stays as it is because the month does
		// not move.
		if (this.firstDayOfWeek != firstDayOfWeek) {
			this.firstDayOfWeek = firstDayOfWeek;
			updateDayNames();
			refreshDays();
		}
	}

	public boolean canGoPrevious() {
		// Strict comparison: January 2016 at midnight equals minCalendar, so paging back from it
		// is refused.
		return minCalendar.compareTo(monthCalendar) < 0;
	}

	public boolean canGoNext() {
		// True only while the shown month starts before MAX_DATE (or the month first shown, when
		// later): December 2016 can go forward to January 2017, which then equals the limit and stops.
		return maxCalendar.compareTo(monthCalendar) > 0;
	}

	public void showPreviousMonth() {
		if (canGoPrevious()) {
			monthCalendar.add(Calendar.MONTH, -1);
			refreshDays();
			setMonthDisplayed(monthCalendar);
		}
		// Runs even when the move was refused, so the buttons always match the current limits.
		updateNavButtons();
	}

	public void showNextMonth() {
		if (canGoNext()) {
			monthCalendar.add(Calendar.MONTH, 1);
			refreshDays();
			setMonthDisplayed(monthCalendar);
		}
		updateNavButtons();
	}

	private class DayAdapter extends BaseAdapter {
		/**
		 * One list per row, holding day numbers as strings and "" for slots before day 1; a final
		 * week may hold fewer than seven entries.
		 */
		private List<List<String>> weeks = new ArrayList<List<String>>();
		private Calendar selectedCalendar;
		/**
		 * Starts as today at midnight, but onDayClick overwrites it, so it holds the picked date
		 * that styleDayView highlights.
		 */
		final Calendar today = Calendar.getInstance();

		public DayAdapter() {
			String todayStr = formatDate(today);
			parseDate(todayStr, today);
		}

		public void onDayClick(int day) {
			String selectedDate = String.format("%02d/%02d/%d",
					monthCalendar.get(Calendar.MONTH) + 1, day,
					monthCalendar.get(Calendar.YEAR));

			int todayDateCompare = compareWithToday(selectedDate);
			// Only today or earlier is accepted; clicks on later days change nothing.
			if (todayDateCompare <= 0) {
				parseDate(selectedDate, today);
				if (dateChangeListener != null) {
					dateChangeListener.onDateChanged(today.get(Calendar.YEAR),
							today.get(Calendar.MONTH) + 1,
							today.get(Calendar.DAY_OF_MONTH));
				}
				// Redraws the rows so styleDayView moves the highlight to the new pick.
				notifyDataSetChanged();
			}
		}

		/**
		 * 计算当前月份每周有哪些天,并填充empty
		 */
		private void buildWeeks() {
			weeks.clear();
			// Copies the shown year, month and day; the first day of week is set before
			// getActualMaximum so the row count follows the displayed week start.
			selectedCalendar = Calendar.getInstance();
			selectedCalendar
					.set(Calendar.YEAR, monthCalendar.get(Calendar.YEAR));
			selectedCalendar.set(Calendar.MONTH,
					monthCalendar.get(Calendar.MONTH));
			selectedCalendar.set(Calendar.DATE,
					monthCalendar.get(Calendar.DAY_OF_MONTH));

			selectedCalendar.setFirstDayOfWeek(firstDayOfWeek);
			int weekCnt = selectedCalendar
					.getActualMaximum(Calendar.WEEK_OF_MONTH);
			int year = selectedCalendar.get(Calendar.YEAR);
			int month = selectedCalendar.get(Calendar.MONTH);
			for (int weekNo = 0; weekNo < weekCnt; weekNo++) {
				List<String> week = new ArrayList<String>();
				// The calendar advances only when a slot's weekday matches it, so blanks appear
				// only before day 1; a month starting on Wednesday with Monday first gives "", "",
				// "1" to "5".
				for (int weekDay : weekDays) {
					int realWeekDay = selectedCalendar
							.get(Calendar.DAY_OF_WEEK);
					int realMonth = selectedCalendar.get(Calendar.MONTH);
					int realYear = selectedCalendar.get(Calendar.YEAR);
					// Stops at the month's end; the year test handles December, whose next month,
					// January, has a lower MONTH value.
					if (realYear > year || realMonth > month)
						break;

					if (weekDay == realWeekDay) {
						week.add(String.valueOf(selectedCalendar
								.get(Calendar.DAY_OF_MONTH)));
						selectedCalendar.add(Calendar.DATE, 1);
					} else
						week.add("");

					if (weekDay == weekDays[weekDays.length - 1])
						break;
				}
				weeks.add(week);
			}
		}

		/**
		 * For a first week "", "", "1", ... this returns 2; with no weeks it returns 0.
		 */
		public int countLeadingBlanks() {
			int count = 0;
			if (!weeks.isEmpty()) {
				Iterator<String> iterator = weeks.get(0).iterator();
				while (iterator.hasNext()) {
					if (TextUtils.isEmpty(iterator.next()))
						count++;
					else
						break;
				}
			}
			return count;
		}

		@Override
		public int getCount() {
			return weeks.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are reached only by position; no item objects or ids are exposed.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when the list offers one; every cell is reset below.
			if (convertView == null)
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.week_layout, parent, false);
			LinearLayout week = (LinearLayout) convertView
					.findViewById(R.id.week);

			int childCount = week.getChildCount();
			List<String> weekDays = weeks.get(position);
			for (int index = 0; index < childCount; index++) {
				TextView dayView = (TextView) week.getChildAt(index);
				if (index < weekDays.size()
						&& !TextUtils.isEmpty(weekDays.get(index))) {
					final String dayStr = weekDays.get(index);
					dayView.setText(dayStr);
					final int day = Integer.parseInt(dayStr);
					styleDayView(dayView, day, false);
					dayView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							onDayClick(day);
						}
					});
				} else {
					dayView.setText("");
					// Clearing the listener stops a recycled blank cell from still picking the day
					// it showed before.
					dayView.setOnClickListener(null);
				}
			}
			return convertView;
		}

		/**
		 * Order matters: later days are greyed first, so they can never look picked; the picked
		 * day is checked before the real-today case, so picking today shows the filled style.
		 */
		public void styleDayView(TextView dayView, int day, boolean isSelected) {
			String selectedDate = String.format("%02d/%02d/%d",
					monthCalendar.get(Calendar.MONTH) + 1, day,
					monthCalendar.get(Calendar.YEAR));
			int todayDateCompare = compareWithToday(selectedDate);

			final Calendar fillDate = Calendar.getInstance();
			// Parsing gives midnight, as today does, so compareTo is 0 exactly on the picked date.
			parseDate(selectedDate, fillDate);
			int todayCompare = today.compareTo(fillDate);
			if (todayDateCompare > 0) {
				dayView.setTextColor(DISABLE_COLOR);
				dayView.setBackgroundColor(Color.TRANSPARENT);
			} else if (todayCompare == 0) {
				dayView.setTextColor(Color.WHITE);
				dayView.setBackgroundColor(FOTMAL_SELECTED_COLOR);
			} else if (todayDateCompare == 0) {
				dayView.setTextColor(FOTMAL_SELECTED_COLOR);
				dayView.setBackgroundColor(Color.TRANSPARENT);
			} else {
				dayView.setTextColor(NOT_SELECTED_COLOR);
				dayView.setBackgroundColor(Color.TRANSPARENT);
			}
			// Rewritten for every styled cell, so the header always shows the picked date after a
			// redraw.
			setSelectedDateText(today.get(Calendar.YEAR),
					today.get(Calendar.MONTH) + 1,
					today.get(Calendar.DAY_OF_MONTH));
		}
	}

	/**
	 * Negative for past days, zero for today, positive for later days; an unparsable time leaves
	 * target at the current moment, which gives zero or positive.
	 */
	public int compareWithToday(String time) {
		final Calendar today = Calendar.getInstance();
		String todayStr = formatDate(today);
		parseDate(todayStr, today);

		Calendar target = Calendar.getInstance();
		parseDate(time, target);
		int compareToDay = target.compareTo(today);
		return compareToDay;
	}

	/**
	 * Sends each button to its page turn by view id; other ids are ignored.
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.pre_btn:
				showPreviousMonth();
				break;
			case R.id.next_btn:
				showNextMonth();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Keeps one listener and replaces any earlier one; null is allowed, since onDayClick checks
	 * for it.
	 */
	public void setOnDateChangeListener(OnDateChangeListener listener) {
		this.dateChangeListener = listener;
	}

}
