/*
 * Wraps one QueryFilter for AWT data transfer, offering it only under QueryFilter.DATA_FLAVOR.
 */
package com.drarator.aurora.ui.view.query;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

  public class QueryFilterTransferable implements Transferable
  {
    private QueryFilter _data;

    public QueryFilterTransferable(QueryFilter data)
    {
      _data = data;
    }

    @Override
    public Object getTransferData(DataFlavor flavor)
        throws UnsupportedFlavorException, IOException
    {
      if (flavor.equals(QueryFilter.DATA_FLAVOR))
      {
        // Returns the held filter itself, not a copy, so the source and receiver share one object.
        return _data;
      }
      // Any other flavor is rejected, matching isDataFlavorSupported.
      throw new UnsupportedFlavorException(flavor);
    }

    @Override
    public DataFlavor[] getTransferDataFlavors()
    {
      // A new array is built on each call, so a caller changing it affects no other caller.
      return new DataFlavor[] { QueryFilter.DATA_FLAVOR };
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor)
    {
      return QueryFilter.DATA_FLAVOR.equals(flavor);
    }
    
  }
