/*
 * Runs the fuzzy cognitive map read from a JSON sample with one input concept set to 1.0. It then
 * checks the values the concepts settle on, the tick at which each change shows in the execution
 * log, how long a change takes, that each run starts afresh, how an unknown input is refused, and
 * the chains of concepts from inputs to ends.
 */
package renbefen.fcms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class FcmJsonTest {
	static final String MAP = "samples/fcm/perfusion.json";

	@Test
	public void testfcmRunPropagatesThePerfusionNeed() {
		FcmJson fcm = new FcmJson(MAP);
		fcm.execute(Collections.singletonMap("PVA needs perfusion", 1.0));
		assertEquals(1.0, fcm.getConceptValue("Prepare perfusion kit"), 1e-9);
		assertEquals(1.0, fcm.getConceptValue("Install perfusion"), 1e-9);
		assertEquals(1.0, fcm.getConceptValue("Victim stabilised"), 1e-9);
		assertEquals(0.0, fcm.getConceptValue("Apply tourniquet"), 1e-9);
		// The kit takes one tick, the perfusion two more, stabilisation one more.
		assertTrue(fcm.getExecutionLog(), fcm.getExecutionLog().startsWith("tick 1: Prepare perfusion kit"));
		assertTrue(fcm.getExecutionLog(), fcm.getExecutionLog().contains("tick 3: Install perfusion"));
		assertTrue(fcm.getExecutionLog(), fcm.getExecutionLog().contains("tick 4: Victim stabilised"));
		// The log puts the kit at tick 1 and the perfusion at tick 3, so the change lasts 2 ticks.
		assertEquals(Integer.valueOf(2), fcm.getConceptValueChangeDuration("Install perfusion"));
	}

	@Test
	public void aSecondRunStartsFromZero() {
		FcmJson fcm = new FcmJson(MAP);
		fcm.execute(Collections.singletonMap("Victim is bleeding", 1.0));
		// The bleeding run drives the tourniquet concept. After the second run it reads 0 again,
		// so the values from the first run are not carried over.
		fcm.execute(Collections.singletonMap("PVA needs perfusion", 1.0));
		assertEquals(0.0, fcm.getConceptValue("Apply tourniquet"), 1e-9);
	}

	@Test
	public void unknownConceptIsRefused() {
		FcmJson fcm = new FcmJson(MAP);
		try {
			fcm.execute(Collections.singletonMap("nothing", 1.0));
			fail();
		} catch (UnsupportedOperationException e) {
			// The message names the concept that was not found, here "nothing".
			assertTrue(e.getMessage().contains("nothing"));
		}
	}

	@Test
	public void pathsGoFromInputsToEnds() {
		FcmJson fcm = new FcmJson(MAP);
		Set<String> all = fcm.getMap().getConcepts().keySet();
		// Asking for paths over every concept yields only two chains, one from each input, and
		// both end at "Victim stabilised".
		Set<List<String>> paths = fcm.getAllPaths(all);
		assertEquals(new HashSet<>(Arrays.asList(
				Arrays.asList("PVA needs perfusion", "Prepare perfusion kit", "Install perfusion", "Victim stabilised"),
				Arrays.asList("Victim is bleeding", "Apply tourniquet", "Victim stabilised"))), paths);
	}
}
