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
			ProblemParser p = Samples.rescue();
			assertReachesGoal(p, RenbeFenNC.run(p, h, null));
		}
	}

	@Test
	public void outplanWritesThePlanBesideTheProblem() throws Exception {
		Path dir = Files.createTempDirectory("renbefen");
		Path problem = dir.resolve("p1.apl");
		Files.copy(new File(Samples.PROBLEM).toPath(), problem, StandardCopyOption.REPLACE_EXISTING);
		RenbeFenNC.main(new String[] {"-h", "3", "-d", "0", "-nbThreads", "2", "-outplan", Samples.DOMAIN, problem.toString()});
		String plan = new String(Files.readAllBytes(dir.resolve("p1.plan")));
		assertTrue(plan, plan.startsWith("Plan: "));
		assertTrue(plan, plan.contains("(unload "));
	}
}
