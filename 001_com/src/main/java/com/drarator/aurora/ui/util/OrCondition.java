/*
 * Holds when either of two conditions currently holds, and is recomputed whenever either operand
 * notifies.
 */
package com.drarator.aurora.ui.util;

class OrCondition
	extends CompoundCondition
{
	public OrCondition(UICondition cond1, UICondition cond2)
	{
		super(cond1, cond2);
	}

	@Override
	public boolean isCondition()
	{
		if (_cond1.isCondition() || _cond2.isCondition())
			return true;
		else
			return false;
	}
}
