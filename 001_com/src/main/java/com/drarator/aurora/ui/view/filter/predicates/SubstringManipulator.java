package com.drarator.aurora.ui.view.filter.predicates;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Takes in a start and end index for a string and returns
 * a substring beginning with the _startIndex character and
 * ending with the character BEFORE the _endIndex character,
 * or the end of the string, whichever is shorter
 */
public class SubstringManipulator implements StringManipulationHelper, Externalizable, Cloneable {
	
	private static final long serialVersionUID = 1L;
	private int _startIndex;
	private int _endIndex;
	
	public SubstringManipulator() {}
	
	public SubstringManipulator(int startIndex, int endIndex) {
		_startIndex = startIndex;
		_endIndex = endIndex;
	}
	
	@Override
	public String apply(String strVal) {
		// A start index equal to the length still passes, and gives "" rather than null. For "abc"
		// with start 3, the result is "".
		if (strVal == null || strVal.length() < _startIndex) {
			return null; //no value to return
		}
		
		// The end is clamped to the string length. For example, "abcdef" with range 1 to 10 gives
		// "bcdef". An end below the start still throws.
		int endIndex = Math.min(_endIndex, strVal.length());
		
		return strVal.substring(_startIndex, endIndex);
	}
	
	@Override
	public boolean isManipulator(StringManipulationHelper possibleManipulator) {
		if (!(possibleManipulator instanceof SubstringManipulator)) {
			return false;
		}

		SubstringManipulator other = (SubstringManipulator)possibleManipulator;
		if (_startIndex == other._startIndex && _endIndex == other._endIndex) {
			return true;
		}
		
		return false;
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// Both ints are written in a fixed order, start then end, and readExternal reads them back
		// in that order.
		out.writeInt(_startIndex);
		out.writeInt(_endIndex);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		_startIndex = in.readInt();
		_endIndex = in.readInt();
	}
	
	@Override
	public Object clone() {
		SubstringManipulator copy = new SubstringManipulator();
		copy._startIndex = _startIndex;
		copy._endIndex = _endIndex;
		return copy;
	}

}
