/*
 * Builds parsed rescue-style problems for the tests. Each path parses a domain first and hands the
 * resulting Domain to a ProblemParser, whose Problem call reads the problem against it. The caller
 * gets the parser itself back and reads the world, initial state and goal from its fields.
 */
package renbefen;

import java.io.FileReader;
import java.io.Reader;
import java.io.StringReader;

import renbefen.model.Domain;
import renbefen.parser.DomainParser;
import renbefen.parser.ParseException;
import renbefen.parser.ProblemParser;

/** Loads the sample files (the tests run from the module folder) or problems given as text. */
public final class Samples {
	/**
	 * Relative paths, so they resolve against the working directory and only work when the tests
	 * run from the module folder.
	 */
	public static final String DOMAIN = "samples/rescue-domain.apl";
	public static final String PROBLEM = "samples/rescue-p1.apl";

	private Samples() {
	}

	public static ProblemParser rescue() throws Exception {
		Domain domain;
		// The domain reader is closed before the problem is opened, since only the parsed Domain
		// is needed afterwards.
		try (Reader r = new FileReader(DOMAIN)) {
			domain = new DomainParser(r).Domain();
		}
		ProblemParser p;
		try (Reader r = new FileReader(PROBLEM)) {
			p = new ProblemParser(r);
			p.Problem(domain);
		}
		return p;
	}

	public static ProblemParser parse(String domainText, String problemText) throws ParseException {
		Domain domain = new DomainParser(new StringReader(domainText)).Domain();
		ProblemParser p = new ProblemParser(new StringReader(problemText));
		p.Problem(domain);
		return p;
	}
}
