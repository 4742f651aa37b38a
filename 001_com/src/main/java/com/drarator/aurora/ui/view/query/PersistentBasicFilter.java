/*
 * Basic filter that also carries a Long id and a finalizeLoad step taking a FiltrationContext.
 */
package com.drarator.aurora.ui.view.query;

public interface PersistentBasicFilter
    extends BasicFilter
{
  public Long getId();
  public void setId(Long id);
  public void finalizeLoad(FiltrationContext context);
}
