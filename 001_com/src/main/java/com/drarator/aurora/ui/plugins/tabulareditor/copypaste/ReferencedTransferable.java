/*
 * Clipboard wrapper for a ReferencedData block. Inside Java a paste target can read the object
 * itself through REFERENCE_FLAVOR, while other consumers get its tab-separated text through the
 * string flavors.
 */
package com.drarator.aurora.ui.plugins.tabulareditor.copypaste;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.StringReader;

public class ReferencedTransferable
implements Transferable, ClipboardOwner
{
	public final static DataFlavor REFERENCE_FLAVOR =
		new DataFlavor(ReferencedData.class, "Referenced String");
	/**
	 * The array order is the preference order reported to the clipboard, richest flavor first.
	 */
	private final DataFlavor[] _flavors =
			{REFERENCE_FLAVOR, DataFlavor.stringFlavor, DataFlavor.plainTextFlavor};
	private final ReferencedData _referencedData;
	
	public ReferencedTransferable(ReferencedData referencedData)
	{
		_referencedData = referencedData;
	}

	@Override
	public Object getTransferData(DataFlavor flavor)
	throws UnsupportedFlavorException, IOException
	{
		if (flavor.equals(REFERENCE_FLAVOR))
		{
			return _referencedData;
		}
		else if (flavor.equals(DataFlavor.stringFlavor))
		{
			return _referencedData.getStringRepresentation();
		}
		else if (flavor.equals(DataFlavor.plainTextFlavor))
		{
			// plainTextFlavor expects a reader, so the text is wrapped in a StringReader.
			return new StringReader(_referencedData.getStringRepresentation());
		}
		else
		{
			throw new UnsupportedFlavorException(flavor);
		}
	}

	@Override
	public DataFlavor[] getTransferDataFlavors()
	{
		// Cloned so that callers cannot change the flavor array that isDataFlavorSupported checks.
		return _flavors.clone();
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		for (DataFlavor supportedFlavor : _flavors)
		{
			if (supportedFlavor.equals(flavor))
				return true;
		}
		return false;
	}

	@Override
	public void lostOwnership(Clipboard clipboard, Transferable contents)
	{
	}

}
