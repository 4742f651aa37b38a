/*
 * Runs the non-conditional planner on the rescue sample. The tests check the cost of the plan
 * found, runs with four threads, the cap on generated states, a time horizon to be met with
 * probability alpha, and replanning from a plan already found. Each test builds a fresh planner
 * and re-parses the sample, so no search state is shared between them.
 */
package renbefen.planner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import renbefen.Samples;
import renbefen.model.HeuristicHadd;
import renbefen.model.HeuristicHmax;
import renbefen.model.ReplaningContext;
import renbefen.model.State;
import renbefen.model.SuccessorsGenerator;
import renbefen.parser.ProblemParser;

public class NonCondPlannerTest {

	private static NonCondPlanner planner(int threads) {
		// debugLevel is static on Planner, so setting it here silences output for every planner in
		// the JVM.
		Planner.debugLevel = 0;
		NonCondPlanner planner = new NonCondPlanner();
		planner.nbMaxThreads = threads;
		return planner;
	}

	@Test
	public void hmaxWithWeightOneFindsTheCheapestPlan() throws Exception {
		// Seven drives (2 each), three loads and three unloads (1 each).
		ProblemParser p = Samples.rescue();
		Plan plan = planner(1).generatePlan(p.world, p.initState, p.goal, new HeuristicHmax(), new SuccessorsGenerator(), null);
		// The cost is 7 × 2 + 3 × 1 + 3 × 1 = 20.
		assertEquals(20.0, plan.getCost(), 1e-9);
	}

	@Test
	public void severalThreadsFindAPlanToo() throws Exception {
		ProblemParser p = Samples.rescue();
		NonCondPlanner planner = planner(4);
		Plan plan = planner.generatePlan(p.world, p.initState, p.goal, new HeuristicHadd(), new SuccessorsGenerator(), null);
		assertTrue(plan.isFound());
		assertTrue(p.goal.isSatisfiedBy((State) planner.lastState));
		// The path of states holds the initial state plus one state per action, so it is one
		// longer than the plan.
		assertEquals(plan.getActions().size() + 1, planner.lastPathStates.size());
	}

	@Test
	public void stopsAtMaxStates() throws Exception {
		ProblemParser p = Samples.rescue();
		NonCondPlanner planner = planner(1);
		planner.maxStates = 20;
		Plan plan = planner.generatePlan(p.world, p.initState, p.goal, new HeuristicHmax(), new SuccessorsGenerator(), null);
		assertFalse(plan.isFound());
		assertTrue(plan.getFailure(), plan.getFailure().contains("20 states"));
		// When the search gives up, no final state is kept.
		assertEquals(null, planner.lastState);
	}

	@Test
	public void maxStatesBoundsTheStatesGenerated() throws Exception {
		// Each expansion adds several states at once (six from the root), so the limit falls inside one.
		for (int threads : new int[] {1, 4}) {
			ProblemParser p = Samples.rescue();
			NonCondPlanner planner = planner(threads);
			planner.maxStates = 10;
			assertFalse(planner.generatePlan(p.world, p.initState, p.goal, new HeuristicHmax(), new SuccessorsGenerator(), null).isFound());
			// The count is exactly the limit for both one and four threads, so generation stops in
			// the middle of an expansion rather than after it.
			assertEquals(10, planner.lastNbGenerated);
		}
	}

	@Test
	public void horizonIsMetWithProbabilityAlpha() throws Exception {
		// Every plan takes 47 on average; the cheapest has a variance of 8 (7 drives of sd 1,
		// 3 loads uniform on [1, 3]), so its 0.9 quantile is about 50.6.
		ProblemParser p = Samples.rescue();
		NonCondPlanner planner = planner(1);
		planner.maxHorizonPlan = 50;
		// The variance is 7 × 1 + 3 × (1/3) = 8. The 0.9 quantile is 47 + 1.2816 × √8 ≈ 50.6,
		// which is above 50, so no plan qualifies. At alpha 0.5 the normal quantile is 0, so the
		// mean of 47 must fit, and it does.
		planner.alpha = 0.9;
		assertFalse(planner.generatePlan(p.world, p.initState, p.goal, new HeuristicHadd(), new SuccessorsGenerator(), null).isFound());
		planner.alpha = 0.5;
		Plan plan = planner.generatePlan(p.world, p.initState, p.goal, new HeuristicHadd(), new SuccessorsGenerator(), null);
		assertTrue(plan.isFound());
		assertEquals(47.0, plan.getFinalState().getTimeMean(), 1e-9);
	}

	@Test
	public void replanningKeepsTheRestOfAValidPlan() throws Exception {
		ProblemParser p = Samples.rescue();
		SuccessorsGenerator succsgen = new SuccessorsGenerator();
		NonCondPlanner planner = planner(1);
		Plan plan = planner.generatePlan(p.world, p.initState, p.goal, new HeuristicHmax(), succsgen, null);
		// The state the plan leads to after its first two actions, which is where the replanning
		// context says execution stands.
		State after2 = p.initState.apply(plan.getActions().get(0)).apply(plan.getActions().get(1));
		Plan rest = planner.generatePlan(p.world, after2, p.goal, new HeuristicHmax(), succsgen, new ReplaningContext(after2, plan, 2));
		// The state matches what the plan expects at step 2, so no state is expanded and the
		// remaining actions are returned as they are.
		assertEquals(0, planner.lastNbExpanded);
		assertEquals(plan.getActions().subList(2, plan.getActions().size()), rest.getActions());
		// Out of step with the plan: the rest no longer applies, so the planner searches.
		Plan again = planner.generatePlan(p.world, p.initState, p.goal, new HeuristicHmax(), succsgen, new ReplaningContext(p.initState, plan, 2));
		assertTrue(planner.lastNbExpanded > 0);
		assertEquals(20.0, again.getCost(), 1e-9);
	}
}
