/*
 * Holds a terminology manager field that its constructor leaves unset.
 */
package com.drarator.aurora.ui.propertymgmt;

import com.drarator.aurora.util.terminology.TerminologyManager;

public class GuiPropertyManager
{
  protected TerminologyManager _terminologyManager;
  
	public GuiPropertyManager()
  {
	  super();
  }
}
