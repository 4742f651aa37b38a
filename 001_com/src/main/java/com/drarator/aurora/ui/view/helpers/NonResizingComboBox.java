/*
 * Combo box whose minimum and maximum sizes both equal its preferred size, so layouts that honour
 * them keep it at one size; the constructors only forward to JComboBox.
 */
package com.drarator.aurora.ui.view.helpers;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

public class NonResizingComboBox extends JComboBox
{
	private static final long serialVersionUID = -2208730029579864592L;

	public NonResizingComboBox()
	{
		super();
	}

	public NonResizingComboBox(ComboBoxModel aModel)
	{
		super(aModel);
	}

	public NonResizingComboBox(final Object[] items)
	{
		super(items);
	}

	public NonResizingComboBox(final Vector<?> items)
	{
		super(items);
	}

	@Override
	public Dimension getMinimumSize()
	{
		return getPreferredSize();
	}

	@Override
	public Dimension getMaximumSize()
	{
		return getPreferredSize();
	}
}
