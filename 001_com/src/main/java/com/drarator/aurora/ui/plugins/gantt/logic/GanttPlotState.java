/*
 * Saves and restores the Gantt plot's view state: its configuration, Y scale, spacing and height,
 * display mode, activity data and constraint display settings. copyInto fills a fresh instance
 * from createInstance, and writeExternal and readExternal stream the fields in one fixed order.
 * After loading, finalizeLoad hands the plugin's filtration context to the configuration, and the
 * reference methods pass through to it.
 */
package com.drarator.aurora.ui.plugins.gantt.logic;

import com.google.common.collect.Lists;
import com.drarator.aurora.ui.logic.persistence.PersistentGuiActivityData;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.plot.component.SchedulingPlotPlugin;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintDisplayConfiguration;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalPlotState;
import com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginState;
import com.drarator.aurora.util.AuroraUtil;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;

public class GanttPlotState extends TemporalPlotState
{
	private static final long serialVersionUID = 8897829471700607294L;
		
	public GanttConfiguration _configuration;
	public double _yScale;	
	public GanttPlotLogic.DisplayMode _displayMode;
	public List<PersistentGuiActivityData> _activityData;
	
	public ConstraintDisplayConfiguration _constraintConfiguration;
	public double _ySpacing;
	public double _yHeight;
	
	@Override
	public void finalizeLoad(AuroraTab plugin)
	{
		super.finalizeLoad(plugin);
		SchedulingPlotPlugin spp = (SchedulingPlotPlugin)plugin;
		// Expects the plugin to be a SchedulingPlotPlugin and the configuration to be non-null, or
		// a cast or null pointer exception follows.
		_configuration.finalizeLoad(spp.getPlotLogic().getFiltrationContext());
	}
	
	@Override
	public UIPluginState createInstance()
	{
		return new GanttPlotState();
	}
	
	@Override
	public void copyInto(UIPluginState state)
	{
		super.copyInto(state);
		GanttPlotState ganttState = (GanttPlotState)state;
		// Null source fields are skipped rather than copied, so the target keeps whatever value it
		// already had for them.
		if(_configuration != null)
		{
			// Uses the copy constructor, so the target gets its own configuration object but still
			// shares the conditional summary list.
			ganttState._configuration = new GanttConfiguration(_configuration);
		}
		ganttState._yScale = this._yScale;
		ganttState._yHeight = this._yHeight;
		ganttState._ySpacing = this._ySpacing;
		ganttState._displayMode = this._displayMode;
		if(_activityData != null)
		{
			// Only the list is new; the PersistentGuiActivityData entries inside it are shared
			// with the source.
			ganttState._activityData = Lists.newArrayList(_activityData);
		}
		if(_constraintConfiguration != null)
		{
			ganttState._constraintConfiguration = _constraintConfiguration.clone();
		}
	}
	
	@Override
	public void makeReferencesAbstract()
	{
		super.makeReferencesAbstract();
		// Like makeReferencesConcrete, this assumes a configuration is present.
		_configuration.makeReferencesAbstract();
	}
	
	@Override 
	public void makeReferencesConcrete()
	{
		super.makeReferencesConcrete();
		_configuration.makeReferencesConcrete();
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException
	{
		super.readExternal(in);
		// Reads must follow the exact order of writeExternal: configuration, the three doubles in
		// scale, spacing, height order, display mode, activity data, constraint configuration.
		this._configuration = (GanttConfiguration)in.readObject();
		this._yScale = in.readDouble();
		this._ySpacing = in.readDouble();
		this._yHeight = in.readDouble();
		this._displayMode = (GanttPlotLogic.DisplayMode)in.readObject();
		// AuroraUtil.cast is applied to the object that was read before it is cast to the activity
		// data list type.
		this._activityData = (List<PersistentGuiActivityData>)AuroraUtil.cast(in.readObject());
		this._constraintConfiguration =(ConstraintDisplayConfiguration)in.readObject();
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException
	{
		super.writeExternal(out);
		out.writeObject(this._configuration);
		out.writeDouble(this._yScale);
		out.writeDouble(this._ySpacing);
		out.writeDouble(this._yHeight);
		out.writeObject(this._displayMode);
		out.writeObject(this._activityData);
		out.writeObject(_constraintConfiguration);
	}
	
	
}
