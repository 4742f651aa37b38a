package fcm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A concept of a fuzzy cognitive map: its value (output) in [0, 1], the weighted sum it last
 * received from the concepts that influence it (input), and how many ticks a change of its value
 * takes. Input concepts are set from outside and never recomputed.
 */
public class Concept {
	private final String name;
	private final String fancyName;
	private final boolean inputConcept;
	private final int duration;
	private final List<Influence> influences = new ArrayList<>();
	private double input;
	private double output;

	/** An edge into this concept: the concept that acts on it and the weight of its action. */
	public static final class Influence {
		public final Concept source;
		public final double weight;

		Influence(Concept source, double weight) {
			this.source = source;
			this.weight = weight;
		}
	}

	public Concept(String name, String fancyName, boolean inputConcept, int duration) {
		this.name = name;
		this.fancyName = fancyName == null ? name : fancyName;
		this.inputConcept = inputConcept;
		// A duration of zero or less becomes 1, so a change of value always waits at least one
		// tick.
		this.duration = Math.max(1, duration);
	}

	public String getName() {
		return name;
	}

	/** The name to show to a user (the plain name when the map gives none). */
	public String getFancyName() {
		return fancyName;
	}

	public boolean isAnInputConcept() {
		return inputConcept;
	}

	/** Whether no other concept acts on this one. */
	public boolean hasNoPrecondition() {
		// A concept with no influence is never recomputed by the runner, so it keeps its value as
		// an input concept does.
		return influences.isEmpty();
	}

	public int getDuration() {
		return duration;
	}

	void addInfluence(Concept source, double weight) {
		influences.add(new Influence(source, weight));
	}

	public List<Influence> getInfluences() {
		// Read-only view: edges are added only through addInfluence, from inside this package.
		return Collections.unmodifiableList(influences);
	}

	public double getInput() {
		return input;
	}

	public void setInput(double input) {
		this.input = input;
	}

	public double getOutput() {
		return output;
	}

	public void setOutput(double output) {
		this.output = output;
	}

	@Override
	public String toString() {
		return name + "=" + output;
	}
}
