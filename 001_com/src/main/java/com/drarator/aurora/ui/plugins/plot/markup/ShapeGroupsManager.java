/*
 * Keeps the shapes of each group laid out around the group's anchored shape. moveCompanionShapes
 * shifts a shape's companions by the same delta. storeCompanionOffsets records each member's
 * offset from the anchor, and restoreCompanionOffsets later puts members back at those offsets
 * from wherever the anchor now is. The _ignoreMoveCalls flag is shared by all of these and blocks
 * move handling while bounds are being set.
 */
package com.drarator.aurora.ui.plugins.plot.markup;

import com.drarator.aurora.util.Pair;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ShapeGroupsManager {
	private MarkupLayer _markupLayer;
	private MarkupLogic _markupLogic;
	private boolean _ignoreMoveCalls;
	private Map<MarkupShape, Map<MarkupShape, Pair<Integer, Integer>>> _offsets;

	ShapeGroupsManager(MarkupLayer markupLayer) {
		_ignoreMoveCalls = false;
		_offsets = new HashMap<>();
		_markupLayer = markupLayer;
		_markupLogic = _markupLayer.getLogic();
	}

	/**
	 * Moves every companion of shape by the same screen delta; for example, (5, -3) moves a
	 * companion at (10, 10) to (15, 7). The flag turns away nested calls made while those
	 * companions are being set.
	 */
	void moveCompanionShapes(MarkupShape shape, int xDelta, int yDelta) {
		if (_ignoreMoveCalls) {
			return;
		}

		_ignoreMoveCalls = true;

		for (MarkupShape mShape : _markupLogic.getCompanionShapes(shape)) {
			Rectangle bounds = getRealBounds(mShape);
			bounds.x += xDelta;
			bounds.y += yDelta;
			_markupLogic.setScreenBounds(mShape, bounds);
		}

		_ignoreMoveCalls = false;
	}

	void storeCompanionOffsets() {
		_offsets.clear();
		for (List<MarkupShape> shapeGroup : _markupLogic.getShapeGroups()) {
			MarkupShape anchoredShape = findAnchoredShape(shapeGroup);
			if (anchoredShape == null) {
				continue;
			}

			Map<MarkupShape, Pair<Integer, Integer>> offsets = new HashMap<>();
			Point anchoredShapeLocation = getRealBounds(anchoredShape)
					.getLocation();
			// Offsets are measured from top-left to top-left: an anchor at (100, 50) and a member
			// at (130, 40) give (30, -10).
			for (MarkupShape shape : shapeGroup) {
				if (shape == anchoredShape) {
					continue;
				}
				Point shapeLocation = getRealBounds(shape).getLocation();
				int xDelta = shapeLocation.x - anchoredShapeLocation.x;
				int yDelta = shapeLocation.y - anchoredShapeLocation.y;
				offsets.put(shape, new Pair<>(xDelta, yDelta));
			}
			_offsets.put(anchoredShape, offsets);
		}
	}

	void restoreCompanionOffsets() {
		_ignoreMoveCalls = true;
		for (List<MarkupShape> shapeGroup : _markupLogic.getShapeGroups()) {
			MarkupShape anchoredShape = findAnchoredShape(shapeGroup);
			// Groups with no anchor, no stored offsets, or a hidden anchor component are left
			// where they are.
			if (anchoredShape == null || !_offsets.containsKey(anchoredShape)
					|| !_markupLayer.getMarkupComponent(anchoredShape)
							.isVisible()) {
				continue;
			}

			Map<MarkupShape, Pair<Integer, Integer>> offsets = _offsets
					.get(anchoredShape);
			Point anchoredShapeLocation = getRealBounds(anchoredShape)
					.getLocation();
			for (MarkupShape shape : shapeGroup) {
				if (shape == anchoredShape || !offsets.containsKey(shape)) {
					continue;
				}
				Pair<Integer, Integer> deltas = offsets.get(shape);
				int xDelta = deltas.getFirst();
				int yDelta = deltas.getSecond();
				Dimension shapeSize = getRealBounds(shape).getSize();
				// Size is kept and only the location changes: with the anchor moved to (200, 60),
				// the (30, -10) offset places the member at (230, 50).
				int xNew = anchoredShapeLocation.x + xDelta;
				int yNew = anchoredShapeLocation.y + yDelta;
				_markupLogic.setScreenBounds(shape, new Rectangle(new Point(
						xNew, yNew), shapeSize));
			}
		}
		_ignoreMoveCalls = false;
	}

	/**
	 * Replaces the map by reference. getOffsets likewise hands out the live map, which
	 * storeCompanionOffsets clears in place.
	 */
	void setOffsets(Map<MarkupShape, Map<MarkupShape, Pair<Integer, Integer>>> offsets) {
		_offsets = offsets;
	}

	Map<MarkupShape, Map<MarkupShape, Pair<Integer, Integer>>> getOffsets() {
		return _offsets;
	}

	void setIgnoreMoveCalls(boolean ignore) {
		_ignoreMoveCalls = ignore;
	}

	/**
	 * The first anchored shape in list order wins; the result is null when none is anchored.
	 */
	private MarkupShape findAnchoredShape(List<MarkupShape> shapeGroup) {
		MarkupShape result = null;
		for (MarkupShape shape : shapeGroup) {
			if (shape.isAnchored()) {
				result = shape;
				break;
			}
		}
		return result;
	}

	private Rectangle getRealBounds(MarkupShape shape) {
		return _markupLayer.getMarkupComponent(shape).getRealBounds();
	}
}
