/*
 * Holds a plot legend's saved state: the inclusion map, whether the legend was shown, whether it
 * is visible, and where it sits. It serializes itself field by field in a fixed order that
 * readExternal mirrors.
 */
package com.drarator.aurora.ui.plugins.plot.logic;

import java.awt.Point;
import java.io.EOFException;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.Map;

public class PlotLegendState implements Externalizable {

	private static final long serialVersionUID = 1L;
	public Map<String, Boolean> _inclusionData;
	public Boolean _wasShown = false;
	public Boolean _visible = false;
	public Point _location;

	/**
	 * Externalizable deserialization needs this public no-argument constructor.
	 */
	public PlotLegendState() {

	}

	/**
	 * The map and Point are copied into new objects, so changing the copy leaves the source alone.
	 * Null Booleans in the source leave this copy's false defaults.
	 */
	public PlotLegendState(PlotLegendState toCopy) {
		if (toCopy._inclusionData != null) {
			_inclusionData = new HashMap<>(toCopy._inclusionData);
		}
		if (toCopy._wasShown != null) {
			_wasShown = toCopy._wasShown;
		}
		if (toCopy._visible != null) {
			_visible = toCopy._visible;
		}
		if (toCopy._location != null) {
			_location = new Point(toCopy._location);
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		_inclusionData = (Map<String, Boolean>) in.readObject();
		// EOF here means the stream ended after the map. Any field read before the end keeps its
		// value, and the rest keep their defaults.
		try {
			_wasShown = in.readBoolean();
			_visible = in.readBoolean();
			_location = (Point) in.readObject();
		} catch (EOFException e) {
			// happens if these values aren't stored, just ignore
		}

	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(_inclusionData);
		out.writeBoolean(_wasShown);
		out.writeBoolean(_visible);
		out.writeObject(_location);
	}
}
