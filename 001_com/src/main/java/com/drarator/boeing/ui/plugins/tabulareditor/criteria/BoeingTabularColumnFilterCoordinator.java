/*
 * Extends the tabular column filter coordinator so that, after the inherited value editor
 * suppliers are registered, a supplier for delay information query values is also added.
 */
package com.drarator.boeing.ui.plugins.tabulareditor.criteria;

import com.drarator.aurora.ui.plugins.tabulareditor.criteria.TabularColumnFilterCoordinator;
import com.drarator.boeing.ui.view.query.DelayInformationValueEditorSupplier;

public class BoeingTabularColumnFilterCoordinator extends TabularColumnFilterCoordinator
{

  public BoeingTabularColumnFilterCoordinator()
  {
  }
  
  
  @Override
  protected void registerValueEditorSuppliers()
  {
    // Super runs first so the inherited suppliers are registered before the extra one.
    super.registerValueEditorSuppliers();
    
    registerQueryValueEditorSupplier(new DelayInformationValueEditorSupplier());
  }

}
