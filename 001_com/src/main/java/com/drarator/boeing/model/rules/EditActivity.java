/*
 * Extends the base activity-edit rule with checks that run before a property value is stored and
 * follow-up edits that run after it is stored. On fire, the rule reads the message's widget flag
 * and marks the schedule stale before handing off to the base class. The pre-set hook can reject a
 * frozen edit by restoring the stored value, or it can rewrite the incoming value. The post-set
 * hook reacts to the stored change: it pins or unpins actual dates, keeps reciprocal job and
 * compatibility links in step on the other activity, and recomputes derived durations, sending
 * edits and rule messages as it goes. The instance's freeze helper, its reciprocal-clearing guard
 * flag and the static duration-staleness flag carry state between these calls.
 */
package com.drarator.boeing.model.rules;

import com.google.common.base.Objects;
import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.Constraint;
import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.model.rules.EditSchedulable;
import com.drarator.aurora.model.rules.imprt.EditUtilities;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.Duration;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.analysis.errorchecking.preschedule.ExclusivityPreprocessingStep;
import com.drarator.boeing.model.elements.OpenDelayEstimates;
import com.drarator.boeing.model.exclusivity.Exclusivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EditActivity extends com.drarator.aurora.model.rules.EditActivity {
	private static final Logger LOGGER = LoggerFactory.getLogger(EditActivity.class);

	
	/**
	 * Collects edits that the freeze rules refuse during pre-set processing. processEdits
	 * dispatches them after the base processing has run. The inner class below filters out
	 * rejections that would not change anything that matters.
	 */
	protected EditActivityFreezeEnforcementHelper _freezeHelper = new EditActivityFreezeEnforcementHelper();

	/**
	 * Stored as the internal note component of a loosened constraint. needsTightening matches the
	 * internal note against this exact text, so changing it stops constraints loosened earlier
	 * from being recognised and tightened again.
	 */
	protected static String LOOSENED_CONSTRAINT_COMMENT = "Constraint changed from exact automatically because of its pinned status";

	/**
	 * When true, a "remaining duration" edit is copied into "days duration", pinning re-applies
	 * the remaining duration, and getUnpinnedDuration prefers it over the aggressive duration.
	 */
	protected static boolean APPLY_REMAINING_DURATION = true;
	/**
	 * When true, validToSetActuals allows pinning to actuals for any job that is not canceled,
	 * whatever its status. Otherwise only "Complete" jobs, or jobs with both actuals recorded,
	 * qualify.
	 */
	protected static boolean PIN_IN_WORK_AT_START = false;

	protected BoeingUniqueIdManager _ipMgr;

	public static boolean APPLY_NOW_TO_IN_WORK = true;

	/**
	 * Guard shared by the reciprocal-clearing methods. While it is true, clearReciprocalJobs,
	 * clearReciprocalJob and removeFromReciprocalJobList return at once, so a clearing method
	 * reached again during a clearing pass does not start a second pass.
	 */
	protected boolean _clearingReciprocalProp = false;

	/**
	 * Refreshed on every fire from the message. It only decides whether rejected edits are
	 * followed by a RefreshActivitySelection message.
	 */
	protected boolean _widgetBased;

	/**
	 * Copied from PIN_IN_WORK_AT_START once, when the class is initialised. A later
	 * setPinInWorkAtStart call does not change this value.
	 */
	public static boolean LOOSEN_TIGHT_CONSTRAINTS = PIN_IN_WORK_AT_START;

	/**
	 * Static, so the new value affects every instance's validToSetActuals.
	 * LOOSEN_TIGHT_CONSTRAINTS is not touched.
	 */
	public static void setPinInWorkAtStart(boolean pinInWorkAtStart) {
		PIN_IN_WORK_AT_START = pinInWorkAtStart;
	}

	public EditActivity() {
		super();
		// Both constructors turn off the inherited _bringFlowIntoSynch flag and take the shared IP
		// number manager.
		_bringFlowIntoSynch = false;
		_ipMgr = BoeingUniqueIdManager.getIpNumberManager();
	}

	public EditActivity(String triggerMsg) {
		super(triggerMsg);
		_bringFlowIntoSynch = false;
		_ipMgr = BoeingUniqueIdManager.getIpNumberManager();
	}

	@Override
	public void initialize(SchedulingRuleActionHandler srah, ConfigObject config) throws DomainException {
		super.initialize(srah, config);

		// Runs after the base initialisation, so IP uniqueness tracking starts empty for each
		// initialised rule.
		_ipMgr.reset();
	}

	@Override
	public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException {
		// A missing field means false. A present field must hold a Boolean, or the cast fails.
		_widgetBased = msg.hasField("widget based") ? ((Boolean) msg.getField("widget based")).booleanValue() : false;

		// The stale flag is sent only when it changes from false to true, so a run of edits
		// produces a single global-value message.
		if (!SetGlobalValue.IS_SCHEDULE_STALE) {
			SetGlobalValue.IS_SCHEDULE_STALE = true;
			srah.sendSetGlobalValue("is_schedule_stale", true);
		}

		super.fire(srah, msg);
	}

	protected boolean isBufferElement(SchedulingRuleActionHandler srah, Identifier name) throws DomainException {
		if (!srah.hasProperty(name, "is buffer element"))
			return false;
		Boolean isBuff = (Boolean) srah.getPropertyValueSingle(name, "is buffer element");
		return Boolean.TRUE.equals(isBuff);
	}

	@Override
	protected void processEdits(SchedulingRuleActionHandler srah, Identifier name, List<AttributeValue> slotsChanged,
			boolean isDueToInheritance, boolean isNotInherited, boolean markEdited, String editContext)
			throws DomainException {
		// The base processing runs first, so every pre-set check has already recorded its
		// rejections before they are dispatched here.
		super.processEdits(srah, name, slotsChanged, isDueToInheritance, isNotInherited, markEdited, editContext);

		// A true result is the only case that, for widget-based edits, asks the selection view to
		// refresh.
		if (_freezeHelper.dispatchRejectedEdits(srah)) {
			if (_widgetBased) {
				srah.sendAuroraMessage(new AuroraMessage("RefreshActivitySelection"));
			}
		}
	}

	@Override
	protected void doPreSetProcessing(SchedulingRuleActionHandler srah, Identifier name, String propName,
			AttributeValue prop, String editContext) throws DomainException {
		// Check freeze status
		if (_freezeHelper.rejectEdit(srah, name, propName, prop.getValue(), editContext)) {
			// A rejected edit is neutralised by copying the stored value back into the incoming
			// one. The return skips both the property-specific handling and the base pre-set
			// processing.
			prop.setValue(srah.getPropertyValueSingle(name, propName));
			return;
		}

		// Only the first matching property branch runs. The base pre-set processing then runs for
		// every edit that was not rejected.
		if ("IP Number".equals(propName)) {
			checkIpNumber(srah, name, prop);
		} else if ("IP notes".equals(propName) || "shop order notes".equals(propName)) {
			checkCmadIdChange(srah, name, propName, prop);
		} else if ("primary job".equals(propName)) {
			handlePrimaryPreSetEdit(srah, name, propName, prop);
		} else if ("job segments".equals(propName)) {
			handleSegmentPreSetEdit(srah, name, propName, prop);
		} else if ("child job".equals(propName)) {
			// Breaks the reciprocal "parent job" link on each child being dropped from the list,
			// before the new list is stored.
			clearReciprocalJobs(srah, name, propName, (List<Identifier>) prop.getValue());
		} else if ("parent job".equals(propName)) {
			// Takes this job out of the current parent's "child job" list while the old parent is
			// still readable. The new parent is linked after the set.
			removeReciprocalJobFromMult(srah, name, propName);
		} else if ("is frozen".equals(propName) || "lock labor assignments".equals(propName)) {
			// The property being edited comes from the incoming value and the other one from the
			// stored value, so setLockedProps sees the combined state after the edit. A null is
			// treated as false.
			Boolean isFrozen = "is frozen".equals(propName) ? (Boolean) prop.getValue()
					: (Boolean) srah.getPropertyValueSingle(name, "is frozen");
			Boolean isLaborLocked = "lock labor assignments".equals(propName) ? (Boolean) prop.getValue()
					: (Boolean) srah.getPropertyValueSingle(name, "lock labor assignments");

			setLockedProps(srah, name, Boolean.TRUE.equals(isFrozen), Boolean.TRUE.equals(isLaborLocked));
		}

		else if ("compatible activities".equals(propName)) {
			checkForDuplicateCompatibilities(srah, name, prop);
		} else if ("job status".equals(propName)) {
			// Deal with misspelled "Cancelled"
			String val = (String) prop.getValue();
			// Only the exact spelling "Canceled" counts in isCanceledStatus. For example,
			// "CANCELLED" or "cancel" is rewritten to "Canceled" here, while other values pass
			// through unchanged.
			if (val != null) {
				if ("cancelled".equalsIgnoreCase(val) || "cancel".equalsIgnoreCase(val)) {
					prop.setValue("Canceled");
				}
			}
		}

		super.doPreSetProcessing(srah, name, propName, prop, editContext);
	}

	protected void handlePrimaryPreSetEdit(SchedulingRuleActionHandler srah, Identifier name, String propName,
			AttributeValue prop) throws DomainException {

		// Removes this job from its current primary's "job segments" list before the new primary
		// is stored.
		removeFromReciprocalJobList(srah, name, propName);

		// If primary job is being changed and the current job has job segments,
		// clear segments list
		if (prop.getValue() != null) {
			// A job cannot have both a primary and segments. Giving it a primary therefore clears
			// its segments, while clearing the primary (a null value) leaves the segments alone.
			List<Identifier> segments = (List<Identifier>) srah.getPropertyValueMultiple(name, "job segments", false);
			if (segments != null && segments.size() > 0) {
				EditUtilities.editActivity(srah, name, "job segments", null);
			}
		}

	}

	protected void handleSegmentPreSetEdit(SchedulingRuleActionHandler srah, Identifier name, String propName,
			AttributeValue prop) throws DomainException {
		// Dropped segments lose their "primary job" link first. A non-empty new segment list then
		// clears this job's own primary.
		clearReciprocalJobs(srah, name, propName, (List<Identifier>) prop.getValue());
		if (prop.getValue() != null) {
			if (((List<Identifier>) prop.getValue()).size() > 0) {
				Identifier primary = (Identifier) srah.getPropertyValueSingle(name, "primary job");
				if (primary != null) {
					// A job with segments has no primary job
					EditUtilities.editActivity(srah, name, "primary job", null);
				}
			}
		}
	}

	protected void checkIpNumber(SchedulingRuleActionHandler srah, Identifier name, AttributeValue prop)
			throws DomainException {
		// Only instances are held to unique IP numbers. Any other element keeps the incoming value
		// untouched.
		if (!Boolean.TRUE.equals(srah.getPropertyValueSingle(name, "isInstance")))
			return;
		String oldIp = (String) srah.getPropertyValueSingle(name, "IP Number");
		// The manager gets both the old and the requested IP number, and whatever it returns
		// replaces the incoming value, even when the two are the same.
		String newIp = _ipMgr.getAcceptableIp(name, oldIp, (String) prop.getValue());
		if (!Objects.equal(newIp, prop.getValue())) {
			System.out.println("Changing IP " + prop.getValue() + " to unique " + newIp);
		}
		prop.setValue(newIp);
	}

	/**
	 * Removes duplicate entries from the edited compatibility list, keeping the
	 * entry most likely to be the original one.
	 */
	protected void checkForDuplicateCompatibilities(SchedulingRuleActionHandler srah, Identifier name,
			AttributeValue prop) throws DomainException {
		// The list is edited in place, so the caller's AttributeValue ends up holding the
		// deduplicated list.
		List<Pair<Identifier, Boolean>> compatibilities = (List<Pair<Identifier, Boolean>>) prop.getValue();
		if (compatibilities == null)
			return;
		// Maps each compatible activity, or null for a null pair, to the last index where it was
		// seen. Each repeat records a pair of (previous index, this index). For example, [A, B, A]
		// yields the pair (0, 2).
		Map<Identifier, Integer> compatIndices = new HashMap<Identifier, Integer>();
		List<Pair<Integer, Integer>> redundantCompat = new ArrayList<Pair<Integer, Integer>>();

		for (int ii = 0, cap = compatibilities.size(); ii < cap; ii++) {
			Pair<Identifier, Boolean> pair = compatibilities.get(ii);
			Identifier compat = pair == null ? null : pair.getFirst();
			if (compatIndices.containsKey(compat)) {
				redundantCompat.add(new Pair(compatIndices.get(compat), ii));
			}
			compatIndices.put(compat, ii);
		}

		if (redundantCompat.size() == 0)
			return;
		// The stored list is compared with the new one by position. An index past its end counts
		// as "no old entry".
		List<Pair<Identifier, Boolean>> oldCompat = (List<Pair<Identifier, Boolean>>) srah
				.getPropertyValueSingle(name, "compatible activities");
		if (oldCompat == null)
			oldCompat = new ArrayList<Pair<Identifier, Boolean>>();

		List<Integer> removals = new ArrayList<Integer>();

		// Identify which is most likely to be old compat: unchanged pair or
		// something not in the list
		for (Pair<Integer, Integer> duplicate : redundantCompat) {
			int index1 = duplicate.getFirst();
			int index2 = duplicate.getSecond();

			Pair<Identifier, Boolean> oldCompat1 = (oldCompat.size() > index1) ? oldCompat.get(index1) : null, oldCompat2 = (oldCompat.size() > index2) ? oldCompat.get(index2)
					: null;

			Pair<Identifier, Boolean> newCompat1 = compatibilities.get(index1), newCompat2 = compatibilities.get(index2);

			int removeIndex = -1;

			// The earlier copy is kept when its slot had no old entry, and the later copy is kept
			// when the later slot had none. Otherwise the copy whose slot still holds the same
			// identifier is kept, and the later copy is dropped when neither slot does. Example:
			// old [A, B], new [A, A] gives the pair (0, 1); slot 0 is unchanged, so index 1 is
			// removed and the result is [A].
			if (oldCompat1 == null || oldCompat1.getFirst() == null) {
				removeIndex = index2;
			} else if (oldCompat2 == null || oldCompat2.getFirst() == null) {
				removeIndex = index1;
			} else {
				if (oldCompat1.getFirst().equals(newCompat1.getFirst())) {
					// Stayed same
					removeIndex = index2;
				} else if (oldCompat2.getFirst().equals(newCompat2.getFirst())) {
					// Stayed same
					removeIndex = index1;
				} else {
					removeIndex = index2;
				}
			}

			removals.add(removeIndex);
		}

		// Removing from the highest index down keeps the lower indexes still to be removed
		// pointing at the right entries.
		Collections.sort(removals);

		for (int ii = removals.size() - 1; ii >= 0; ii--) {
			// The int cast selects remove(int index) rather than remove(Object).
			compatibilities.remove((int) removals.get(ii));
		}
	}

	protected void checkCmadIdChange(SchedulingRuleActionHandler srah, Identifier name, String propName,
			AttributeValue prop) throws DomainException {
		// Both note properties hold a pair of an integer CMAD ID and the note text.
		Pair<Integer, String> currNote = (Pair<Integer, String>) srah.getPropertyValueSingle(name, propName);
		Pair<Integer, String> newNote = (Pair<Integer, String>) prop.getValue();
		
		// There is nothing to reconcile when the stored note has no ID or the incoming note is
		// null.
		if (currNote == null || currNote.getFirst() == null || newNote == null) return;
		Integer currId = currNote.getFirst();
		Integer newId = newNote.getFirst();
		// Have some new ID other than null
		if (newId != null && !newId.equals(currId)) return;
		
		// From here on, the incoming ID is either null or equal to the stored one. A different,
		// non-null ID was accepted as is by the return above.
		String currNoteStr = currNote.getSecond();
		String newNoteStr = newNote.getSecond();
		
		// The reference test also covers two nulls. Example: with stored (12, "x"), an incoming
		// (null, "y") keeps a null ID, while an incoming (null, "x") gets 12 restored.
		if (newNoteStr != currNoteStr && (newNoteStr == null || !newNoteStr.equals(currNoteStr))) {
			// If the notes have really changed, clear the old CMAD ID
			newNote.setFirst((Integer)null);
		} else {
			// Otherwise revert ID
			newNote.setFirst(currId);
		}
	}

	@Override
	protected void doPostSetProcessing(SchedulingRuleActionHandler srah, Identifier id, String propName,
			AttributeValue prop, Object oldVal, boolean isInherited, boolean isNotInherited, String editContext)
			throws DomainException {
		// The base post-set processing runs first, so the stored value is already the new one when
		// it is read below.
		super.doPostSetProcessing(srah, id, propName, prop, oldVal, isInherited, isNotInherited, editContext);

		// Buffer elements get none of the follow-up processing below.
		if (!isBufferElement(srah, id)) {
			// Each checkModify call acts only when the edited property is its break flag. Setting
			// "can break across days" to false sets the day end offset to 0.0 when "days duration"
			// is set, and any other value clears the offset to null. The same holds for shifts.
			checkModify(srah, id, prop, "day end offset (minutes)", "can break across days", isInherited,
					isNotInherited, true, editContext);
			checkModify(srah, id, prop, "shift end offset (minutes)", "can break across shifts", isInherited,
					isNotInherited, true, editContext);

			// The old and new lists are compared: entries that disappeared remove the reciprocal
			// entry from the other activity, and entries that appeared add it. Both comparisons
			// use the lists' contains.
			if ("compatible activities".equals(propName)) {
				List<Pair<Identifier, Boolean>> origList = (List<Pair<Identifier, Boolean>>) AuroraUtil.cast(oldVal);
				List<Pair<Identifier, Boolean>> newList = (List<Pair<Identifier, Boolean>>) prop.getValue();

				if (origList != null) {
					for (Pair<Identifier, Boolean> orig : origList) {
						if (newList == null || !newList.contains(orig)) {
							removeCompatibleActivity(srah, orig.getFirst(), id);
						}
					}
				}

				if (newList != null) {
					for (Pair<Identifier, Boolean> newA : newList) {
						if (origList == null || !origList.contains(newA)) {
							addCompatibleActivity(srah, newA, id);
						}
					}
				}

			} else if ("actual start".equals(propName)) {
				// Setting or changing the actual start pins to the actuals. Clearing a non-null
				// start unpins the start, and also the end when the job no longer qualifies for
				// actuals.
				if (oldVal == null || prop.getValue() != null) {
					pinBasedOnActuals(srah, id, true, false, isInherited, isNotInherited, editContext);
				} else {
					boolean unpinBoth = !validToSetActuals(srah, id);
					// startNulled is true, so "actual start set" is reset even though "actual
					// start" is now null.
					unpinActuals(srah, id, true, unpinBoth, true, false, false, editContext);
				}
			} else if ("actual end".equals(propName)) {
				if (oldVal == null || prop.getValue() != null) {
					pinBasedOnActuals(srah, id, false, true, isInherited, isNotInherited, editContext);
				} else {
					// Both flags are read before unpinActuals resets them, so together they tell
					// whether the job had been complete.
					boolean startSet = Boolean.TRUE.equals(srah.getPropertyValueSingle(id, "actual start set")), endSet = Boolean.TRUE
							.equals(srah.getPropertyValueSingle(id, "actual end set"));
					boolean unpinBoth = !validToSetActuals(srah, id);
					unpinActuals(srah, id, unpinBoth, true, false, true, false, editContext);

					// If both actuals had been set, the job is no longer complete
					if (startSet && endSet) {
						// Clearing the actual end of a job that had both actuals turns a
						// "Complete" status back into "Available".
						uncompleteJob(srah, id);
					}
				}
			} else if (isStatusChange(propName)) {
				// If actuals set && job status = [invalid until complete], reset actuals
				boolean wasAndIsCanceled = isCanceledStatus(oldVal) && isCanceled(srah, id);
				// wasAndIsCanceled skips the pin reset for a move between canceled spellings, for
				// example from "off" to "Canceled".
				if (!wasAndIsCanceled) {
					resetPinTreatmentByStatus(srah, id, propName, (String) oldVal, (String) prop.getValue(), editContext);
					// Leaving a canceled status restores the actual-set flags and recomputes
					// durations in uncancelJob.
					if (isCanceledStatus(oldVal) && !isCanceled(srah, id)) {
						uncancelJob(srah, id);
					}
				}

				// Every edit to a canceled status sends CancelJob, including a move from one
				// canceled spelling to another.
				if (isCanceledStatus(prop.getValue())) {
					AttributeValue[] fields = new AttributeValue[] { new AttributeValue("name", id), };
					srah.sendRuleMessage("CancelJob", fields);
				}
			} else if ("as of time".equals(propName)) {
				// No further processing for as of time edits
			} else if ("remaining duration".equals(propName) && APPLY_REMAINING_DURATION) {
				tryPropagateRemainingDuration(srah, id, (Double) prop.getValue(), editContext);
			} else if ("exclusivity".equals(propName)) {
				List<Exclusivity> newExclusivities = (List<Exclusivity>) prop.getValue();
				List<Exclusivity> oldExclusivities = (List<Exclusivity>) AuroraUtil.cast(oldVal);
				// Exclusive-with data is resent only when the list goes from non-empty to empty.
				updateExclusiveWith(id, newExclusivities, oldExclusivities);
			} else if ("total operations".equals(propName) || "open operations".equals(propName)) {
				calculatePercentComplete(srah, id);
			} else if ("primary job".equals(propName)) {
				addReciprocalJobToMult(srah, id, propName);
			} else if ("job segments".equals(propName)) {
				setReciprocalJobs(srah, id, propName);
			} else if ("child job".equals(propName)) {
				setReciprocalJobs(srah, id, propName);
			} else if ("parent job".equals(propName)) {
				addReciprocalJobToMult(srah, id, propName);
			} else if ("preferred resources".equals(propName)) {
				// Objects.equal treats two nulls as equal, so an edit from null to null triggers
				// nothing.
				if (!Objects.equal(prop.getValue(), oldVal))
					propagatePreferredResources(srah, id);
			} else if ("days duration".equals(propName) || "delays".equals(propName)) {
				// "duration to schedule" depends on the active duration and the open delay
				// estimate, so it is recomputed when either changes.
				propagateActiveDurationToScheduleDuration(srah, id);
			} else if ("learning percent".equals(propName)) {
				if (prop.getValue() != null) {
					// Any non-null learning percent marks learned durations as out of date.
					// setDurationsOutOfDate sends a message only on a change of value.
					setDurationsOutOfDate(srah, true);
				}
			} else if ("normal duration".equals(propName) || "duration standard".equals(propName)) {
				// A null or already true flag skips the check. Only an edit to the property named
				// by the global "learned duration basis property" marks durations out of date.
				if (_durationsOutOfDate != null && !_durationsOutOfDate) {
					String targetDurationBasis = (String) srah.getGlobal("learned duration basis property");
					// If there is a set duration basis and it's this property, then the durations are now out of date
					if (targetDurationBasis != null && targetDurationBasis.equals(propName))
						setDurationsOutOfDate(srah, true);
				}
			}
		}
	}

	/**
	 * Static, so it is shared by every instance. It records the value last sent for the global
	 * "learned durations out of date".
	 */
	protected static Boolean _durationsOutOfDate = false;

	public static void setDurationsOutOfDate(SchedulingRuleActionHandler srah, Boolean durOutOfDate)
			throws DomainException {
		// The global message is sent only when the value actually changes, so repeated calls with
		// the same value are silent.
		if (!Objects.equal(durOutOfDate, _durationsOutOfDate)) {
			_durationsOutOfDate = durOutOfDate;
			AttributeValue[] fields = new AttributeValue[] { new AttributeValue("prop", "learned durations out of date"),
					new AttributeValue("value", durOutOfDate) };
			srah.sendRuleMessage("SetGlobalValue", fields);
		}
	}

	protected void propagateActiveDurationToScheduleDuration(SchedulingRuleActionHandler srah, Identifier id)
			throws DomainException {
		// A missing global means a factor of 1, which the three-argument overload treats as "no
		// scaling".
		Double globalScaleFactor = (Double) srah.getGlobal("duration scale factor");
		if (globalScaleFactor == null)
			globalScaleFactor = 1d;
		propagateActiveDurationToScheduleDuration(srah, id, globalScaleFactor);
	}

	protected void propagateActiveDurationToScheduleDuration(SchedulingRuleActionHandler srah, Identifier id,
			double globalScaleFactor) throws DomainException {
		// Canceled jobs keep their schedule duration, delay and explanation unchanged.
		if (isCanceled(srah, id))
			return; // Canceled jobs are left unchanged
		Double activeDuration = (Double) srah.getPropertyValueSingle(id, "days duration");
		Double durToSchedule;
		String explanation = "Based on active duration";

		Double delayDur = null;

		// A null or negative active duration is passed through as is, with no delay added and no
		// scaling applied.
		if (activeDuration == null || activeDuration < 0) {
			durToSchedule = activeDuration;
		} else {
			OpenDelayEstimates estimates = (OpenDelayEstimates) srah.getGlobal("open delay estimates");
			Duration delayEst = OpenDelayEstimatesUtil.getOpenDelayEstimate(id, estimates, srah);

			// Example: an active duration of 3.0 days with a delay estimate of 1.5 days gives 4.5
			// days, explained as "plus delays". A missing or zero estimate keeps 3.0 days with a
			// null delay duration.
			if (delayEst == null) {
				durToSchedule = activeDuration;
			} else if (!Duration.ZERO.equals(delayEst)) {
				delayDur = delayEst.toDays();
				durToSchedule = activeDuration + delayDur;
				explanation = "Based on active duration plus delays";
			} else {
				durToSchedule = activeDuration;
			}
		}

		ShaiCalendar actualStart = (ShaiCalendar) srah.getPropertyValueSingle(id, "actual start");
		ShaiCalendar actualEnd = (ShaiCalendar) srah.getPropertyValueSingle(id, "actual end");

		// A completed job always gets a duration of -1 and a delay of 0. This overrides the values
		// above, and because -1 is not positive it also skips scaling.
		if (actualStart != null && actualEnd != null) {
			durToSchedule = -1d;
			delayDur = 0d;
			explanation = "Based on job completion";
		}

		// Cannot use global duration scale factor if active duration uninitialized
		if (durToSchedule != null && durToSchedule > 0 && globalScaleFactor != 1d) {
			// Only positive durations are scaled. Example: 4.5 days with a factor of 0.8 gives 3.6
			// days, and " and the global duration scale factor" is appended to the explanation.
			durToSchedule *= globalScaleFactor;

			explanation += " and the global duration scale factor";
		}

		// The duration and the delay are written with the inherited _suppressUiSend flag. The
		// explanation is written with the three-argument overload.
		EditUtilities.editActivity(srah, id, "duration to schedule", durToSchedule, _suppressUiSend);
		EditUtilities.editActivity(srah, id, "delay duration", delayDur, _suppressUiSend);
		EditUtilities.editActivity(srah, id, "duration to schedule explanation", explanation);
	}

	protected boolean isStatusChange(String propName) {
		return "job status".equals(propName);
	}

	protected boolean isCanceledStatus(Object status) {
		// "Canceled" must match exactly, while "off" matches in any case. A null is never
		// canceled, and a non-String value fails the cast.
		return ("Canceled".equals(status) || (status != null && ((String) status).equalsIgnoreCase("off")));
	}

	protected boolean isCanceled(SchedulingRuleActionHandler srah, Identifier actId) throws DomainException {
		String currStatus = (String) srah.getPropertyValueSingle(actId, "job status");
		if (isCanceledStatus(currStatus))
			return true;
		return false;
	}

	protected void calculatePercentComplete(SchedulingRuleActionHandler srah, Identifier act) throws DomainException {
		Number openOps = (Number) srah.getPropertyValueSingle(act, "open operations");
		Number totalOps = (Number) srah.getPropertyValueSingle(act, "total operations");

		// Yields a fraction, not a percentage. Example: 10 total operations with 4 open gives (10
		// - 4) / 10 = 0.6. A missing count or a total of zero sets the value to null.
		if (openOps == null || totalOps == null || totalOps.intValue() == 0) {
			EditUtilities.editActivity(srah, act, "percent complete", null);
		} else {
			double percentComplete = (totalOps.doubleValue() - openOps.doubleValue()) / totalOps.doubleValue();
			EditUtilities.editActivity(srah, act, "percent complete", Double.valueOf(percentComplete));
		}
	}

	protected void setReciprocalJobs(SchedulingRuleActionHandler srah, Identifier act, String prop)
			throws DomainException {
		// Each listed job gets this job as its reciprocal link. A self-reference is logged and
		// skipped.
		List<Identifier> otherJobs = srah.getPropertyValueMultiple(act, prop, false);
		if (otherJobs == null) {
			return;
		}
		for (Identifier other : otherJobs) {
			if (Objects.equal(act, other)) {
				LOGGER.warn("Attempting to set activity {} as its own \"{}\"", srah.getPropertyValueSingle(act, "IP Number"), prop);
			} else {
				setReciprocalJob(srah, act, other, prop);
			}
		}
	}

	protected void setReciprocalJob(SchedulingRuleActionHandler srah, Identifier act, String prop)
			throws DomainException {
		Identifier otherJob = (Identifier) srah.getPropertyValueSingle(act, prop);
		setReciprocalJob(srah, act, otherJob, prop);
	}

  protected void setReciprocalJob(SchedulingRuleActionHandler srah, Identifier act, Identifier otherJob, String prop)
      throws DomainException {
    if (otherJob != null) {
      // The reciprocal property is chosen from the edited one: "primary job" maps to "job
      // segments", "child job" to "parent job", and any other property, such as "job segments", to
      // "primary job".
      String reciprocalProp = "primary job".equals(prop) ? "job segments" : "primary job";
      if ("child job".equals(prop)) {
        reciprocalProp = "parent job";
      }
      
      // Set value only if it's not already set
      Identifier currValOtherProp = (Identifier) srah.getPropertyValueSingle(otherJob, reciprocalProp);
      // The edit is skipped when the other job already points here, which avoids a redundant edit.
      if ((currValOtherProp == null) || !currValOtherProp.equals(act)) {
        EditUtilities.editActivity(srah, otherJob, reciprocalProp, act);
      }
    }
	}

	protected void addReciprocalJobToMult(SchedulingRuleActionHandler srah, Identifier act, String prop)
			throws DomainException {
		// Only "parent job" (reciprocal "child job") and "primary job" (reciprocal "job segments")
		// are handled. This job is appended to the other job's list only when it is missing.
		Identifier otherJob = (Identifier) srah.getPropertyValueSingle(act, prop);
		if (otherJob != null) {
			String reciprocalProp = null;
			if ("parent job".equals(prop))
				reciprocalProp = "child job";
			if ("primary job".equals(prop))
				reciprocalProp = "job segments";
			if (reciprocalProp == null) return;
			
			// Add value only if it's not already set
			List<Identifier> currValOtherProp = srah.getPropertyValueMultiple(otherJob, reciprocalProp, true);
			if (currValOtherProp == null) currValOtherProp = new ArrayList<>();
			
			if (!currValOtherProp.contains(act)) {
				currValOtherProp.add(act);
				System.out.println("Setting segments to "+currValOtherProp);
				EditUtilities.editActivity(srah, otherJob, reciprocalProp, currValOtherProp);
			}
			
		}
	}

	protected void removeReciprocalJobFromMult(SchedulingRuleActionHandler srah, Identifier act, String prop)
			throws DomainException {
		Identifier otherJob = (Identifier) srah.getPropertyValueSingle(act, prop);
		if (otherJob != null) {
			// Only "parent job" has a list reciprocal to remove from here. Any other property
			// returns without an edit.
			String reciprocalProp = "parent job".equals(prop) ? "child job" : null;
			if (reciprocalProp == null)
				return;
			
			// Remove value if it's there
			List<Identifier> currValOtherProp = srah.getPropertyValueMultiple(otherJob, reciprocalProp, true);
			if (currValOtherProp != null && currValOtherProp.contains(act)) {
				currValOtherProp.remove(act);
				EditUtilities.editActivity(srah, otherJob, reciprocalProp, currValOtherProp);
			}
		}
	}

	protected void setLockedProps(SchedulingRuleActionHandler srah, Identifier act, boolean setToFrozen,
			boolean lockLabor) throws DomainException {
		List<AttributeValue> slotsToSet = new ArrayList<AttributeValue>();

		// If all false, we want to null everything
		if (!setToFrozen && !lockLabor) {
			// With neither flag set, every locked field is emptied: the assignments become an
			// empty list and the locked dates become null.
			slotsToSet.add(new AttributeValue("locked resource assignments", new ArrayList(0)));
			slotsToSet.add(new AttributeValue("locked start date", null));
			slotsToSet.add(new AttributeValue("locked end date", null));
		} else {
			if (setToFrozen) {
				ShaiCalendar lockedStart = (ShaiCalendar) srah.getPropertyValueSingle(act, "locked start date");
				// An existing locked date is kept, so freezing a job again does not move its
				// locked window to the current schedule.
				if (lockedStart == null) {
					ShaiCalendar scheduledStart = (ShaiCalendar) srah.getPropertyValueSingle(act, "start date");
					slotsToSet.add(new AttributeValue("locked start date", scheduledStart));
				}

				ShaiCalendar lockedEnd = (ShaiCalendar) srah.getPropertyValueSingle(act, "locked end date");
				if (lockedEnd == null) {
					ShaiCalendar scheduledEnd = (ShaiCalendar) srah.getPropertyValueSingle(act, "end date");
					slotsToSet.add(new AttributeValue("locked end date", scheduledEnd));
				}
			}

			// When only labor is locked, lock just the labor assignments
			List<ResourceAssignment> ras = (List<ResourceAssignment>) srah.getPropertyValueMultiple(act,
					"resource assignments", true);
			// With only labor locked, just the assignments whose resource type is "Labor" (in any
			// case) are kept. A frozen job locks all of its assignments.
			if (!setToFrozen && ras != null) {
				List<ResourceAssignment> laborAssignments = new ArrayList<ResourceAssignment>();
				for (ResourceAssignment ra : ras) {
					Identifier rsrcId = ra.getResourceId();
					String rsrcType = (String) srah.getPropertyValueSingle(rsrcId, "resource type");
					if (rsrcType != null && "Labor".equalsIgnoreCase(rsrcType)) {
						laborAssignments.add(ra);
					}
				}
				ras = laborAssignments;
			}
			slotsToSet.add(new AttributeValue("locked resource assignments", ras));
		}

		// All locked slots are written in one edit, so the dates and the assignments change
		// together.
		EditUtilities.editActivity(srah, act, slotsToSet);
	}

	protected void clearReciprocalJobs(SchedulingRuleActionHandler srah, Identifier act, String prop,
			List<Identifier> newVal) throws DomainException {
		if (_clearingReciprocalProp)
			return;

		// Find objects which are no longer referenced and break reference
		List<Identifier> otherJobs = srah.getPropertyValueMultiple(act, prop, false);
		if (otherJobs == null)
			return;
		// The links to clear are the old references minus the new ones. Example: old [A, B, C] and
		// new [B] clear A and C. A null or empty new list clears every old reference.
		Set<Identifier> toClear = new HashSet<Identifier>(otherJobs);
		if (newVal != null && newVal.size() > 0) {
			toClear.removeAll(new HashSet<Identifier>(newVal));
		}

		_clearingReciprocalProp = true;
		for (Identifier other : toClear) {
			clearReciprocalJob(srah, act, other, prop);
		}
		_clearingReciprocalProp = false;
	}

	protected void clearReciprocalJob(SchedulingRuleActionHandler srah, Identifier act, String prop)
			throws DomainException {
		if (_clearingReciprocalProp)
			return;

		_clearingReciprocalProp = true;
		Identifier otherJob = (Identifier) srah.getPropertyValueSingle(act, prop);
		clearReciprocalJob(srah, act, otherJob, prop);
		_clearingReciprocalProp = false;
	}

	protected void clearReciprocalJob(SchedulingRuleActionHandler srah, Identifier act, Identifier otherJob, String prop)
			throws DomainException {
		if (otherJob != null) {
			// Uses the same mapping as setReciprocalJob. Clearing "job segments" therefore nulls
			// each dropped segment's "primary job".
			String reciprocalProp = "primary job".equals(prop) ? "job segments" : "primary job";
			if ("child job".equals(prop)) {
				reciprocalProp = "parent job";
			}
			EditUtilities.editActivity(srah, otherJob, reciprocalProp, null);
		}
	}

	protected void removeFromReciprocalJobList(SchedulingRuleActionHandler srah, Identifier act, String prop)
			throws DomainException {
		if (_clearingReciprocalProp)
			return;

		_clearingReciprocalProp = true;
		Identifier otherJob = (Identifier) srah.getPropertyValueSingle(act, prop);
		if (otherJob != null) {
			// Only a "primary job" has a list (the primary's "job segments") to remove this job
			// from.
			String reciprocalProp = "primary job".equals(prop) ? "job segments" : null;

			if (reciprocalProp != null) {
				List<Identifier> recipList = (List<Identifier>) srah.getPropertyValueMultiple(otherJob, reciprocalProp,
						true);
				if (recipList != null) {
					// Removes this job's identifier from the primary's segment list by value.
					recipList.remove(act);

					EditUtilities.editActivity(srah, otherJob, reciprocalProp, recipList);
				}
			}
		}
		_clearingReciprocalProp = false;
	}

	@Deprecated
	protected void tryPropagateAsOfTime(SchedulingRuleActionHandler srah, Identifier name, ShaiCalendar asOfTime,
			String editContext) throws DomainException {
		// Acts only when a remaining duration applies, which excludes fixed-duration jobs. Jobs
		// that qualify for actuals return early, so their pinned dates are not overwritten by the
		// as-of time.
		if (remainingDurationIsSet(srah, name)) {
			if (asOfTime != null) {
				if (validToSetActuals(srah, name))
					return;

				Object val = asOfTime;
				setProperty(srah, name, val, "start date", false, true, editContext);
				setProperty(srah, name, val, "early start date", false, true, editContext);
			}
		}
	}

	protected void tryPropagateRemainingDuration(SchedulingRuleActionHandler srah, Identifier name,
			Double remainingDuration, String editContext) throws DomainException {
		// Null or negative remaining durations are ignored, and so are jobs whose duration is
		// fixed.
		if (!isDurationFixed(srah, name) && remainingDuration != null && !(remainingDuration < 0)) {
			if (APPLY_REMAINING_DURATION) {
				setProperty(srah, name, remainingDuration, "days duration", false, true, editContext);
			}

			ShaiCalendar asOfTime = (ShaiCalendar) srah.getPropertyValueSingle(name, "as of time");
			tryPropagateAsOfTime(srah, name, asOfTime, editContext);
		}
	}

	/**
	 * A duration is fixed once the actual end is flagged as set, or while the job is canceled.
	 */
	protected boolean isDurationFixed(SchedulingRuleActionHandler srah, Identifier name) throws DomainException {
		Boolean endSet = (Boolean) srah.getPropertyValueSingle(name, "actual end set");
		if (endSet != null && endSet)
			return true;

		// Also prevent changes if the activity is canceled
		if (isCanceled(srah, name))
			return true;

		return false;
	}

	protected void propagateDateChange(SchedulingRuleActionHandler srah, Identifier name, String datePropOrigin,
			String targetProp, boolean isInherited, boolean isNotInherited, boolean defaultToNow, String editContext)
			throws DomainException {
		// When defaultToNow is true, a missing source date is replaced by a newly constructed
		// ShaiCalendar. Every caller in this class passes false, so a missing date leaves the
		// target unchanged.
		ShaiCalendar newDate = (ShaiCalendar) srah.getPropertyValueSingle(name, datePropOrigin);
		if (newDate == null && defaultToNow)
			newDate = new ShaiCalendar();

		if (newDate != null)
			setProperty(srah, name, newDate, targetProp, isInherited, isNotInherited, editContext);
	}

	protected void pinBasedOnActuals(SchedulingRuleActionHandler srah, Identifier name, boolean startSet,
			boolean endSet, boolean isInherited, boolean isNotInherited, String editContext) throws DomainException {
		// The whole method does nothing unless validToSetActuals passes: the job must not be
		// canceled, and it must have both actuals, or be "Complete", or have PIN_IN_WORK_AT_START
		// set.
		if (!validToSetActuals(srah, name))
			return;
		ShaiCalendar actualStart = (ShaiCalendar) srah.getPropertyValueSingle(name, "actual start"), actualEnd = (ShaiCalendar) srah
				.getPropertyValueSingle(name, "actual end");
	
		// Has actual start -> overwrite start dates
		if (actualStart != null) {
			// The actual start becomes the scheduled start, and the flag marks it as pinned.
			propagateDateChange(srah, name, "actual start", "start date", isInherited, isNotInherited,
					false, editContext);
	
			setProperty(srah, name, Boolean.TRUE, "actual start set", isInherited, isNotInherited, editContext);
		} else if (startSet) {
			// No actual start recorded, so unpin the start
			unpinActuals(srah, name, true, false, false, editContext);
		}
	
		// The end is handled like the start: a recorded actual end pins "end date", while a
		// requested end without one unpins it.
		if (actualEnd != null) {
			propagateDateChange(srah, name, "actual end", "end date", isInherited, isNotInherited,
					false, editContext);
	
			setProperty(srah, name, Boolean.TRUE, "actual end set", isInherited, isNotInherited, editContext);
		} else if (endSet) {
			unpinActuals(srah, name, false, true, false, editContext);
		}
	
		// With both actuals recorded, the job is finalised with its real duration. Otherwise the
		// remaining duration is re-applied to the open part of the work.
		if (actualStart != null && actualEnd != null) {
			finalizeActuals(srah, name, isInherited, isNotInherited, editContext);
		} else if (APPLY_REMAINING_DURATION) {
			tryPropagateRemainingDuration(srah, name,
					(Double) srah.getPropertyValueSingle(name, "remaining duration"),
					editContext);
		}
	
		// LOOSEN_TIGHT_CONSTRAINTS keeps the value PIN_IN_WORK_AT_START had when the class was
		// loaded.
		if (startSet && LOOSEN_TIGHT_CONSTRAINTS) {
			loosenTightConstraints(srah, name);
		}
	}

	protected void finalizeActuals(SchedulingRuleActionHandler srah, Identifier name, boolean isInherited,
			boolean isNotInherited, String editContext) throws DomainException {
		// Runs first, so a completed job's "duration to schedule" is already set to -1 before the
		// actual duration is stored.
		propagateActiveDurationToScheduleDuration(srah, name);
	
		// Set actual duration equal to actual start to actual end
		ShaiCalendar actualStart = (ShaiCalendar) srah.getPropertyValueSingle(name, "actual start"), actualEnd = (ShaiCalendar) srah
				.getPropertyValueSingle(name, "actual end");
		Double actualDuration = 0d;
		// Both actuals must be non-null here; pinBasedOnActuals calls this method only in that
		// case. An end at or before the start leaves the duration at 0.
		if (actualStart.before(actualEnd)) {
			// Amount of open work between them, in hours
			int workTimeSeconds = CoreFacade.getAuroraCalcSupport().getWorkTime(name, actualStart, actualEnd);
			// Converts work seconds to hours. Example: 28800 seconds gives 8.0 hours.
			actualDuration = workTimeSeconds / 60d / 60d;
		}
	
		// Deviation of the active duration from the actual duration, in hours
		Double activeDuration = (Double) srah.getPropertyValueSingle(name, "days duration");
		if (activeDuration == null || activeDuration < 0)
			activeDuration = 0d;
		// Active days are converted to hours before the actual hours are subtracted. Example: 1.5
		// days is 36 hours, and with 30 actual hours the deviation is 6.0. A missing or negative
		// active duration counts as 0.
		double delta = activeDuration * 24 - actualDuration;
	
		LOGGER.info("Setting actual duration to {}, delta to {}", actualDuration, delta);
		List<AttributeValue> setSlotsChanged = Arrays.asList(new AttributeValue("calculated actual duration",
				actualDuration), new AttributeValue("duration deviation", Double.valueOf(delta)));
	
		EditUtilities.editActivity(srah, name, setSlotsChanged);
	}

	protected boolean validToSetActuals(SchedulingRuleActionHandler srah, Identifier name) throws DomainException {
		String status = (String) srah.getPropertyValueSingle(name, "job status");
		return validToSetActuals(srah, name, status, true);
	}

	/**
	 * Checks run in this order: a current cancel blocks pinning, both actuals recorded allow it,
	 * and then a "Complete" status or PIN_IN_WORK_AT_START allows it.
	 */
	protected boolean validToSetActuals(SchedulingRuleActionHandler srah, Identifier name, String status, boolean checkCurrentlyCanceled)
			throws DomainException {
		if (checkCurrentlyCanceled && isCanceled(srah, name))
			return false;

		// Always set actuals once both are recorded
		ShaiCalendar start = (ShaiCalendar) srah.getPropertyValueSingle(name, "actual start"), end = (ShaiCalendar) srah
				.getPropertyValueSingle(name, "actual end");
		if (start != null && end != null)
			return true;

		if ("Complete".equals(status) || PIN_IN_WORK_AT_START) {
			return true;
		}

		return false;
	}

	protected void resetPinTreatmentByStatus(SchedulingRuleActionHandler srah, Identifier name, String editedProp,
			String oldStatus, String newStatus, String editContext) throws DomainException {
		// checkCanceled is false only when a status edit moves a job from non-canceled to
		// canceled. The old pin status is then judged as if the job were not yet canceled.
		// Example: moving from "Complete" to "Canceled" gives an old status of true and a new one
		// of false, so the job is unpinned.
		boolean checkCanceled = !isStatusChange(editedProp) || isCanceledStatus(oldStatus) || !isCanceledStatus(newStatus);
		boolean oldPinStatus = validToSetActuals(srah, name, oldStatus, checkCanceled), newPinStatus = validToSetActuals(srah, name,
				newStatus, true);
		boolean wasCanceled = isCanceledStatus(oldStatus);
		// The branch runs when pinnability changes, or whenever the new status cannot pin. A job
		// that cannot pin is therefore unpinned again on every status edit, while one that stays
		// pinnable is left alone.
		if (oldPinStatus != newPinStatus || !newPinStatus) {
			if (newPinStatus) {
				// Check if status has changed, if so, reset start and end
				pinBasedOnActuals(srah, name, true, true, false, true, editContext);
			} else {
				unpinActuals(srah, name, true, true, wasCanceled, editContext);
			}

		}
	}

	protected void loosenTightConstraints(SchedulingRuleActionHandler srah, Identifier name) throws DomainException {
		List<Identifier> constraints = (List<Identifier>) srah.getPropertyValueMultiple(name, "constraints", false);
		if (constraints == null)
			return;

		// Each exact temporal constraint on this job gets the internal loosened marker appended to
		// its note, and its qualifier swapped for a one-sided one.
		for (Identifier constraintId : constraints) {
			if (needsLoosening(srah, constraintId)) {
				String note = (String) srah.getPropertyValueSingle(constraintId, "note");
				if (note == null)
					note = "";
				note += getInternalNoteForConstraint(srah, name, constraintId);
				modifyConstraintEfficacy(srah, constraintId, note, determineAppropriateLooseRelation(srah, name,
						constraintId));
			}
		}
	}

	protected boolean needsLoosening(SchedulingRuleActionHandler srah, Identifier constraintId) throws DomainException {
		// Only temporal constraints with the "EQ" qualifier are loosened. The "CC" and "XC"
		// relations are left exact.
		if ("temporalConstraintType".equals(srah.getPropertyValueSingle(constraintId, "type"))) {
			String relation = (String) srah.getPropertyValueSingle(constraintId, "relation");
			if ("CC".equals(relation) || "XC".equals(relation))
				return false;

			String qualifier = (String) srah.getPropertyValueSingle(constraintId, "qualifier");
			return "EQ".equals(qualifier);
		}
		return false;
	}

	protected String determineAppropriateLooseRelation(SchedulingRuleActionHandler srah, Identifier actName,
			Identifier constraintId) throws DomainException {
		Identifier first = (Identifier) srah.getPropertyValueSingle(constraintId, "first");
		// When this job is the constraint's first element, the relation becomes "LEQ". Otherwise
		// it becomes "GEQ".
		if (actName.equals(first))
			return "LEQ";

		return "GEQ";
	}

	/**
	 * Builds the internal-only note component that marks a constraint as
	 * automatically loosened.
	 */
	protected String getInternalNoteForConstraint(SchedulingRuleActionHandler srah, Identifier actName, Identifier constraintId) {
		// Every loosened constraint gets the same marker, which needsTightening later matches
		// exactly.
		String internalComment = Constraint.addInternalComponent(LOOSENED_CONSTRAINT_COMMENT, "");
		return internalComment;
	}

	protected void tightenTightConstraints(SchedulingRuleActionHandler srah, Identifier name) throws DomainException {
		List<Identifier> constraints = (List<Identifier>) srah.getPropertyValueMultiple(name, "constraints", false);
		if (constraints == null)
			return;

		for (Identifier constraintId : constraints) {
			if (needsTightening(srah, constraintId)) {
				tightenConstraint(srah, constraintId);
			}
		}
	}

	protected boolean needsTightening(SchedulingRuleActionHandler srah, Identifier constraintId) throws DomainException {
		String note = (String) srah.getPropertyValueSingle(constraintId, "note");
		if (note == null)
			return false;
		// Only the internal part of the note is compared, so public note text added later does not
		// stop the constraint from being recognised.
		String comment = Constraint.getInternalComponentNote(note);
		return LOOSENED_CONSTRAINT_COMMENT.equals(comment);
	}

	/**
	 * Make the conceptual assumption that the constraint was originally exact
	 */
	protected void tightenConstraint(SchedulingRuleActionHandler srah, Identifier constraintId) throws DomainException {
		// Strips the internal marker and keeps the public text, then restores the "EQ" qualifier.
		String note = (String) srah.getPropertyValueSingle(constraintId, "note");
		if (note != null)
			note = Constraint.getPublicNoteText(note);

		modifyConstraintEfficacy(srah, constraintId, note, "EQ");
	}

	protected void modifyConstraintEfficacy(SchedulingRuleActionHandler srah, Identifier constraintId, String note,
			String qualifier) throws DomainException {
		List<AttributeValue> setSlotsChanged = new ArrayList<AttributeValue>();
		setSlotsChanged.add(new AttributeValue("note", note));
		setSlotsChanged.add(new AttributeValue("qualifier", qualifier));

		// The note and the qualifier travel in one EditConstraint rule message, so they change
		// together.
		AttributeValue[] fields = new AttributeValue[] { new AttributeValue("constraint", constraintId),
				new AttributeValue("slotsChangedArray", setSlotsChanged), };
		srah.sendRuleMessage("EditConstraint", fields);
	}

	protected void unpinActuals(SchedulingRuleActionHandler srah, Identifier name, boolean unpinStart, boolean unpinEnd,
			boolean wasCanceled, String editContext) throws DomainException {
		// Shorthand for callers that have not just nulled an actual date. The flags are then reset
		// only where an actual date exists.
		unpinActuals(srah, name, unpinStart, unpinEnd, false, false, wasCanceled, editContext);
	}

	protected void unpinActuals(SchedulingRuleActionHandler srah, Identifier name, boolean unpinStart, boolean unpinEnd,
			boolean startNulled, boolean endNulled, boolean wasCanceled, String editContext) throws DomainException {
		if (unpinStart) {
			ShaiCalendar actualStart = (ShaiCalendar) srah.getPropertyValueSingle(name, "actual start");
			// A flag is reset when its actual date exists, or when the caller reports that the
			// date was just cleared and is now null.
			if (actualStart != null || startNulled) {
				setProperty(srah, name, Boolean.FALSE, "actual start set", false, true, editContext);

				if (remainingDurationIsSet(srah, name)) {
					ShaiCalendar asOfTime = (ShaiCalendar) srah.getPropertyValueSingle(name, "as of time");
					if (asOfTime != null && asOfTime.after(actualStart)) {
					}
				}
			}
		}

		if (unpinEnd) {
			ShaiCalendar actualEnd = (ShaiCalendar) srah.getPropertyValueSingle(name, "actual end");
			if (actualEnd != null || endNulled) {
				setProperty(srah, name, Boolean.FALSE, "actual end set", false, true, editContext);
				Identifier flowId = (Identifier) srah.getPropertyValueSingle(name, "flow");
				ShaiCalendar newDate = (ShaiCalendar) srah.getPropertyValueSingle(flowId,
						"late end date");
			}
		}

		// Check first if revised duration is now lower than it used to be
		boolean isCanceled = isCanceled(srah, name);
		// The schedule duration is recomputed when the job is or was canceled, when it is unset or
		// the completion marker -1, or when it exceeds the active duration. Example: 5 days
		// against a safe duration of 96 hours (4 days). getActiveDuration returns -2 when that
		// duration is unset, so any duration above -2 then qualifies.
		Double duration = (Double) srah.getPropertyValueSingle(name, "duration to schedule");
		if (wasCanceled
				|| isCanceled
				|| (duration == null || -1d == duration || duration > getActiveDuration(srah, name)))
			propagateActiveDurationToScheduleDuration(srah, name);

		// Re-applies the remaining duration after unpinning, unless the duration is fixed or no
		// valid remaining duration is set.
		tryPropagateRemainingDuration(srah, name,
				(Double) srah.getPropertyValueSingle(name, "remaining duration"), editContext);
		
		
		// Unpinning the start undoes the loosening done when it was pinned.
		if (unpinStart) {
			tightenTightConstraints(srah, name);
		}
	}

	protected double getUnpinnedDuration(SchedulingRuleActionHandler srah, Identifier name, double currDuration)
			throws DomainException {
		// Called for its side effect of refreshing the schedule duration before a value is chosen.
		propagateActiveDurationToScheduleDuration(srah, name);

		// Prefer the remaining duration when it is applied and set
		Double remainingDuration = (Double) srah.getPropertyValueSingle(name, "remaining duration");
		// The remaining duration wins when it is applied and set. Otherwise the aggressive
		// duration (in hours) is converted to days. Example: 48 hours gives 2.0 days. A missing
		// value or the -2 marker falls back to currDuration.
		if (APPLY_REMAINING_DURATION && remainingDuration != null) {
			return remainingDuration;
		}

		String targetProp = "aggressive duration";

		Double targetDuration = (Double) srah.getPropertyValueSingle(name, targetProp);
		if (targetDuration == null || -2d == targetDuration) {
			return currDuration;
		} else {
			double daysDuration = targetDuration / 24.0;
			return daysDuration;
		}
	}

	protected double getActiveDuration(SchedulingRuleActionHandler srah, Identifier name) throws DomainException {
		// The "aggressive duration" global selects the aggressive figure, and anything else
		// selects the safe one. Hours are converted to days, and a missing value or -2 returns -2.
		String durType = (String) srah.getGlobal("active duration");
		String targetProp = "safe duration";

		// Use aggressive duration only if it is explicitly used as the global;
		// otherwise, use safe
		if ("aggressive duration".equals(durType))
			targetProp = "aggressive duration";

		Double targetDuration = (Double) srah.getPropertyValueSingle(name, targetProp);
		if (targetDuration == null || -2d == targetDuration) {
			return -2d;
		} else {
			double daysDuration = targetDuration / 24.0;
			return daysDuration;
		}
	}

	protected boolean remainingDurationIsSet(SchedulingRuleActionHandler srah, Identifier name) throws DomainException {
		// A fixed-duration job never counts as having a remaining duration, whatever the property
		// holds.
		if (isDurationFixed(srah, name))
			return false;

		Double remainingDuration = (Double) srah.getPropertyValueSingle(name, "remaining duration");
		// Null and the -2 marker both mean "not set". Any other value, including a negative one,
		// counts as set.
		if (!(remainingDuration == null || -2d == remainingDuration))
			return true;

		return false;
	}

	protected void checkModify(SchedulingRuleActionHandler srah, Identifier name, AttributeValue prop, String targetProp,
			String checkProp, boolean isInherited, boolean isNotInherited, boolean revertOnBreak, String editContext)
			throws DomainException {
		String propName = prop.getAttribute();
		if (propName.equals(checkProp)) {
			// Only an explicit false sets an offset through modifyOffset. A true or null value
			// clears the offset when revertOnBreak is set.
			if (prop.getValue() != null && !((Boolean) prop.getValue()).booleanValue()) {
				modifyOffset(srah, name, targetProp,
						(Double) srah.getPropertyValueSingle(name, "days duration"), isInherited,
						isNotInherited, editContext);
			} else {
				if (revertOnBreak)
					setOffset(srah, name, null, targetProp, isInherited, isNotInherited, editContext);
			}
		}
	}

	protected void modifyOffset(SchedulingRuleActionHandler srah, Identifier name, String targetProp, Double duration,
			boolean isInherited, boolean isNotInherited, String editContext) throws DomainException {
		// A null duration leaves the offset unchanged. Any other duration yields an offset of 0.0.
		if (duration == null)
			return;

		double minutesDuration = 0d;

		Double offset = new Double(minutesDuration);
		setOffset(srah, name, offset, targetProp, isInherited, isNotInherited, editContext);
	}

	protected void setOffset(SchedulingRuleActionHandler srah, Identifier name, Double newOffset, String targetProp,
			boolean isInherited, boolean isNotInherited, String editContext) throws DomainException {
		setProperty(srah, name, newOffset, targetProp, isInherited, isNotInherited, editContext);
	}

	/**
	 * Adds the reciprocal compatibility to the other activity and removes that
	 * activity's CMAD ID from the deleted compatibilities of the added one.
	 */
	public static void addCompatibleActivity(SchedulingRuleActionHandler srah, Pair<Identifier, Boolean> newCompat,
			Identifier toAdd) throws DomainException {
		Identifier toTask = newCompat.getFirst();

		if (toTask == null)
			return;

		List<Pair<Identifier, Boolean>> activities = srah.getPropertyValueMultiple(toTask,
				"compatible activities", true);
		if (activities == null)
			activities = new ArrayList<Pair<Identifier, Boolean>>();

		// If the other task lacks this exact pair, any existing entry for toAdd is replaced, so
		// each activity appears once, and the updated list is sent as an EditActivity message.
		if (!activities.contains(new Pair<Identifier, Boolean>(toAdd, newCompat.getSecond()))) {
			Pair<Identifier, Boolean> existingCompat = findCompat(activities, toAdd);
			if (existingCompat != null)
				activities.remove(existingCompat);

			activities.add(new Pair<Identifier, Boolean>(toAdd, newCompat.getSecond()));

			sendCompatibleActivityMessage(srah, toTask, activities);
		}

		// Remove from task's list of imported-but-deleted task compatibilities
		Integer cmadId = (Integer) srah.getPropertyValueSingle(toTask, "CMAD ID");
		// A CMAD ID of -1 is treated the same as none.
		if (cmadId != null && cmadId != -1) {
			List<Integer> deletedCompat = srah.getPropertyValueMultiple(toAdd, "deleted compatibilities",
					true);
			if (deletedCompat != null && deletedCompat.contains(cmadId)) {
				// cmadId is an Integer, so this calls remove(Object) and removes the value, not
				// the entry at that index.
				deletedCompat.remove(cmadId);
				EditUtilities.editActivity(srah, toAdd, "deleted compatibilities", deletedCompat);
			}
		}

	}

	protected static Pair<Identifier, Boolean> findCompat(List<Pair<Identifier, Boolean>> compatibilities,
			Identifier actId) {
		for (Pair<Identifier, Boolean> compatInfo : compatibilities) {
			// Matches on the activity identifier alone, ignoring the Boolean. Null entries and
			// null identifiers are skipped.
			if (compatInfo != null && compatInfo.getFirst() != null && compatInfo.getFirst().equals(actId))
				return compatInfo;
		}
		return null;
	}

	public static void removeCompatibleActivity(SchedulingRuleActionHandler srah, Identifier fromTask,
			Identifier toRemove) throws DomainException {
		List<Pair<Identifier, Boolean>> activities = srah.getPropertyValueMultiple(fromTask,
				"compatible activities", true);
		if (activities == null)
			activities = new ArrayList<Pair<Identifier, Boolean>>();

		Pair<Identifier, Boolean> existingCompat = findCompat(activities, toRemove);
		if (existingCompat != null)
			activities.remove(existingCompat);

		// The message is sent even when toRemove was not in the list.
		sendCompatibleActivityMessage(srah, fromTask, activities);

		// Add to list of deleted compatibilities
		Integer cmadId = (Integer) srah.getPropertyValueSingle(fromTask, "CMAD ID");
		// Only imported activities (with a CMAD ID) are recorded as deleted
		if (cmadId != null && cmadId != -1) {
			// Records the imported task's CMAD ID on the removed activity, adding it only once, so
			// addCompatibleActivity can take it off again.
			List<Integer> deletedCompat = srah.getPropertyValueMultiple(toRemove, "deleted compatibilities",
					true);
			if (deletedCompat == null)
				deletedCompat = new ArrayList<Integer>();
			if (!deletedCompat.contains(cmadId)) {
				deletedCompat.add(cmadId);
				EditUtilities.editActivity(srah, toRemove, "deleted compatibilities", deletedCompat);
			}
		}
	}

	private static void sendCompatibleActivityMessage(SchedulingRuleActionHandler srah, Identifier toTask,
			List<Pair<Identifier, Boolean>> activities) throws DomainException {
		List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>(1);
		slotsChanged.add(new AttributeValue("compatible activities", activities));

		// Goes through an EditActivity rule message carrying the ID and a one-slot change list,
		// rather than a direct edit.
		AttributeValue[] fields = new AttributeValue[] { new AttributeValue(EditSchedulable.ID_PROP, toTask),
				new AttributeValue("slotsChangedArray", slotsChanged) };
		srah.sendRuleMessage("EditActivity", fields);
	}

	private void updateExclusiveWith(Identifier activityID, List<Exclusivity> newExclusivities,
			List<Exclusivity> oldExclusivities) {
		// A change is only needed when all exclusivities have been deleted
		if ((newExclusivities == null || newExclusivities.isEmpty()) && oldExclusivities != null
				&& !oldExclusivities.isEmpty()) {
			List<Identifier> exclusiveWith = null;
			// The null list is sent only after every exclusivity has been deleted.
			ExclusivityPreprocessingStep.sendExclusiveWith(activityID, exclusiveWith);
		}
	}

	private void uncancelJob(SchedulingRuleActionHandler srah, Identifier id) throws DomainException {
		// Called for its side effect of recomputing the schedule duration; the returned value is
		// not used.
		getUnpinnedDuration(srah, id, 0);
		ShaiCalendar actualStart = (ShaiCalendar) srah.getPropertyValueSingle(id, "actual start");
		ShaiCalendar actualEnd = (ShaiCalendar) srah.getPropertyValueSingle(id, "actual end");
		List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>();
		// Restores the set flags for whichever actuals are recorded. The message is sent even when
		// neither actual exists and the change list is empty.
		if (actualStart != null) {
			slotsChanged.add(new AttributeValue("actual start set", Boolean.valueOf(true)));
		}
		if (actualEnd != null) {
			slotsChanged.add(new AttributeValue("actual end set", Boolean.valueOf(true)));
		}
		AttributeValue[] fields = new AttributeValue[] { new AttributeValue(EditSchedulable.ID_PROP, id),
				new AttributeValue("slotsChangedArray", slotsChanged) };
		srah.sendRuleMessage("EditActivity", fields);
	}

	private void uncompleteJob(SchedulingRuleActionHandler srah, Identifier id) throws DomainException {

		List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>();
		Object curJobStatus = srah.getPropertyValueSingle(id, "job status");
		// Only a "Complete" status is moved back to "Available". With any other status, the
		// message carries an empty change list.
		if ("Complete".equals(curJobStatus)) {
			slotsChanged.add(new AttributeValue("job status", "Available"));
		}

		AttributeValue[] fields = new AttributeValue[] { new AttributeValue(EditSchedulable.ID_PROP, id),
				new AttributeValue("slotsChangedArray", slotsChanged) };
		srah.sendRuleMessage("EditActivity", fields);
	}

	protected void propagatePreferredResources(SchedulingRuleActionHandler srah, Identifier id) throws DomainException {
		Boolean isInstance = (Boolean) srah.getPropertyValueSingle(id, "isInstance");
		// Only instances pass their preferred resources on. Each resource option element of each
		// requirement combination is prompted to update.
		if (isInstance != null && isInstance) {
			// Propagate the preferred resources down to the ROEs
			List<ResourceCombination> reqs = (List<ResourceCombination>) srah.getPropertyValueMultiple(id,
					"resource requirement", false);
			if (reqs == null)
				return;

			for (ResourceCombination combo : reqs) {
				for (Identifier roe : combo.getRequirements()) {
					triggerRoeUpdate(srah, roe);
				}
			}
		}
	}

	protected void triggerRoeUpdate(SchedulingRuleActionHandler srah, Identifier roe) throws DomainException {
		if (!srah.hasElement(roe))
			return;
		// The "edit" resends the element's current resource value, so EditResourceOptionElement
		// processing runs without changing anything. Elements that do not exist are skipped.
		List<AttributeValue> fakeSlotsChanged = new ArrayList<AttributeValue>(2);
		fakeSlotsChanged.add(new AttributeValue("resource", srah.getPropertyValueSingle(roe, "resource")));

		AttributeValue[] params = new AttributeValue[] { new AttributeValue("name", roe),
				new AttributeValue("slotsChangedArray", fakeSlotsChanged) };
		srah.sendRuleMessage("EditResourceOptionElement", params);
	}

	/**
	 * Uses the "Simple Edit" context and drops rejected edits that would not have changed the
	 * stored value in a meaningful way.
	 */
	class EditActivityFreezeEnforcementHelper extends FreezeEnforcementHelper {

		public EditActivityFreezeEnforcementHelper() {
			super("Simple Edit");
		}

		@Override
		protected void addRejectedEdit(SchedulingRuleActionHandler srah, Identifier actId, String displayName,
				String officialPropName, Object failVal) throws DomainException {
			// An insignificant change is dropped silently, so it is never dispatched as a
			// rejection.
			if (!changeSignificantForFreezeState(srah, actId, officialPropName, failVal))
				return;

			super.addRejectedEdit(srah, actId, displayName, officialPropName, failVal);
		}

		/**
		 * Adding empty list for property not set, or small time differences, for
		 * example, are not significant for freeze state
		 */
		protected boolean changeSignificantForFreezeState(SchedulingRuleActionHandler srah, Identifier name,
				String propName, Object newValue) throws DomainException {
			// A missing element or property is not significant, and neither is a value equal to
			// the stored one. Replacing a null with an empty collection is also not significant.
			// Two dates count as the same when getMilliDifference gives less than 59000 ms; for
			// example, 45000 ms is the same.
			if (!srah.hasElement(name) || !srah.hasProperty(name, propName))
				return false;
			Object currValue = srah.getPropertyValueSingle(name, propName);

			if (Objects.equal(currValue, newValue)) {
				return false;
			} else if (currValue == null) {
				if (newValue instanceof Collection && ((Collection) newValue).isEmpty()) {
					return false;
				}
			} else if ((currValue != null && newValue != null)
					&& (currValue instanceof ShaiCalendar && newValue instanceof ShaiCalendar)) {
				// Difference of less than a minute, call it the same
				if (((ShaiCalendar) currValue).getMilliDifference(((ShaiCalendar) newValue)) < 59000) {
					return false;
				}
			}

			// Every other difference, including any change between non-date types, counts as
			// significant.
			return true;
		}
	}
}
