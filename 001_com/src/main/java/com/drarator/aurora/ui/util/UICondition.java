/*
 * Base for observable boolean conditions. Subclasses compute the value in isCondition and call
 * maybeConditionChanged when their inputs change, and listeners hear the new value. Each add or
 * remove replaces the listener list with a new immutable copy, so a notification loop always
 * iterates a fixed snapshot. not, or and and build combined conditions that track this one.
 */
package com.drarator.aurora.ui.util;

import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

/**
 * Designed to encompass logic-based conditions for display within the UI.
 * Conditions are very similar to Java Swing Actions in that they defer logic to
 * another place and propagate change streams.
 * 
 */
public abstract class UICondition
{
	private ImmutableList<UIConditionListener> _listeners = ImmutableList.of();

	private boolean everFired = false;
	private boolean lastFiredCondition = false;

	public abstract boolean isCondition();

	/**
	 * The first call always notifies. Later calls notify only when the value differs from the last
	 * one sent, so values true, true, false produce two notifications.
	 */
	protected void maybeConditionChanged()
	{
		boolean condition = isCondition();
		if (!everFired || lastFiredCondition != condition)
			fireConditionChanged(condition);
	}

	private void fireConditionChanged(boolean condition)
	{
		for (UIConditionListener listener : _listeners)
			listener.conditionChanged(condition);

		everFired = true;
		lastFiredCondition = condition;
	}

	public void addConditionListener(UIConditionListener listener)
	{
		_listeners = ImmutableList.<UIConditionListener>builder().addAll(_listeners).add(listener).build();
	}

	public void removeConditionListener(UIConditionListener listener)
	{
		_listeners = ImmutableList.copyOf(Iterables.<UIConditionListener>filter(_listeners, Predicates.<UIConditionListener>not(Predicates
				.<UIConditionListener>equalTo(listener))));
	}

	public UICondition not()
	{
		return new NotCondition(this);
	}

	public UICondition or(UICondition cond)
	{
		return new OrCondition(this, cond);
	}

	public UICondition and(UICondition cond)
	{
		return new AndCondition(this, cond);
	}
}
