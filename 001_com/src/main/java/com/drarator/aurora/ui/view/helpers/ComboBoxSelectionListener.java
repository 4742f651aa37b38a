/*
 * Forwards only SELECTED item events to a callback. A selection change also fires DESELECTED for
 * the old item, but the callback receives only the newly chosen item. attach registers a new
 * listener on a combo box.
 */
package com.drarator.aurora.ui.view.helpers;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.function.Consumer;

import javax.swing.JComboBox;

public class ComboBoxSelectionListener
   implements ItemListener
{
   private Consumer<Object> _callback;
   
   public ComboBoxSelectionListener(Consumer<Object> callback)
   {
      _callback = callback;
   }
   
   @Override
   public void itemStateChanged(ItemEvent event)
   {
      if (event.getStateChange() == ItemEvent.SELECTED)
      {
         _callback.accept(event.getItem());
      }
   }
   
   public static void attach(JComboBox<?> comboBox, Consumer<Object> callback)
   {
      comboBox.addItemListener(new ComboBoxSelectionListener(callback));
   }
}
