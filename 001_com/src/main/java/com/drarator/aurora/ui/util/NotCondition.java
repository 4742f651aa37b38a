/*
 * Inverts a wrapped condition and re-evaluates whenever the wrapped one notifies, passing on only
 * changes of the inverted value.
 */
package com.drarator.aurora.ui.util;

class NotCondition
	extends UICondition
	implements UIConditionListener
{
	private final UICondition _wrapped;

	public NotCondition(UICondition wrapped)
	{
		_wrapped = wrapped;
		_wrapped.addConditionListener(this);
	}

	@Override
	public boolean isCondition()
	{
		return !_wrapped.isCondition();
	}

	@Override
	public void conditionChanged(boolean condition)
	{
		maybeConditionChanged();
	}
}
