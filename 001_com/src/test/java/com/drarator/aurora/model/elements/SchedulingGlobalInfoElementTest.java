/*
 * Sets the global element's user attributes from a one-entry list and reads them back, checking
 * that the count, element type and attribute name survive the round trip.
 */
package com.drarator.aurora.model.elements;

import static org.junit.Assert.assertEquals;

import com.drarator.aurora.model.elements.properties.UserAttributeReporitoryEntry_DB;
import com.drarator.aurora.model.elements.properties.UserAttributesByType.UserAttributeInfo;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * The global element of a schedule keeps the model-wide settings.
 */
public class SchedulingGlobalInfoElementTest {

	@Test
	public void userAttributesSetAsAListReadBackAsThatList() {
		SchedulingGlobalInfoElement globals = new SchedulingGlobalInfoElement(true);
		globals.setUserAttributesList(Collections.singletonList(
				new UserAttributeReporitoryEntry_DB("activity", new UserAttributeInfo("colour"))));
		// Only the entry's fields are compared, not the list's identity, so a getter that returns
		// a rebuilt list still passes.
		List<UserAttributeReporitoryEntry_DB> back = globals.getUserAttributesList();
		assertEquals(1, back.size());
		assertEquals("activity", back.get(0).getElementType());
		assertEquals("colour", back.get(0).getAttributeName());
	}
}
