package com.drarator.aurora.ui.plugins.plot.logic;

import com.drarator.aurora.ui.plugins.plot.markup.MarkupShape;
import com.drarator.aurora.util.Pair;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.OptionalDataException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Saved markup of a plot: the markup shapes, their anchors, the groups of shapes that move
 * together and the offsets between the shapes of a group. Any field may be null.
 */
public class MarkupState implements Externalizable {
	/**
	 * Changing this value breaks reading markup saved earlier.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Public and mutable; any of these fields may be null.
	 */
	public List<MarkupShape> _markupShapes;

	/** Not saved; the shapes keep their anchor keys themselves. */
	public Map<Object, List<MarkupShape>> _anchors;

	public List<List<MarkupShape>> _shapeGroups;

	public Map<MarkupShape, Map<MarkupShape, Pair<Integer, Integer>>> _offsets;

	/** Required by Externalizable. */
	public MarkupState() {
	}

	/**
	 * Copies the collections (not the shapes), so the copy can be changed without touching the
	 * original's lists and maps.
	 */
	public MarkupState(MarkupState other) {
		if (other._markupShapes != null) {
			_markupShapes = new ArrayList<MarkupShape>(other._markupShapes);
		}
		if (other._anchors != null) {
			_anchors = new HashMap<Object, List<MarkupShape>>();
			for (Map.Entry<Object, List<MarkupShape>> entry : other._anchors.entrySet()) {
				// Each anchor list is copied, and a null list stays null.
				_anchors.put(entry.getKey(), entry.getValue() == null ? null : new ArrayList<MarkupShape>(entry.getValue()));
			}
		}
		if (other._shapeGroups != null) {
			_shapeGroups = new ArrayList<List<MarkupShape>>();
			for (List<MarkupShape> group : other._shapeGroups) {
				_shapeGroups.add(group == null ? null : new ArrayList<MarkupShape>(group));
			}
		}
		if (other._offsets != null) {
			_offsets = new HashMap<MarkupShape, Map<MarkupShape, Pair<Integer, Integer>>>();
			for (Map.Entry<MarkupShape, Map<MarkupShape, Pair<Integer, Integer>>> entry : other._offsets.entrySet()) {
				// The inner offset maps are copied, but the Pair values are shared with the
				// original.
				_offsets.put(entry.getKey(),
					entry.getValue() == null ? null : new HashMap<MarkupShape, Pair<Integer, Integer>>(entry.getValue()));
			}
		}
	}

	/**
	 * Older streams end after the shape list, which leaves groups and offsets null.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// The read order has to match writeExternal: shapes, then groups, then offsets.
		_markupShapes = (List<MarkupShape>)in.readObject();
		try {
			// A stream that ends here throws OptionalDataException. The groups and offsets then
			// keep what was read so far, or stay null.
			_shapeGroups = (List<List<MarkupShape>>)in.readObject();
			_offsets = (Map<MarkupShape, Map<MarkupShape, Pair<Integer, Integer>>>)in.readObject();
		} catch (OptionalDataException e) {
			// older files end after the markup shapes
		}
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// The anchors are not written, so _anchors is null after reading.
		out.writeObject(_markupShapes);
		out.writeObject(_shapeGroups);
		out.writeObject(_offsets);
	}
}
