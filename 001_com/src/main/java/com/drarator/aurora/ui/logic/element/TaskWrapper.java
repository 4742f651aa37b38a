/*
 * Abstract UI wrapper for a Task, reaching it by casting the inherited _modelElement field and
 * passing the plot name getter and setter straight through to it.
 */
package com.drarator.aurora.ui.logic.element;

import com.drarator.aurora.model.elements.Task;
import com.drarator.aurora.model.elements.properties.TaskProperties;
import com.drarator.aurora.ui.view.dynamicslots.DisplayedButtonManager;

public abstract class TaskWrapper extends SchedulableWrapper implements TaskProperties
{
	// Constructors
	public TaskWrapper(Task task, DisplayedButtonManager buttonMgr)
	{
		super(task, buttonMgr);
	}
	
	public Task getModelElement() { return (Task)_modelElement; }
	public String getPlotName() { return getModelElement().getPlotName(); }
	public void setPlotName(String name) { getModelElement().setPlotName(name); }
}
