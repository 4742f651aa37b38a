/*
 * Checks the planner end to end on the rescue sample. The plan found with each heuristic is
 * replayed from the initial state. The -outplan option must write a plan file beside the problem.
 * An eight-thread search must repeatedly return the same cheapest plan on a hand-written problem.
 */
package renbefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.junit.Test;

import renbefen.model.Action;
import renbefen.model.State;
import renbefen.parser.ProblemParser;
import renbefen.planner.Plan;

public class RenbeFenNCTest {

	/** Applies the plan's actions from the initial state and checks that the goal holds at the end. */
	static void assertReachesGoal(ProblemParser p, Plan plan) {
		assertTrue(String.valueOf(plan), plan.isFound());
		// The replay applies each action to the parsed initial state and checks it is applicable
		// first. The final cost must match the plan's cost within 1e-9, since both are sums of
		// doubles.
		State s = p.initState;
		for (Action a : plan.getActions()) {
			assertTrue(a + " not applicable", a.isApplicable(s.getFacts()));
			s = s.apply(a);
		}
		assertTrue(p.goal.isSatisfiedBy(s));
		assertEquals(plan.getCost(), s.costTotal, 1e-9);
	}

	@Test
	public void plansTheSampleWithEachHeuristic() throws Exception {
		for (RenbeFenNC.Heuristic h : RenbeFenNC.Heuristic.values()) {
			// Each heuristic gets a freshly parsed problem, so no run reuses the world or states
			// of another.
			ProblemParser p = Samples.rescue();
			assertReachesGoal(p, RenbeFenNC.run(p, h, null));
		}
	}

	@Test
	public void outplanWritesThePlanBesideTheProblem() throws Exception {
		Path dir = Files.createTempDirectory("renbefen");
		Path problem = dir.resolve("p1.apl");
		// The problem is copied into a temporary directory so that the p1.plan file written beside
		// it stays out of the samples folder.
		Files.copy(new File(Samples.PROBLEM).toPath(), problem, StandardCopyOption.REPLACE_EXISTING);
		RenbeFenNC.main(new String[] {"-h", "3", "-d", "0", "-nbThreads", "2", "-outplan", Samples.DOMAIN, problem.toString()});
		String plan = new String(Files.readAllBytes(dir.resolve("p1.plan")));
		assertTrue(plan, plan.startsWith("Plan: "));
		assertTrue(plan, plan.contains("(unload "));
	}

	@Test
	public void severalThreadsFindThePlanThatOneThreadFinds() throws Exception {
		// The cheapest plan (cost 14) carries dan on past b; going back from the hospital costs 18.
		Path dir = Files.createTempDirectory("renbefen");
		Path problem = dir.resolve("p2.apl");
		Files.write(problem, ("(define (problem rescue-p2) (:domain rescue)"
				+ " (:objects depot a b hosp - place amb - vehicle dan eve - victim)"
				+ " (:init (at amb depot) (empty amb) (victim-at dan a) (victim-at eve b) (hospital hosp)"
				+ " (road depot a) (road a depot) (road a b) (road b a) (road b hosp) (road hosp b))"
				+ " (:goal (and (saved dan) (saved eve))))").getBytes());
		// The search is run ten times because thread scheduling differs between runs; each run
		// overwrites p2.plan.
		for (int run = 0; run < 10; run++) {
			RenbeFenNC.main(new String[] {"-d", "0", "-nbThreads", "8", "-outplan", Samples.DOMAIN, problem.toString()});
			String plan = new String(Files.readAllBytes(dir.resolve("p2.plan")));
			assertTrue(plan, plan.startsWith("Plan: 9 actions, cost 14.0"));
		}
	}
}
