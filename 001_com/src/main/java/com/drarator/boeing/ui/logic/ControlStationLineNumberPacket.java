/*
 * Pairs a model's info with a control-station and line-number value so the pair can serve as a
 * hash key and be shown as text.
 */
package com.drarator.boeing.ui.logic;

import com.drarator.aurora.database.ModelInfo;
import com.drarator.boeing.model.elements.properties.CsLn;

class ControlStationLineNumberPacket
{
	public ControlStationLineNumberPacket(ModelInfo info, CsLn csLn)
	{
		_info = info;
		_csLn = csLn;
	}
	
	@Override
	public String toString()
	{
		return String.format("%s [Control Station: %s Line Number: %d]", 
				_info.getName(), _csLn.first, _csLn.second);
	}
	
	@Override
	public int hashCode()
	{
		return _info.hashCode() + 
			(_csLn.first == null ? 0 : _csLn.first.hashCode()) + 100 * _csLn.second;
	}
	
	@Override
	public boolean equals(Object o)
	{
		if (o instanceof ControlStationLineNumberPacket)
		{
			ControlStationLineNumberPacket p = (ControlStationLineNumberPacket)o;
			// The infos match when both are the same reference, both null, or equal; the CsLn
			// values are then compared with equals.
			if ((p._info == _info || (p._info != null && p._info.equals(_info))) && 
					p._csLn.equals(_csLn)) return true;
		}
		return false;
	}
	
	public ModelInfo _info;
	public CsLn _csLn;
}
