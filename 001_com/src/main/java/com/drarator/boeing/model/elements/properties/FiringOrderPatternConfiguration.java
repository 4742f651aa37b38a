package com.drarator.boeing.model.elements.properties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The ordered pattern layers of a firing order definition. Later patterns are exceptions laid
 * over the earlier ones, so where several patterns cover a line the last one decides its model.
 */
public class FiringOrderPatternConfiguration implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;

	protected List<FiringOrderPattern> _patterns = new ArrayList<FiringOrderPattern>();

	public FiringOrderPatternConfiguration() {}

	/**
	 * The live list; editors add and remove rows in it directly.
	 */
	public List<FiringOrderPattern> getPatterns()
	{
		return _patterns;
	}

	public void setPatterns(List<FiringOrderPattern> patterns)
	{
		_patterns = (patterns == null) ? new ArrayList<FiringOrderPattern>() : patterns;
	}

	/**
	 * One step per line from startLine to endLine inclusive, each with the model of the last
	 * pattern that applies to the line, or no model when none applies.
	 */
	public FiringOrderConfiguration<FiringOrderStep> generateFiringOrder(int startLine, int endLine)
	{
		List<FiringOrderStep> steps = new ArrayList<FiringOrderStep>();
		// When endLine is below startLine, no steps are produced.
		for (int line = startLine; line <= endLine; line++)
		{
			String model = null;
			// There is no break: the last matching pattern wins, so list order sets priority.
			for (FiringOrderPattern pattern : _patterns)
			{
				// Null rows are skipped. startLine stands in for an unset first line.
				if ((pattern != null) && pattern.appliesTo(line, startLine))
				{
					model = pattern.getModel();
				}
			}
			// The model is null when no pattern covers the line.
			steps.add(new FiringOrderStep(line, model));
		}
		return new FiringOrderConfiguration<FiringOrderStep>(steps);
	}

	@Override
	public FiringOrderPatternConfiguration clone()
	{
		try
		{
			FiringOrderPatternConfiguration copy = (FiringOrderPatternConfiguration) super.clone();
			// The patterns are copied one by one, so row edits on the copy stay on the copy.
			copy._patterns = new ArrayList<FiringOrderPattern>(_patterns.size());
			for (FiringOrderPattern pattern : _patterns)
			{
				copy._patterns.add((pattern == null) ? null : pattern.clone());
			}
			return copy;
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
