/*
 * Holds only when both conditions currently hold, and is recomputed whenever either operand
 * notifies.
 */
package com.drarator.aurora.ui.util;

class AndCondition
	extends CompoundCondition
{
	public AndCondition(UICondition cond1, UICondition cond2)
	{
		super(cond1, cond2);
	}

	@Override
	public boolean isCondition()
	{
		if (_cond1.isCondition() && _cond2.isCondition())
			return true;
		else
			return false;
	}
}
