package com.drarator.aurora.ui.plugins.plot.criteria;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * Carries copied criteria rules (as a CriteriaRule[]) on the clipboard under
 * CriteriaRule.DATA_FLAVOR only.
 */
public class CriteriaRuleTransferable implements Transferable
{
	private final CriteriaRule[] _rules;

	/**
	 * The rules array must not be null.
	 */
	public CriteriaRuleTransferable(CriteriaRule[] rules)
	{
		// The array is copied so a later change of the selection array does not change the copy;
		// the rules themselves are shared.
		_rules = rules.clone();
	}

	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
	{
		if (isDataFlavorSupported(flavor))
		{
			// Every paste gets its own array, so one that changes it does not affect later pastes.
			return _rules.clone();
		}
		throw new UnsupportedFlavorException(flavor);
	}

	@Override
	public DataFlavor[] getTransferDataFlavors()
	{
		// A new array on each call, so callers cannot change the supported flavors.
		return new DataFlavor[] { CriteriaRule.DATA_FLAVOR };
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		return CriteriaRule.DATA_FLAVOR.equals(flavor);
	}
}
