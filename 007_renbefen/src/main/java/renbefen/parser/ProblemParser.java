package renbefen.parser;

import java.io.Reader;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import renbefen.model.Domain;
import renbefen.model.Goal;
import renbefen.model.State;
import renbefen.model.World;

/**
 * Reads a problem file of a domain:
 * <pre>
 * (define (problem NAME)
 *   (:domain NAME)
 *   (:objects OBJ... [- TYPE] ...)
 *   (:init ATOM...)
 *   (:goal (and ATOM...)))        ; or one ATOM
 * </pre>
 * Facts not listed in :init are false. Once {@link #Problem(Domain)} has run, {@link #world},
 * {@link #initState} and {@link #goal} hold the result.
 */
public class ProblemParser extends AbstractParser {
	public World world;
	public State initState;
	public Goal goal;

	public ProblemParser(Reader reader) throws ParseException {
		super(reader);
	}

	/**
	 * Sections come in a fixed order. :objects is optional; :init and :goal are required.
	 */
	public void Problem(Domain domain) throws ParseException {
		expect("(");
		expect("define");
		expect("(");
		expect("problem");
		World w = new World(domain, name());
		expect(")");
		expect("(");
		expect(":domain");
		// Saved before the name is read, so a mismatch points at the domain name.
		int l = lex.tokenLine, c = lex.tokenColumn;
		String dname = name();
		if (!dname.equals(domain.name)) {
			throw new ParseException("the problem is for domain '" + dname + "', not '" + domain.name + "'", l, c);
		}
		expect(")");
		expect("(");
		if (at(":objects")) {
			lex.next();
			w.objects.putAll(typedList(false, domain));
			expect(")");
			// Consumes the "(" of the next section, so both paths reach ":init" in the same place.
			expect("(");
		}
		expect(":init");
		BitSet statics = new BitSet();
		BitSet init = new BitSet();
		while (at("(")) {
			lex.next();
			int id = Atom(w);
			(w.isStaticFact(lastPredicate) ? statics : init).set(id);
		}
		expect(")");
		// Must be set before the goal is read, because GoalAtom tests static facts against it.
		w.staticmodel = new State(w, statics);
		expect("(");
		expect(":goal");
		List<Integer> goals = new ArrayList<>();
		expect("(");
		if (at("and")) {
			lex.next();
			while (at("(")) {
				lex.next();
				GoalAtom(w, goals);
			}
			expect(")");
		} else {
			GoalAtom(w, goals);
		}
		expect(")");
		expect(")");
		end();
		this.world = w;
		this.initState = new State(w, init);
		// Duplicate goal atoms are removed; for example, fact numbers [3, 5, 3] become [3, 5].
		this.goal = new Goal(w, goals.stream().mapToInt(Integer::intValue).distinct().toArray());
	}

	// A static goal atom that holds is dropped; one that does not hold stays, and no plan reaches it.
	private void GoalAtom(World w, List<Integer> goals) throws ParseException {
		int id = Atom(w);
		if (!w.isStaticFact(lastPredicate) || !w.staticmodel.holds(id)) {
			goals.add(id);
		}
	}

	/**
	 * Set by each Atom call and read only right after that call.
	 */
	private String lastPredicate;

	// Called after the "(" of a ground atom; reads up to its ")" and returns its fact number.
	private int Atom(World w) throws ParseException {
		int l = lex.tokenLine, c = lex.tokenColumn;
		String pred = name();
		List<String> types = w.domain.predicates.get(pred);
		if (types == null) {
			throw new ParseException("unknown predicate '" + pred + "'", l, c);
		}
		List<String> args = new ArrayList<>();
		while (!at(")")) {
			int tl = lex.tokenLine, tc = lex.tokenColumn;
			String o = name();
			String type = w.objects.get(o);
			if (type == null) {
				throw new ParseException("unknown object '" + o + "'", tl, tc);
			}
			// The type is checked only within the arity, so extra arguments reach the count error
			// below.
			if (args.size() < types.size() && !w.domain.isSubtype(type, types.get(args.size()))) {
				throw new ParseException("'" + o + "' is a " + type + ", " + pred + " expects a " + types.get(args.size()),
						tl, tc);
			}
			args.add(o);
		}
		if (args.size() != types.size()) {
			throw new ParseException(pred + " takes " + types.size() + " arguments, not " + args.size(), l, c);
		}
		lex.next();
		lastPredicate = pred;
		return w.fact(pred, args.toArray(new String[0]));
	}
}
