/*
 * Checks that disposing a capacity editor ends the ReferenceDateUpdater thread it starts. While
 * the editor is built on the event thread, the test installs an editor widget factory loaded from
 * the temporal slot mappings, then restores the earlier factory. The updater threads found before
 * and after construction are compared, so exactly one new thread must appear.
 * cleanupAllOtherReferences must then let that thread finish within five seconds.
 */
package com.drarator.boeing.ui.view.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.HashSet;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.junit.Test;

import com.drarator.aurora.domain.temporal.TemporalLoaderUI;
import com.drarator.aurora.ui.view.dynamicslots.EditorWidgetFactory;
import com.drarator.aurora.ui.view.dynamicslots.Slot;

/** The capacity editor of a resource, with its flow-time reference date. */
public class BoeingResourceCapacityEditorTest {

	@Test(timeout = 60000)
	public void disposingTheEditorStopsItsReferenceDateUpdater() throws Exception {
		EditorWidgetFactory factory = Slot.getEditorWidgetFactory();
		Slot.setEditorWidgetFactory(new EditorWidgetFactory(
				TemporalLoaderUI.class.getResource(TemporalLoaderUI.SLOT_MAPPINGS)));
		Set<Thread> before = updaters();
		BoeingResourceCapacityEditor[] editor = new BoeingResourceCapacityEditor[1];
		try {
			SwingUtilities.invokeAndWait(() -> editor[0] = new BoeingResourceCapacityEditor(null, null));
		} finally {
			Slot.setEditorWidgetFactory(factory);
		}
		Set<Thread> started = updaters();
		started.removeAll(before);
		assertEquals(1, started.size());
		editor[0].cleanupAllOtherReferences();
		Thread updater = started.iterator().next();
		// join returns after five seconds even if the thread is still running, so the isAlive
		// check decides the outcome.
		updater.join(5000);
		assertFalse(updater.isAlive());
	}

	private static Set<Thread> updaters() {
		Set<Thread> updaters = new HashSet<>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof BoeingResourceCapacityEditor.ReferenceDateUpdater) {
				updaters.add(thread);
			}
		}
		return updaters;
	}
}
