package renbefen.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A planning domain: a type hierarchy rooted at "object", the declared predicates with their
 * argument types, and the operators.
 */
public class Domain {
	public static final String ROOT_TYPE = "object";

	public final String name;
	/** Each type with its parent type; the root has none. */
	public final Map<String, String> types = new LinkedHashMap<>();
	/** Each predicate with the types of its arguments. */
	public final Map<String, List<String>> predicates = new LinkedHashMap<>();
	public final List<Operator> operators = new ArrayList<>();

	public Domain(String name) {
		this.name = name;
		// The root is stored with a null parent; that null ends the walk in isSubtype.
		types.put(ROOT_TYPE, null);
	}

	/** Whether {@code type} is {@code ancestor} or one of its subtypes. */
	public boolean isSubtype(String type, String ancestor) {
		// Follows parent links up to the root, so the type links must have no cycle. A type that
		// is not declared has no parent and matches only itself.
		for (String t = type; t != null; t = types.get(t)) {
			if (t.equals(ancestor)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Linear search that returns the first operator with that name, or null.
	 */
	public Operator getOperator(String name) {
		for (Operator op : operators) {
			if (op.name.equals(name)) {
				return op;
			}
		}
		return null;
	}

	/** The predicates that some operator adds or deletes; all the others never change. */
	public Set<String> dynamicPredicates() {
		Set<String> dyn = new HashSet<>();
		for (Operator op : operators) {
			for (Atom a : op.addEffects) {
				dyn.add(a.predicate);
			}
			for (Atom a : op.delEffects) {
				dyn.add(a.predicate);
			}
		}
		return dyn;
	}

	@Override
	public String toString() {
		return "Domain " + name + ": " + types.size() + " types, " + predicates.size() + " predicates, "
				+ operators.size() + " operators";
	}
}
