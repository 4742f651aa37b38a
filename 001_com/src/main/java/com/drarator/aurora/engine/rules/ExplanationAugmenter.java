package com.drarator.aurora.engine.rules;

import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects, per activity, explanation lines that the application adds to the scheduling
 * explanation the engine reports (for instance what set an activity's date bounds). The lines are
 * gathered while a schedule is prepared and merged into the engine's explanation when the
 * activity's results come back.
 */
public class ExplanationAugmenter {

	/** lines to put before the engine's explanation, per activity */
	protected final Map<Identifier, List<String>> _leadingLines = new HashMap<Identifier, List<String>>();
	/** lines to put after the engine's explanation, per activity */
	protected final Map<Identifier, List<String>> _trailingLines = new HashMap<Identifier, List<String>>();

	/**
	 * Records a line for the activity's explanation. Null lines and lines already recorded for
	 * the activity are ignored.
	 *
	 * @param prepend whether the line goes before the engine's explanation (else after it)
	 */
	public synchronized void addExplanationAugmentation(Identifier activityId, String explanation, boolean prepend) {
		// Locks this object, so lines added while a schedule is prepared and reads of results do
		// not interleave.
		if (explanation == null) {
			return;
		}
		List<String> leading = _leadingLines.get(activityId);
		List<String> trailing = _trailingLines.get(activityId);
		// A line is unique per activity across both lists, so a line first recorded to go before
		// is ignored when it is added again to go after.
		if ((leading != null && leading.contains(explanation)) || (trailing != null && trailing.contains(explanation))) {
			return;
		}
		Map<Identifier, List<String>> target = prepend ? _leadingLines : _trailingLines;
		// Lists keep the order of adding, so lines appear in the order they were recorded.
		List<String> lines = target.get(activityId);
		if (lines == null) {
			lines = new ArrayList<String>();
			target.put(activityId, lines);
		}
		lines.add(explanation);
	}

	/**
	 * @return the engine's explanation of the activity with the recorded lines added before and
	 * after it; the given list is not changed
	 */
	public synchronized List<String> getAugmentedExplanation(Identifier activityId, List<String> explanation) {
		// A new list on each call, so callers may change it without touching the recorded lines.
		List<String> augmented = new ArrayList<String>();
		List<String> leading = _leadingLines.get(activityId);
		if (leading != null) {
			augmented.addAll(leading);
		}
		// A null engine explanation gives only the recorded lines; an activity with nothing
		// recorded gives the engine's lines alone.
		if (explanation != null) {
			augmented.addAll(explanation);
		}
		List<String> trailing = _trailingLines.get(activityId);
		if (trailing != null) {
			augmented.addAll(trailing);
		}
		return augmented;
	}

	/**
	 * Forgets all recorded lines, e.g. before a new schedule is prepared.
	 */
	public synchronized void clearExplanationInfo() {
		_leadingLines.clear();
		_trailingLines.clear();
	}
}
