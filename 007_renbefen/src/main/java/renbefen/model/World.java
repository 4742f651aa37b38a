package renbefen.model;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The objects of a problem and the table of its ground facts. Facts whose predicate no operator
 * changes are static: they live in {@link #staticmodel} and never in the search states.
 */
public class World {
	public final Domain domain;
	public final String name;
	/** Each object with its type, in declaration order. */
	public final Map<String, String> objects = new LinkedHashMap<>();
	/** The static facts (true in every state); its random variables are unused. */
	public State staticmodel;

	private final List<String> factNames = new ArrayList<>();
	private final Map<String, Integer> factIds = new HashMap<>();
	private final Set<String> dynamicPredicates;

	public World(Domain domain, String name) {
		this.domain = domain;
		this.name = name;
		this.staticmodel = new State(this, new BitSet());
		// Computed once here; operators added to the domain later do not change which predicates
		// count as static.
		this.dynamicPredicates = domain.dynamicPredicates();
	}

	/** The number of a ground fact, numbering it if it is new. */
	public synchronized int fact(String predicate, String[] args) {
		String key = Atom.key(predicate, args);
		Integer id = factIds.get(key);
		if (id == null) {
			id = factNames.size();
			factNames.add(key);
			factIds.put(key, id);
		}
		return id;
	}

	/** The number of a ground fact, or -1 if no state or action ever names it. */
	public synchronized int findFact(String predicate, String[] args) {
		Integer id = factIds.get(Atom.key(predicate, args));
		return id == null ? -1 : id;
	}

	public synchronized String factName(int id) {
		return "(" + factNames.get(id) + ")";
	}

	public synchronized int nbFacts() {
		return factNames.size();
	}

	public boolean isStaticFact(String predicate) {
		// Any predicate absent from all effects counts as static, including predicates that were
		// never declared.
		return !dynamicPredicates.contains(predicate);
	}

	/** The objects of {@code type} or of one of its subtypes. */
	public List<String> objectsOfType(String type) {
		// Each call scans all objects; order follows declaration.
		List<String> res = new ArrayList<>();
		for (Map.Entry<String, String> e : objects.entrySet()) {
			if (domain.isSubtype(e.getValue(), type)) {
				res.add(e.getKey());
			}
		}
		return res;
	}

	@Override
	public String toString() {
		return "World " + name + " (" + domain.name + "): " + objects.size() + " objects";
	}
}
