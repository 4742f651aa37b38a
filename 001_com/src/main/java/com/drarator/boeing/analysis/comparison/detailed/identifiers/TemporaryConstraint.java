/*
 * Wraps a plan constraint so it can be matched between models by its constraint type, its two
 * end-element identifiers and, for capacity-change and temporal constraints, selected properties.
 * The constraint is handed to the base class at construction and read back through
 * getOriginalConstraint. hashCode uses only the type and the two endpoints, which equals also
 * requires to match, so equal wrappers hash alike.
 */
package com.drarator.boeing.analysis.comparison.detailed.identifiers;

import com.google.common.base.Objects;
import com.drarator.aurora.model.elements.Constraint;
import com.drarator.aurora.util.identifiers.Identifier;

/**
 * Wrapper class around a plan constraint
 */
public class TemporaryConstraint extends AbstractIdentifier
{
	protected Identifier _firstEl;
	protected Identifier _secondEl;
	public TemporaryConstraint()
	{
		
	}
	public TemporaryConstraint(Constraint origin, Identifier firstEl, Identifier secondEl)
	{
		// The constraint goes to the base class as the match value, which getOriginalConstraint
		// later casts back to Constraint.
		super("constraint", origin, "constraint");
		_firstEl = firstEl;
		_secondEl = secondEl;
	}
	/**
	 * Return the original constraint
	 */
	public Constraint getOriginalConstraint()
	{
		return (Constraint)_matchPropertyValue;
	}
	@Override
	protected AbstractIdentifier create()
	{
		return new TemporaryConstraint();
	}
	@Override
	protected void copyInto(Identifier copy)
	{
		// Base fields are copied first, then the two endpoint identifiers, which only this
		// subclass holds.
		super.copyInto(copy);
		((TemporaryConstraint) copy)._firstEl = _firstEl;
		((TemporaryConstraint) copy)._secondEl = _secondEl;
	}
	@Override
	public int hashCode()
	{
		Constraint constraint = getOriginalConstraint();
		return Objects.hashCode(constraint == null ? null : constraint.getConstraintType(), _firstEl, _secondEl);
	}
	@Override
	public String toString()
	{
		return getOriginalConstraint().getFirstElement() + "/" +
				getOriginalConstraint().getSecondElement();
	}
	@Override
	public boolean equals(Object o)
	{
		//first of all check equality by ID
		if(!super.equals(o, false))
			return false;
		
		if(!(o instanceof TemporaryConstraint))
			return false;
		
		TemporaryConstraint otherConstraint = (TemporaryConstraint)o;
		Constraint constraint1 = getOriginalConstraint();
		Constraint constraint2 = otherConstraint.getOriginalConstraint();
		
		// A null wrapped constraint on either side makes the wrappers unequal, even when both are
		// null.
		if(constraint1 == null && constraint2 != null || constraint2 == null)
			return false;
		
		//check basic attributes
		if(!constraint1.getConstraintType().equals(constraint2.getConstraintType()))
			return false;
		
		if(!Objects.equal(_firstEl, otherConstraint._firstEl))
			return false;

		if(!Objects.equal(_secondEl, otherConstraint._secondEl))
			return false;
		
		//check specific attributes
		if("capacityChangeConstraintType".equals(constraint1.getConstraintType()))
		{
			if(!propertiesEqual(constraint1, constraint2, "quantity"))
				return false;

			if(!propertiesEqual(constraint1, constraint2, "relation"))
				return false;
			
			if(!propertiesEqual(constraint1, constraint2, "is delta"))
				return false;
		}
		else if("temporalConstraintType".equals(constraint1.getConstraintType()))
		{
			if(!propertiesEqual(constraint1, constraint2, "offset"))
				return false;
			
			if(!propertiesEqual(constraint1, constraint2, "max offset"))
				return false;
			
			if(!propertiesEqual(constraint1, constraint2, "offset calendar"))
				return false;
			
			if(!propertiesEqual(constraint1, constraint2, "qualifier"))
				return false;
			
			if(!propertiesEqual(constraint1, constraint2, "relation"))
				return false;
		}
		
		return true;
	}
}
