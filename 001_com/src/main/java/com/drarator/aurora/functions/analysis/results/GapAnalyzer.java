package com.drarator.aurora.functions.analysis.results;

import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.util.Duration;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A class which analyzes the schedule, by looking at each activity and
 * determining how long it could start later, and how soon it could end sooner,
 * based on all schedule constraints except resource availability.
 */
public class GapAnalyzer {
	SchedulingDomainModel _dataModel;
	String _startDateProp = "start date";
	String _endDateProp = "end date";

    /**
	 * Constructs a new helper which uses the specified data model.
	 * @param dataModel The data model which will be used in the analysis.
	 */
	public GapAnalyzer(SchedulingDomainModel dataModel) {
		_dataModel = dataModel;
	}

	/**
	 * Analyzes the schedule and building up the result structure with each
	 * activity's schedule gap (the amount of hours ahead of schedule or behind
	 * schedule.) Activities which are not instances are ignored. 
	 * @return The result structure.
	 */
	public GapResults analyzeSchedule() {
		// Cached calendars are cleared first so work-time results reflect the current model and
		// not an earlier run.
		CoreFacade.getAuroraCalcSupport().clearCalendarCache();

		GapResults results = new GapResults();
		for (ModelElement activity : _dataModel
				.getElementsOfType("activity")) {
			Boolean isInstance = (Boolean) activity
					.getPropertyValue("isInstance");
			// An activity with no isInstance value is treated as not an instance and
			// skipped.
			if (!Boolean.TRUE.equals(isInstance)) {
				continue;
			}

			results._analysis.put(activity.getId(), analyzeActivity(activity));
		}
		return results;
	}

	/**
	 * Called by the main schedule analysis method to analyze a single activity.
	 * @param activity the activity to be analyzed.
	 * @return the analysis results for the single activity.
	 */
	protected GapAnalysis analyzeActivity(ModelElement activity) {
		GapAnalysis analysis = new GapAnalysis(activity);

		// Constraint bounds must be stored before finalizeAnalysis, since the validity check and
		// the default start and end read them.
		Pair<ConstraintDrivenDate, ConstraintDrivenDate> constrainedBounds = getConstraintDrivenBounds(activity);

		analysis._constraintDrivenStart = constrainedBounds.first;
		analysis._constraintDrivenEnd = constrainedBounds.second;

		// get activity's scheduled timeframe
		analysis._scheduledStart = (ShaiCalendar) activity
				.getPropertyValue(_startDateProp);
		analysis._scheduledEnd = (ShaiCalendar) activity
				.getPropertyValue(_endDateProp);

		finalizeAnalysis(activity, analysis);
		return analysis;
	}

	/**
	 * Invoked at end of activity analysis, to compute the amount of time the
	 * activity is ahead or behind schedule.
	 * @param activity the activity being analyzed.
	 * @param analysis the activity's current analysis.
	 */
	protected void finalizeAnalysis(ModelElement activity, GapAnalysis analysis) {
		analysis.evaluateValidity();

		String schedMethod = (String) activity
				.getPropertyValue("schedule method");
		// A missing schedule method counts as forward; any value starting with "for" in any case
		// is forward, everything else backward.
		if (schedMethod == null || schedMethod.toLowerCase().startsWith("for")) {
			// scheduling forward, look at start gap
			ShaiCalendar defaultStart = analysis.getDefaultStart();
			ShaiCalendar schedStart = analysis._scheduledStart;
			// Only a scheduled start later than the default start yields a gap; both dates must be
			// non-null, or after throws.
			if (schedStart.after(defaultStart)) {
				// this has a scheduled gap interval
				analysis._startGap = getWorkTime(activity, defaultStart,
						schedStart);
			} else {
				// no gap interval
				analysis._startGap = Duration.seconds(0.0);
			}
		} else {
			// scheduling backwards, look at end gap
			ShaiCalendar defaultEnd = analysis.getDefaultEnd();
			ShaiCalendar schedEnd = analysis._scheduledEnd;
			// Backward scheduling mirrors the forward case: a gap exists only when the scheduled
			// end is earlier than the default late end.
			if (schedEnd.before(defaultEnd)) {
				// this has a scheduled gap interval
				analysis._endGap = getWorkTime(activity, schedEnd, defaultEnd);
			} else {
				// no gap interval
				analysis._endGap = Duration.seconds(0.0);
			}
		}
	}

	/**
	 * Gets the amount of work time (seconds) between the provided timeframe.
	 * @param activity the activity for which work time is being computed (the
	 * 		calendar to use is needed to compute work time).
	 * @param date1 the first date.
	 * @param date2 the second date.
	 * @return the amount of seconds of work time between the two dates.
	 */
	protected Duration getWorkTime(ModelElement activity, ShaiCalendar date1,
			ShaiCalendar date2) {
		// Work time uses the activity's calendar, so it can be smaller than the elapsed time
		// between the two dates.
		int secondsWorkTime = CoreFacade.getAuroraCalcSupport().getWorkTime(
				activity.getId(), date1, date2);

		return Duration.seconds(secondsWorkTime);
	}

	/**
	 * Gets the duration-constraint-driven bounds on the input activity. These
	 * are the date bounds on the activity defined by duration constraints.
	 * @param activity the activity for which bounds are being computed.
	 * @return Pair of ConstraintDrivenDate entries, which 
	 * 		store the <strong>latest</strong> early start date associated with any
	 * 		duration constraints in the first entry of the Pair, and have the
	 * 		<strong>earliest</strong> late end date associated with any duration
	 * 		constraints. Note that either of the entries my be <CODE>null</CODE>.
	 */
	protected Pair<ConstraintDrivenDate, ConstraintDrivenDate> getConstraintDrivenBounds(
			ModelElement activity) {
		ConstraintDrivenDate earlyStart = null;
		ConstraintDrivenDate lateEnd = null;

		@SuppressWarnings("unchecked")
		List<Identifier> constraintIds = (List<Identifier>) activity
				.getPropertyValue("constraints");
		// A null constraints property throws here; an empty list gives a pair of nulls.
		for (Identifier constraintId : constraintIds) {
			ModelElement constraintEl = _dataModel.getElement(constraintId);
			if (constraintEl == null) {
				continue;
			}
			String constraintType = (String) constraintEl
					.getPropertyValue("type");
			// Only temporal constraints can bound dates; all other constraint types are skipped.
			if (!"temporalConstraintType"
					.equals(constraintType)) {
				continue;
			}
			Pair<ConstraintDrivenDate, ConstraintDrivenDate> constrainedDates = getConstrainedDates(
					activity, constraintEl);
			if (constrainedDates == null) {
				continue;
			}
			// Of all early starts the latest wins, since each must hold; e.g. candidates on day 5
			// and day 8 give day 8.
			if (constrainedDates.first != null
					&& (earlyStart == null || constrainedDates.first._date
							.after(earlyStart._date))) {
				// set early start due to user activity being successor and
				// incoming link
				earlyStart = constrainedDates.first;
			}
			// Of all late ends the earliest wins, for the same reason; ties keep the first
			// constraint found.
			if (constrainedDates.second != null
					&& (lateEnd == null || constrainedDates.second._date
							.before(lateEnd._date))) {
				// set late end due to user activity being predecessor and
				// outgoing link
				lateEnd = constrainedDates.second;
			}
		}
		return new Pair<ConstraintDrivenDate, ConstraintDrivenDate>(earlyStart,
				lateEnd);
	}

	/**
	 * Gets the user activity's constraint-driven bounds by evaluating the
	 * timeframe implied by a single input duration constraint.     
	 * @param activity the activity which is being analyzed (it is either the
	 * 		first or second activity in the constraint).
	 * @param constraintEl the duration constraint which is being evaluated.
	 * @return the constraint driven-dates, where the first entry of the Pair
	 * 		represents the early start date driven by the user activity being
	 * 		the successor or the "second" in the constraint and the second
	 * 		entry in the Pair represents the late end date driven by the user
	 * 		activity being the predecessor or "first" in the constraint.
	 */
	protected Pair<ConstraintDrivenDate, ConstraintDrivenDate> getConstrainedDates(
			ModelElement activity, ModelElement constraintEl) {
		Identifier firstId = (Identifier) constraintEl
				.getPropertyValue("first");
		Identifier secondId = (Identifier) constraintEl
				.getPropertyValue("second");
		String relation = (String) constraintEl
				.getPropertyValue("relation");
		if (relation == null) {
			return null;
		}
		String qualifier = (String) constraintEl
				.getPropertyValue("qualifier");
		Double offset = (Double) constraintEl
				.getPropertyValue("offset");

		Boolean isActive = (Boolean) constraintEl
				.getPropertyValue("active");
		// A missing active flag counts as active; only an explicit false drops the constraint.
		if (isActive == null) {
			isActive = true;
		}
		if (!isActive) {
			return null;
		}

		// If the activity matches neither end, it is treated as the second, and the first activity
		// is used as the other.
		boolean thisIsFirst = activity.getId().equals(firstId);

		ModelElement otherAct = thisIsFirst ? _dataModel.getElement(secondId)
				: _dataModel.getElement(firstId);
		if (otherAct == null) {
			return null;
		}

		switch (relation) {
		case "CC":
			return evaluateConcurrent(constraintEl, activity, thisIsFirst,
					otherAct);
		case "XC":
			return null; // TODO: figure out how we want to do these
		case "FS":
			return evaluateFS(constraintEl, activity, thisIsFirst, otherAct,
					offset);
		case "SS":
			return evaluateSS(constraintEl, activity, thisIsFirst, otherAct,
					offset);
		case "FF":
			return evaluateFF(constraintEl, activity, thisIsFirst, otherAct,
					offset);
		case "SF":
			return evaluateSF(constraintEl, activity, thisIsFirst, otherAct,
					offset);
		default:
			return null;
		}
	}

	/**
	 * Gets the date with the provided days offset into it (which can be
	 * negative for a negative offset). 
	 * @param date the base date.
	 * @param daysOffset the number of work days to be added or subtracted
	 * 		from the base date.
	 * @return the resulting date.
	 */
	protected ShaiCalendar getOffsetDate(ShaiCalendar date, Double daysOffset) {
		if (date == null) {
			return null; // no way to have an offset date
		}
		return date.getRelativeDay(daysOffset, true);
	}

	/**
	 * Evaluates an input Finish-to-Start type duration constraint.
	 * @param constraintEl (see getConstrainedDates()) 
	 * @param activity (see getConstrainedDates())
	 * @param thisIsFirst (see getConstrainedDates())
	 * @param otherAct (see getConstrainedDates())
	 * @param offset (see getConstrainedDates()) 
	 * @return (see getConstrainedDates()) 
	 * @see #getConstrainedDates(ModelElement, ModelElement)
	 */
	Pair<ConstraintDrivenDate, ConstraintDrivenDate> evaluateFS(
			ModelElement constraintEl, ModelElement activity,
			boolean thisIsFirst, ModelElement otherAct, Double offset) {
		if (thisIsFirst) { // provides late end date to user act
			ShaiCalendar bStart = (ShaiCalendar) otherAct
					.getPropertyValue(_startDateProp);
			// As predecessor, this activity must end offset work days before the successor starts;
			// a null offset throws when negated.
			ShaiCalendar aEnd = getOffsetDate(bStart, -offset);
			return new Pair<ConstraintDrivenDate, ConstraintDrivenDate>(null,
					ConstraintDrivenDate.create(constraintEl.getId(), aEnd));
		} else { // provides early start date to user act
			ShaiCalendar aEnd = (ShaiCalendar) otherAct
					.getPropertyValue(_endDateProp);
			// As successor, this activity may start offset work days after the predecessor ends.
			ShaiCalendar bStart = getOffsetDate(aEnd, offset);
			return new Pair<ConstraintDrivenDate, ConstraintDrivenDate>(
					ConstraintDrivenDate.create(constraintEl.getId(), bStart),
					null);
		}
	}

	/**
	 * Evaluates an input Start-to-Start type duration constraint.
	 * @param constraintEl (see getConstrainedDates()) 
	 * @param activity (see getConstrainedDates())
	 * @param thisIsFirst (see getConstrainedDates())
	 * @param otherAct (see getConstrainedDates())
	 * @param offset (see getConstrainedDates()) 
	 * @return (see getConstrainedDates()) 
	 * @see #getConstrainedDates(ModelElement, ModelElement)
	 */
	Pair<ConstraintDrivenDate, ConstraintDrivenDate> evaluateSS(
			ModelElement constraintEl, ModelElement activity,
			boolean thisIsFirst, ModelElement otherAct, Double offset) {
		if (thisIsFirst) { // provides early start date to user act
			return null; // TODO: resolve this dependency?
		} else { // provides late end date to user act
			return null; // TODO: resolve this dependency?
		}
	}

	/**
	 * Evaluates an input Finish-to-Finish type duration constraint.
	 * @param constraintEl (see getConstrainedDates()) 
	 * @param activity (see getConstrainedDates())
	 * @param thisIsFirst (see getConstrainedDates())
	 * @param otherAct (see getConstrainedDates())
	 * @param offset (see getConstrainedDates()) 
	 * @return (see getConstrainedDates()) 
	 * @see #getConstrainedDates(ModelElement, ModelElement)
	 */
	Pair<ConstraintDrivenDate, ConstraintDrivenDate> evaluateFF(
			ModelElement constraintEl, ModelElement activity,
			boolean thisIsFirst, ModelElement otherAct, Double offset) {
		if (thisIsFirst) { // provides early start date to user act
			return null; // TODO: resolve this dependency?
		} else { // provides late end date to user act
			return null; // TODO: resolve this dependency?
		}
	}

	/**
	 * Evaluates an input Start-to-Finish type duration constraint.
	 * @param constraintEl (see getConstrainedDates()) 
	 * @param activity (see getConstrainedDates())
	 * @param thisIsFirst (see getConstrainedDates())
	 * @param otherAct (see getConstrainedDates())
	 * @param offset (see getConstrainedDates()) 
	 * @return (see getConstrainedDates()) 
	 * @see #getConstrainedDates(ModelElement, ModelElement)
	 */
	Pair<ConstraintDrivenDate, ConstraintDrivenDate> evaluateSF(
			ModelElement constraintEl, ModelElement activity,
			boolean thisIsFirst, ModelElement otherAct, Double offset) {
		if (thisIsFirst) { // provides early start date to user act
			return null; // TODO: resolve this dependency?
		} else { // provides time constraints for other activity which we don't
			// care about
			return null;
		}
	}

	/**
	 * Evaluates an input Concurrent type duration constraint.
	 * @param constraintEl (see getConstrainedDates()) 
	 * @param activity (see getConstrainedDates())
	 * @param thisIsFirst (see getConstrainedDates())
	 * @param otherAct (see getConstrainedDates())
	 * @return (see getConstrainedDates()) 
	 * @see #getConstrainedDates(ModelElement, ModelElement)
	 */
	Pair<ConstraintDrivenDate, ConstraintDrivenDate> evaluateConcurrent(
			ModelElement constraintEl, ModelElement activity,
			boolean thisIsFirst, ModelElement otherAct) {
		return null; // TODO: figure out how we want to handle these
	}

	/**
	 * An implementation of the result structure returned by the
	 * GapAnalyzer. Contains the info on each activity contained
	 * by the schedule.
	 */
	public static class GapResults {
		/**
		 * Keyed by activity id, so each instance activity has one entry; the map gives no order
		 * for marking.
		 */
		Map<Identifier, GapAnalysis> _analysis = new HashMap<Identifier, GapAnalysis>();
	}

	/**
	 * An implementation of the result structure returned by the
	 * GapAnalyzer. Contains the info on a particular activity 
	 * contained by the schedule.
	 */
	public class GapAnalysis {
		transient ModelElement _activity;
		// basic info attached on object
		Identifier _actId;
		/**
		 * Stays true unless evaluateValidity finds the schedule outside the constraint-driven
		 * bounds.
		 */
		boolean _isValid = true; // based on whether sched outside duration
		// constraints
		ConstraintDrivenDate _constraintDrivenStart;
		ConstraintDrivenDate _constraintDrivenEnd;
		ShaiCalendar _scheduledStart;
		ShaiCalendar _scheduledEnd;
		Duration _startGap;
		Duration _endGap;

		// activity's requirements info
		boolean _hasRequirements = false;

		/**
		 * The default constructor for a GapAnalysis result.
		 * @param activity the activity analyzed to produce the result.
		 */
		public GapAnalysis(ModelElement activity) {
			_activity = activity;
			_actId = activity.getId();
			@SuppressWarnings("unchecked")
			List<ResourceCombination> reqs = (List<ResourceCombination>) activity
					.getPropertyValue("resource requirement");
			if (reqs != null && reqs.size() > 0) {
				// Only the first resource combination is inspected.
				_hasRequirements = reqs.get(0).getNumRequirements() > 0;
			}
			_scheduledStart = (ShaiCalendar) activity
					.getPropertyValue("start date");
			_scheduledEnd = (ShaiCalendar) activity
					.getPropertyValue("end date");
		}

		/**
		 * Get's the "default" early start date for this activity under the
		 * assumption that there are no resources and no resource-driven
		 * constraints which are not already handled by including them in the
		 * early start date property or associating them with duration
		 * constraints.
		 * @return the "default" early start date.
		 */
		public ShaiCalendar getDefaultStart() {
			ShaiCalendar esd = (ShaiCalendar) _activity
					.getPropertyValue("early start date");
			Identifier flowId = (Identifier) _activity
					.getPropertyValue("flow");
			ModelElement flowEl = flowId == null ? null : _dataModel.getElement(flowId);
			ShaiCalendar flowEsd = flowEl == null ? null : (ShaiCalendar) flowEl
					.getPropertyValue("early start date");
			// The later of the activity and flow early starts applies, then any later
			// constraint-driven start overrides both.
			if (flowEsd != null && (esd == null || flowEsd.after(esd))) {
				esd = flowEsd;
			}
			if (_constraintDrivenStart != null
					&& (esd == null || _constraintDrivenStart._date.after(esd))) {
				return _constraintDrivenStart._date;
			}
			return esd;
		}

		/**
		 * Get's the "default" late end date for this activity under the
		 * assumption that there are no resources and no resource-driven
		 * constraints which are not already handled by including them in the
		 * late end date property or associating them with duration
		 * constraints.
		 * @return the "default" late end date.
		 */
		public ShaiCalendar getDefaultEnd() {
			ShaiCalendar led = (ShaiCalendar) _activity
					.getPropertyValue("late end date");
			Identifier flowId = (Identifier) _activity
					.getPropertyValue("flow");
			ModelElement flowEl = flowId == null ? null : _dataModel.getElement(flowId);
			ShaiCalendar flowLed = flowEl == null ? null : (ShaiCalendar) flowEl
					.getPropertyValue("late end date");
			// The earlier of the activity and flow late ends applies, then any earlier
			// constraint-driven end overrides both.
			if (flowLed != null && (led == null || flowLed.before(led))) {
				led = flowLed;
			}
			if (_constraintDrivenEnd != null
					&& (led == null || _constraintDrivenEnd._date.before(led))) {
				return _constraintDrivenEnd._date;
			}
			return led;
		}

		/**
		 * Determines if this activity is valid given its constraint-driven
		 * bounds. Sets the _isValid flag as appropriate.
		 * Note that this only concerns duration constraints.
		 */
		protected void evaluateValidity() {
			// Each bound is checked only when both it and the scheduled date exist, so an
			// unscheduled activity stays valid.
			if (_constraintDrivenStart != null && _scheduledStart != null) {
				// activity is scheduled, check if within constraint driven
				// ES/LE
				if (_scheduledStart.before(_constraintDrivenStart._date)) {
					_isValid = false;
				}
			}

			if (_constraintDrivenEnd != null && _scheduledEnd != null) {
				// activity is scheduled, check if within constraint driven
				// ES/LE
				if (_scheduledEnd.after(_constraintDrivenEnd._date)) {
					_isValid = false;
				}
			}
		}
	}

	/**
	 * Intended to store a constraint-driven date for a user activity. Makes it
	 * easy to see which constraint drove the date. Create using static method
	 * which handles ShaiCalendar parameter.
	 */
	public static class ConstraintDrivenDate {
		ShaiCalendar _date;
		Identifier _constraintId;

		/**
		 * Creates a constraint-driven date. Note that if the input calendar is
		 * <CODE>null</CODE>, a null value is returned (can't have a
		 * ConstraintDrivenDate with a null date).
		 * @param constraintId this is the constraint which is driving the date
		 * 		of the activity involved (might not be the only driving
		 * 		constraint). Note that this is the ID of a constraint in the
		 * 		data model.
		 * @param date the date value driven by the constraint.
		 * @return the new ConstraintDrivenDate (or <CODE>null</CODE> if the
		 * 		input date is <CODE>null</CODE>).
		 */
		public static ConstraintDrivenDate create(Identifier constraintId,
				ShaiCalendar date) {
			// Returning null lets evaluators pass a missing date straight through, and callers
			// treat a null entry as no bound.
			if (date == null) {
				return null;
			}
			return new ConstraintDrivenDate(constraintId, date);
		}

		public ConstraintDrivenDate(Identifier constraintId, ShaiCalendar date) {
			_date = date;
			_constraintId = constraintId;
		}
	}
}
