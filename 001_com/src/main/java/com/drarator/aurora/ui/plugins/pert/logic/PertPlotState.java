/*
 * Holds the persistent state of the PERT plot plugin on top of the scheduling plot state. It
 * covers activity data, scales, flow settings, the halo criteria model, the minimum context depth,
 * constraint and section configurations, and the layout state. `copyInto` builds an independent
 * copy, and the externalization methods stream these fields in a fixed order after the superclass
 * fields. `finalizeLoad` binds the loaded section configuration to the plugin's filtration
 * context.
 */
package com.drarator.aurora.ui.plugins.pert.logic;

import com.google.common.collect.Lists;
import com.drarator.aurora.domain.temporal.filehandler.filer.TemporalFileManager;
import com.drarator.aurora.filing.filer.DirectDispatchFileManager;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.ui.logic.persistence.PersistentGuiActivityData;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.pert.component.PertPlotPlugin;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintDisplayConfiguration;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotState;
import com.drarator.aurora.ui.plugins.plot.logic.persistence.ElementRepresentative;
import com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginState;
import com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionConfiguration;
import com.drarator.aurora.ui.view.query.FiltrationContext;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.MasterCloner;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;

public class PertPlotState extends SchedulingPlotState
{
	private static final long serialVersionUID = 7671755558449026126L;

	public List<PersistentGuiActivityData> _activityData;
	public double _xScale;
	public double _yScale;
	public boolean _allFlows;
	public CriteriaModel _haloCriteriaModel;
	public boolean _haloCmIsSynched;
	public boolean	_showTwoLayerView = false;
	public int _minContextDepth;
	public ConstraintDisplayConfiguration _constraintConfiguration;
	public PlotSectionConfiguration _sectionConfiguration;
	public List<ElementRepresentative> _currentFlows;
	public PertPlotLayoutState _layoutState;

	public PertPlotState ()
	{
		super();
	}

	@Override
	public void finalizeLoad ( AuroraTab cmp )
	{
		super.finalizeLoad ( cmp );

		// The cast assumes the tab passed in is a `PertPlotPlugin`.
		PertPlotPlugin plugin = (PertPlotPlugin)cmp;
		if ( _sectionConfiguration != null )
		{
			FiltrationContext context = plugin.getPlotLogic().getFiltrationContext();
			_sectionConfiguration.finalizeLoad ( context );
		}
	}

	@Override
	public UIPluginState createInstance ()
	{
		return new PertPlotState();
	}

	@Override
	public void copyInto ( UIPluginState pps )
	{
		super.copyInto ( pps );

		PertPlotState state = (PertPlotState)pps;
		if (_activityData != null)
		{
			// A new list holding the same activity data objects; a null list is not copied, so the
			// target keeps its own value.
			state._activityData = Lists.newArrayList ( _activityData );
		}
		state._xScale = _xScale;
		state._yScale = _yScale;
		state._allFlows = _allFlows;
		state._showTwoLayerView = _showTwoLayerView;
		state._currentFlows = MasterCloner.clone ( _currentFlows );
		// Copied with no null check, unlike the constraint and section configurations below.
		state._haloCriteriaModel = new CriteriaModel( _haloCriteriaModel );
		state._haloCmIsSynched = _haloCmIsSynched;
		state._minContextDepth = _minContextDepth;
		if (_constraintConfiguration != null)
		{
			state._constraintConfiguration = _constraintConfiguration.clone();
		}
		if ( _sectionConfiguration != null)
		{
			state._sectionConfiguration = new PlotSectionConfiguration( _sectionConfiguration );
		}
		
		// A fresh layout state is filled by `copyInto`, which copies the scalers so they are not
		// shared with this state.
		state._layoutState = new PertPlotLayoutState();
		_layoutState.copyInto ( state._layoutState );
	}

	@Override
	public void readExternal ( ObjectInput in ) throws IOException,
			ClassNotFoundException
	{
		super.readExternal ( in );

		// Reads the fields in the same order as `writeExternal` writes them.
		_activityData = (List<PersistentGuiActivityData>)in.readObject();
		_xScale = in.readDouble();
		_yScale = in.readDouble();
		_allFlows = in.readBoolean();
		_haloCriteriaModel = (CriteriaModel)in.readObject();
		_haloCmIsSynched = in.readBoolean();
		_minContextDepth = in.readInt();
		// `AuroraUtil.cast` carries out the generic cast from the raw object read from the stream.
		_currentFlows = (List<ElementRepresentative>)AuroraUtil.cast ( in.readObject() );
		_constraintConfiguration = (ConstraintDisplayConfiguration) in.readObject();
		_sectionConfiguration = (PlotSectionConfiguration) in.readObject();
		_showTwoLayerView = in.readBoolean();
		_layoutState = (PertPlotLayoutState) in.readObject();
	}

	@Override
	public void writeExternal ( ObjectOutput out ) throws IOException
	{
		super.writeExternal ( out );
		
		out.writeObject ( _activityData );
		out.writeDouble ( _xScale );
		out.writeDouble ( _yScale );
		out.writeBoolean ( _allFlows );
		out.writeObject ( _haloCriteriaModel );
		out.writeBoolean ( _haloCmIsSynched );
		out.writeInt ( _minContextDepth );
		out.writeObject ( _currentFlows );
		out.writeObject ( _constraintConfiguration );
		out.writeObject ( _sectionConfiguration );

		// The two-layer flag is written unless the save targets a previous revision whose version
		// is at or before "40". In that case the output ends after the section configuration,
		// since the layout state below uses the same condition.
		if ( !FileManager.SAVE_FOR_PREV_REV || !TemporalFileManager.isVersionEqualOrBefore ( DirectDispatchFileManager.PREV_VERSION , "40" ) )
		{
			out.writeBoolean ( _showTwoLayerView );
		}
		
		if ( !FileManager.SAVE_FOR_PREV_REV || !TemporalFileManager.isVersionEqualOrBefore ( DirectDispatchFileManager.PREV_VERSION , "40" ) )
		{
			out.writeObject( _layoutState );
		}
	}
}
