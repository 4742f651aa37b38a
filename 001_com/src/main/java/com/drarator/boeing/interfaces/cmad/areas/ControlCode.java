/*
 * Groups the positions of one control code within a program in insertion order, and orders control
 * codes by code name alone through one shared comparator.
 */
package com.drarator.boeing.interfaces.cmad.areas;

import com.drarator.aurora.util.RobustLogicalStringComparator;
import com.drarator.boeing.interfaces.cmad.ProgramObject;

import java.util.ArrayList;
import java.util.List;

public class ControlCode extends ProgramObject implements Comparable<ControlCode>
{
	
	public ControlCode() {}
	
	public ControlCode(String programName, String code)
	{
		super(programName);
		setControlCode(code);
	}
	
	public void setControlCode(String code)
	{
		_ccName = code;
	}

	public String getControlCodeName()
	{
		return _ccName;
	}
	
	public void addPosition(Position position)
	{
		// The list is created on the first add, so getPositions returns null until a position has
		// been added.
		if (_positions == null)
		{
			_positions = new ArrayList<Position>();
		}
		_positions.add(position);
	}
	
	public List<Position> getPositions()
	{	
		return _positions;
	}

	@Override
	public String toString()
	{
		// Lists position names after the code, for example 12: asdf, sdfg, or 12 (no positions)
		// when nothing was added.
		StringBuilder sb = new StringBuilder();
		sb.append(_ccName);
		if (_positions != null)
		{
			sb.append(": ");
			boolean first = true;
			for (Position pos : _positions)
			{
				if (!first) sb.append(", ");
				sb.append(pos.getPositionName());
				first = false;
			}
		}
		else
			sb.append(" (no positions)");
		
		return sb.toString();
	}
	
	@Override
	public int compareTo(ControlCode o)
	{		
		// Only the code name counts, so two codes from different programs with the same name
		// compare as 0.
		int nameCmp = _comparisonHelper.compare(this._ccName, o._ccName);
		
		return nameCmp;
	}

	static RobustLogicalStringComparator _comparisonHelper = new RobustLogicalStringComparator();
	
	List<Position> _positions;
	String _ccName;
	private static final long serialVersionUID = 8899807056528664811L;
}
