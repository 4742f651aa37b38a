package com.drarator.boeing.interfaces.cmad.areas;

import com.google.common.base.Objects;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Commonly used position class. Extends the PersistentPosition class with a description
 * and a parent control code, and is ordered by name.
 */
public class Position extends PersistentPosition implements Comparable<Position>
{
	
	public Position()
	{}
	
	public Position(String name, String code, String description, String category)
	{
		this.setPositionName(name);
		this.setPositionCode(code);
		this.setDescription(description);
		this.setCategory(category);
	}
	
	/**
	 * Equal when both have no control code, or control codes of the same name, and the names match
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (! (obj instanceof Position))
			return false;
		
		Position other = (Position) obj;
		
		// Control codes are compared by name only, not by program. Code, category and description
		// do not affect equality.
		if ((_parentCC != null && other._parentCC != null && Objects.equal(_parentCC.getControlCodeName(), other._parentCC.getControlCodeName()))
				|| (_parentCC == null && other._parentCC == null))
		{
			boolean positionMatches = Objects.equal(_positionName, other._positionName); 
			return positionMatches;
		}
		
		return false;
	}
	
	@Override
	public int hashCode()
	{		
		// This hash uses only the fields that equals compares: the name and the control code name.
		return Objects.hashCode(_positionName, _parentCC == null ? null : _parentCC.getControlCodeName());
	}
	
	public void setControlCode(ControlCode parentCC)
	{
		_parentCC = parentCC;
	}
	
	public ControlCode getControlCode()
	{
		return _parentCC;
	}
	
	public void setDescription(String description)
	{
		_description = description;
	}
	
	public String getDescription()
	{
		return _description;
	}
	
	/**
	 * Orders based on name
	 */
	@Override
	public int compareTo(Position o)
	{
		// Throws NullPointerException if either position name is null.
		return this._positionName.compareTo(o._positionName);
	}
	
	@Override
	public String toString()
	{
		boolean includeDescription = _description != null && !"".equals(_description);
		// Shows the position code, not the name.
		return getPositionCode() + (includeDescription ? (": " + _description) : "");
	}
	
	protected ControlCode _parentCC;
	protected String _description;

    private static final long serialVersionUID = -1361258045198233779L;
    
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);
		// Writes and reads the whole parent ControlCode, including its positions. The stream's
		// handling of back-references takes care of the cycle.
		_parentCC = (ControlCode) in.readObject();
		_description = (String) in.readObject();
	}
	
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		out.writeObject(_parentCC);
		out.writeObject(_description);		
	}
}
