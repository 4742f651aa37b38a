/*
 * Checks how AllDelaysFn formats a list of delays when one of them has no type. An anonymous
 * subclass supplies the list, so the function runs without a real plot element, and the whole
 * output string is compared.
 */
package com.drarator.boeing.ui.plugins.plot.function;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.boeing.model.elements.DelayInformation;

/**
 * An open delay without a type is listed after the typed ones.
 */
public class AllDelaysFnTest {

	@Test(timeout = 60000)
	public void listsAnOpenDelayWithoutTypeLast() throws Exception {
		// getProperty is overridden to ignore both arguments and always return the same two
		// delays, which is why applyFunction can be given a null plot element.
		AllDelaysFn fn = new AllDelaysFn() {
			@Override
			protected Object getProperty(PlotElement plotElement, String property) {
				// The typed delay comes first and the untyped one second, and the expected output
				// keeps that order.
				return Arrays.asList(delay("101", "pickup"), delay("102", null));
			}
		};
		// Each line reads as a count, the type, a colon and the delay number. A missing type
		// prints as "null", and the lines are joined by a newline.
		assertEquals("1 pickup: 101\n1 null: 102", fn.applyFunction((PlotElement) null));
	}

	/**
	 * Builds a delay with the given number and type; the status is always set to "open".
	 */
	private static DelayInformation delay(String number, String type) {
		DelayInformation delay = new DelayInformation();
		delay.setDelayNumber(number);
		delay.setDelayType(type);
		delay.setStatus("open");
		return delay;
	}
}
