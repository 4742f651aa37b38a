/*
 * A PERT plot entity whose group number is read live from its plot logic's grouping data, so it
 * tracks grouping changes and is NO_GROUP when ungrouped.
 */
package com.drarator.boeing.ui.plugins.pert.logic;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.pert.logic.PertPlotEntity;

public class BoeingPertPlotEntity extends PertPlotEntity
{
	public BoeingPertPlotEntity(GuiModelElementWrapper el, BoeingPertPlotLogic logic)
	{
		super(el, logic);
	}
	
	@Override
	public int getGroup()
	{
		BoeingPertPlotLogic plotLogic = (BoeingPertPlotLogic)getPlotLogic();
		return plotLogic.getEntityGroupingData().getGroupId(this);
	}
}
