package com.drarator.boeing.analysis.scheduling.execution;

import com.google.common.base.Objects;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.model.CoreModel;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.model.elements.Flow;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.boeing.analysis.scheduling.AbstractAnalysisDataModel;
import com.drarator.boeing.analysis.scheduling.element.AnalysisActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the analysis "now" date, which is held at or after the latest actual start or end date
 * over all activities.
 */
public abstract class AbstractExecutionDataModel<ActivityType extends AnalysisActivity<ActivityType>> extends AbstractAnalysisDataModel<ActivityType> {

	//////////////////////////////////////////////////////////////////////////////
	// Member variables
	//////////////////////////////////////////////////////////////////////////////
	/** The current date, which is used for some execution analysis methods */
	protected ShaiCalendar _now;
	/** The requested date, either passed in explicitly or taken from the model's global "now" value */
	protected ShaiCalendar _requestedNow;

	//////////////////////////////////////////////////////////////////////////////
	// Constructors
	//////////////////////////////////////////////////////////////////////////////
	public AbstractExecutionDataModel(CoreModel<?> domainModel, Dispatcher dispatcher) {
		super(domainModel, dispatcher);
	}

	//////////////////////////////////////////////////////////////////////////////
	// Public methods
	//////////////////////////////////////////////////////////////////////////////
	public synchronized ShaiCalendar getNow() {
		return _now;
	}
	/**
	 *
	 * @return True if the now date was changed, else false
	 */
	public synchronized boolean updateNow() {
		return updateNow(null, false);
	}
	/**
	 *
	 * @param requestedNow The requested now date; if null, the model's global "now" value is used
	 * @param userGenerated True if this update was requested explicitly by the user, versus an automatic update
	 * @return True if the now date was changed, else false
	 */
	public synchronized boolean updateNow(ShaiCalendar requestedNow, boolean userGenerated) {
		// An explicit date takes priority; otherwise the model global "now" is read on every call,
		// so a later call without a date discards an earlier explicit one.
		if (requestedNow != null)
			_requestedNow = requestedNow;
		else
			_requestedNow = (ShaiCalendar) _domainModel.getGlobal("now");

		//Find the latest actual start or end date over all activities; the now date cannot be set before it
		ShaiCalendar latestActual = null;
		String latestActualExplanation = null;
		// Actual start and end dates are treated the same way, and the later of the two wins for
		// each activity.
		List<ModelElement> actEls = _domainModel.getModelElementsOfType("activity");
		for (ModelElement actEl : actEls) {
			Activity act = (Activity) actEl;

			//Check actual start date
			ShaiCalendar actualStart = (ShaiCalendar) act.getPropertyValue("actual start");
			if (actualStart != null) {
				// A strict after() comparison keeps the first activity found when two share the
				// same latest date, so that activity is the one named in the warning.
				if (latestActual == null || actualStart.after(latestActual)) {
					latestActual = actualStart;
					latestActualExplanation = String.format("%s: %s %s", act.getName(), "actual start", actualStart.getFormattedDate());
				}
			}

			//Check actual end date
			ShaiCalendar actualEnd = (ShaiCalendar) act.getPropertyValue("actual end");
			if (actualEnd != null) {
				if (latestActual == null || actualEnd.after(latestActual)) {
					latestActual = actualEnd;
					latestActualExplanation = String.format("%s: %s %s", act.getName(), "actual end", actualEnd.getFormattedDate());
				}
			}
		}

		ShaiCalendar now;
		// The requested date must be strictly after the latest actual; an equal date falls back to
		// latestActual. If neither exists, now becomes null.
		if (_requestedNow != null && (latestActual == null || _requestedNow.after(latestActual))) //now date is valid
			now = _requestedNow;
		else {
			now = latestActual;
			//if it's a manually-set date and we don't have a valid date to use, display a warning message
			if (userGenerated) {
				String message = String.format("The current time cannot be set before the latest actuals date:\n%s", latestActualExplanation);
				Map<String, Object> data = new HashMap<String, Object>();
				data.put("windowTitle", "Unable to set current time");
				data.put("directions", message);
				data.put("message type", -1);
				MessagingFacade.coreDispatcher().acceptMsg(new AuroraMessage("DisplayWarning", data));
			}
		}

		// Objects.equal is null-tolerant, so switching between null and a date counts as a change.
		boolean nowUpdated = !Objects.equal(now, _now);
		_now = now;
		if (nowUpdated) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("prop", "now");
			// A clone is published so that receivers of the message do not share the instance
			// stored in _now.
			params.put("value", now == null ? null : now.clone());
			_dispatcher.acceptMsg(new AuroraMessage("SetGlobalValue", params));
		}

		return nowUpdated;
	}

	public synchronized void clearNow() {
		_now = null;
	}

	/**
	 * Also refreshes the project end date of every analysis flow as a side effect, but stops at
	 * the first instance flow that has no start or end date, so later flows are not refreshed.
	 */
	public boolean isScheduled() {
		List<ModelElement> flowEls = _domainModel.getModelElementsOfType("flow");
		for (ModelElement el : flowEls) {
			//update the project end date of the corresponding analysis flow
			getAnalysisFlow(el.getId()).setProjectEndDate();

			Flow flow = (Flow) el;
			if (Boolean.TRUE.equals(flow.getIsInstance())) {
				if (flow.getStartDate() == null || flow.getEndDate() == null)
					return false;
			}
		}
		return true;
	}

	@Override
	public synchronized void cleanup() {
		super.cleanup();
		// The requested date is cleared as well, so the next updateNow without a date reads the
		// model global again.
		clearNow();
		_requestedNow = null;
	}
}
