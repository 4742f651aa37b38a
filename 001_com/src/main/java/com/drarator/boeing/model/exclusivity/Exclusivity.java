package com.drarator.boeing.model.exclusivity;

import com.drarator.aurora.util.Pair;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.OptionalDataException;
import java.util.Objects;

/**
 * One exclusivity of an activity: a relation choosing the activities it may not run together
 * with, and the target of that relation (a job type, a resource name ...). The relation is one of
 * the predefined {@link ExclusivityRelationType}s or a named custom relation (for example on a
 * specified property).
 */
public class Exclusivity implements Externalizable
{
	private static final long serialVersionUID = -1422539379284983366L;

	private ExclusivityRelationType _relationType;
	private Pair<String, ExclusivityRelation> _customRelation;
	private Object _target;

	/** An empty exclusivity, to be filled in; also required by Externalizable. */
	public Exclusivity()
	{
	}

	public Exclusivity(ExclusivityRelationType relationType, Object target)
	{
		_relationType = relationType;
		_target = target;
	}

	/**
	 * A custom relation with its display name.
	 */
	public Exclusivity(Pair<String, ExclusivityRelation> namedRelation, Object target)
	{
		_customRelation = namedRelation;
		_target = target;
	}

	/**
	 * The predefined type, or null for a custom relation.
	 */
	public ExclusivityRelationType getRelationType()
	{
		return _relationType;
	}

	/**
	 * The relation of the predefined type or the custom relation; null for an empty exclusivity.
	 */
	public ExclusivityRelation getExclusivityRelation()
	{
		// When both are set, the predefined type wins over the custom relation. The constructors
		// never set both, but readExternal can.
		if (_relationType != null)
			return _relationType.getRelation();
		return _customRelation == null ? null : _customRelation.getSecond();
	}

	/**
	 * The display name of the relation, or null for an empty exclusivity.
	 */
	public String getRelationName()
	{
		if (_relationType != null)
			return _relationType.getName();
		return _customRelation == null ? null : _customRelation.getFirst();
	}

	/**
	 * Whether this exclusivity selects anything (it has a relation).
	 */
	public boolean hasExclusivity()
	{
		return getExclusivityRelation() != null;
	}

	/**
	 * The target the relation is evaluated with.
	 */
	public Object getTargetForProcessing()
	{
		return _target;
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof Exclusivity))
			return false;
		Exclusivity other = (Exclusivity)o;
		// Enum constants are compared by identity. Two custom relations must match both in name
		// and in relation.
		return _relationType == other._relationType && Objects.equals(getRelationName(), other.getRelationName())
			&& Objects.equals(getExclusivityRelation(), other.getExclusivityRelation()) && Objects.equals(_target, other._target);
	}

	@Override
	public int hashCode()
	{
		// The relation is left out of the hash. Objects that are equal still hash alike, because
		// every field used here is also checked by equals.
		return Objects.hash(_relationType, getRelationName(), _target);
	}

	@Override
	public String toString()
	{
		String name = getRelationName();
		// An empty exclusivity prints as an empty string, and one without a target prints as the
		// name alone.
		return name == null ? "" : (_target == null ? name : name + ": " + _target);
	}

	/**
	 * Predefined type and target first, as in older files; the custom relation follows.
	 */
	@Override
	public void writeExternal(ObjectOutput out) throws IOException
	{
		// This write order must match readExternal exactly. The custom relation goes last, so
		// streams without it can still be read.
		out.writeObject(_relationType);
		out.writeObject(_target);
		out.writeObject(_customRelation);
	}

	/**
	 * Older streams end after the target and have no custom relation.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
	{
		_relationType = (ExclusivityRelationType)in.readObject();
		_target = in.readObject();
		try
		{
			// Reading past the end of an older object's data throws OptionalDataException. That
			// case means there is no custom relation.
			_customRelation = (Pair<String, ExclusivityRelation>)in.readObject();
		}
		catch (OptionalDataException e)
		{
			_customRelation = null;
		}
	}
}
