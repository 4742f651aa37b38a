/*
 * Tracks and changes the stacking of the layer's visible markup components. reset() snapshots the
 * visible components sorted by the layer's z order, and the can* and move methods all read that
 * snapshot, so reset must come first; index 0 of the snapshot is treated as the front.
 * trackZPositions and reassignZPositions form a separate pair: the first records each visible
 * shape's z order, and the second later sorts visible components by those records and renumbers
 * them 0, 1, 2 and so on.
 */
package com.drarator.aurora.ui.plugins.plot.markup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZOrderManager {
	private class ComparatorBasedOnCurrentZPosition implements
			Comparator<MarkupComponent> {

		public int compare(MarkupComponent muComp1, MarkupComponent muComp2) {
			Integer z1 = _layer.getComponentZOrder(muComp1);
			Integer z2 = _layer.getComponentZOrder(muComp2);
			return z1.compareTo(z2);
		}
	}

	/**
	 * Shapes with no recorded position get Integer.MAX_VALUE, so they sort after all recorded
	 * ones; because Collections.sort is stable, several such shapes keep the layer's listing
	 * order.
	 */
	private class ComparatorBasedOnPreviousZPosition implements
			Comparator<MarkupComponent> {

		public int compare(MarkupComponent muComp1, MarkupComponent muComp2) {
			MarkupShape muShape1 = muComp1.getShape();
			Integer i1 = _trackedZPositions.containsKey(muShape1) ? _trackedZPositions
					.get(muShape1) : Integer.MAX_VALUE;
			MarkupShape muShape2 = muComp2.getShape();
			Integer i2 = _trackedZPositions.containsKey(muShape2) ? _trackedZPositions
					.get(muShape2) : Integer.MAX_VALUE;
			return i1.compareTo(i2);
		}
	}

	private MarkupLayer _layer;
	private List<MarkupComponent> _visibleComps;
	private Map<MarkupShape, Integer> _trackedZPositions;
	private Comparator<MarkupComponent> _compCurr;
	private Comparator<MarkupComponent> _compPrev;

	ZOrderManager(MarkupLayer layer) {
		_layer = layer;
		_visibleComps = new ArrayList<>();
		_trackedZPositions = new HashMap<>();
		_compCurr = new ComparatorBasedOnCurrentZPosition();
		_compPrev = new ComparatorBasedOnPreviousZPosition();
	}

	void reset() {
		_visibleComps.clear();
		for (MarkupComponent muComp : _layer.getMarkupComponents()) {
			if (muComp.isVisible()) {
				_visibleComps.add(muComp);
			}
		}
		Collections.sort(_visibleComps, _compCurr);
	}

	boolean canBringToFront(MarkupComponent muComp) {
		// A component missing from the snapshot gives index -1 and so returns false.
		if (_visibleComps.indexOf(muComp) > 0) {
			return true;
		}
		return false;
	}

	boolean canSendToBack(MarkupComponent muComp) {
		int lastIndex = _visibleComps.size() - 1;
		// For a component missing from the snapshot, indexOf gives -1, which is below lastIndex
		// for any non-empty list, so this returns true.
		if (_visibleComps.indexOf(muComp) < lastIndex) {
			return true;
		}
		return false;
	}

	boolean canBringForward(MarkupComponent muComp) {
		if (findComponentThatOverlapsAbove(muComp) != null) {
			return true;
		}
		return false;
	}

	boolean canSendBackward(MarkupComponent muComp) {
		if (findComponentThatOverlapsBelow(muComp) != null) {
			return true;
		}
		return false;
	}

	void bringToFront(MarkupComponent muComp) {
		// Takes the z order of the front entry of the snapshot, so the snapshot must be non-empty.
		int newZ = _layer.getComponentZOrder(_visibleComps.get(0));
		_layer.setComponentZOrder(muComp, newZ);
	}

	void sendToBack(MarkupComponent muComp) {
		int lastIndex = _visibleComps.size() - 1;
		int newZ = _layer.getComponentZOrder(_visibleComps.get(lastIndex));
		_layer.setComponentZOrder(muComp, newZ);
	}

	void bringForward(MarkupComponent muComp) {
		// Only valid when canBringForward is true, since it needs an overlapping component above
		// in the snapshot.
		MarkupComponent otherMuComp = findComponentThatOverlapsAbove(muComp);
		int newZ = _layer.getComponentZOrder(otherMuComp);
		_layer.setComponentZOrder(muComp, newZ);
	}

	void sendBackward(MarkupComponent muComp) {
		MarkupComponent otherMuComp = findComponentThatOverlapsBelow(muComp);
		int newZ = _layer.getComponentZOrder(otherMuComp);
		_layer.setComponentZOrder(muComp, newZ);
	}

	int getPosition(MarkupComponent muComp) {
		return _visibleComps.indexOf(muComp);
	}

	void trackZPositions() {
		_trackedZPositions.clear();
		for (MarkupComponent muComp : _layer.getMarkupComponents()) {
			if (muComp.isVisible()) {
				int z = _layer.getComponentZOrder(muComp);
				_trackedZPositions.put(muComp.getShape(), z);
			}
		}
	}

	void reassignZPositions() {
		List<MarkupComponent> newVisibleComps = new ArrayList<>();
		for (MarkupComponent muComp : _layer.getMarkupComponents()) {
			if (muComp.isVisible()) {
				newVisibleComps.add(muComp);
			}
		}
		Collections.sort(newVisibleComps, _compPrev);
		for (int i = 0; i < newVisibleComps.size(); ++i) {
			// Renumbering compacts the order: recorded z orders 2, 5 and 9 become 0, 1 and 2, with
			// untracked components placed after them.
			_layer.setComponentZOrder(newVisibleComps.get(i), i);
		}
	}

	/**
	 * Walks from the component toward the front and returns the nearest one whose bounds intersect
	 * its own, or null if none does; for example, from index 3 it checks 2, then 1, then 0.
	 */
	private MarkupComponent findComponentThatOverlapsAbove(MarkupComponent muComp) {
		MarkupComponent result = null;
		int index = _visibleComps.indexOf(muComp);
		for (int i = index - 1; i >= 0 && result == null; --i) {
			MarkupComponent otherMuComp = _visibleComps.get(i);
			if (otherMuComp.getBounds().intersects(
					muComp.getBounds())) {
				result = otherMuComp;
			}
		}
		return result;
	}

	private MarkupComponent findComponentThatOverlapsBelow(MarkupComponent muComp) {
		MarkupComponent result = null;
		int index = _visibleComps.indexOf(muComp);
		int lastIndex = _visibleComps.size() - 1;
		for (int i = index + 1; i <= lastIndex && result == null; ++i) {
			MarkupComponent otherMuComp = _visibleComps.get(i);
			if (otherMuComp.getBounds().intersects(
					muComp.getBounds())) {
				result = otherMuComp;
			}
		}
		return result;
	}
}
