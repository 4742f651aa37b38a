/*
 * A barchart plot element that feeds a label box index into box-sensitive label functions before
 * the inherited formatting runs, and asks for adjacent rectangles to be merged. A standalone
 * box-sensitive function produces an empty string except while per-box labels are being drawn.
 */
package com.drarator.boeing.ui.plugins.barchart.component;

import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.ui.plugins.plot.function.BoxSensitiveElementPropertyFn;
import com.drarator.aurora.ui.plugins.plot.function.CompoundFn;
import com.drarator.aurora.ui.plugins.plot.function.PlotLabelFunction;
import com.drarator.aurora.ui.plugins.spatial.component.SpatialPlotElement;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialPlotEntity;

import java.util.List;

public class BarchartPlotElement extends SpatialPlotElement {
	private static final long serialVersionUID = 6593209661133898288L;

	public BarchartPlotElement(SpatialPlotEntity entity,
			List<ResourceAssignment> rsrcAssns, String snapshotName) {
		super(entity, rsrcAssns, snapshotName);
	}

	@Override
	protected String calcStringFromFunction(PlotLabelFunction fn, Object payload) {
		if (fn instanceof BoxSensitiveElementPropertyFn) {

			/*
			 * Don't process box-sensitive element property functions (whether
			 * alone or in a list); they should only be able to be active in
			 * barchart per-box labels.
			 */
			if (!drawingPerBoxLabels()) {
				// The empty string is returned before the superclass is called, so the function is
				// not evaluated at all.
				return ("");
			} else {
				setPayload(fn, payload);
			}
		} else if (fn instanceof CompoundFn) {
			CompoundFn composite = (CompoundFn) fn;
			List<PlotLabelFunction> functions = composite.getFunctionList();

			// Members of a compound function receive the payload whether or not per-box labels are
			// being drawn.
			for (PlotLabelFunction function : functions) {
				if (function instanceof BoxSensitiveElementPropertyFn) {
					setPayload(function, payload);
				}
			}
		}

		return (super.calcStringFromFunction(fn, payload));
	}

	protected void setPayload(PlotLabelFunction fn, Object payload) {
		// An Integer payload selects that box index and a null payload selects box 0. A payload of
		// any other type leaves the previous index in place. The caller must pass a
		// BoxSensitiveElementPropertyFn, because the cast is unchecked.
		if (payload instanceof Integer) {
			((BoxSensitiveElementPropertyFn) fn)
					.setIndexOfActiveLabelBox(((Integer) payload).intValue());
		} else if (payload == null) {
			((BoxSensitiveElementPropertyFn) fn).setIndexOfActiveLabelBox(0);
		}
	}

	/**
	 * Barcharts should merge rectangles as much as possible.
	 */
	@Override
	protected boolean shouldMergeAdjacentRectangles() {
		return (true);
	}
}
