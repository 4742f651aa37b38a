/*
 * Deprecated criteria editor that keeps a plot display alongside the models handed to its parent.
 * It cannot provide a default criteria model: asking for one always throws
 * UnsupportedOperationException.
 */
package com.drarator.aurora.ui.plugins.plot.criteria;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.plot.component.SchedulingPlotDisplay;

@Deprecated
public class PrimaryCriteriaEditor extends CriteriaEditor
{
	private static final long serialVersionUID = -5858301695328978026L;
	protected final SchedulingPlotDisplay _display;

	public PrimaryCriteriaEditor(CriteriaModel model, SchedulingPlotDisplay display, SchedulingGuiDataModel dataModel)
	{
		super(model, dataModel);
		_display = display;
	}

	@Override
	protected CriteriaModel loadDefaultCriteriaModel()
	{
		throw new UnsupportedOperationException();
	}
}
