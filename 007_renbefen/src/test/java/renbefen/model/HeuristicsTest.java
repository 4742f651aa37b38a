package renbefen.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import renbefen.Samples;
import renbefen.parser.ProblemParser;
import renbefen.planner.AbstractHeuristic;

/**
 * A small relaxed problem: from p, "a" (cost 1) gives q, then "b1" and "b2" (cost 1 each) give g1
 * and g2 from q; "c" (cost 5) gives both goals at once from p. h-max = 2, h-add = (1+1)+(1+1) = 4,
 * h-FF counts "a" once: 3.
 */
public class HeuristicsTest {
	static final String DOMAIN = "(define (domain d) (:predicates (p) (q) (g1) (g2))"
			+ " (:action a :parameters () :precondition (p) :effect (q))"
			+ " (:action b1 :parameters () :precondition (q) :effect (g1))"
			+ " (:action b2 :parameters () :precondition (q) :effect (g2))"
			+ " (:action c :parameters () :precondition (p) :effect (and (g1) (g2)) :cost 5))";
	static final String PROBLEM = "(define (problem x) (:domain d) (:init (p)) (:goal (and (g1) (g2))))";

	private static double value(AbstractHeuristic h, ProblemParser p) {
		// init needs the world, the goal and the ground actions before evaluate.
		h.init(p.world, p.goal, new SuccessorsGenerator().getActions(p.world));
		return h.evaluate(p.initState);
	}

	@Test
	public void valuesOnASmallRelaxedProblem() throws Exception {
		ProblemParser p = Samples.parse(DOMAIN, PROBLEM);
		assertEquals(2.0, value(new HeuristicHmax(), p), 1e-9);
		assertEquals(4.0, value(new HeuristicHadd(), p), 1e-9);
		assertEquals(3.0, value(new HeuristicHff(), p), 1e-9);
		// The default heuristic gives 2 here, the same as h-max.
		assertEquals(2.0, value(new HeuristicDefault(), p), 1e-9);
	}

	@Test
	public void weightScalesTheEstimate() throws Exception {
		ProblemParser p = Samples.parse(DOMAIN, PROBLEM);
		HeuristicHff h = new HeuristicHff();
		h.weight = 2.5;
		// h-FF gives 3 here, and 3 * 2.5 = 7.5.
		assertEquals(7.5, value(h, p), 1e-9);
	}

	@Test
	public void cheaperDirectActionWins() throws Exception {
		// With "c" at cost 1 both goals cost 1: h-add counts it twice, h-FF once.
		ProblemParser p = Samples.parse(DOMAIN.replace(":cost 5", ":cost 1"), PROBLEM);
		// "c" alone reaches both goals at cost 1, so h-max is 1.
		assertEquals(1.0, value(new HeuristicHmax(), p), 1e-9);
		assertEquals(2.0, value(new HeuristicHadd(), p), 1e-9);
		assertEquals(1.0, value(new HeuristicHff(), p), 1e-9);
	}

	@Test
	public void unreachableGoalIsInfinite() throws Exception {
		// "z" is declared, but no action gives it, so the goal cannot be reached.
		ProblemParser p = Samples.parse(DOMAIN.replace("(:predicates (p)", "(:predicates (p) (z)"),
				PROBLEM.replace("(g2)", "(z)"));
		assertTrue(Double.isInfinite(value(new HeuristicHmax(), p)));
		assertTrue(Double.isInfinite(value(new HeuristicHff(), p)));
	}

	@Test
	public void staticPreconditionsPruneGroundActions() throws Exception {
		ProblemParser p = Samples.rescue();
		// 12 roads for 2 vehicles; unload only at the hospital: 2 vehicles x 3 victims.
		long drives = new SuccessorsGenerator().getActions(p.world).stream().filter(a -> a.operator.name.equals("drive")).count();
		long unloads = new SuccessorsGenerator().getActions(p.world).stream().filter(a -> a.operator.name.equals("unload")).count();
		// 12 roads * 2 vehicles = 24.
		assertEquals(24, drives);
		// 2 vehicles * 3 victims = 6.
		assertEquals(6, unloads);
	}
}
