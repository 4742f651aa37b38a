package renbefen.model;

import java.util.Arrays;

/**
 * A predicate applied to terms. In an operator the terms are parameter names ("?r"); in a problem
 * they are object names.
 */
public class Atom {
	public final String predicate;
	public final String[] terms;

	public Atom(String predicate, String[] terms) {
		this.predicate = predicate;
		this.terms = terms;
	}

	/** Key used to intern a ground atom: the predicate and its terms separated by spaces. */
	public static String key(String predicate, String[] terms) {
		// For example, predicate "at" with terms {"r1", "l2"} gives "at r1 l2".
		StringBuilder s = new StringBuilder(predicate);
		for (String t : terms) {
			s.append(' ').append(t);
		}
		return s.toString();
	}

	@Override
	public boolean equals(Object o) {
		// Terms are compared by content, so atoms built from distinct arrays with the same terms
		// are equal and hash alike.
		return o instanceof Atom && ((Atom) o).predicate.equals(predicate) && Arrays.equals(((Atom) o).terms, terms);
	}

	@Override
	public int hashCode() {
		return predicate.hashCode() * 31 + Arrays.hashCode(terms);
	}

	@Override
	public String toString() {
		return "(" + key(predicate, terms) + ")";
	}
}
