package com.drarator.aurora.ui.view.calendar;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;
import com.drarator.aurora.util.Provider;
import com.drarator.aurora.util.identifiers.Identifier;

/**
 * A basic subscriber to the DomainSetValue message type. This
 * subscriber calls a given callback method when either the
 * selected calendar itself or its holiday set are changed,
 * and doesn't respond to other cases.
 */
public class CalendarChangeSubscriber implements Subscriber {
	
	/**
	 * Queried on every message, so changes in the selection are picked up without resubscribing.
	 */
	private Provider<SchedulingCalendarWrapper> _calendarProvider;

	/** Runs on modifications to the selected calendar */
	private Runnable _callback;
	
	public CalendarChangeSubscriber(
			Provider<SchedulingCalendarWrapper> calendarProvider,
			Runnable callback) {
		_calendarProvider = calendarProvider;
		_callback = callback;
		// Subscribes during construction. No unsubscribe appears here, so the instance stays
		// registered with the dispatcher.
		GuiFacade.getDispatcher().subscribeToMessage("DomainSetValue", this);
	}
	

	@Override
	public boolean receiveMsg(AuroraMessage msg) {
		// The message's "uniqueName" field is expected to hold an Identifier. Any other type
		// throws a ClassCastException here.
		if (isApplicableToSelCalendar((Identifier)msg.getField("uniqueName")))
			_callback.run();
		// Always returns true, whether or not the callback ran.
		return true;
	}
	
	/**
	 * Returns true if the given change, of an element with
	 * the given ID, Is applicable to the currently selected
	 * calendar, regardless of whether the calendar itself
	 * was changed or just the holiday-set.
	 */
	protected boolean isApplicableToSelCalendar(Identifier changedId) {
		SchedulingCalendarWrapper calendar = 
				_calendarProvider.get();
		// Returns false when no calendar is selected, and also when it has no holiday set and its
		// own id does not match.
		if (calendar == null)
			return false;
		if (calendar.getModelElement().getId().equals(changedId))
			return true;
		Identifier holidaySet = calendar.getHolidaySet();
		if (holidaySet == null)
			return false;
		if (holidaySet.equals(changedId))
			return true;
		return false;
	}
	
}
