package renbefen.fcms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import net.sourceforge.jFuzzyLogic.FIS;

import org.junit.Test;

import renbefen.RenbeFenNC;

public class FuzzyTest {

	private static double addVictim(double total, double difficulty) {
		// The same calls as RenbeFenNC -testjfuzzy.
		InputStream in = RenbeFenNC.class.getClassLoader().getResourceAsStream("renbefen/fcms/add_victim.fcl");
		FIS fis = FIS.load(in, false);
		fis.setVariable("total_victims", total);
		fis.setVariable("difficulty", difficulty);
		fis.evaluate();
		return fis.getVariable("add_victim").getLatestDefuzzifiedValue();
	}

	@Test
	public void testjfuzzyPath() {
		// Few victims and a hard scenario: add one (the "yes" term is the triangle 0.5..1 cut at 1).
		assertEquals(5.0 / 6, addVictim(1, 8), 1e-3);
		assertTrue(addVictim(8, 8) < 0.5);
		assertTrue(addVictim(1, 1) < 0.5);
	}

	@Test
	public void centreOfGravityOfAClippedTriangle() {
		// One rule firing at 0.5 on a symmetric triangle: the centre stays at its peak.
		String fcl = "FUNCTION_BLOCK t VAR_INPUT x : REAL; END_VAR VAR_OUTPUT y : REAL; END_VAR\n"
				+ "FUZZIFY x TERM a := (0, 0) (10, 1); END_FUZZIFY\n"
				+ "DEFUZZIFY y TERM b := (2, 0) (4, 1) (6, 0); TERM pad := (0, 0) (10, 0); METHOD : COG; END_DEFUZZIFY\n"
				+ "RULEBLOCK r AND : MIN; ACT : MIN; ACCU : MAX; RULE 1 : IF x IS a THEN y IS b; END_RULEBLOCK\n"
				+ "END_FUNCTION_BLOCK";
		FIS fis = FIS.load(new ByteArrayInputStream(fcl.getBytes(StandardCharsets.UTF_8)), false);
		// x = 5 is halfway up the ramp 0..10, so the rule fires at 0.5.
		fis.setVariable("x", 5);
		fis.evaluate();
		// Clipped at 0.5, the triangle 2..6 becomes the trapezoid 2, 3, 5, 6, whose centre is 4.
		assertEquals(4.0, fis.getVariable("y").getLatestDefuzzifiedValue(), 1e-6);
		// Nothing fires: the default (none given, so NaN).
		fis.setVariable("x", 0);
		fis.evaluate();
		assertTrue(Double.isNaN(fis.getVariable("y").getLatestDefuzzifiedValue()));
	}
}
