package com.drarator.boeing.model.elements.properties;

import java.io.Serializable;

/**
 * One layer of a firing order pattern: the model is applied from the first line on, starting a
 * series of seriesLength lines every frequency lines (first, first + frequency,
 * first + 2 x frequency, ...), up to the last line. -1 marks an unset first or last line: the
 * pattern then starts at the first requested line, or runs through the last requested line.
 */
public class FiringOrderPattern implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;

	protected String _model;
	protected int _firstLine = -1;
	protected int _lastLine = -1;
	protected int _frequency = 1;
	protected int _seriesLength = 1;

	public FiringOrderPattern() {}

	public String getModel()
	{
		return _model;
	}

	public void setModel(String model)
	{
		_model = model;
	}

	public int getFirstLine()
	{
		return _firstLine;
	}

	public void setFirstLine(int firstLine)
	{
		_firstLine = firstLine;
	}

	public int getLastLine()
	{
		return _lastLine;
	}

	public void setLastLine(int lastLine)
	{
		_lastLine = lastLine;
	}

	public int getFrequency()
	{
		return _frequency;
	}

	public void setFrequency(int frequency)
	{
		_frequency = frequency;
	}

	public int getSeriesLength()
	{
		return _seriesLength;
	}

	public void setSeriesLength(int seriesLength)
	{
		_seriesLength = seriesLength;
	}

	/**
	 * Whether this pattern puts its model on the given line, when lines are requested from
	 * requestedStartLine on. A frequency or series length below 1 counts as 1.
	 */
	public boolean appliesTo(int lineNumber, int requestedStartLine)
	{
		int firstLine = (_firstLine == -1) ? requestedStartLine : _firstLine;
		// Lines before the first line are never covered.
		if (lineNumber < firstLine) return false;
		// The last line is inclusive.
		if ((_lastLine != -1) && (lineNumber > _lastLine)) return false;
		// Clamping keeps the modulo below from dividing by zero.
		int frequency = Math.max(1, _frequency);
		int seriesLength = Math.max(1, _seriesLength);
		return ((lineNumber - firstLine) % frequency) < seriesLength;
	}

	@Override
	public FiringOrderPattern clone()
	{
		try
		{
			// Every field is an int or a String, so a shallow copy is already independent.
			return (FiringOrderPattern) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
