/*
 * A cell editor using a plain JTextField with DefaultCellEditor's behaviour unchanged.
 */
package com.drarator.aurora.ui.plugins.tabulareditor;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

public class TabularCellEditor extends DefaultCellEditor
{

   public TabularCellEditor()
   {
      super(new JTextField());
   }

}
