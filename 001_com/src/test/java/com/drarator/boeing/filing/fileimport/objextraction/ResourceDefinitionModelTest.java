/*
 * Adds "Mech A" under "Mechanics" before "Mechanics" itself is defined, and checks how the tree is
 * rebuilt. Until then, the unknown parent hangs under the root. When "Mechanics" arrives with
 * parent "Labor", it moves from the root to under "Labor", which takes its place as the root's
 * child. "Mech A" stays under "Mechanics".
 */
package com.drarator.boeing.filing.fileimport.objextraction;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/** The resource tree that a CMAD import builds from resource definitions. */
public class ResourceDefinitionModelTest {

	@Test
	public void parentDefinedLaterMovesFromRootToItsOwnParent() {
		ResourceDefinitionModel model = new ResourceDefinitionModel();
		String root = model.getRootResource().getUniqueIdentifier();
		model.addResourceDefinition(new ResourceDefinitionPacket("Mech A", "Mechanics", false));
		assertEquals(Arrays.asList("Mechanics"), model.getChildren(root));

		model.addResourceDefinition(new ResourceDefinitionPacket("Mechanics", "Labor", false));
		assertEquals(Arrays.asList("Labor"), model.getChildren(root));
		assertEquals(Arrays.asList("Mechanics"), model.getChildren("Labor"));
		assertEquals(Arrays.asList("Mech A"), model.getChildren("Mechanics"));
	}
}
