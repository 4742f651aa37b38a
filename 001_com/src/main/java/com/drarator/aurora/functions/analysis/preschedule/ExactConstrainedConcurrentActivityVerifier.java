/*
 * Collects, for an activity, the other activities that share a partner with it through temporal
 * constraints with qualifier "EQ", relation "FS" and a null or zero offset. getConcurrentNeighbors
 * follows each such constraint of the activity to its partner, then addCousins scans the partner's
 * qualifying constraints on the same side and gathers their far ends, skipping the starting
 * activity. The result is a set, so an activity reached by several paths appears once.
 */
package com.drarator.aurora.functions.analysis.preschedule;

import com.google.common.base.Objects;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.model.elements.Constraint;
import com.drarator.aurora.model.elements.TemporalConstraint;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ExactConstrainedConcurrentActivityVerifier extends ConcurrentActivityVerifier {

	public ExactConstrainedConcurrentActivityVerifier(SchedulingPreprocessor preprocessor) {
		super(preprocessor);
	}

	@Override
	protected Collection<Activity> getConcurrentNeighbors(Activity activity, boolean onlySameDuration) {
		Set<Activity> concurrentNeighbors = new HashSet<>();

		// A null constraint list gives an empty set, never null.
		List<Identifier> constraintIds = activity.getConstraints();
		
		if (constraintIds == null) {
			return concurrentNeighbors;
		}
		for (Identifier constraintId : constraintIds) {
			// Identifiers that resolve to no element are skipped; any other element is cast to
			// Constraint.
			Constraint constraint = (Constraint)getDomainModel().getModelElement(constraintId);
			
			if (constraint == null) {
				continue;
			}
			// This type check is what allows the cast to TemporalConstraint below.
			if (!constraint.getConstraintType().equals("temporalConstraintType")) {
				continue;
			}
			TemporalConstraint tConstraint = (TemporalConstraint)constraint;
			if (!"EQ".equals(tConstraint.getQualifier())) 
			{
				continue;
			}

			if (!"FS".equals(tConstraint.getRelation())) {
				continue;
			}

			Double offset = tConstraint.getOffset();
			// A null offset counts as zero, as it does in addCousins.
			if (offset != null && offset != 0D) {
				continue;
			}

			Identifier firstId = tConstraint.getFirstElement();
			// The other element is cast to Activity and skipped when it is not in the model.
			Activity other = (Activity)getDomainModel().getModelElement(tConstraint.getOtherElement(activity.getId()));
			if (other == null) {
				continue;
			}
			
			// The activity's position picks the side searched: if it is the first element,
			// checkPredecessors is true and the cousins are other activities that are first
			// elements of constraints whose second element is the partner. E.g. from constraints
			// A-B and C-B, activity A gets C.
			if (Objects.equal(firstId, activity.getId())) {
				addCousins(concurrentNeighbors, activity, other, true);
			} else {
				addCousins(concurrentNeighbors, activity, other, false);
			}
		}
				
		return concurrentNeighbors;
	}

	protected void addCousins(Collection<Activity> cousins, Activity origin, Activity basisAct, boolean checkPredecessors) {

		List<Identifier> constraintIds = basisAct.getConstraints();
		
		if (constraintIds == null) {
			return;
		}
		for (Identifier constraintId : constraintIds) {
			Constraint constraint = (Constraint)getDomainModel().getModelElement(constraintId);
			
			String constraintType = (constraint == null) ? null : constraint.getConstraintType();
			if (constraintType == null) {
				continue;
			}
			if (!constraintType.equals("temporalConstraintType")) {
				continue;
			}
			TemporalConstraint tConstraint = (TemporalConstraint)constraint;
			if (!"EQ".equals(tConstraint.getQualifier())) 
			{
				continue;
			}

			if (!"FS".equals(tConstraint.getRelation())) {
				continue;
			}
			
			Identifier firstId = tConstraint.getFirstElement();
			// With checkPredecessors true only constraints where basisAct is not the first element
			// pass, and with false only those where it is first, so cousins sit in the same
			// position as the origin.
			boolean isSuccessorConstraint = Objects.equal(firstId, basisAct.getId());
			if (checkPredecessors != isSuccessorConstraint) {
				Identifier otherId = tConstraint.getOtherElement(basisAct.getId());
				// Skips the constraint leading back to the origin so an activity never lists
				// itself.
				if (Objects.equal(otherId, origin.getId())) {
					continue;
				} else {
					Double offset = tConstraint.getOffset();
					// The offset is tested only after the side test, and an id with no model
					// element is skipped; the element found is cast to Activity.
					if ((offset == null || offset == 0D) && getDomainModel().getModelElement(otherId) != null) {
						cousins.add((Activity) getDomainModel().getModelElement(otherId));
					} else {
						continue;
					}
				}
				
			}
		}
	}		
}
