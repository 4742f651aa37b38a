package com.drarator.aurora.ui.plugins.plot.markup;

import com.drarator.aurora.ui.plugins.plot.component.PlotElement;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Copies markup shapes from one plot into another plot of the same kind (same axis location
 * classes), e.g. for "copy all markup" and for pasting a shape from the clipboard.
 */
public class MarkupCopyPasteUtils {

	private MarkupCopyPasteUtils() {
	}

	/**
	 * Adds a copy of the shape to the target plot's markup. An anchored shape stays anchored when
	 * the target plot has the same plot element; otherwise the anchor is dropped and the copy keeps
	 * the screen place it would have had. With a reference point, the copy is moved so that its
	 * upper left corner lies on that point (its screen size is kept); with null it keeps its
	 * coordinates.
	 * 
	 * @return the new shape
	 */
	public static MarkupShape copyMarkupShapeToNewPlot(MarkupLogic targetLogic, MarkupShape shape, Point referencePoint) {
		// Only the copy is changed below; the original shape keeps its anchor and bounds.
		MarkupShape copy = shape.copy();

		if (copy.isAnchored()) {
			PlotElement element = targetLogic.getAnchoredPlotElement(copy, false);
			if (element != null) {
				// The copy is registered under its anchor key in the target's anchor map, and the
				// list is created the first time that key appears.
				Map<Object, List<MarkupShape>> anchors = targetLogic.getAnchorsMap();
				List<MarkupShape> shapes = anchors.get(copy.getAnchorKey());
				if (shapes == null) {
					shapes = new ArrayList<MarkupShape>();
					anchors.put(copy.getAnchorKey(), shapes);
				}
				shapes.add(copy);
			} else {
				// the offsets are turned into absolute axis values before the anchor is dropped
				Rectangle screenBounds = targetLogic.getScreenBounds(copy);
				copy.setAnchorKey(null);
				targetLogic.setScreenBounds(copy, screenBounds);
			}
		}

		// The screen size is kept and only the corner moves. For example, bounds (40,30,100,20)
		// with reference point (5,5) become (5,5,100,20).
		if (referencePoint != null) {
			Rectangle screenBounds = targetLogic.getScreenBounds(copy);
			screenBounds.setLocation(referencePoint);
			targetLogic.setScreenBounds(copy, screenBounds);
		}

		// The shape is added last, once its anchor and bounds are final.
		targetLogic.addMarkupShape(copy);
		return copy;
	}
}
