/*
 * Adds two rows to a StringListWidget and removes the element at index 1. Exactly one row must
 * remain, holding the empty string, so removing one element must not take both new rows.
 */
package com.drarator.aurora.ui.view.dynamicslots;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;

public class StringListWidgetTest {

	@Test
	public void deletingOneOfTwoNewRowsKeepsTheOther() throws Exception {
		StringListWidget widget = new StringListWidget();
		widget.addElement();
		widget.addElement();
		widget.removeElements(Collections.singletonList(widget.getElementAt(1)));
		assertEquals(Collections.singletonList(""), widget.getValue());
	}
}
