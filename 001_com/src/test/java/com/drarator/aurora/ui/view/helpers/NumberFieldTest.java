/*
 * Types into a NumberField through replaceSelection at a chosen caret, as a user would, and checks
 * which insertions the field accepts. The constraint is judged on the text as it would read after
 * the insertion, caret included. A minimum of 10 must not block the partial "1" on the way to
 * "15". A "3" typed before "5" would make 35, above the maximum of 23. A second point typed before
 * "1.5" would give two decimal points.
 */
package com.drarator.aurora.ui.view.helpers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Typing into a constrained number field, one character at a time.
 */
public class NumberFieldTest {

	private static void type(NumberField field, String chars) {
		for (char c : chars.toCharArray()) {
			// Moving the caret to the end before each character appends it, as ordinary typing
			// does.
			field.setCaretPosition(field.getDocument().getLength());
			field.replaceSelection(String.valueOf(c));
		}
	}

	private static void typeAtStart(NumberField field, String chars) {
		field.setCaretPosition(0);
		field.replaceSelection(chars);
	}

	@Test
	public void aValueAboveTheMinimumCanBeTypedDigitByDigit() {
		NumberField field = new NumberField(5, false, true);
		field.setConstraint(true, 10.0, null);
		type(field, "15");
		assertEquals("15", field.getText());
	}

	@Test
	public void aCharacterTypedBeforeTheTextIsCheckedWithThatText() {
		NumberField hours = new NumberField(5, false, true);
		hours.setConstraint(true, 0.0, 23.0);
		type(hours, "5");
		// Inserting at position 0 makes the candidate text "35", not "53".
		typeAtStart(hours, "3");
		assertEquals("5", hours.getText());

		NumberField decimal = new NumberField(5, false, false);
		type(decimal, "1.5");
		typeAtStart(decimal, ".");
		assertEquals("1.5", decimal.getText());
	}
}
