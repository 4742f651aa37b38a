/*
 * Parses a domain by recursive descent over Lexer tokens and fills a Domain as it goes. Domain()
 * reads the header, then loops over parenthesised sections in any order and number, and consumes
 * each section's closing ')'. Each section is checked against what earlier ones added: types must
 * already be declared, and atoms need a declared predicate and variables among the action's
 * parameters. So :types must come before :predicates, and :predicates and :parameters must come
 * before any precondition or effect that uses them.
 */
package renbefen.parser;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import renbefen.model.Atom;
import renbefen.model.Domain;
import renbefen.model.Operator;
import stats.Distribution;

/**
 * Reads a domain file:
 * <pre>
 * (define (domain NAME)
 *   (:types TYPE... [- PARENT] ...)                      ; optional, the root type is "object"
 *   (:predicates (PRED ?x... [- TYPE] ...) ...)
 *   (:action NAME
 *     :parameters (?x... [- TYPE] ...)
 *     :precondition (and ATOM...)                        ; or one ATOM; optional
 *     :effect (and ATOM... (not ATOM)...)                ; or one literal
 *     :cost NUMBER                                       ; optional, 1 by default
 *     :duration NUMBER | (uniform MIN MAX) | (normal MEAN SD)))  ; optional, 1 by default
 * </pre>
 * Preconditions are positive atoms over the action's parameters.
 */
public class DomainParser extends AbstractParser {

	public DomainParser(Reader reader) throws ParseException {
		super(reader);
	}

	public Domain Domain() throws ParseException {
		expect("(");
		expect("define");
		expect("(");
		expect("domain");
		Domain domain = new Domain(name());
		expect(")");
		while (at("(")) {
			lex.next();
			if (at(":types")) {
				lex.next();
				Types(domain);
			} else if (at(":predicates")) {
				lex.next();
				Predicates(domain);
			} else if (at(":action")) {
				lex.next();
				domain.operators.add(Action(domain));
			} else {
				throw lex.error("expected :types, :predicates or :action");
			}
			expect(")");
		}
		expect(")");
		end();
		return domain;
	}

	private void Types(Domain domain) throws ParseException {
		int l = lex.tokenLine, c = lex.tokenColumn;
		// Passing no domain skips the type check here, so a parent declared later in the same list
		// is accepted. All entries go in first and are checked afterwards.
		Map<String, String> types = typedList(false, null);
		for (Map.Entry<String, String> t : types.entrySet()) {
			domain.types.put(t.getKey(), t.getValue());
		}
		for (Map.Entry<String, String> t : types.entrySet()) {
			if (!domain.types.containsKey(t.getValue())) {
				throw new ParseException("unknown parent type '" + t.getValue() + "'", l, c);
			}
			// Walks up from the parent, and reaching the declared type means a cycle. For (:types
			// a - b b - a), a's parent b has parent a, so a is rejected.
			if (domain.isSubtype(t.getValue(), t.getKey())) {
				throw new ParseException("type '" + t.getKey() + "' is its own ancestor", l, c);
			}
		}
	}

	private void Predicates(Domain domain) throws ParseException {
		while (at("(")) {
			lex.next();
			String name = name();
			if (domain.predicates.containsKey(name)) {
				throw lex.error("predicate '" + name + "' is declared twice");
			}
			// Only the argument types are kept, in order; the variable names only tie each type to
			// its position.
			domain.predicates.put(name, new ArrayList<>(typedList(true, domain).values()));
			expect(")");
		}
	}

	private Operator Action(Domain domain) throws ParseException {
		String name = name();
		if (domain.getOperator(name) != null) {
			throw lex.error("action '" + name + "' is declared twice");
		}
		Operator op = new Operator(name);
		// Keys come in any order and may repeat, and the closing ')' is left for the caller. A
		// repeated :parameters appends more parameters.
		while (!at(")")) {
			if (at(":parameters")) {
				lex.next();
				expect("(");
				for (Map.Entry<String, String> p : typedList(true, domain).entrySet()) {
					op.paramNames.add(p.getKey());
					op.paramTypes.add(p.getValue());
				}
				expect(")");
			} else if (at(":precondition")) {
				lex.next();
				Conjunction(domain, op, false);
			} else if (at(":effect")) {
				lex.next();
				Conjunction(domain, op, true);
			} else if (at(":cost")) {
				lex.next();
				op.cost = number();
				if (op.cost < 0) {
					throw new ParseException("negative cost", lex.tokenLine, lex.tokenColumn);
				}
			} else if (at(":duration")) {
				lex.next();
				op.duration = Duration();
			} else {
				throw lex.error("expected :parameters, :precondition, :effect, :cost or :duration");
			}
		}
		return op;
	}

	/** "(and ...)", "()" or one literal; negative literals only in effects. */
	private void Conjunction(Domain domain, Operator op, boolean effect) throws ParseException {
		expect("(");
		if (at("and")) {
			lex.next();
			while (at("(")) {
				lex.next();
				Literal(domain, op, effect);
			}
			expect(")");
		} else if (!at(")")) {
			Literal(domain, op, effect);
		} else {
			// An empty '()' adds nothing.
			lex.next();
		}
	}

	// Called after the "(" of the literal; reads up to its ")".
	private void Literal(Domain domain, Operator op, boolean effect) throws ParseException {
		if (at("not")) {
			if (!effect) {
				throw lex.error("negative preconditions are not supported");
			}
			lex.next();
			expect("(");
			// The atom reads its own ')', and the next expect closes the not.
			op.delEffects.add(Atom(domain, op));
			expect(")");
		} else {
			(effect ? op.addEffects : op.preconditions).add(Atom(domain, op));
		}
	}

	// Called after the "(" of the atom; reads up to its ")".
	private Atom Atom(Domain domain, Operator op) throws ParseException {
		// The position is taken before name() advances, so errors about the whole atom point at
		// its predicate.
		int l = lex.tokenLine, c = lex.tokenColumn;
		String pred = name();
		List<String> types = domain.predicates.get(pred);
		if (types == null) {
			throw new ParseException("unknown predicate '" + pred + "'", l, c);
		}
		List<String> terms = new ArrayList<>();
		while (!at(")")) {
			int tl = lex.tokenLine, tc = lex.tokenColumn;
			String v = variable();
			int k = op.paramNames.indexOf(v);
			if (k < 0) {
				throw new ParseException("'" + v + "' is not a parameter of " + op.name, tl, tc);
			}
			// The type check only covers positions the predicate declares, and extra terms are
			// left to the count test below. With at(?r - robot) and a parameter ?x of type object,
			// isSubtype(object, robot) is false and the atom is rejected.
			if (terms.size() < types.size() && !domain.isSubtype(op.paramTypes.get(k), types.get(terms.size()))) {
				throw new ParseException("'" + v + "' is a " + op.paramTypes.get(k) + ", " + pred + " expects a "
						+ types.get(terms.size()), tl, tc);
			}
			terms.add(v);
		}
		if (terms.size() != types.size()) {
			throw new ParseException(pred + " takes " + types.size() + " arguments, not " + terms.size(), l, c);
		}
		// Consumes the atom's ')'.
		lex.next();
		return new Atom(pred, terms.toArray(new String[0]));
	}

	private Distribution Duration() throws ParseException {
		// A bare number is a constant duration; otherwise a parenthesised distribution follows.
		if (!at("(")) {
			double d = number();
			if (d < 0) {
				throw new ParseException("negative duration", lex.tokenLine, lex.tokenColumn);
			}
			return Distribution.constant(d);
		}
		lex.next();
		Distribution d;
		if (at("uniform")) {
			lex.next();
			double min = number();
			double max = number();
			// For example, (uniform 3 2) is rejected because max is below min.
			if (min < 0 || max < min) {
				throw lex.error("uniform needs 0 <= min <= max");
			}
			d = Distribution.uniform(min, max);
		} else if (at("normal")) {
			lex.next();
			double mean = number();
			double sd = number();
			if (mean < 0 || sd < 0) {
				throw lex.error("normal needs a mean and a standard deviation >= 0");
			}
			d = Distribution.normal(mean, sd);
		} else {
			throw lex.error("expected uniform or normal");
		}
		expect(")");
		return d;
	}
}
