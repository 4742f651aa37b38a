/*
 * Wraps a handler that only stores values in a map with MultiplexPropertyBatchCoordinator. The
 * test opens a batch and clears an element's value. The coordinator must report the pending null
 * while the batch is open and write that null through to the handler on completion. A null must
 * count as a real pending value: reading through to the handler would give the old "color=red" and
 * fail the first check.
 */
package com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers;

import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.util.identifiers.Identifier;

/**
 * Edits made during a batch, as a paste makes them, reach the element when the batch completes.
 */
public class MultiplexPropertyBatchCoordinatorTest {

	/** Keeps the values it is given, as the element's property. */
	private static class StoredValues implements TabularPropertyHandler<String> {
		/**
		 * Package-visible so the test can seed and inspect the handler's values directly, past the
		 * coordinator.
		 */
		final Map<GuiModelElementWrapper, String> _values = new HashMap<>();

		public String getHandledProperty() { return "attributes"; }
		public TypeMultiplicity getValueType() { return null; }
		public String getValue(GuiModelElementWrapper element) { return _values.get(element); }
		public void setValue(GuiModelElementWrapper element, String value) { _values.put(element, value); }
		public boolean isEditable(GuiModelElementWrapper element) { return true; }
		/**
		 * These batch hooks do nothing, so any batching seen in the test comes from the
		 * coordinator itself.
		 */
		public void beginBatchElementChange() { }
		public void completeBatchElementChange() { }
	}

	@Test
	public void keepsAValueClearedInABatchWhenTheTableReadsItAgain() {
		StoredValues stored = new StoredValues();
		// Used as a HashMap key. The same instance is passed everywhere, so lookups hit whatever
		// the wrapper's equals does.
		GuiModelElementWrapper element = new GuiModelElementWrapper(new Identifier(1L), null);
		stored._values.put(element, "color=red");
		MultiplexPropertyBatchCoordinator<String> coordinator = new MultiplexPropertyBatchCoordinator<>(stored);

		coordinator.beginBatchElementChange();
		coordinator.setValue(element, null);
		// the table shows the pending value while the batch is open
		assertNull(coordinator.getValue(element));
		coordinator.completeBatchElementChange();

		// assertNull would also pass if the key had been removed from the map; either way the old
		// value no longer reaches the handler's reader.
		assertNull(stored._values.get(element));
	}
}
