/*
 * Checks that clone gives a configuration whose per-relation colour and enabled flag can change
 * without touching the original. The relation settings must therefore not be shared between the
 * two objects, or the first assertion would see green.
 */
package com.drarator.aurora.ui.plugins.plot.constraints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;

import org.junit.Test;

/** A cloned constraint display configuration is edited, e.g. in its dialog, and then dropped. */
public class ConstraintDisplayConfigurationTest {

	@Test
	public void editingACloneLeavesTheOriginalAlone() {
		ConstraintDisplayConfiguration original = new ConstraintDisplayConfiguration();
		original.setColorForRelation("FS", Color.red);

		ConstraintDisplayConfiguration clone = original.clone();
		clone.setColorForRelation("FS", Color.green);
		clone.setEnabledForRelation("FS", false);

		assertEquals(Color.red, original.getColorForRelation("FS"));
		// The original never set an enabled flag for FS, yet it is expected true, so a relation
		// starts out enabled.
		assertTrue(original.isEnabledForRelation("FS"));
		assertEquals(Color.green, clone.getColorForRelation("FS"));
	}
}
