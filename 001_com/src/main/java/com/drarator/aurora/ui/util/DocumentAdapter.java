/*
 * Adapts a plain callback to document events: inserting or removing text runs the callback, while
 * attribute changes reported through changedUpdate are ignored.
 */
package com.drarator.aurora.ui.util;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class DocumentAdapter
	implements DocumentListener
{
	private Runnable _documentChangedFn;

	public DocumentAdapter(Runnable documentChangedFn)
	{
		_documentChangedFn = documentChangedFn;
	}

	@Override
	public void insertUpdate(DocumentEvent e)
	{
		_documentChangedFn.run();
	}

	@Override
	public void removeUpdate(DocumentEvent e)
	{
		_documentChangedFn.run();
	}

	@Override
	public void changedUpdate(DocumentEvent e)
	{
	}
}
