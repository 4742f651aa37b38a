/*
 * Wraps a resource requirement so it can be matched by its target resource identifier and its
 * quantity.
 */
package com.drarator.boeing.analysis.comparison.detailed.identifiers;

import com.drarator.aurora.model.elements.ResourceRequirement;
import com.drarator.aurora.util.identifiers.Identifier;

/**
 * Wrapper around a resource requirement, used for ID
 */
public class TemporaryResourceRequirement extends AbstractIdentifier
{
	private static final long serialVersionUID = 8007608880259921728L;
	public TemporaryResourceRequirement()
	{
		
	}
	public TemporaryResourceRequirement(ResourceRequirement req, AbstractIdentifier targetRsrc)
	{
		_origin = req;
		_targetRsrc = targetRsrc;
	}	
	@Override
	protected AbstractIdentifier create()
	{
		return new TemporaryResourceRequirement();
	}
	protected void copyInto(TemporaryResourceRequirement copy)
	{
		super.copyInto(copy);
		copy._origin = _origin;
		copy._targetRsrc = _targetRsrc;
	}
	public Identifier getRsrcOrSet()
	{
		return _targetRsrc;
	}
	/**
	 * Requires a wrapped requirement; the default constructor leaves it null.
	 */
	public Double getQuantity()
	{
		return _origin.getQuantity();
	}
	@Override
	public String toString()
	{
		return _targetRsrc.toString();
	}
	@Override
	public boolean equals(Object o)
	{
		//first of all check equality by ID
		if(!super.equals(o))
			return false;
		
		if(!(o instanceof TemporaryResourceRequirement))
			return false;
		
		//identify by the resource and the quantity
		TemporaryResourceRequirement otherReq = (TemporaryResourceRequirement)o;
		// Equal only with a non-null, equal target resource and either no requirement on both
		// sides or quantities within 1e-5, so 2.0 and 2.000003 match but 2.0 and 2.0001 do not.
		if(_targetRsrc != null && _targetRsrc.equals(otherReq._targetRsrc))
		{
			if(_origin == null && otherReq._origin == null)
				return true;
			else if(_origin != null && otherReq._origin != null && Math.abs(_origin.getQuantity() - otherReq._origin.getQuantity()) < 1e-5)
				return true;
		}
		
		return false;
	}
	@Override
	public int hashCode()
	{
		// Hashes on the target resource alone, since quantities compared with a tolerance cannot
		// feed a hash; a null target gets the fixed value -100.
		if(_targetRsrc == null)
			return -100;
		return _targetRsrc.hashCode();
	}
	ResourceRequirement _origin;
	Identifier _targetRsrc;
}
