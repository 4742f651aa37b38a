/*
 * Serializable key made of control station, line number and position, whose equality treats a null
 * position and an empty position as the same. hashCode applies the same rule so that such equal
 * keys hash alike in hash-based collections.
 */
package com.drarator.aurora.database;

import com.google.common.base.Objects;

import java.io.Serializable;

/**
 * Identifies a control station, line number and position.
 * A null position is treated as equal to an empty one.
 *
 */
public class CsLnPos implements Serializable
{
	private static final long serialVersionUID = -8217979023189207577L;
	
	protected String  _controlStation;
	protected Integer _lineNumber;
	protected String  _position;
	
	public String getControlStation()
	{
		return _controlStation;
	}
	public void setControlStation(String controlStation)
	{
		this._controlStation = controlStation;
	}
	public Integer getLineNumber()
	{
		return _lineNumber;
	}
	public void setLineNumber(Integer lineNumber)
	{
		this._lineNumber = lineNumber;
	}
	public String getPosition()
	{
		return _position;
	}
	public void setPosition(String position)
	{
		this._position = position;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof CsLnPos))
		{
			return false;
		}
		else
		{
			CsLnPos csLn2 = (CsLnPos) obj; 
			// Example: ("A", 3, null) equals ("A", 3, ""), but ("A", 3, null) does not equal ("A",
			// 3, "X"), and a null station or line matches only another null.
			boolean equal = (Objects.equal(_controlStation, csLn2._controlStation)
					&&	Objects.equal(_lineNumber, csLn2._lineNumber)
					&&	(Objects.equal(_position, csLn2._position)
							||
							(_position == null && "".equals(csLn2._position))
							||
							(csLn2._position == null && "".equals(_position))));
			
			return equal;
		}
	}

	@Override
	public int hashCode()
	{
		// Sums the component hashes and counts a null station or line as 0. Because a null
		// position adds the hash of "", a key with a null position hashes the same as one with an
		// empty position.
		int hashCode = 0;
		
		if (_controlStation != null)
		{
			hashCode += _controlStation.hashCode();
		}
		if (_lineNumber != null)
		{
			hashCode += _lineNumber.hashCode();
		}
		if (_position != null)
		{
			hashCode += _position.hashCode();
		}
		else
		{
			hashCode += "".hashCode();
		}
		
		return hashCode;
	}
	

	@Override
	public String toString()
	{
		// A null position prints as an empty string, so ("A", 3, null) gives "A/3 - ".
		return _controlStation + "/" + _lineNumber + " - " + (_position == null ? "" : _position);
	}	
}
