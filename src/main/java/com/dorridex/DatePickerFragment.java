/*
 * Opens a date picker at TheDate and, once the user confirms, stores the chosen day and runs
 * OnDateSelected, so a caller sets both fields before showing the fragment and reads TheDate
 * inside the callback.
 */
package com.dorridex;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Picks a date, starting at TheDate; on a choice TheDate holds it and OnDateSelected runs.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	public Date TheDate = new Date();
	public Runnable OnDateSelected = null;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar c = Calendar.getInstance();
		c.setTime(TheDate);
		return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// The month arrives zero-based, as GregorianCalendar expects, so March is 2 in both; the
		// stored time is midnight of that day in the default time zone.
		TheDate = new GregorianCalendar(year, month, day).getTime();
		if (OnDateSelected != null) {
			OnDateSelected.run();
		}
	}
}
