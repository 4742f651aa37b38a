package com.drarator.boeing.model.elements.properties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A firing order: the steps (line number and model) used by multi-line analysis, the pattern
 * configuration they may be generated from, and the line range last requested. Kept as the
 * model global "firing order".
 */
public class FiringOrderDefinition<T extends FiringOrderStep> implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;

	protected List<T> _steps = new ArrayList<T>();
	protected FiringOrderPatternConfiguration _patternConfiguration = new FiringOrderPatternConfiguration();
	protected int _startLine = 1;
	protected int _endLine = 1;

	public FiringOrderDefinition() {}

	/**
	 * The live list of steps.
	 */
	public List<T> getSteps()
	{
		return _steps;
	}

	public void setSteps(List<T> steps)
	{
		// Null becomes an empty list, so getSteps never returns null after this setter.
		_steps = (steps == null) ? new ArrayList<T>() : steps;
	}

	public FiringOrderPatternConfiguration getPatternConfiguration()
	{
		return _patternConfiguration;
	}

	public void setPatternConfiguration(FiringOrderPatternConfiguration patternConfiguration)
	{
		_patternConfiguration = (patternConfiguration == null) ? new FiringOrderPatternConfiguration() : patternConfiguration;
	}

	public int getStartLine()
	{
		return _startLine;
	}

	public void setStartLine(int startLine)
	{
		_startLine = startLine;
	}

	public int getEndLine()
	{
		return _endLine;
	}

	public void setEndLine(int endLine)
	{
		_endLine = endLine;
	}

	/**
	 * A deep copy: steps and patterns are copied, so edits on the copy leave this definition as
	 * it is. Steps are copied without their listeners.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public FiringOrderDefinition<T> clone()
	{
		try
		{
			FiringOrderDefinition<T> copy = (FiringOrderDefinition<T>) super.clone();
			// A new list, so adding to or removing from the copy's steps leaves the original's
			// list alone. Null entries stay null.
			copy._steps = new ArrayList<T>(_steps.size());
			for (T step : _steps)
			{
				copy._steps.add((step == null) ? null : (T) step.clone());
			}
			// The patterns are copied as well, so edits to the copy's pattern rows do not reach
			// this definition.
			copy._patternConfiguration = _patternConfiguration.clone();
			return copy;
		}
		catch (CloneNotSupportedException e)
		{
			// Unreachable while the class implements Cloneable.
			throw new IllegalStateException(e);
		}
	}
}
