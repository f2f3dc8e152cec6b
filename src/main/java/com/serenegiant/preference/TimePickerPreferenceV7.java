/*
 * Preference that stores a time of day as epoch milliseconds, kept in calendar. onSetInitialValue
 * loads the persisted value or the defaultTime attribute, and onBindDialogView copies hour and
 * minute into a 24-hour TimePicker. A positive close writes them back, keeps the calendar's date,
 * and persists the new milliseconds if the change listener accepts them. The summary always shows
 * the calendar's time in the device's time format.
 */
package com.serenegiant.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import styles.DialogAttrs;
import styles.Styleables;
import themes.ThemeAttrs;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TimePickerPreferenceV7 extends DialogPreferenceV7 {

	private final long defaultTimeMillis;
	private final Calendar calendar;
	private TimePicker timePicker = null;

	public TimePickerPreferenceV7(final Context context, final AttributeSet attrs) {
		this(context, attrs,
			ThemeAttrs.resolveAttr(context,
				DialogAttrs.themeRef, android.R.attr.dialogPreferenceStyle));
	}

	public TimePickerPreferenceV7(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		// Initialize this preference
		TypedArray attributes = context.getTheme().obtainStyledAttributes(
			attrs,
			Styleables.timePickerPreference,
			defStyle, 0);

		// Read as a float and truncated to long; -1 when the attribute is absent means there is no
		// default.
		defaultTimeMillis = (long) attributes.getFloat(
									Styleables.timePickerPreferenceDefaultTime, -1);
		attributes.recycle();

		setPositiveButtonText(android.R.string.ok);
		setNegativeButtonText(android.R.string.cancel);

		// Starts at the current date and time; onSetInitialValue puts the saved time or the default
		// in its place.
		calendar = new GregorianCalendar();
	}

	@Override
	protected View onCreateDialogView() {
		timePicker = new TimePicker(getContext());
		timePicker.setIs24HourView(true);
		return timePicker;
	}

	@Override
	protected void onBindDialogView(View v) {
		super.onBindDialogView(v);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		if (positiveResult) {
			// Only hour and minute change; the date, seconds and milliseconds stay as loaded.
			calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
			calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
			setSummary(getSummary());

			if (callChangeListener(calendar.getTimeInMillis())) {
				persistLong(calendar.getTimeInMillis());
				notifyChanged();
			}
		}
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		// The saved time, else the defaultTime attribute; without either the calendar keeps now.
		final long time = getPersistedLong(defaultTimeMillis);
		if (time != -1) {
			calendar.setTimeInMillis(time);
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getString(index);
	}

	@Override
	public CharSequence getSummary() {
		// calendar is assigned at the end of the constructor, so a call made during superclass
		// construction finds it null and falls back.
		if (calendar == null) {
			return super.getSummary();
		}

		return DateFormat.getTimeFormat(getContext())
				.format(new Date(calendar.getTimeInMillis()));
	}
}
