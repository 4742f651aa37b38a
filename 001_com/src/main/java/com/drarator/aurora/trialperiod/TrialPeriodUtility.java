package com.drarator.aurora.trialperiod;

import com.drarator.aurora.ui.logic.GuiFacade;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class TrialPeriodUtility {
	/**
	 * 86,400,000 ms; this still fits in an int before widening to long.
	 */
	private static final long MS_PER_DAY = 1000 * 60 * 60 * 24;

	/** set by each call to {@link #checkTrialPeriod()}. */
	private static String LAST_DATE_STRING = null;
	
	public static String getLastDate() {
		return LAST_DATE_STRING;
	}

	/**
	 * 
	 * @return A string, suitable for showing as an error message, if the
	 *         current date is past the given TRIAL_END_DATE or if the current
	 *         user is unauthorized to run Aurora. Otherwise, return
	 *         <code>null</code>, printing a message to the console.
	 */
	public static String checkTrialPeriod() {
		String failMessage = null;

		// Whole UTC days since the epoch, truncated.
		final int currentDay = (int) (System.currentTimeMillis() / MS_PER_DAY);
		final int lastDay = calcLastDayBasedOnDateLimit();

		final Calendar lastDate = Calendar.getInstance();
		lastDate.setTimeZone(TimeZone.getTimeZone("UTC"));
		lastDate.setTimeInMillis(0);
		// Turns the day number back into a UTC date for display, e.g. day 19000 becomes
		// 2022-01-08.
		lastDate.add(Calendar.DAY_OF_YEAR, lastDay);
		final DateFormat df = DateFormat.getDateInstance();
		df.setTimeZone(lastDate.getTimeZone());
		final String lastDayString = df.format(lastDate.getTime());

		// Integer.MAX_VALUE marks "no end date", so no last date is reported in that case.
		LAST_DATE_STRING = lastDay == Integer.MAX_VALUE ? null : lastDayString;

		// The check is still allowed on the last day itself; it fails only on the day after.
		if (currentDay > lastDay) {
			failMessage = String
					.format("<html>You have reached the duration of the Aurora trial period<br>which ended on %s. Thank you trying Aurora!</html>",
							lastDayString);
		} else if (isInvalidUsername()) {
			failMessage = String.format("<html>The current user (%s) has not been given access to this trial version of Aurora.</html>", GuiFacade.getUsername());
		} else {
			System.out.println(String.format("Last day of trial period: %s.",
					lastDayString));
		}

		return failMessage;
	}

	private static boolean isInvalidUsername() {
		if (TrialPeriodOptions.TRIAL_ALLOWED_USERS == null)
			return false;

		// An empty list is treated like null, so every user is allowed.
		if (!TrialPeriodOptions.TRIAL_ALLOWED_USERS.isEmpty()
				&& !TrialPeriodOptions.TRIAL_ALLOWED_USERS.contains(GuiFacade
						.getUsername())) {
			return true;
		}

		return false;
	}

	private static int calcLastDayBasedOnDateLimit() {
		if (TrialPeriodOptions.TRIAL_END_DATE == null) {
			return Integer.MAX_VALUE;
		}

		// Day index of the end date, truncated toward the epoch.
		return (int) (TrialPeriodOptions.TRIAL_END_DATE.getTimeInMillis() / MS_PER_DAY);
	}
}
