/*
 * Saved plot state that adds the grouping data to what the PERT state already stores. The grouping
 * is written as a list of persistent groupings after the superclass fields and read back in the
 * same order. copyInto gives the target its own copy of the group map.
 */
package com.drarator.boeing.ui.plugins.pert.logic;

import com.drarator.aurora.ui.plugins.pert.logic.PertPlotState;
import com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginState;
import com.drarator.aurora.util.AuroraUtil;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;

public class BoeingPertPlotState extends PertPlotState
{
	private static final long serialVersionUID = -1655232784990119937L;

	public EntityGroupingData _entityGroupingData;
	
	@Override
	public UIPluginState createInstance()
	{
		return new BoeingPertPlotState();
	}

	@Override
	public void copyInto(UIPluginState state)
	{
		super.copyInto(state);
		
		BoeingPertPlotState pertState = (BoeingPertPlotState)state;
		
		// A null grouping leaves the target's field as it was; the copy carries the assignments
		// but no listeners.
		if (_entityGroupingData != null)
		{
			pertState._entityGroupingData = new EntityGroupingData(_entityGroupingData);
		}
	}
	
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
	{
		super.readExternal(in);

		// A fresh object is created on every read. A null list leaves it empty, and groupings
		// whose element can no longer be found are dropped.
		_entityGroupingData = new EntityGroupingData();
		List<PersistentEntityGrouping> groupings = AuroraUtil.cast(in.readObject());
		_entityGroupingData.restoreFromPersistentGroupings(groupings);
	}
	
	@Override
	public void writeExternal(ObjectOutput out) throws IOException
	{
		super.writeExternal(out);
		
		out.writeObject(_entityGroupingData == null ? null : _entityGroupingData.buildPersistentGroupings());
	}
}
