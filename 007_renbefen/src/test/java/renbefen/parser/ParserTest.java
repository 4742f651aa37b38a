/*
 * Checks the domain and problem parsers on a small typed box-pushing domain. One valid pair is
 * read in full. Many variants each change a single token, and each must fail with a ParseException
 * whose message and line point at the change. Goal facts over the static predicate "door" are
 * checked too.
 */
package renbefen.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import renbefen.Samples;

public class ParserTest {
	static final String DOMAIN = "(define (domain d)\n (:types room box)\n"
			+ " (:predicates (in ?b - box ?r - room) (door ?a ?b - room))\n"
			+ " (:action push :parameters (?b - box ?from ?to - room)\n"
			+ "   :precondition (and (in ?b ?from) (door ?from ?to))\n"
			+ "   :effect (and (not (in ?b ?from)) (in ?b ?to))))";
	static final String PROBLEM = "(define (problem p) (:domain d) (:objects r1 r2 - room b - box)\n"
			+ " (:init (in b r1) (door r1 r2)) (:goal (in b r2)))";

	/**
	 * Uses the given problem text with the given domain. The AssertionError thrown by fail is not
	 * a ParseException, so a pair that parses makes the test fail instead of reaching the checks
	 * below.
	 */
	private static void assertError(String domain, String problem, String message, int line) {
		try {
			Samples.parse(domain, problem);
			fail("no error for " + message);
		} catch (ParseException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(message));
			assertEquals(e.getMessage(), line, e.line);
		}
	}

	@Test
	public void readsAValidPair() throws Exception {
		ProblemParser p = Samples.parse(DOMAIN, PROBLEM);
		// "door" is never changed: it goes to the static model, not into the states.
		assertEquals("State [time=0.0, cost=0.0]: (in b r1)", p.initState.toString());
		// The door fact is missing from the printed initial state, but the static model holds it.
		assertTrue(p.world.staticmodel.holds(p.world.findFact("door", new String[] {"r1", "r2"})));
		assertEquals("Goal: (in b r2)", p.goal.toString());
	}

	@Test
	public void domainErrors() {
		assertError(DOMAIN.replace("(door ?from ?to))", "(dor ?from ?to))"), PROBLEM, "unknown predicate 'dor'", 5);
		assertError(DOMAIN.replace("(door ?from ?to))", "(door ?from))"), PROBLEM, "door takes 2 arguments, not 1", 5);
		assertError(DOMAIN.replace("(in ?b ?from)", "(in ?from ?b)"), PROBLEM, "'?from' is a room, in expects a box", 5);
		assertError(DOMAIN.replace("(and (in ?b ?from)", "(and (not (in ?b ?from))"), PROBLEM, "negative preconditions", 5);
		assertError(DOMAIN.replace("(in ?b ?to)", "(in ?b ?x)"), PROBLEM, "'?x' is not a parameter of push", 6);
		assertError(DOMAIN.replace("?r - room)", "?r - rom)"), PROBLEM, "unknown type 'rom'", 3);
	}

	@Test
	public void problemErrors() {
		assertError(DOMAIN, PROBLEM.replace("(:domain d)", "(:domain e)"), "for domain 'e', not 'd'", 1);
		assertError(DOMAIN, PROBLEM.replace("(door r1 r2)", "(door r1 r3)"), "unknown object 'r3'", 2);
		assertError(DOMAIN, PROBLEM.replace("(in b r1)", "(in r1 b)"), "'r1' is a room, in expects a box", 2);
		assertError(DOMAIN, PROBLEM.replace("(in b r2)))", "(in b r2))"), "expected ')'", 2);
	}

	@Test
	public void falseStaticGoalMakesTheProblemUnsolvable() throws Exception {
		// "door r2 r1" is not in the initial facts, so it stays in the goal as a second fact. The
		// true static fact "door r1 r2" is dropped, leaving only "in b r2".
		ProblemParser p = Samples.parse(DOMAIN, PROBLEM.replace("(:goal (in b r2))", "(:goal (and (in b r2) (door r2 r1)))"));
		assertEquals(2, p.goal.facts.length);
		ProblemParser q = Samples.parse(DOMAIN, PROBLEM.replace("(:goal (in b r2))", "(:goal (and (in b r2) (door r1 r2)))"));
		assertEquals(1, q.goal.facts.length);
	}
}
