package com.drarator.aurora.ui.plugins.plot.constraints;

import com.google.common.collect.Lists;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;

import java.awt.Stroke;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Helper that provides and keeps track of the strokes a constraint has. */
class ConstraintStrokesProvider {

	/** The number of stroked constraints we can afford to have. */
	private static final int NUM_SPECIAL_CONSTRAINTS_THRESHOLD = 500;

	/**
	 * Fall back strokes.
	 */
	private static final List<Stroke> FALLBACK_STROKES = Lists.newArrayList(ConstraintStyleFactory.DEFAULT_STROKE);

	/**
	 * Fall back highlight strokes.
	 */
	private static final List<Stroke> FALLBACK_HIGHLIGHT_STROKES =
		Lists.newArrayList(ConstraintStyleFactory.DEFAULT_HIGHLIGHT_STROKE);

	/** Maps from each constraint to all of its strokes (in order) and the highlight strokes. */
	private Map<ConstraintWrapper, List<Stroke>> _strokesMap = new HashMap<ConstraintWrapper, List<Stroke>>();

	/** The constraints to highlight. */
	private List<ConstraintWrapper> _highlighted = new ArrayList<ConstraintWrapper>();

	/** The number of specially stroked constraints. */
	private int _numSpecialConstraints = 0;

	/** We have exceeded the max number of specially stroked constraints. */
	private boolean _numSpecialConstraintsThresholdExceeded = false;


	/** C'tor. */
	ConstraintStrokesProvider() {
		super();
	}


	/** Sets the strokes to use for this constraint and whether it is marked for highlight or not. */
	void registerStrokes(ConstraintWrapper constraint, List<Stroke> strokes, boolean highlight) {
		// Highlight state is recorded even past the threshold, because the fallback strokes still
		// depend on it.
		if (highlight) _highlighted.add(constraint);

		// Once the threshold has been exceeded, no strokes are stored again, until a new provider
		// is created.
		if (_numSpecialConstraintsThresholdExceeded) return;

		if (hasSpecialStrokes(strokes)) {
			++_numSpecialConstraints;
			// The 501st special constraint trips the limit. All stored strokes are then dropped,
			// so every constraint falls back to default strokes, not only the later ones.
			if (_numSpecialConstraints > NUM_SPECIAL_CONSTRAINTS_THRESHOLD) {
				_numSpecialConstraintsThresholdExceeded = true;
				_strokesMap.clear();
				return;
			}
		}

		// Constraints drawn only with default strokes are stored without counting toward the
		// limit.
		_strokesMap.put(constraint, strokes);
	}

	/**
	 * Return whether we have exceeded the number of creatable strokes. If this number is exceeded, the strokes map is
	 * cleared.
	 */
	boolean getNumSpecialConstraintsThresholdExceeded() {
		return _numSpecialConstraintsThresholdExceeded;
	}

	/** Returns all strokes in order for this constraint or the fallback stroke. */
	List<Stroke> getStrokes(ConstraintWrapper constraint) {
		/*
		 * If we have exceeded the threshold: - the strokes map is empty - we need to find out, if this constraint is
		 * highlighted - return the corresponding fallback strokes.
		 */
		if (_numSpecialConstraintsThresholdExceeded) {
			boolean highlight = _highlighted.contains(constraint);
			return (highlight) ? FALLBACK_HIGHLIGHT_STROKES : FALLBACK_STROKES;
		}

		// Null is returned for a constraint that was never registered.
		return _strokesMap.get(constraint);
	}

	/** Cleans up memory - but don't call if more strokes may be used for factory. */
	void cleanUp() {
		// The threshold flag is not reset here, so a provider that has exceeded it keeps returning
		// fallback strokes.
		_strokesMap.clear();
		_highlighted.clear();
	}

	/**
	 * Determines whether any of the given strokes differs from the default stroke and the default highlight stroke.
	 * 
	 * @param 	strokes The strokes to check.
	 * @return True if at least one stroke is neither of the default strokes.
	 */
	private static boolean hasSpecialStrokes(final List<Stroke> strokes) {
		for (Stroke stroke : strokes) {
			// This is an identity comparison: only the shared default instances count as
			// non-special, and an equal copy of a default stroke counts as special.
			if (stroke != ConstraintStyleFactory.DEFAULT_STROKE
					&& stroke != ConstraintStyleFactory.DEFAULT_HIGHLIGHT_STROKE) {
				return true;
			}
		}

		return false;
	}
}
