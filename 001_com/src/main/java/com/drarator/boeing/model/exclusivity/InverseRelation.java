/*
 * Negates only meetsCriteria and prefixes the name with "not ". The property, value type,
 * aggregate flag and target values are passed through from the basis unchanged, so editors offer
 * the same targets as for the basis. ExclusivityRelationType builds NOT_JOB_TYPE this way from the
 * relation of JOB_TYPE.
 */
package com.drarator.boeing.model.exclusivity;

import com.drarator.aurora.model.CoreModel;
import com.drarator.aurora.model.ModelElement;

import java.util.Objects;
import java.util.Set;

/**
 * The opposite of another relation: exclusive with exactly the activities the basis relation
 * does not select. Everything else (property, values) is that of the basis.
 */
public class InverseRelation implements ExclusivityRelation
{
	private static final long serialVersionUID = 1L;

	private final ExclusivityRelation _relationBasis;

	public InverseRelation(ExclusivityRelation relationBasis)
	{
		_relationBasis = relationBasis;
	}

	public ExclusivityRelation getRelationBasis()
	{
		return _relationBasis;
	}

	@Override
	public boolean meetsCriteria(CoreModel<?> model, ModelElement owner, ModelElement other, Object target)
	{
		// Cases the basis refuses are selected here. For a property basis, another activity with
		// no value of the property is selected. Over the universal basis, only the owner itself is
		// selected.
		return !_relationBasis.meetsCriteria(model, owner, other, target);
	}

	@Override
	public String getExclusivityName()
	{
		// The job type relation gives "not job type", the same as the enum's display name.
		return "not " + _relationBasis.getExclusivityName();
	}

	@Override
	public String getPropertyName()
	{
		return _relationBasis.getPropertyName();
	}

	@Override
	public String getValueType()
	{
		return _relationBasis.getValueType();
	}

	@Override
	public boolean getValueIsAggregate()
	{
		return _relationBasis.getValueIsAggregate();
	}

	@Override
	public void getValues(CoreModel<?> model, ModelElement activity, Set<Object> values)
	{
		_relationBasis.getValues(model, activity, values);
	}

	@Override
	public void getOtherValues(CoreModel<?> model, Set<Object> values)
	{
		_relationBasis.getOtherValues(model, values);
	}

	@Override
	public boolean equals(Object o)
	{
		// Equality and hashCode both depend only on the basis.
		return o instanceof InverseRelation && Objects.equals(_relationBasis, ((InverseRelation)o)._relationBasis);
	}

	@Override
	public int hashCode()
	{
		return 31 * Objects.hashCode(_relationBasis) + 7;
	}
}
