package in.garrolia.tier3app.views;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

/**
 * A TimePickerDialog that does not let the time go before a minimum set with setMin: a time
 * before it is put back to the minimum. Without setMin any time is allowed.
 */
public class BoundTimePickerDialog extends TimePickerDialog {

	private int minHour = -1;
	private int minMinute = -1;
	private int currentHour;
	private int currentMinute;

	public BoundTimePickerDialog(Context context, OnTimeSetListener callBack,
			int hourOfDay, int minute, boolean is24HourView) {
		super(context, callBack, hourOfDay, minute, is24HourView);
		currentHour = hourOfDay;
		currentMinute = minute;
	}

	/**
	 * Sets the earliest time, and moves the time shown up to it when it is earlier.
	 */
	public void setMin(int hour, int minute) {
		minHour = hour;
		minMinute = minute;
		if (isBeforeMin(currentHour, currentMinute)) {
			currentHour = minHour;
			currentMinute = minMinute;
			updateTime(minHour, minMinute);
		}
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		super.onTimeChanged(view, hourOfDay, minute);
		if (isBeforeMin(hourOfDay, minute)) {
			updateTime(minHour, minMinute);
		} else {
			currentHour = hourOfDay;
			currentMinute = minute;
		}
	}

	private boolean isBeforeMin(int hourOfDay, int minute) {
		return minHour != -1
				&& (hourOfDay < minHour || (hourOfDay == minHour && minute < minMinute));
	}
}
