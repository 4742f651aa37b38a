/*
 * Wraps one model activity for scheduling analysis. It reads and writes named properties through
 * AnalysisElement and turns stored identifiers (constraints, start time drivers, flow) into
 * analysis objects through the shared data model. getConstraints drops unusable constraints.
 * getConstraintsForDirection then sorts the rest into predecessors or successors. getSameStartActs
 * and getSameEndActs walk equal-start or equal-end links recursively to gather concurrent
 * activities. Once setIsDeleted(true) is called, value writes through the overridden setters are
 * ignored, and neighbours skip this activity as a constraint end.
 */
package com.drarator.boeing.analysis.scheduling.element;

import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.elements.Constraint;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.analysis.scheduling.AbstractAnalysisDataModel;
import com.drarator.boeing.model.elements.properties.BoeingActivityProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 *         The activity element has - startDate, endDate
 * 
 */
public class AnalysisActivity<SelfType extends AnalysisActivity<SelfType>>
		extends AnalysisTask implements BoeingActivityProperties {

	/**
	 * When true, the setPropertyValue and setPropertyValueDelayed overrides drop writes, and other
	 * activities' getConstraints skip any constraint whose opposite end is this activity.
	 */
	protected boolean isDeleted = false;

	/**
	 * Resolves identifiers into analysis activities, constraints, flows and raw model elements;
	 * each constraint holds its own data model to resolve its ends.
	 */
	protected AbstractAnalysisDataModel<SelfType> _dataModel;

	public AnalysisActivity(ModelElement el, Dispatcher dispatcher,
			AbstractAnalysisDataModel<SelfType> dataModel) {
		super(el, dispatcher);
		_dataModel = dataModel;
	}

	/**
	 * The unchecked cast holds only when the concrete subclass names itself as SelfType, as in
	 * class X extends AnalysisActivity<X>.
	 */
	@SuppressWarnings("unchecked")
	public SelfType self() {
		return (SelfType) this;
	}

	@Override
	protected String getGuiEditMessageType() {
		return "GuiEditActivity";
	}

	@Override
	protected String getGuiRemovePropertyMessageType() {
		return "GuiDestroyActivityProperty";
	}

	protected AbstractAnalysisDataModel<SelfType> getDataModel() {
		return _dataModel;
	}

	public ShaiCalendar getActualEnd() {
		return (ShaiCalendar) getPropertyValue("actual end");
	}

	public ShaiCalendar getActualStart() {
		return (ShaiCalendar) getPropertyValue("actual start");
	}

	public Double getDuration() {
		return (Double) getPropertyValue("days duration");
	}

	protected void setDuration(Double newDur) {
		setPropertyValue(new AttributeValue("days duration", newDur));
	}

	/**
	 * True only when "isInstance" is Boolean true and "start date" is set; a missing "isInstance"
	 * counts as not scheduled.
	 */
	public boolean isScheduled() {
		Boolean isInstance = (Boolean) getPropertyValue("isInstance");
		if (null != isInstance && isInstance.booleanValue()) {
			ShaiCalendar startDate = (ShaiCalendar) getPropertyValue("start date");
			if (null != startDate) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}

	}

	public String getStatus() {
		return (String) getPropertyValue("job status");
	}

	public void setStatus(String status) {
		// The enumeration type string is used only if "job status" does not exist yet and must be
		// added.
		setPropertyValue("job status", status,
				"Enumeration[Complete;In Work;Workable;Non Workable]");
	}

	/**
	 * Completed needs both actual dates; in process means an actual start with no actual end; with
	 * no actual start the activity is neither.
	 */
	public boolean isCompleted() {
		if (null != getActualStart() && null != getActualEnd()) {
			return true;
		} else
			return false;
	}

	public boolean isInProcess() {
		if (null != getActualStart() && null == getActualEnd()) {
			return true;
		}
		return false;
	}

	public Double getPriority() {
		return (Double) getPropertyValue("task priority");
	}

	public void setPriority(Double priority) {
		setDoublePropertyValue("task priority", priority);
	}

	/**
	 * The three-argument setPropertyValue in AnalysisElement may still add a missing property
	 * definition before reaching this override, but a deleted activity never records the value.
	 */
	public void setPropertyValue(AttributeValue attribute) {
		if (!isDeleted())
			super.setPropertyValue(attribute);
	}

	public void setPropertyValueDelayed(AttributeValue attribute) {
		if (!isDeleted())
			super.setPropertyValueDelayed(attribute);
	}

	public Float getCompressedPercent() {
		return (Float) getPropertyValue("compressed percent");
	}

	public void setCompressedPercent(float compressed) {
		setFloatPropertyValue("compressed percent",
				compressed);
	}

	public boolean isDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(boolean newVal) {
		isDeleted = newVal;
	}

	/**
	 * Appends to the caller's list without clearing it, in stored order and keeping duplicates; a
	 * missing "start time drivers" property leaves the list unchanged.
	 */
	public void getResourcePredecessors(List<SelfType> preds) {
		@SuppressWarnings("unchecked")
		List<Identifier> startDrivers = (List<Identifier>) getPropertyValue("start time drivers");
		if (null != startDrivers) {
			for (Identifier startDriverId : startDrivers) {
				preds.add(getDataModel().getAnalysisActivity(startDriverId));
			}
		}
	}

	/**
	 * 
	 * @param dir
	 * @return A list of predecessor or successor constraints depending on the
	 *         input direction. If dir==ALL, then all constraints pointing to
	 *         this activity are returned regardless of their direction.
	 */
	public List<AnalysisConstraint<SelfType>> getConstraintsForDirection(
			AnalysisConstraint.DirectionT dir) {
		// For ALL a copy is returned, so callers may change it without touching later results.
		List<AnalysisConstraint<SelfType>> constraints = getConstraints();
		if (dir == AnalysisConstraint.DirectionT.ALL)
			return new ArrayList<AnalysisConstraint<SelfType>>(constraints);
		// Only BACKWARDS asks for predecessors; every other direction reaching this point is
		// treated as forwards.
		boolean wantsPreds = AnalysisConstraint.DirectionT.BACKWARDS.equals(dir);
		List<AnalysisConstraint<SelfType>> filtered = new ArrayList<AnalysisConstraint<SelfType>>();
		for (AnalysisConstraint<SelfType> constraint : constraints) {
			constraint.getRelation();
			AnalysisConstraint.QualifierT qual = constraint.getQualifier();
			// A constraint is kept when wantsPreds differs from thisIsPred. For example, if this
			// activity is first and the qualifier is LEQ, thisIsPred is true, so the constraint is
			// returned for FORWARDS. With GEQ, thisIsPred flips to false, and the constraint is
			// returned for BACKWARDS instead.
			boolean isFirst = constraint.isFirstElement(this);
			boolean thisIsPred = isFirst;
			if (AnalysisConstraint.QualifierT.GTE.equals(qual)) {
				thisIsPred = !isFirst;
			}

			if (wantsPreds != thisIsPred) {
				filtered.add(constraint);
			}
		}
		return filtered;
	}

	/**
	 * An activity lacking the "constraints" property yields an empty list.
	 * Missing model elements, capacity-change constraints and constraints whose other end is
	 * missing or deleted are skipped.
	 */
	protected List<AnalysisConstraint<SelfType>> getConstraints() {
		@SuppressWarnings("unchecked")
		List<Identifier> constraintIds = (List<Identifier>) getPropertyValue("constraints");
		List<AnalysisConstraint<SelfType>> constraints = new ArrayList<AnalysisConstraint<SelfType>>();
		if (null == constraintIds)
			return constraints;
		for (Identifier cId : constraintIds) {
			// Each id is expected to resolve to a Constraint model element; the cast fails for any
			// other element type.
			Constraint c = (Constraint) _dataModel.getModelElement(cId);
			if (c == null) {
				System.out.println("WARNING: could not find constraint " + cId
						+ " for use in analysis");
				continue;
			}
			String constraintType=c.getConstraintType();
			// Capacity-change constraints are excluded before the analysis constraint is even
			// looked up.
			if("capacityChangeConstraintType".equals(constraintType)){
				continue;
			}
			AnalysisConstraint<SelfType> possConstraint = _dataModel
					.getAnalysisConstraint(cId);
			// Returns the end that is not this activity, compared by ID.
			AnalysisActivity<SelfType> constrainee = possConstraint
					.getConstrainedElement(self());

			// since we can delete activities we will will skip constraint if it points to
			// deleted activity
			if (constrainee == null || constrainee.isDeleted())
				continue;

			constraints.add(possConstraint);
		}
		return constraints;
	}

	/**
	 * Returns null when the activity has no "flow" property.
	 */
	public AnalysisFlow getFlow() {
		Identifier flowId = (Identifier)getPropertyValue("flow");
		if (null != flowId) {
			return getDataModel().getAnalysisFlow(flowId);
		}
		return null;
	}

	/**
	 * Seeds the list with this activity so the recursive walk never returns to it, then removes
	 * it. Example: A has SS-EQ to B, and B has CC to C. Starting at A, the list becomes [A, B, C],
	 * and the result is [B, C].
	 */
	public List<SelfType> getSameStartActs() {
		List<SelfType> acts = new ArrayList<SelfType>();
		acts.add(self());
		getConcurrentActsHelper(acts, AnalysisConstraint.RelationT.SS);
		// Removal relies on equals, which compares the underlying model elements.
		acts.remove(this);
		return acts;
	}

	public List<SelfType> getSameEndActs() {
		List<SelfType> acts = new ArrayList<SelfType>();
		acts.add(self());
		getConcurrentActsHelper(acts, AnalysisConstraint.RelationT.FF);
		acts.remove(this);
		return acts;
	}

	/**
	 * Follows temporal constraints that are CC with any qualifier, or that have the requested
	 * relation with an EQ qualifier, depth first. The contains check stops cycles. It reads the
	 * raw "constraints" property, so the deleted and capacity-change filters of getConstraints do
	 * not apply here. The returned list is the same object that was passed in.
	 */
	protected List<SelfType> getConcurrentActsHelper(List<SelfType> acts,
			AnalysisConstraint.RelationT startOrEnd) {
		@SuppressWarnings("unchecked")
		List<Identifier> constraints = (List<Identifier>) getPropertyValue("constraints");
		if (null != constraints) {
			for (Identifier id : constraints) {
				AnalysisConstraint<SelfType> constraint = getDataModel()
						.getAnalysisConstraint(id);
				if (null != constraint && constraint.isTemporal()) {
					AnalysisConstraint.RelationT relation = constraint.getRelation();
					if (AnalysisConstraint.RelationT.CC.equals(relation)
							|| (startOrEnd.equals(relation) && AnalysisConstraint.QualifierT.EQ
									.equals(constraint.getQualifier()))) {
						SelfType opposite = constraint
								.getConstrainedElement(self());
						if (!acts.contains(opposite)) {
							acts.add(opposite);
							opposite.getConcurrentActsHelper(acts, startOrEnd);
						}
					}
				}
			}
			return acts;
		}
		return acts;
	}

	/**
	 * Prints a debug dump to standard output: name, dates and duration, then the opposite ends of
	 * backward and forward constraints with their scheduled state.
	 */
	public void print() {

		System.out.println(getName());
		System.out.println("Scheduled from " + getStartDate() + " to "
				+ getEndDate());
		System.out.println("Duration:      " + getDuration());
		System.out.println("   ---");
		System.out.println("Predecessors:");
		List<AnalysisConstraint<SelfType>> preds = getConstraintsForDirection(AnalysisConstraint.DirectionT.BACKWARDS);
		if (!preds.isEmpty()) {
			for (AnalysisConstraint<SelfType> constraint : preds) {
				AnalysisActivity<SelfType> act = constraint.getConstrainedElement(this.self());
				System.out.println(act.toString() + " isScheduled: "
						+ act.isScheduled());
			}
		} else {
			System.out.println("  none.");
		}
		System.out.println("Successors:");
		List<AnalysisConstraint<SelfType>> succs = getConstraintsForDirection(AnalysisConstraint.DirectionT.FORWARDS);
		if (!succs.isEmpty()) {
			for (AnalysisConstraint<SelfType> constraint : succs) {
				AnalysisActivity<SelfType> act = constraint.getConstrainedElement(this.self());
				System.out.println(act.toString() + " isScheduled: " + act.isScheduled());
			}
		} else {
			System.out.println("  none.");
		}

		System.out.println("----------------");

	}
}
