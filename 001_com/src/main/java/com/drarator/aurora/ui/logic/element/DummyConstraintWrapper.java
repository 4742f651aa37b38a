/*
 * A constraint wrapper built directly from two element identifiers and a relation string, with no
 * edit panel, so editing it through the inherited dialog does nothing. Two instances are equal
 * when their relation strings match and their first and second elements match in the same order,
 * and hashing and toString use those same three values.
 */
package com.drarator.aurora.ui.logic.element;

import com.google.common.base.MoreObjects;
import com.drarator.aurora.model.elements.Constraint;
import com.drarator.aurora.model.elements.DummyConstraint;
import com.drarator.aurora.model.elements.properties.ConstraintProperties;
import com.drarator.aurora.networking.userprofile.UserAuthority;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.view.constraints.ConstraintViewEditPanel;
import com.drarator.aurora.ui.view.dynamicslots.DisplayedButtonManager;
import com.drarator.aurora.util.identifiers.Identifier;

public class DummyConstraintWrapper extends ConstraintWrapper implements ConstraintProperties
{
	public DummyConstraintWrapper(Identifier firstElement, Identifier secondElement, DisplayedButtonManager buttonMgr, String relationString)
	{
		this(new DummyConstraint(firstElement, secondElement, relationString), buttonMgr);
	}

	public DummyConstraintWrapper(Constraint constraint, DisplayedButtonManager buttonMgr)
	{
		super(constraint, buttonMgr);
	}
	
	@Override
	public ConstraintViewEditPanel getViewEditPanel(SchedulingGuiDataModel dataModel, UserAuthority.UserLevel minUserLevel)
	{
		// The inherited showEditPanel sees this null and returns false without building a dialog,
		// so a double-click on a dummy constraint opens nothing.
		return null;
	}
	
	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof DummyConstraintWrapper))
		{
			return false;
		}
		
  		DummyConstraintWrapper otherConstraint = (DummyConstraintWrapper)o;
  		
  		/* First check if the relations match.  That's the most explicit attribute of constraints.
  		 * Next check the first two elements in order.  If they match then it's a match.
  		 * Otherwise, they're not equal.
  		 */
  		if (otherConstraint.getRelationString().equals(getRelationString()) &&
  			((otherConstraint.getFirstElement().equals(getFirstElement()) && otherConstraint.getSecondElement().equals(getSecondElement()))))
  		{
  			return true;
  		}
  		
  		return false;		
	}
	
	@Override
	public int hashCode()
	{
		// Adding the three hashes keeps equal objects (same relation, first and second) on equal
		// hashes; the sum ignores element order, so a pair with swapped elements hashes alike but
		// is still unequal under equals.
		return getFirstElement().hashCode() + getSecondElement().hashCode() + getRelationString().hashCode();
	}
	
	@Override
	public String toString()
	{
		return MoreObjects.toStringHelper(DummyConstraintWrapper.class)
				.add("first", getFirstElement())
				.add("second", getSecondElement())
				.add("relation", getRelationString())
				.toString();
	}
}
