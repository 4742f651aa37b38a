/*
 * Compares one named property between activities. The property name and value type are fixed at
 * construction and reported to the editors. Target values are gathered from the activities' own
 * values of that property. Subclasses may give it another name. Equality depends on the exact
 * class, the property name and the value type.
 */
package com.drarator.boeing.model.exclusivity;

import com.drarator.aurora.model.CoreModel;
import com.drarator.aurora.model.ModelElement;

import java.util.Collection;
import java.util.Objects;
import java.util.Set;

/**
 * Exclusive with the activities whose value of a property matches: with a target, the other
 * activity's value must equal the target; without one, it must equal the owner's own value.
 * Activities without a value are never matched.
 */
public class SimplePropertyExclusivityRelation implements ExclusivityRelation
{
	private static final long serialVersionUID = 1L;

	private final String _propertyName;
	private final String _valueType;

	public SimplePropertyExclusivityRelation(String propertyName, String valueType)
	{
		_propertyName = propertyName;
		_valueType = valueType;
	}

	@Override
	public boolean meetsCriteria(CoreModel<?> model, ModelElement owner, ModelElement other, Object target)
	{
		// A null target falls back to the owner's own value, so the relation then means "same
		// value as the owner". For example, with no target and an owner of job type A, another
		// activity of job type A matches.
		Object expected = target != null ? target : owner.getPropertyValue(_propertyName);
		Object value = other.getPropertyValue(_propertyName);
		if (expected == null || value == null)
			return false;
		// A collection-valued property on the other activity matches when it contains the expected
		// value.
		if (value instanceof Collection)
			return ((Collection<?>)value).contains(expected);
		return Objects.equals(expected, value);
	}

	@Override
	public String getExclusivityName()
	{
		return "specified property";
	}

	@Override
	public String getPropertyName()
	{
		return _propertyName;
	}

	@Override
	public String getValueType()
	{
		return _valueType;
	}

	@Override
	public boolean getValueIsAggregate()
	{
		return false;
	}

	@Override
	public void getValues(CoreModel<?> model, ModelElement activity, Set<Object> values)
	{
		if (activity == null)
			return;
		Object value = activity.getPropertyValue(_propertyName);
		// A collection is flattened, so each of its elements is offered as a separate target
		// value.
		if (value instanceof Collection)
			values.addAll((Collection<?>)value);
		else if (value != null)
			values.add(value);
	}

	@Override
	public void getOtherValues(CoreModel<?> model, Set<Object> values)
	{
	}

	@Override
	public boolean equals(Object o)
	{
		// Comparing exact classes keeps a subclass, such as one with its own name, from equaling a
		// plain instance that has the same property. hashCode includes the class to match.
		if (o == null || o.getClass() != getClass())
			return false;
		SimplePropertyExclusivityRelation other = (SimplePropertyExclusivityRelation)o;
		return Objects.equals(_propertyName, other._propertyName) && Objects.equals(_valueType, other._valueType);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(getClass(), _propertyName, _valueType);
	}
}
