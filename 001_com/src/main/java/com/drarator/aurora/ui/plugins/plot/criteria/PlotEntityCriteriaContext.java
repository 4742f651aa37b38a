/*
 * Criteria context that carries one PlotEntity, exposed through getEntity to rules evaluated
 * against it.
 */
package com.drarator.aurora.ui.plugins.plot.criteria;

import com.drarator.aurora.ui.plugins.plot.logic.PlotEntity;

public class PlotEntityCriteriaContext implements CriteriaContext
{
	private final PlotEntity _entity;

	public PlotEntityCriteriaContext(PlotEntity entity)
	{
		_entity = entity;
	}

	public PlotEntity getEntity()
	{
		return _entity;
	}
}
