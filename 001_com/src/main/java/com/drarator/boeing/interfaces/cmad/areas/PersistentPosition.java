/*
 * A serializable value holding a position's name, code and category, written and read by hand
 * through Externalizable in that order. Equality and hashing use the same three fields, so
 * instances work as keys in hash collections.
 */
package com.drarator.boeing.interfaces.cmad.areas;

import com.google.common.base.Objects;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class PersistentPosition implements Externalizable
{
	/**
	 * Externalizable needs this public no-argument constructor to rebuild instances before
	 * readExternal runs.
	 */
	public PersistentPosition() // for Externalizable
	{}
	
	public PersistentPosition(PersistentPosition origin)
	{
		_positionName = origin.getPositionName();
		_positionCode = origin.getPositionCode();
		_category = origin.getCategory();
	}
	
	/**
	 * Supports value-based equality
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (! (obj instanceof PersistentPosition))
			return false;
		
		PersistentPosition other = (PersistentPosition) obj;
		
		// Guava's Objects.equal treats two nulls as equal, so fields left unset still compare as
		// equal.
		if (Objects.equal(this._positionName, other._positionName) && Objects.equal(this._positionCode, other._positionCode) && Objects.equal(this._category, other._category))
			return true;
		
		return false;
	}
	
	@Override
	public int hashCode()
	{		
		return Objects.hashCode(_positionName, _positionCode, _category);
	}

	public String getPositionName()
	{
		return _positionName;
	}

	public void setPositionName(String positionName)
	{
		_positionName = positionName;
	}

	public String getPositionCode()
	{
		return _positionCode;
	}

	public void setPositionCode(String positionCode)
	{
		_positionCode = positionCode;
	}

	public String getCategory()
	{
		return _category;
	}

	public void setCategory(String category)
	{
		_category = category;
	}

	public boolean isPosition(PersistentPosition position)
	{
		// Compares the same fields as equals but with String.equals, so this object's name, code
		// and category must all be non-null.
		if (this._positionName.equals(position.getPositionName())
				&& this._positionCode.equals(position.getPositionCode())
				&& this._category.equals(position.getCategory()))
			return true;
		
		return false;
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// The read order must match writeExternal, and subclasses append their own fields after
		// these three.
		_positionName = (String) in.readObject();
		_positionCode = (String) in.readObject();
		_category = (String) in.readObject();
	}
	
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(_positionName);
		out.writeObject(_positionCode);
		out.writeObject(_category);
	}

	@Override
	public String toString() {
		// The category is left out.
		return "name=" + _positionName + ",code=" + _positionCode;
	}

	protected String _positionName;
	protected String _positionCode;
	protected String _category;
}
