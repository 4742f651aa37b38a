package com.drarator.aurora.ui.view.helpers;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Document listener that reports every change of the text (insert or remove) through one
 * method; attribute-only changes are ignored.
 */
public abstract class DocumentAdapter implements DocumentListener
{
	/**
	 * Called after text was inserted or removed.
	 */
	protected abstract void documentChanged();

	@Override
	public void insertUpdate(DocumentEvent e)
	{
		documentChanged();
	}

	@Override
	public void removeUpdate(DocumentEvent e)
	{
		documentChanged();
	}

	/**
	 * Only attribute changes come here; they do not count as text changes.
	 */
	@Override
	public void changedUpdate(DocumentEvent e)
	{
	}
}
