/*
 * Applies resource edits through the inherited editing logic, then spreads their side effects to
 * related elements. After the base processEdits runs, each changed slot is checked in turn. A
 * quantity change sends an EditResourceSet message to every set the resource is a member of. A
 * calendar change asks for the shifts of the resource's capacity plan routines to be updated. On
 * top of the inherited rules, shouldApplyEdit also refuses inherited changes to the name.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Edit resource fields
 * 
 * 
 */
public class EditResource extends EditSchedulable {

	/**
     * Message type that triggers the resource editing rule.
     */
	public static final String GUI_EDIT_RESOURCE = "GuiEditResource";

   /**
     * To create an instance of EditResource class.
     */
	public EditResource()
    {
        super(GUI_EDIT_RESOURCE);
    }

   /**
     * Rule shortname used for inheriting the editing properties
     * and algorithm of the quantity or calendar field.
     */
	protected String getInheritRuleName() {
		return "EditResource";
	}

	/**
     * Propagates change in quantity to all the sets the resource belongs
     * to.
     *
     * @param srah RuleActionHandler interface to use
     * @param name Identifier of the resource element
     */
	@SuppressWarnings("unchecked")
    protected void propagateChangeToSets(SchedulingRuleActionHandler srah,
                                         Identifier name)
                                   throws DomainException {
		List<Identifier> sets = srah.getPropertyValueMultiple(name,
                "member_of", true);

		// A one-element list holding only this resource, so a set's "resources" slot receives a
		// list. The same fixed-size list is reused in every message.
		List<Identifier> resourceIdHusk = Arrays.asList(new Identifier[] {name});

		for (Identifier setId: sets){
            List<AttributeValue> setSlotsChanged = new ArrayList<AttributeValue>();
            // Each set gets its own slot list and AttributeValue, so no two messages share mutable
            // state.
            setSlotsChanged.add(new AttributeValue("resources", resourceIdHusk));
			// With "replace" false, EditResourceSet keeps the set's current resources and adds
			// only the ones not already present, so the set is touched but keeps its membership.
			AttributeValue[] fields = {new AttributeValue("name", setId),
								new AttributeValue("slotsChangedArray", setSlotsChanged),
								new AttributeValue("replace", Boolean.FALSE)};
			srah.sendRuleMessage("EditResourceSet", fields);
		}
	}

	protected void processEdits(SchedulingRuleActionHandler srah,
                                Identifier name,
                                List<AttributeValue> slotsChanged,
                                boolean isInherited,
                                boolean isNotInherited,
                                boolean markEdits,
                                String editContext)
                          throws DomainException
    {
		super.processEdits(srah, name, slotsChanged, isInherited,
                           isNotInherited, markEdits, editContext);

		// Runs after the base edit, once for each entry and in list order. Two quantity entries
		// would notify the sets twice.
		for (AttributeValue prop: slotsChanged){
			propagateEditRamifications(srah, name, prop);
		}
	}

	protected boolean shouldApplyEdit(String propName,
                                      boolean isDueToInheritance,
                                      boolean isAlreadyUserEdited)
    {
		if (!super.shouldApplyEdit(propName, isDueToInheritance, isAlreadyUserEdited)){
			return false;
		}

		// A name pushed down by inheritance is refused, so an inheriting resource keeps its own
		// name. Direct edits of the name still pass.
		if (isDueToInheritance && "name".equals(propName)){
			return false;
		}

		return true;
	}

	protected void propagateEditRamifications(SchedulingRuleActionHandler srah,
                                              Identifier name,
                                              AttributeValue prop)
                                        throws DomainException
    {
		String propName = prop.getAttribute();
		// Only quantity and calendar have follow-up work; any other property is ignored here.
		if (propName.equals("quantity")){
			propagateChangeToSets(srah, name);
		}
		else if (propName.equals("calendar")){
			// update the capacity plan
			List<Identifier> capacityPlan = srah.getPropertyValueMultiple(name,
					"capacity plan", false);

			// Sends the full capacity plan list as "capacity routines", marked as interactive.
			srah.sendRuleMessage("UpdateCapacityRoutineShifts",
								 new AttributeValue("capacity routines", capacityPlan),
                                 new AttributeValue("interactive", Boolean.TRUE));
		}
	}

}
