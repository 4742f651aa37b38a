package com.drarator.aurora.model.rules.imprt;

import com.google.common.base.Objects;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.model.elements.properties.JobSchedBasis;
import com.drarator.aurora.model.elements.properties.ManualSchedEdits;
import com.drarator.aurora.model.rules.CreateResourceOptionElement;
import com.drarator.aurora.model.rules.EditRule;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Utility class for editing various model elements and send their messages.
 * 
 */
public class EditUtilities
{
	/** Deal with a global value (only via message) */
	public static void editGlobal(SchedulingRuleActionHandler srah, String propName, Object propVal) throws DomainException
	{
		AttributeValue[] updateMsgProps = new AttributeValue[2];
		updateMsgProps[0] = new AttributeValue("prop", propName);
		updateMsgProps[1] = new AttributeValue("value", propVal);
		srah.sendRuleMessage("SetGlobalValue", updateMsgProps);
	}

	/** Edit a flow */
	public static void editFlow(SchedulingRuleActionHandler srah, Identifier id, String propName, Object propVal) throws DomainException
	{
		editElement(srah, id, propName, propVal, "EditFlow");
	}

	/** Edit a single property of an element */
	public static void editElement(SchedulingRuleActionHandler srah, Identifier id, String propName, Object propVal, String editCommand) throws DomainException
	{
		editElement(srah, id, propName, propVal, editCommand, false);
	}

	/** Edit a single property of an element, optionally suppressing the UI send */
	public static void editElement(SchedulingRuleActionHandler srah, Identifier id, String propName, Object propVal, String editCommand, boolean suppressUISend) throws DomainException
	{
		// A single property is wrapped as a one-entry changed-slots list, so every single-value
		// edit goes through the list form.
		editElement(srah, id, Arrays.asList(new AttributeValue(propName, propVal)), editCommand, suppressUISend);
	}

	/** Edit an element sending multiple slots changed */
	public static void editElement(SchedulingRuleActionHandler srah, Identifier id, List<AttributeValue> setSlotsChanged, String editCommand, boolean suppressUISend)  throws DomainException
	{
		// All element edits carry the same three attributes: the element id, the changed slots,
		// and the UI-send flag boxed as a Boolean.
		srah.sendRuleMessage(editCommand, new AttributeValue(EditRule.ID_PROP, id),
				new AttributeValue(EditRule.SLOTS_CHANGED_PROP, setSlotsChanged),
				new AttributeValue("suppress UI send", Boolean.valueOf(suppressUISend)));
	}

	/** Edit an element sending multiple slots changed */
	public static void editElement(SchedulingRuleActionHandler srah, Identifier id, List<AttributeValue> setSlotsChanged, String editCommand)  throws DomainException
	{
		editElement(srah, id, setSlotsChanged, editCommand, false);
	}

	/** Edit a flow */
	public static void editFlow(SchedulingRuleActionHandler srah, Identifier id, List<AttributeValue> setSlotsChanged)  throws DomainException
	{
		editElement(srah, id, setSlotsChanged, "EditFlow");
	}

	/** Edit an activity, optionally suppressing the UI send */
	public static void editActivity(SchedulingRuleActionHandler srah, Identifier id, String propName, Object propVal, boolean supressUISend) throws DomainException
	{
		editActivity(srah, id, Arrays.asList(new AttributeValue(propName, propVal)), supressUISend);
	}

	/** Edit an activity */
	public static void editActivity(SchedulingRuleActionHandler srah, Identifier id, String propName, Object propVal) throws DomainException
	{
		editActivity(srah, id, propName, propVal, false);
	}

	/** Edit an activity */
	public static void editActivity(SchedulingRuleActionHandler srah, Identifier id, List<AttributeValue> setSlotsChanged, boolean suppressUISend) throws DomainException
	{
		editElement(srah, id, setSlotsChanged, "EditActivity", suppressUISend);
	}

	/** Edit an activity */
	public static void editActivity(SchedulingRuleActionHandler srah, Identifier id, List<AttributeValue> setSlotsChanged) throws DomainException
	{
		editActivity(srah, id, setSlotsChanged, false);
	}

	/** add a property to an activity via the add activity property message */
	public static void addActivityProperty(SchedulingRuleActionHandler srah, Identifier id, String propertyName, String propertyType, boolean isMultiple) throws DomainException
	{
		AttributeValue[] msgProps = new AttributeValue[4];
		msgProps[0] = new AttributeValue("name", id);
		msgProps[1] = new AttributeValue("propertyName", propertyName);
		msgProps[2] = new AttributeValue("type", propertyType);
		msgProps[3] = new AttributeValue("isMultiple", Boolean.valueOf(isMultiple));
		srah.sendRuleMessage("AddActivityProperty", msgProps);
	}

	/** edit a resource option element */
	public static void editResourceOptionElement(SchedulingRuleActionHandler srah, Identifier id, String propName, Object propVal) throws DomainException
	{
		editElement(srah, id, propName, propVal, "EditResourceOptionElement");
	}

	/** edit a resource option element */
	public static void editResourceOptionElement(SchedulingRuleActionHandler srah, Identifier id, List<AttributeValue> slotsChanged) throws DomainException
	{
		editElement(srah, id, slotsChanged, "EditResourceOptionElement");
	}

	/** edit a resource */
	public static void editResource(SchedulingRuleActionHandler srah, Identifier id, String propName, Object propVal) throws DomainException
	{
		editElement(srah, id, propName, propVal, "EditResource");
	}

	/** edit a resource */
	public static void editResource(SchedulingRuleActionHandler srah, Identifier id, List<AttributeValue> setSlotsChanged) throws DomainException
	{
		editElement(srah, id, setSlotsChanged, "EditResource");
	}

	/** add a property to a resource via the add resource property message, then set a value for it */
	public static void addResourceProperty(SchedulingRuleActionHandler srah, Identifier id, String propertyName, String propertyType, boolean isMultiple, Object value) throws DomainException
	{
		AttributeValue[] msgProps = new AttributeValue[4];
		msgProps[0] = new AttributeValue("name", id);
		msgProps[1] = new AttributeValue("propertyName", propertyName);
		msgProps[2] = new AttributeValue("type", propertyType);
		msgProps[3] = new AttributeValue("isMultiple", Boolean.valueOf(isMultiple));

		// The property must exist before its value is set, so this message has to precede the edit
		// below.
		srah.sendRuleMessage("AddResourceProperty", msgProps);

		// The value is set through the generic resource edit, using the property name as the
		// changed slot.
		editResource(srah, id, propertyName, value);
	}

	/** edit a resource set */
	public static void editResourceSet(SchedulingRuleActionHandler srah, Identifier id, String propName, Object propVal) throws DomainException
	{
		editElement(srah, id, propName, propVal, "EditResourceSet");
	}

	/** edit a calendar */
	public static void editCalendar(SchedulingRuleActionHandler srah, Identifier calId, String property, Object value) throws DomainException
	{
		AttributeValue[] special = new AttributeValue[4];
		special[0] = new AttributeValue("name", calId);
		special[1] = new AttributeValue("property", property);
		// The calendar message carries an explicit action of "edit" alongside the property and
		// value.
		special[2] = new AttributeValue("action", "edit");
		special[3] = new AttributeValue("value", value);		
		srah.sendRuleMessage("EditCalendar", special);
	}

	/** Add a resource requirement to an activity */
	public static Identifier tryAddResourceRequirement(SchedulingRuleActionHandler srah, Identifier newAct, String rsrcSetName,
			Map<String, Identifier> rsrcSetHash, double quant) throws DomainException
	{
		return tryAddResourceRequirement(srah, newAct, rsrcSetName, rsrcSetHash, null, quant);
	}

	/** Add a resource requirement to an activity, possibly checking a hash for resources */
	public static Identifier tryAddResourceRequirement(SchedulingRuleActionHandler srah, Identifier newAct, String rsrcSetName,
			Map<String, Identifier> rsrcSetHash, Map<String, Identifier> rsrcHash, double quant) throws DomainException
	{
		// A null or empty name means no requirement is wanted, so nothing is sent and null is
		// returned without a warning.
		if (rsrcSetName == null || "".equals(rsrcSetName)) return null;
		// Resource sets are looked up first; a resource of the same name in rsrcHash is used only
		// when no set matches, so a set shadows a resource.
		Identifier rsrcSetId = rsrcSetHash.get(rsrcSetName);
		if (rsrcSetId == null)
		{
			// rsrcHash is optional; with null only resource sets are searched.
			if (rsrcHash != null) rsrcSetId = rsrcHash.get(rsrcSetName);
			if (rsrcSetId == null)
			{
				System.out.println("WARNING: could not find resource or resource set " + rsrcSetName);
			}
		}
		// An unknown name is reported on standard output and skipped rather than raised, so
		// callers must handle a null result.
		if (rsrcSetId == null) return null;
		return setResourceRequirement(srah, newAct, rsrcSetId, quant);
	}

	/** add a resource option element with the given quantity to the first option of an activity */
	public static Identifier setResourceRequirement(SchedulingRuleActionHandler srah, Identifier activity, Identifier rsrcSet, double quant) throws DomainException
	{
		List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>(1);
		slotsChanged.add(new AttributeValue("quantity", Double.valueOf(quant)));
		return setResourceRequirement(srah, activity, rsrcSet, slotsChanged);
	}

	/** add a resource option element to the first option of an activity, creating the option list if there is none */
	public static Identifier setResourceRequirement(SchedulingRuleActionHandler srah, Identifier activity, Identifier rsrcSet, List<AttributeValue> slotsChanged) throws DomainException
	{
		// Only the first option is targeted (whichOption 0 below), so an activity that already has
		// any option list gets the element added to its existing first option rather than a new
		// list.
		List<ResourceCombination> roes = srah.getPropertyValueMultiple(activity, "resource requirement", false);
		// A null or empty requirement list means there is no option to add to, so the list is
		// created first; the create-element message below relies on that order.
		if (roes == null || roes.size() == 0)
		{
			AttributeValue[] params = new AttributeValue[1];			
			params[0] = new AttributeValue("element", activity);
			srah.sendRuleMessage("CreateResourceOptionList", params);
		}

		AttributeValue[] params = new AttributeValue[4];
		params[0] = new AttributeValue(CreateResourceOptionElement.ID_PROP, activity);
		params[1] = new AttributeValue("resource", rsrcSet);
		// Always option index 0; callers cannot pick another option through this method.
		params[2] = new AttributeValue("whichOption", Integer.valueOf(0));
		params[3] = new AttributeValue(CreateResourceOptionElement.SLOTS_CHANGED_PROP, slotsChanged);

		// The first entry of the message result is taken to be the identifier of the new element;
		// an empty or null result yields null to the caller.
		List<?> results = srah.sendRuleMessage("CreateResourceOptionElement", params);

		if (results != null && results.size() > 0) return (Identifier)results.get(0);
		return null;
	}

	/** destroy a resource requirement */
	public static void destroyResoureRequirement(SchedulingRuleActionHandler srah, Identifier activity, Identifier roe, int whichOption) throws DomainException
	{
		// The element owning the option element is read back so that an element passed with the
		// wrong activity is not destroyed.
		Identifier roeAct = (Identifier)srah.getPropertyValueSingle(roe, "element");
		// Guava's Objects.equal treats two nulls as equal, so a null activity matches an option
		// element with no owning element.
		if (Objects.equal(activity, roeAct) == false)
		{
			System.out.println("WARNING: attempted to delete roe from " + activity
					+  "; belonged to " + roeAct);
			// A mismatch only prints a warning and returns; no exception reaches the caller.
			return;
		}
		AttributeValue[] params = new AttributeValue[2];
		params[0] =  new AttributeValue("resourceOptionElement", roe);
		params[1] = new AttributeValue("whichOption", Integer.valueOf(whichOption));		
		srah.sendRuleMessage("DestroyResourceOptionElement", params);
	}

	/** delete an element via message*/
	public static void deleteElement(SchedulingRuleActionHandler srah, Identifier elId, String destroyRuleName) throws DomainException
	{
		AttributeValue[] params = new AttributeValue[1];
		params[0] =  new AttributeValue("name", elId);
		srah.sendRuleMessage(destroyRuleName, params);
	}

	/** delete an activity */
	public static void deleteActivity(SchedulingRuleActionHandler srah, Identifier activity) throws DomainException
	{
		AttributeValue[] params = new AttributeValue[1];
		params[0] =  new AttributeValue("name", activity);
		srah.sendRuleMessage("DestroyActivity", params);
	}

	/** delete a flow */
	public static void deleteFlow(SchedulingRuleActionHandler srah, Identifier flow) throws DomainException
	{
		AttributeValue[] params = new AttributeValue[1];
		params[0] =  new AttributeValue("name", flow);
		srah.sendRuleMessage("DestroyFlow", params);
	}

	/** delete a constraint */
	public static void deleteConstraint(SchedulingRuleActionHandler srah, Identifier constraintId) throws DomainException
	{
		AttributeValue[] params = new AttributeValue[2];
		params[0] =  new AttributeValue("name", constraintId);
		// The constraint is marked as deleted directly rather than as a side effect of another
		// deletion.
		params[1] = new AttributeValue("direct deletion", Boolean.TRUE);		
		srah.sendRuleMessage("DestroyConstraint", params);
	}

	/** delete a requirement */
	public static void deleteRequirement(SchedulingRuleActionHandler srah, Identifier roe) throws DomainException
	{
		AttributeValue[] params = new AttributeValue[2];
		params[0] =  new AttributeValue("resourceOptionElement", roe);
		// Unlike destroyResoureRequirement, this always targets option 0 and does not check which
		// activity owns the element.
		params[1] = new AttributeValue("whichOption", Integer.valueOf(0));	
		srah.sendRuleMessage("DestroyResourceOptionElement", params);
	}

	/**
	 * Gets manual edits for a task
	 * @param srah rule action handler used to read the task's property
	 * @param taskId the task
	 * @return the manual edits, or null if the task has no sched basis
	 */
	public static ManualSchedEdits getManualEdits(RuleActionHandler srah, Identifier taskId) throws DomainException
	{
		// The property value is cast to JobSchedBasis; a value of any other type throws
		// ClassCastException.
		JobSchedBasis schedBasis = (JobSchedBasis)srah.getPropertyValueSingle(taskId, "manual sched edits");
    // A task with no sched basis yields null rather than an empty set of edits.
    if (schedBasis == null) return null;
    return schedBasis.getManualEdits();
	}
	
  /**
   * Gets manual edits for a task
   * @param task the task
   * @return the manual edits, or null if the task has no sched basis
   */
  public static ManualSchedEdits getManualEdits(ModelElement task)
  {
    // Same lookup as the handler-based overload, but read straight from the element without
    // sending a message.
    JobSchedBasis schedBasis = (JobSchedBasis)task.getPropertyValue("manual sched edits");
    if (schedBasis == null) return null;
    return schedBasis.getManualEdits();
  }
}
