/*
 * Creates a constraint of one of five types by dispatching the message's "type" to a type-specific
 * creation rule, then does the common work: history, last-updated stamp, domain insert, slot edits
 * and return value. After the pending change event is closed, it repeats the creation for child
 * elements. For each pair of children of "first" and "second" that share the same flow, it sends a
 * new CreateConstraint message with the children substituted in. Child messages carry "inherit"
 * set to true, so the cascade continues through each level until no matching children remain; only
 * a message with "inherit" explicitly false skips it. permitCreation lets subclasses refuse a
 * message before anything is created.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.properties.ConstraintHistory;
import com.drarator.aurora.model.rules.imprt.CreationUtilities;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.tracking.ChangeTracker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rule for creating a new Constraint instance.
 */
public class CreateConstraint extends SchedulingMessageRule {
	public static final String GUI_CREATE_CONSTRAINT_MSG = "GuiCreateConstraint";
	public static final String CREATION_SOURCE = "creation source";
	public static final String SINGLE_CREATE_IN_UI = "single create in UI";

	public CreateConstraint() {
		super(GUI_CREATE_CONSTRAINT_MSG);
	}

	@Override
	public void fire(SchedulingRuleActionHandler rah, AuroraMessage msg) throws DomainException {

		if (!permitCreation(rah, msg)) {
			return;
		}

		createAndEditConstraint(rah, msg);
	}

	/**
	 * This class allows every message; an override returning false makes fire do nothing, with no
	 * return value set.
	 */
	protected boolean permitCreation(SchedulingRuleActionHandler rah, AuroraMessage msg) throws DomainException {
		return true;
	}

	@SuppressWarnings("unchecked")
	protected Identifier createAndEditConstraint(SchedulingRuleActionHandler rah, AuroraMessage msg)
			throws DomainException {
		/*
		 * Need a copy of the message data to send to constraint creation:
		 */
		Map<String, Object> data = msg.cloneData();
		Identifier constraint = createConstraint(rah, msg, data);

		// A null means the creating rule returned nothing (a duplicate or a refused constraint);
		// no history, insert or edit is done then. An unknown type throws in createConstraint.
		if (constraint == null) {
			return null;
		}

		initConstraintHistory(rah, constraint);

		// The username comes from EditConstraint's helper, so creation and later edits record
		// "last updated by" the same way.
		String updateId = EditConstraint.getUsernameToRecord(msg, "last updated by");
		rah.setProperty(constraint, "last updated by", updateId);
		rah.setProperty(constraint, "last updated on", new ShaiCalendar());

		// Send a domain insert for this constraint, unless the model is massive:
		if (!CreationUtilities.IS_MASSIVE_MODEL) {
			AttributeValue[] allah = { new AttributeValue("uniqueName", constraint),
					new AttributeValue("properties", rah.getPropertyMap(constraint)) };
			rah.sendAuroraMessage("DomainInsertConstraint", allah);
		}

		// Edit the slots if they have changed:
		List<AttributeValue> slotsChanged = (List<AttributeValue>) msg.getField("slotsChangedArray");
		if (slotsChanged != null) {
			AttributeValue[] bleah = { new AttributeValue("constraint", constraint),
					new AttributeValue("slotsChangedArray", slotsChanged) };
			// EditConstraint receives the new identifier under "constraint" together with the
			// message's full change list.
			rah.sendRuleMessage("EditConstraint", bleah);
		}

		// The return value and event close come before the cascade, so the caller always gets the
		// parent constraint and the child creations start only after it is complete.
		rah.returnValue(msg, constraint);
		ChangeTracker.getChangeTracker().closeOutPendingEvent();

		// The cascade runs unless "inherit" is explicitly false; a missing field counts as
		// permission.
		if (!isFieldValue(msg, "inherit", Boolean.FALSE)) {
			cascadeConstraintCreation(rah, msg, data);
		}
		return constraint;
	}

	protected void initConstraintHistory(SchedulingRuleActionHandler rah, Identifier constraint) throws DomainException {
		ConstraintHistory constraintHist = createConstraintHistory();
		rah.setProperty(constraint, "history", constraintHist);
	}

	protected ConstraintHistory createConstraintHistory() {
		return new ConstraintHistory();
	}

	protected void cascadeConstraintCreation(SchedulingRuleActionHandler rah, AuroraMessage msg,
			Map<String, Object> data) throws DomainException {
		Identifier first = (Identifier) msg.getField("first");
		Identifier second = (Identifier) msg.getField("second");

		// If any children exist for first/second, find matching children and
		// rebuild:
		List<Identifier> firstChildren = rah.getPropertyValueMultiple(first, "children", false);
		if (firstChildren == null) {
			return;
		}
		for (Identifier firstChild : firstChildren) {
			List<Identifier> secondChildren = rah.getPropertyValueMultiple(second, "children", false);
			if (secondChildren == null) {
				continue;
			}
			for (Identifier secondChild : secondChildren) {
				Identifier firstFlow = null;
				Identifier secondFlow = null;
				if (rah.hasProperty(firstChild, "flow")) {
					firstFlow = (Identifier) rah.getPropertyValueSingle(firstChild, "flow");
				}
				if (rah.hasProperty(secondChild, "flow")) {
					secondFlow = (Identifier) rah.getPropertyValueSingle(secondChild, "flow");
				}
				// Only pairs where both children have a "flow" and the flows are equal get a
				// constraint; e.g. if first has children A (flow F) and B (flow G) and second has
				// C (flow F), only A–C is created.
				if (firstFlow != null && secondFlow != null && firstFlow.equals(secondFlow)) {
					// Copy the data for the child pair:
					Map<String, Object> childData = new HashMap<String, Object>(data);
					childData.put("first", firstChild);
					childData.put("second", secondChild);
					// The child data keeps every other parent field, including type and
					// slotsChangedArray, and sets inherit to true so the child's creation cascades
					// further.
					childData.put("inherit", true);

					replaceRoeWithChild(rah, firstChild, "roe1", childData);
					replaceRoeWithChild(rah, secondChild, "roe2", childData);
					rah.sendRuleMessage("CreateConstraint", childData);
				}
			}
		}
	}

	private void replaceRoeWithChild(SchedulingRuleActionHandler rah, Identifier schedulable, String propName,
			Map<String, Object> data) throws DomainException {
		// roe1 and roe2 are rewritten in place only when present; the child's matching entry comes
		// from LinkResourceConstraint.findChildRoe, and no match throws, which stops the cascade
		// for all remaining pairs.
		if (data.containsKey(propName)) {
			Identifier parentRoe = (Identifier) data.get(propName);
			Identifier childRoe = LinkResourceConstraint.findChildRoe(rah, parentRoe, schedulable);
			if (childRoe == null) {
				throw new DomainException(String.format("Unable to match constraint %s to parent value %s",
						propName, parentRoe.toString()));
			}
			data.put(propName, childRoe);
		}
	}

	protected Identifier createConstraint(SchedulingRuleActionHandler rah, AuroraMessage msg, Map<String, Object> data)
			throws DomainException {

		String constraintType = (String) msg.getField("type");

		// Five type strings map to rule messages; any other type, including null, is reported in
		// both methods and then raises a DomainException.
		String constraintCreationMsg = getCreateConstraintMessage(constraintType);

		if (constraintCreationMsg == null) {
			System.out.println("WARNING: could not create constraint from msg " + msg);
			throw new DomainException("Attempt to create unknown constraint type");
		}

		Identifier newConstraint = sendCreateConstraintMessage(rah, constraintCreationMsg, data);

		return newConstraint;

	}

	protected String getCreateConstraintMessage(String constraintType) {
		if ("temporalConstraintType".equals(constraintType)) {
			return "CreateTemporalConstraint";
		} else if ("spatialConstraintType".equals(constraintType)) {
			return "CreateSpatialConstraint";
		} else if ("sameResourceConstraintType".equals(constraintType)) {
			return "CreateResourceConstraint";
		} else if ("capacityChangeConstraintType".equals(constraintType)) {
			return "CreateCapacityConstraint";
		} else if ("resourceMaintenanceConstraintType".equals(constraintType)) {
			return "CreateResourceMaintenanceConstraint";
		} else {
			System.out.println("WARNING: received unknown constraint type " + constraintType);
			return null;
		}

	}

	@SuppressWarnings("unchecked")
	protected Identifier sendCreateConstraintMessage(SchedulingRuleActionHandler rah, String constraintCreation,
			Map<String, Object> data) throws DomainException {
		// The type rule's results list holds the new constraint first; a null list is passed on as
		// null, which createAndEditConstraint treats as nothing created.
		List<Identifier> results = (List<Identifier>) rah.sendRuleMessage(constraintCreation, data);
		if (results == null) {
			return null;
		} else {
			return results.get(0);
		}
	}
}
