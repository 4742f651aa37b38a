/*
 * Saved state of the histogram plot, adding the granularity function, binning function and color
 * sorter to the spatial plot state. writeExternal writes these three after the superclass data,
 * and readExternal reads them back in the same order.
 */
package com.drarator.aurora.ui.plugins.histogram.logic;

import com.drarator.aurora.ui.plugins.histogram.component.ColorBarConfigurationPanel;
import com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginState;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialPlotState;
import com.drarator.aurora.util.histogram.BinningFunction;
import com.drarator.aurora.util.histogram.GranularityFunction;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class HistogramPlotState extends SpatialPlotState {
	private static final long serialVersionUID = 4231752076149233400L;
	public GranularityFunction _granularityFunction;
	public BinningFunction _binningFunction;
	public ColorBarConfigurationPanel.ColorSorter _colorSortFn;

	public UIPluginState createInstance() {
		return new HistogramPlotState();
	}
	
	public void copyInto(UIPluginState state) {
		super.copyInto(state);
		
		HistogramPlotState histState = (HistogramPlotState) state;
		// Copies references, so both states share the same function objects.
		histState._granularityFunction = this._granularityFunction;
		histState._binningFunction = this._binningFunction;
		histState._colorSortFn = this._colorSortFn;
	}
	
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);
		
		_granularityFunction = (GranularityFunction) in.readObject();
		_binningFunction = (BinningFunction) in.readObject();
		// Older saved states may not contain _colorSortFn.
		try {
			// Any exception here leaves the sorter at its current value, which is null for a new
			// instance.
			_colorSortFn = (ColorBarConfigurationPanel.ColorSorter) in.readObject();
		} catch (Exception e) { }
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		
		out.writeObject(_granularityFunction);
		out.writeObject(_binningFunction);
		// Written even when null, which keeps the read order fixed.
		out.writeObject(_colorSortFn);
	}

}
