/*
 * When fired, sets one function name as the terminology primary key for each configured element
 * type; the single-argument form applies it to the activity type only.
 */
package com.drarator.aurora.ui.view.actions;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.plugins.plot.function.FunctionException;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;

public class PrimaryJobKeyListener extends AbstractAction {

	private static final long serialVersionUID = 2247285231781274152L;

	private final String _functionName;

	private final List<String> _elementTypes;


	public PrimaryJobKeyListener(final String functionName)
	throws FunctionException {
		this(functionName, Arrays.asList("activity"));
	}

	public PrimaryJobKeyListener(final String functionName, final List<String> elementTypes) {
		// The function name also becomes the action's display name.
		super(functionName);
		_functionName = functionName;
		_elementTypes = elementTypes;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		// Types are applied in list order, with one facade call each.
		for (String elementType : _elementTypes) {
			GuiFacade.setTerminologyPrimaryKey(elementType, _functionName);
		}
	}
}
