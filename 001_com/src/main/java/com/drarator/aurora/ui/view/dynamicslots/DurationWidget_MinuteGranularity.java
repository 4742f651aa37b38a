/*
 * Takes minutes in the field and, from 60 minutes up, shows them as H:MM beside it; the hour
 * subclass reuses this formatting by overriding convertToMinutes.
 */
package com.drarator.aurora.ui.view.dynamicslots;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Duration widget that takes the duration in minutes and shows it as hours and minutes.
 */
public class DurationWidget_MinuteGranularity extends DurationWidgetWithConvertedLabel {

	private static final Logger LOGGER = LoggerFactory.getLogger(DurationWidget_MinuteGranularity.class);

	public DurationWidget_MinuteGranularity(double convFactor, boolean permitUnknown) {
	  super(convFactor, permitUnknown);
	}

	@Override
	protected String getDataEntryType() { return "minutes"; }

	@Override
	protected double getMinInterpretValue() { return 60; }

	protected Double convertToMinutes(Double duration) {
		duration = convertToDisplayValue(duration);
		return duration;
	}

	protected String getInterpretedDurationStr() {
		try {
			Double duration = (Double)super.getValue();
			duration = convertToMinutes(duration);
			if (duration == null) return null;
			// Rounds to whole minutes first, so 125.4 becomes 125, which gives 2 hours and 5
			// minutes.
			double fullMinutes = Math.round(duration);
			int hours = (int)Math.floor(fullMinutes/60);
			int minutes = (int)Math.round(fullMinutes - hours*60);
			String minuteString = String.valueOf(minutes);
			// Pads single-digit minutes, so 5 shows as 05.
			if (minuteString.length() == 1) minuteString = new StringBuilder("0").append(minuteString).toString();
			return new StringBuilder(String.valueOf(String.valueOf(hours))).append(":").append(minuteString).toString();
		}
		catch (Exception e) {
			// A failure is logged and gives null instead of breaking the label.
			LOGGER.error("Unexpected exception processing HH:MM duration label", e);
			return null;	
		}
	}
}
