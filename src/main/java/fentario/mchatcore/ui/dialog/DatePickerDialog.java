/*
 * Shows a date picker in an alert dialog and sends the chosen year, month and day to a weakly held
 * ITaskHandler. Show seeds the stored date and the picker. The date-changed listener clamps each
 * change to the range from setMinDate and setMaxDate, then copies the picker's values into mYear,
 * mMonth and mDay. The positive button sends those values as an int array. Set the range before
 * Show, because the picker's own maximum is set from mMaxDate while it is built; either button
 * then clears the handler.
 */
package fentario.mchatcore.ui.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.widget.DatePicker;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.util.TSLProxy;

public class DatePickerDialog {
	private int mMsgPositive = 0;
	private int mMsgNegative = 0;
	
	private DatePicker mDatePicker = null;
	
	/**
	 * The month is zero-based, as in DatePicker and Calendar, and is sent without conversion.
	 */
	private int mYear = 0;
	private int mMonth = 0;
	private int mDay = 0;
	
	/**
	 * Defaults to the moment this object is created.
	 */
	private Date mMaxDate = new Date(System.currentTimeMillis());
	/**
	 * A month argument of 1 is the second month, because GregorianCalendar counts months from 0.
	 */
	private Date mMinDate = new GregorianCalendar(1900, 1, 1).getTime();

	private DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			ITaskHandler h = (mWeakTaskHandler == null ? null : mWeakTaskHandler.get());
			try {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					// Sends the last clamped date as {year, zero-based month, day}. If the user
					// never changed the picker, this is the date passed to Show.
					if (h != null && mMsgPositive != 0) h.handlerTask(mMsgPositive, 0, 0, new int[]{mYear, mMonth, mDay});
				} else if (which == DialogInterface.BUTTON_NEGATIVE) {
					// The negative task carries a null argument.
					if (h != null && mMsgNegative != 0) h.handlerTask(mMsgNegative, 0, 0, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			clear();
		}
	};
	
	private DatePicker.OnDateChangedListener fOnDateSet = new DatePicker.OnDateChangedListener() {
		
		@Override
		public void onDateChanged(DatePicker picker, int year,int month, int day) {
			// Example: with a maximum of year Y, month 5, day 10, picking month 5, day 12 of year
			// Y makes isDateAfter true, and the picker is reset to day 10.
			if (isDateAfter(picker)) {
				GregorianCalendar gc = new GregorianCalendar();
				gc.setTime(mMaxDate);
				// init is given this listener again, so later changes are still clamped.
				picker.init(gc.get(Calendar.YEAR), gc.get(Calendar.MONTH), gc.get(Calendar.DAY_OF_MONTH), this);
			} else if (isDateBefore(picker)) {
				GregorianCalendar gc = new GregorianCalendar();
				gc.setTime(mMinDate);
				picker.init(gc.get(Calendar.YEAR), gc.get(Calendar.MONTH), gc.get(Calendar.DAY_OF_MONTH), this);
			}
			// Read back from the picker after any reset, so the stored date is the clamped one.
			mYear = picker.getYear();
			mMonth = picker.getMonth();
			mDay = picker.getDayOfMonth();
			
		}
		
		private boolean isDateAfter(DatePicker picker) {
			GregorianCalendar gc = new GregorianCalendar();
			gc.setTime(mMaxDate);
			// Compares the year, then the month, then the day. Only the date part of mMaxDate
			// counts, so the limit day itself is always allowed.
			return picker.getYear() > gc.get(Calendar.YEAR)||
				(picker.getYear() == gc.get(Calendar.YEAR) && picker.getMonth() > gc.get(Calendar.MONTH)) ||
				(picker.getYear() == gc.get(Calendar.YEAR) && picker.getMonth() == gc.get(Calendar.MONTH) && picker.getDayOfMonth() > gc.get(Calendar.DAY_OF_MONTH));
		}
		
		private boolean isDateBefore(DatePicker picker) {
			GregorianCalendar gc = new GregorianCalendar();
			gc.setTime(mMinDate);
			// Same comparison in reverse against mMinDate; the minimum is enforced only here,
			// since the picker itself is given only a maximum.
			return picker.getYear() < gc.get(Calendar.YEAR)||
				(picker.getYear() == gc.get(Calendar.YEAR) && picker.getMonth() < gc.get(Calendar.MONTH)) ||
				(picker.getYear() == gc.get(Calendar.YEAR) && picker.getMonth() == gc.get(Calendar.MONTH) && picker.getDayOfMonth() < gc.get(Calendar.DAY_OF_MONTH));
		}
	};
	
	private WeakReference<ITaskHandler> mWeakTaskHandler;
	
	
	/**
	 * Constructor
	 * @param positiveMsgId task id sent to the handler with the picked date on the positive button, 0 for none
	 * @param negativeMsgId task id sent to the handler on the negative button, 0 for none
	 */
	public DatePickerDialog(ITaskHandler handler, int positiveMsgId, int negativeMsgId) {
		mWeakTaskHandler = new WeakReference<ITaskHandler>(handler);
		mMsgPositive = positiveMsgId;
		mMsgNegative = negativeMsgId;
	}

	/**
	 * Set the latest date the picker accepts; later dates are reset to it
	 * @param date
	 */
	public void setMaxDate(Date date) {
		this.mMaxDate = date;
	}

	/**
	 * Set the earliest date the picker accepts; earlier dates are reset to it
	 * @param date
	 */
	public void setMinDate(Date date) {
		this.mMinDate = date;
	}
	
	@SuppressLint("NewApi")
	public void Show(Context cxt, String title, int year, int month, int day, String positive, String negative) {
		AlertDialog.Builder builder = new AlertDialog.Builder(cxt);
		builder.setIcon(android.R.drawable.ic_dialog_info);
			
		builder.setTitle(title);
		
		mYear = year;
		mMonth = month;
		mDay = day;
		mDatePicker = new DatePicker(cxt);
		// The picker's child fields cannot take focus, so the date changes through its controls
		// rather than by typing.
		mDatePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
		// On API 11 and up, setCalendarViewShown and setMaxDate are called through reflection. A
		// failure is printed, and the listener's clamping still applies.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			try {
				// hide the calendar view
				Method calendarViewStub = DatePicker.class.getMethod("setCalendarViewShown", Boolean.TYPE);
				if(calendarViewStub != null)
				{
					calendarViewStub.invoke(mDatePicker, false);
				}
				
				// max date
				Method maxDateStub = DatePicker.class.getMethod("setMaxDate", Long.TYPE);
				if(maxDateStub != null)
				{
					maxDateStub.invoke(mDatePicker, mMaxDate.getTime());
				}
				
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		// The seed date is not clamped; clamping happens only when the picker reports a change.
		mDatePicker.init(year, month, day, fOnDateSet);
		builder.setView(mDatePicker);
		
		builder.setPositiveButton(positive == null ? TSLProxy.trans("OK") : positive, click);
		builder.setNegativeButton(negative == null ? TSLProxy.trans("Cancel") : negative, click);
		
		// Back and outside touches cannot close the dialog, so it ends only through a button, and
		// the click listener then runs clear.
		builder.setCancelable(false);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	private void clear() {
		if (mWeakTaskHandler != null) {
			mWeakTaskHandler.clear();
			mWeakTaskHandler = null;
		}
		mDatePicker = null;
	}
}
