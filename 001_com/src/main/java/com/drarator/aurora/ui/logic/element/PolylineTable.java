package com.drarator.aurora.ui.logic.element;

import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * The polylines leaving one arrangeable, keyed by the target element and its qualifier (the
 * section the target is drawn in).
 */
public class PolylineTable {

	/**
	 * Shared empty table, returned when a node has no polylines; it cannot be changed.
	 */
	public static final PolylineTable EMPTY = new PolylineTable(Collections.<TargetKey, Polyline>emptyMap());

	private final Map<TargetKey, Polyline> _polylines;

	public PolylineTable() {
		// Insertion-ordered, so getTargets lists targets in the order they were first set.
		_polylines = new LinkedHashMap<TargetKey, Polyline>();
	}

	private PolylineTable(Map<TargetKey, Polyline> polylines) {
		_polylines = polylines;
	}

	/**
	 * A changeable copy of the given table; later additions or removals in either table do not
	 * show in the other.
	 */
	public PolylineTable(PolylineTable table) {
		// Only the map is copied; the Polyline objects are shared, so bend points changed through
		// one table show in the other.
		_polylines = new LinkedHashMap<TargetKey, Polyline>(table._polylines);
	}

	public void setPolyline(Identifier target, Object targetQualifier, Polyline polyline) {
		// Replaces any polyline already stored for the same target and qualifier.
		_polylines.put(new TargetKey(target, targetQualifier), polyline);
	}

	public void setPolyline(Arrangeable target, Polyline polyline) {
		setPolyline(target.getUniqueName(), target.getQualifier(), polyline);
	}

	/**
	 * Returns the polyline to the target, or the shared {@link Polyline#EMPTY} if there is none.
	 */
	public Polyline getPolyline(Identifier target, Object targetQualifier) {
		Polyline polyline = _polylines.get(new TargetKey(target, targetQualifier));
		// Never null, so callers can test for the shared EMPTY by identity.
		return polyline == null ? Polyline.EMPTY : polyline;
	}

	public Polyline getPolyline(Arrangeable target) {
		return getPolyline(target.getUniqueName(), target.getQualifier());
	}

	/**
	 * Unlike getPolyline, this returns null when there is no polyline to the target.
	 */
	public Polyline removePolyline(Identifier target, Object targetQualifier) {
		return _polylines.remove(new TargetKey(target, targetQualifier));
	}

	/**
	 * The targets that have a polyline, in insertion order; the set is a read-only view.
	 */
	public Set<TargetKey> getTargets() {
		return Collections.unmodifiableSet(_polylines.keySet());
	}

	public boolean isEmpty() {
		return _polylines.isEmpty();
	}

	public int size() {
		return _polylines.size();
	}

	/**
	 * Key of a polyline: the target element's identifier and the target's qualifier (which may
	 * be null).
	 */
	public static class TargetKey {
		private final Identifier _id;
		private final Object _qualifier;

		public TargetKey(Identifier id, Object qualifier) {
			_id = id;
			_qualifier = qualifier;
		}

		public Identifier getId() {
			return _id;
		}

		public Object getQualifier() {
			return _qualifier;
		}

		/**
		 * Same values as getId and getQualifier.
		 */
		public Identifier getFirst() {
			return _id;
		}

		public Object getSecond() {
			return _qualifier;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (!(o instanceof TargetKey)) {
				return false;
			}
			TargetKey other = (TargetKey)o;
			// Null-tolerant on both parts; a null qualifier matches only a null qualifier.
			return Objects.equals(_id, other._id) && Objects.equals(_qualifier, other._qualifier);
		}

		@Override
		public int hashCode() {
			// Built from the same two fields as equals, so equal keys hash alike.
			return Objects.hash(_id, _qualifier);
		}

		@Override
		public String toString() {
			return "(" + _id + ", " + _qualifier + ")";
		}
	}
}
