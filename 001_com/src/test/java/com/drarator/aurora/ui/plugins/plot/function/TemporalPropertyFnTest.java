/*
 * Checks that both temporal label functions, when configured without a format parameter, return
 * the property's value object itself. Each test overrides getProperty to serve one ShaiCalendar
 * under the name "start date".
 */
package com.drarator.aurora.ui.plugins.plot.function;

import static org.junit.Assert.assertSame;

import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ShaiCalendar;

import java.util.Arrays;

import org.junit.Test;

/** The temporal label functions configured without a format string. */
public class TemporalPropertyFnTest {

	@Test
	public void givesTheValueOfItsPropertyWhenNoFormatIsSet() throws FunctionException {
		ShaiCalendar start = new ShaiCalendar(2027, 2, 1);
		TemporalPropertyFn fn = new TemporalPropertyFn() {
			@Override
			protected Object getProperty(PlotElement plotElement, String property) {
				// Any other property name gives null, so a function that looked up the wrong
				// property would fail the assertSame.
				return "start date".equals(property) ? start : null;
			}
		};
		// The parameters contain no format attribute, which is the case under test.
		fn.initializeParameters(Arrays.asList(new AttributeValue("function_name", "Start"),
			new AttributeValue("property", "start date")));

		// assertSame requires the same instance, not a formatted or copied value. A null element
		// works because the override ignores it.
		assertSame(start, fn.applyFunction((PlotElement)null));
	}

	@Test
	public void aFunctionOfARelatedElementGivesTheValueOfItsPropertyWhenNoFormatIsSet() throws FunctionException {
		ShaiCalendar start = new ShaiCalendar(2027, 2, 1);
		SecondaryElementTemporalPropertyFn fn = new SecondaryElementTemporalPropertyFn() {
			@Override
			protected Object getProperty(PlotElement plotElement, String property) {
				return "start date".equals(property) ? start : null;
			}
		};
		// The extra parent_element parameter is needed only by the function that reads a related
		// element.
		fn.initializeParameters(Arrays.asList(new AttributeValue("function_name", "Task Start"),
			new AttributeValue("parent_element", "task"), new AttributeValue("property", "start date")));

		assertSame(start, fn.applyFunction((PlotElement)null));
	}
}
