/*
 * Adds an attention counter to constraint edits when the constraint's history is the subclass that
 * keeps one. Whenever last-updated info is recorded, the counter may be incremented first, and a
 * changed value is added to the outgoing attributes. Editing "last reviewed on" runs the same
 * increment and sends the new value to the domain directly.
 */
package com.drarator.boeing.model.rules;

import com.google.common.base.Objects;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.properties.ConstraintHistory;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.elements.properties.BoeingConstraintHistory;

import java.util.ArrayList;
import java.util.List;

public class EditConstraint extends com.drarator.aurora.model.rules.EditConstraint {
	
	@Override
	protected void updateLastUpdatedInfo(SchedulingRuleActionHandler srah, Identifier name, String username, List<AttributeValue> outAttList) throws DomainException {
		// The counter update runs before the base call, so its attribute is already in outAttList
		// when the base method uses the list.
		tryUpdateAttentionCounter(srah, name, outAttList);
		super.updateLastUpdatedInfo(srah, name, username, outAttList);

	}
	
	@Override
	protected void processEdit(SchedulingRuleActionHandler srah, Identifier name, String propName, Object value, boolean isInherited) throws DomainException {
		if("last reviewed on".equals(propName)) {
			List<AttributeValue> editsForUi = new ArrayList<AttributeValue>(1);
			tryUpdateAttentionCounter(srah, name, editsForUi);
			if(editsForUi.size() > 0) {
				// The new counter value is sent along with that value minus one; for example, a
				// counter now at 4 is sent with 3.
				srah.sendDomainSetValue(name, editsForUi.get(0), ((Integer)editsForUi.get(0).getValue()) - 1);
			}
		}
		super.processEdit(srah, name, propName, value, isInherited);
	}
	
	/** Tries to update the attention counter (as long as the history supports it). If successful will add an attribute value.
	 * 
	 */
	protected void tryUpdateAttentionCounter(SchedulingRuleActionHandler srah, Identifier name, List<AttributeValue> outAttList) throws DomainException {
		ConstraintHistory history = (ConstraintHistory)srah.getPropertyValueSingle(name, "history");
		// Any other history type, or no history, leaves outAttList unchanged.
		if(history instanceof BoeingConstraintHistory) {
			BoeingConstraintHistory boeingHisory = (BoeingConstraintHistory)history;
			Integer attentionCounter = boeingHisory.getAttentionCounter();
			boeingHisory.incrementAttentionCounterIfAppropriate();
			Integer updatedAttentionCounter = boeingHisory.getAttentionCounter();
			// Objects.equal tolerates null counters, so a counter going from null to a value
			// counts as a change and is reported.
			if(!Objects.equal(attentionCounter, updatedAttentionCounter)) {
				outAttList.add(new AttributeValue("attention counter", updatedAttentionCounter));
			}
		}
	}
}
