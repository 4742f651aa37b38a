/*
 * Matches the other activity when its id equals the target, so the exclusivity names a single
 * activity. The owner plays no part in the match. Each activity offers only its own id as a
 * target, and there are no further values. Equality depends on the class alone, since the relation
 * has no fields.
 */
package com.drarator.boeing.model.exclusivity;

import com.drarator.aurora.model.CoreModel;
import com.drarator.aurora.model.ModelElement;

import java.util.Set;

/**
 * Exclusive with one named activity: the target is the identifier of that activity.
 */
public class ActivityExclusivityRelation implements ExclusivityRelation
{
	private static final long serialVersionUID = 1L;

	@Override
	public boolean meetsCriteria(CoreModel<?> model, ModelElement owner, ModelElement other, Object target)
	{
		// A null target matches nothing.
		return target != null && target.equals(other.getId());
	}

	@Override
	public String getExclusivityName()
	{
		return "activity";
	}

	@Override
	public String getPropertyName()
	{
		return null;
	}

	@Override
	public String getValueType()
	{
		return "Activity";
	}

	@Override
	public boolean getValueIsAggregate()
	{
		return false;
	}

	@Override
	public void getValues(CoreModel<?> model, ModelElement activity, Set<Object> values)
	{
		if (activity != null)
			values.add(activity.getId());
	}

	@Override
	public void getOtherValues(CoreModel<?> model, Set<Object> values)
	{
	}

	@Override
	public boolean equals(Object o)
	{
		// All instances are equal and share one hash, so Exclusivity.equals treats any two of them
		// as the same relation.
		return o != null && o.getClass() == getClass();
	}

	@Override
	public int hashCode()
	{
		return getClass().hashCode();
	}
}
