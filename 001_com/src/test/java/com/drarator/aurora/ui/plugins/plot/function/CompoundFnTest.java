/*
 * Swaps the static PlotLabelFunctionModel for one that knows only the function "name", a
 * CompoundFn with the fixed format "Task A". It then builds a composite CompoundFn that formats
 * the results of "code" and "name" with "%s %s". The unregistered "code" must format as an empty
 * string for both the CoreElement and PlotElement overloads. The @Before and @After pair puts the
 * global model back so it does not carry into other tests.
 */
package com.drarator.aurora.ui.plugins.plot.function;

import static org.junit.Assert.assertEquals;

import com.drarator.aurora.model.CoreElement;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.util.AttributeValue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** A composite label whose configuration names a function that is not registered. */
public class CompoundFnTest {

	private PlotLabelFunctionModel _saved;

	@Before
	public void registerNameFunction() {
		// Kept so restoreModel can put the shared static model back after the test.
		_saved = PlotLabelFunctionModel.getModel();
		final CompoundFn name = new CompoundFn();
		name.setFormatString("Task A");
		PlotLabelFunctionModel.setModel(new PlotLabelFunctionModel() {
			@Override
			public Object applyFunction(String functionName, PlotElement plotElement, Object fnExtra) {
				// Returns null for every name, so the expected "Task A" can only come from the
				// function that lookupFunction hands back.
				return null;
			}

			@Override
			public PlotLabelFunction lookupFunction(String functionName) {
				return "name".equals(functionName) ? name : null;
			}
		});
	}

	@After
	public void restoreModel() {
		PlotLabelFunctionModel.setModel(_saved);
	}

	@Test
	public void missingFunctionLeavesItsPlaceholderEmpty() throws FunctionException {
		CompoundFn composite = new CompoundFn();
		composite.initializeParameters(Arrays.asList(
			new AttributeValue("function_name", "code and name"),
			new AttributeValue("function", "code"),
			new AttributeValue("function", "name"),
			new AttributeValue("format_string", "%s %s")));

		// The expected value is "" for the missing code, the space from the format, then "Task A".
		assertEquals(" Task A", composite.applyFunction((CoreElement)null));
		assertEquals(" Task A", composite.applyFunction((PlotElement)null));
	}
}
