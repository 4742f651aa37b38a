/*
 * Extends resource set destruction to keep the set hierarchy consistent. Before the base removal
 * it clears the line-specific mapping for the set's parent and refreshes the elements that require
 * that parent. After the base removal it takes the set out of its parent's children list and sends
 * a DestroyResourceSet message for each child, so nested sets are removed through the rule system
 * in turn.
 */
package com.drarator.boeing.model.rules;

import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.rules.imprt.EditUtilities;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;

public class DestroyResourceSet extends com.drarator.aurora.model.rules.DestroyResourceSet {
	
	@Override
	protected void destroyResourceSet(SchedulingRuleActionHandler srah, Identifier name) throws DomainException {
		
		Identifier parent = (Identifier)srah.getPropertyValueSingle(name, "parent");
		// The parent, children and line number are all read before the base removal, because they
		// are used after the set is gone.
		List<Identifier> children = srah.getPropertyValueMultiple(name, "children", true);
		String lineNumber = (String)srah.getPropertyValueSingle(name, "line number");
		
		// Unlike the plain resource case, the parent must also still exist before its mapping and
		// requirers are touched.
		if ((parent != null) && (lineNumber != null) && srah.hasElement(parent)) {
			SwitchToMultishipMode._multishipMappings.removeLineSpecificResourceString(parent, lineNumber);
			List<Identifier> requiredBy = srah.getPropertyValueMultiple(parent, "required_by", false);
			SwitchToMultishipMode.refreshRoesInAurora(srah, requiredBy);
		}
		
		super.destroyResourceSet(srah, name);
		
		// The parent is edited only if it still exists after the base removal, with its children
		// list minus this set written back through EditUtilities.
		if (srah.hasElement(parent)) {
			List<Identifier> parentChildren = srah.getPropertyValueMultiple(parent, "children", true);
			parentChildren.remove(name);
			EditUtilities.editResourceSet(srah, parent, "children", parentChildren);
		}
		
		if (children != null) {
			for (Identifier child : children) {
				AttributeValue[] params = new AttributeValue[] {
						new AttributeValue("name", child)
				};
	
				srah.sendRuleMessage("DestroyResourceSet", params);
			}
		}
	}
}
