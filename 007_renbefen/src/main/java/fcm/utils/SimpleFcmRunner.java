/*
 * Drives a CognitiveMap tick by tick. It reads each concept's influences and outputs, writes back
 * inputs and outputs, and advances the map's own tick counter. The map must be set first, and the
 * caller should reset its counter, because the loop limit is compared with that count.
 */
package fcm.utils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import fcm.CognitiveMap;
import fcm.Concept;

import renbefen.planner.Planner;

/**
 * Runs a fuzzy cognitive map until its values settle. At each tick every non-input concept
 * receives the weighted sum of the values acting on it (its input) and aims at that sum cut to
 * [0, 1]; a concept with a duration of d ticks takes its new value once the aim has stayed away
 * from its value for d ticks (the extended, timed map). The run stops when no concept is waiting
 * for a change, or after the maximum number of ticks.
 */
public class SimpleFcmRunner {
	private final double epsilon;
	private final int maxIterations;
	private CognitiveMap map;

	public SimpleFcmRunner(double epsilon, int maxIterations) {
		this.epsilon = epsilon;
		this.maxIterations = maxIterations;
	}

	public void setMap(CognitiveMap map) {
		this.map = map;
	}

	public CognitiveMap getMap() {
		return map;
	}

	/** Runs the timed map to convergence; true if it settled within the maximum number of ticks. */
	public boolean converge_efcm() {
		if (map == null) {
			throw new IllegalStateException("No map to run");
		}
		// Counts, per concept name, how many ticks in a row its aim has differed from its value.
		// The entry is dropped once the value changes or the aim comes back within epsilon.
		Map<String, Integer> waiting = new HashMap<>();
		StringBuilder traces = new StringBuilder();
		while (map.getNbTicks() < maxIterations) {
			// The aims are all computed from the values of the previous tick.
			Map<Concept, Double> aims = new LinkedHashMap<>();
			for (Concept c : map.getConcepts().values()) {
				if (!c.isAnInputConcept() && !c.hasNoPrecondition()) {
					double sum = 0;
					for (Concept.Influence i : c.getInfluences()) {
						sum += i.weight * i.source.getOutput();
					}
					c.setInput(sum);
					aims.put(c, Math.min(1.0, Math.max(0.0, sum)));
				}
			}
			map.incNbTicks();
			boolean pending = false;
			for (Map.Entry<Concept, Double> e : aims.entrySet()) {
				Concept c = e.getKey();
				if (Math.abs(e.getValue() - c.getOutput()) < epsilon) {
					waiting.remove(c.getName());
					continue;
				}
				// With a duration of 3, an aim that stays away on ticks 1, 2 and 3 gives counts 1,
				// 2 and 3, and the value changes on tick 3. A duration of 0 or 1 changes on the
				// first tick.
				int ticks = waiting.merge(c.getName(), 1, Integer::sum);
				if (ticks >= c.getDuration()) {
					String line = "tick " + map.getNbTicks() + ": " + c.getName() + " " + c.getOutput() + " -> " + e.getValue();
					traces.append(line).append('\n');
					if (Planner.debugLevel >= 3) {
						System.out.println(line);
					}
					c.setOutput(e.getValue());
					waiting.remove(c.getName());
				}
				// This is set even when the value has just changed, so a true result needs one
				// more tick in which every aim lies within epsilon.
				pending = true;
			}
			if (!pending) {
				map.lastExecutionTraces = traces.toString();
				return true;
			}
		}
		// When the ticks run out, the traces are still stored, and false means some concept was
		// still waiting.
		map.lastExecutionTraces = traces.toString();
		return false;
	}
}
