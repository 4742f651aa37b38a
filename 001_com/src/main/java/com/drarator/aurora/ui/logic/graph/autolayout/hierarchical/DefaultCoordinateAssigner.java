package com.drarator.aurora.ui.logic.graph.autolayout.hierarchical;

public class DefaultCoordinateAssigner implements CoordinateAssigner
{

	public DefaultCoordinateAssigner()
	{
	}

	/**
	 * Assigns coordinate for the specified hierarchy.
	 * 
	 * @param hierarchy
	 *            current hierarchy
	 * @param locator
	 *            default locator
	 */
	@Override
	public void assignCoordinate(ProperHierarchy hierarchy, GraphNodeLocator locator)
	{
		// assign initial coordinate values
		if (locator.getAxis() == DefaultGraphNodeLocator.X_AXIS)
			hierarchy.assignInitXPosition();
		else
			hierarchy.assignInitYPosition();

		// refine coordinate downwards
		int l = 0;
		// Sweeps each level pair top to bottom. With one level or none, nothing is refined.
		while (l < hierarchy.getLevelCount() - 1)
		{
			if (locator.getAxis() == DefaultGraphNodeLocator.X_AXIS)
				hierarchy.changeLowerXPosition(l++);
			else
				hierarchy.changeLowerYPosition(l++);
		}

		// refine coordinate upwards
		l--;
		while (l >= 0)
		{
			if (locator.getAxis() == DefaultGraphNodeLocator.X_AXIS)
				hierarchy.changeXPosition(l--);
			else
				hierarchy.changeYPosition(l--);
		}

		// refine coordinate downwards again
		l = 0;
		// The final downward pass lets the top levels settle against the positions changed by the
		// upward pass.
		while (l < hierarchy.getLevelCount() - 1)
		{
			if (locator.getAxis() == DefaultGraphNodeLocator.X_AXIS)
				hierarchy.changeLowerXPosition(l++);
			else
				hierarchy.changeLowerYPosition(l++);
		}
	}
}
