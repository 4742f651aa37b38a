package renbefen.model;

import java.util.ArrayList;
import java.util.List;

import stats.Distribution;

/**
 * An action schema of the domain: typed parameters, positive preconditions, add and delete
 * effects, a cost and a duration.
 */
public class Operator {
	public final String name;
	/**
	 * paramNames and paramTypes run in parallel: index i gives the name and type of parameter i.
	 */
	public final List<String> paramNames = new ArrayList<>();
	public final List<String> paramTypes = new ArrayList<>();
	public final List<Atom> preconditions = new ArrayList<>();
	public final List<Atom> addEffects = new ArrayList<>();
	public final List<Atom> delEffects = new ArrayList<>();
	/**
	 * Defaults apply when the domain gives none: a cost of 1 and a constant duration of 1.
	 */
	public double cost = 1.0;
	public Distribution duration = Distribution.constant(1.0);

	public Operator(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name + paramNames;
	}
}
