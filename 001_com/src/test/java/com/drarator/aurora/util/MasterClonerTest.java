package com.drarator.aurora.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * A task's "resource requirement" is a list of ResourceCombination, itself a Collection: copied
 * property values must keep it one, or the JSON export and the rules reading it fail.
 */
public class MasterClonerTest {

	@Test
	public void keepsAResourceCombinationInAListOne() {
		List<ResourceCombination> requirements = new ArrayList<>();
		requirements.add(new ResourceCombination(new ArrayList<>(Arrays.asList(new Identifier(7)))));
		// The element's class is checked, not just its contents, because a copy that became some
		// other collection would still hold equal elements.
		List<ResourceCombination> copy = MasterCloner.clone(requirements);
		assertTrue(String.valueOf(copy.get(0).getClass()), copy.get(0) instanceof ResourceCombination);
		// The copy must be deep: a new ResourceCombination, not the original shared.
		assertNotSame(requirements.get(0), copy.get(0));
		assertEquals(Arrays.asList(new Identifier(7)), copy.get(0).getRequirements());
	}
}
