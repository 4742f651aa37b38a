package renbefen.parser;

import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import renbefen.model.Domain;

/**
 * What the domain and problem parsers share: reading tokens, typed lists and atoms.
 */
abstract class AbstractParser {
	protected final Lexer lex;

	protected AbstractParser(Reader reader) throws ParseException {
		this.lex = new Lexer(reader);
	}

	protected boolean at(String token) {
		return token.equals(lex.token);
	}

	protected void expect(String token) throws ParseException {
		if (!at(token)) {
			throw lex.error("expected '" + token + "'");
		}
		lex.next();
	}

	/** A name: not a parenthesis, keyword or variable. */
	protected String name() throws ParseException {
		// A null token is the end of input.
		if (lex.token == null || at("(") || at(")") || lex.token.startsWith(":") || lex.token.startsWith("?")) {
			throw lex.error("expected a name");
		}
		String n = lex.token;
		lex.next();
		return n;
	}

	protected String variable() throws ParseException {
		// A lone "?" is rejected; a variable needs at least one character after it.
		if (lex.token == null || !lex.token.startsWith("?") || lex.token.length() < 2) {
			throw lex.error("expected a variable");
		}
		String n = lex.token;
		lex.next();
		return n;
	}

	protected double number() throws ParseException {
		try {
			double d = Double.parseDouble(lex.token == null ? "" : lex.token);
			// The lexer advances only after a successful parse, so a bad token is still current
			// when the error is made.
			lex.next();
			return d;
		} catch (NumberFormatException e) {
			throw lex.error("expected a number");
		}
	}

	/**
	 * A list of names (or variables) where "- type" gives the type of the names before it;
	 * names without a type are of type "object". Ends before ")".
	 */
	protected Map<String, String> typedList(boolean variables, Domain domain) throws ParseException {
		Map<String, String> res = new LinkedHashMap<>();
		List<String> pending = new ArrayList<>();
		// Ends only at ")"; at the end of input, name() or variable() throws, so the loop cannot
		// run forever.
		while (!at(")")) {
			if (at("-")) {
				lex.next();
				String type = typeName(domain);
				// A "-" with no pending names, as at the start of the list, is rejected.
				if (pending.isEmpty()) {
					throw lex.error("a type with no name before it");
				}
				for (String n : pending) {
					res.put(n, type);
				}
				pending.clear();
			} else {
				String n = variables ? variable() : name();
				// Repeats are caught across groups too; for example, "a b - t a" fails on the
				// second a.
				if (res.containsKey(n) || pending.contains(n)) {
					throw new ParseException("'" + n + "' is declared twice", lex.tokenLine, lex.tokenColumn);
				}
				pending.add(n);
			}
		}
		// Names after the last type are of type object; for example, "r1 r2 - robot l1" makes l1
		// an object.
		for (String n : pending) {
			res.put(n, Domain.ROOT_TYPE);
		}
		return res;
	}

	/** A type name; when a domain is given the type must be one of its types. */
	protected String typeName(Domain domain) throws ParseException {
		// The position is saved before name() advances, so the error points at the type token.
		int l = lex.tokenLine, c = lex.tokenColumn;
		String type = name();
		// With no domain, any name is accepted.
		if (domain != null && !domain.types.containsKey(type)) {
			throw new ParseException("unknown type '" + type + "'", l, c);
		}
		return type;
	}

	/** Checks the end of the file. */
	protected void end() throws ParseException {
		if (lex.token != null) {
			throw lex.error("expected the end of the file");
		}
	}
}
