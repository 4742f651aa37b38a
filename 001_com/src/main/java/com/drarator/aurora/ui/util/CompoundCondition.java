/*
 * Base for two-operand conditions. It subscribes to both operands, and any operand notification
 * re-evaluates the subclass's combined value, notifying only under the base change rule.
 */
package com.drarator.aurora.ui.util;

abstract class CompoundCondition
	extends UICondition
	implements UIConditionListener
{
	protected final UICondition _cond1;
	protected final UICondition _cond2;

	public CompoundCondition(UICondition cond1, UICondition cond2)
	{
		_cond1 = cond1;
		_cond2 = cond2;
		_cond1.addConditionListener(this);
		_cond2.addConditionListener(this);
	}

	@Override
	public void conditionChanged(boolean condition)
	{
		maybeConditionChanged();
	}
}
