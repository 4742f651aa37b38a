/*
 * Grounds each operator of a world's domain into actions by enumerating typed object bindings,
 * then filters those actions against a state's facts. getActions builds a world's action list on
 * the first request and returns the same unmodifiable list on later calls, and both state queries
 * go through it. Static preconditions are tested during grounding against the world's staticmodel,
 * so the actions keep only the dynamic preconditions, as fact numbers.
 */
package renbefen.model;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the successors of a state. The ground actions of each world are computed once and kept in
 * a cache; building them drops every binding whose static preconditions fail.
 */
public class SuccessorsGenerator {
	/**
	 * Keyed by World identity rather than equals, and getActions locks the map itself, so
	 * concurrent first calls for one world ground it only once.
	 */
	private final Map<World, List<Action>> cache = Collections.synchronizedMap(new IdentityHashMap<>());

	/** The ground actions of {@code world}, built on first use. */
	public List<Action> getActions(World world) {
		synchronized (cache) {
			List<Action> actions = cache.get(world);
			if (actions == null) {
				actions = Collections.unmodifiableList(ground(world));
				cache.put(world, actions);
			}
			return actions;
		}
	}

	/** The states reached by every applicable action that changes something. */
	public List<State> generateSuccessors(State s) {
		List<State> succs = new ArrayList<>();
		for (Action a : getActions(s.world)) {
			if (a.isApplicable(s.facts)) {
				State next = s.apply(a);
				// An applicable action whose effects leave the fact set unchanged yields no
				// successor, which keeps self-loops out of the search.
				if (!next.facts.equals(s.facts)) {
					succs.add(next);
				}
			}
		}
		return succs;
	}

	/** The ground actions applicable in {@code s}. */
	public List<Action> applicableActions(State s) {
		List<Action> res = new ArrayList<>();
		for (Action a : getActions(s.world)) {
			if (a.isApplicable(s.facts)) {
				res.add(a);
			}
		}
		return res;
	}

	private static List<Action> ground(World world) {
		List<Action> res = new ArrayList<>();
		for (Operator op : world.domain.operators) {
			int n = op.paramNames.size();
			List<List<String>> candidates = new ArrayList<>();
			for (String type : op.paramTypes) {
				candidates.add(world.objectsOfType(type));
			}
			// Each static precondition is checked as soon as its last parameter is bound.
			List<List<Atom>> staticChecks = new ArrayList<>();
			// At least one slot exists so that a parameterless operator still has a list for its
			// static preconditions, which all land in slot 0.
			for (int i = 0; i < Math.max(n, 1); i++) {
				staticChecks.add(new ArrayList<>());
			}
			for (Atom p : op.preconditions) {
				if (world.isStaticFact(p.predicate)) {
					// A precondition with no terms stays at 0 and is checked when the first
					// parameter is bound. For a precondition on ?a and ?c with parameters (?a ?b
					// ?c), last is 2.
					int last = 0;
					for (String t : p.terms) {
						last = Math.max(last, op.paramNames.indexOf(t));
					}
					staticChecks.get(last).add(p);
				}
			}
			bind(world, op, candidates, staticChecks, new String[n], 0, res);
		}
		return res;
	}

	private static void bind(World world, Operator op, List<List<String>> candidates, List<List<Atom>> staticChecks,
			String[] args, int i, List<Action> res) {
		// Static checks that involve a parameter were made as each binding was chosen, but with no
		// parameters slot 0 was never tested, so it is tested here.
		if (i == args.length) {
			if (args.length == 0 && !staticHold(world, op, staticChecks.get(0), args)) {
				return;
			}
			List<Integer> pre = new ArrayList<>();
			for (Atom p : op.preconditions) {
				if (!world.isStaticFact(p.predicate)) {
					pre.add(world.fact(p.predicate, instantiate(op, p, args)));
				}
			}
			// args is reused by the enumeration, so the action gets its own copy.
			res.add(new Action(op, args.clone(), toArray(pre), facts(world, op, op.addEffects, args),
					facts(world, op, op.delEffects, args)));
			return;
		}
		for (String obj : candidates.get(i)) {
			args[i] = obj;
			if (staticHold(world, op, staticChecks.get(i), args)) {
				bind(world, op, candidates, staticChecks, args, i + 1, res);
			}
		}
		args[i] = null;
	}

	private static boolean staticHold(World world, Operator op, List<Atom> checks, String[] args) {
		for (Atom p : checks) {
			int id = world.findFact(p.predicate, instantiate(op, p, args));
			// A fact that was never numbered cannot be in staticmodel, so -1 means the
			// precondition is false for this binding.
			if (id < 0 || !world.staticmodel.holds(id)) {
				return false;
			}
		}
		return true;
	}

	private static String[] instantiate(Operator op, Atom a, String[] args) {
		String[] terms = new String[a.terms.length];
		for (int k = 0; k < terms.length; k++) {
			terms[k] = args[op.paramNames.indexOf(a.terms[k])];
		}
		return terms;
	}

	private static int[] facts(World world, Operator op, List<Atom> atoms, String[] args) {
		BitSet ids = new BitSet();
		for (Atom a : atoms) {
			ids.set(world.fact(a.predicate, instantiate(op, a, args)));
		}
		// Collecting the ids into a BitSet drops duplicate facts and returns them in ascending
		// order.
		return ids.stream().toArray();
	}

	private static int[] toArray(List<Integer> l) {
		return l.stream().mapToInt(Integer::intValue).distinct().toArray();
	}
}
