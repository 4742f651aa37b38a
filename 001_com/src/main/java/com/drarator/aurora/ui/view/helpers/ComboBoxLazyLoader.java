/*
 * The constructor makes this loader the box's only popup listener of its class, replacing any
 * earlier one. When the popup is about to open for the first time, it builds the model and swaps
 * it in, keeping the current selection. It then restores the item listeners it had detached and
 * unregisters itself, so once a load succeeds, later popups no longer reach it.
 */
package com.drarator.aurora.ui.view.helpers;

import com.google.common.base.Objects;

import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.concurrent.Callable;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Defers creating a combo box's model until its popup is first shown. Item listeners
 * are detached while the model is replaced, so they are not triggered by the reload.
 */
public class ComboBoxLazyLoader
   implements PopupMenuListener
{
   private boolean                     initialized;
   private final JComboBox             box;
   private final Callable<ComboBoxModel> modelCreationFn;

   public ComboBoxLazyLoader(JComboBox box, Callable<ComboBoxModel> modelCreationFn)
   {
      this.box = box;
      this.modelCreationFn = modelCreationFn;

      initialized = false;

      for (PopupMenuListener listener : box.getPopupMenuListeners())
      {
         // Classes are compared exactly, so loaders of subclasses stay attached.
         if (listener.getClass() == getClass())
         {
            box.removePopupMenuListener(listener);
         }
      }
      
      box.addPopupMenuListener(this);
   }
   
   public ComboBoxLazyLoader(JComboBox box, Iterator<? extends Object> populater)
   {
      this(box, new Callable<ComboBoxModel>() {
         @Override
         public ComboBoxModel call() throws Exception
         {
            // The iterator is drained when the popup first opens, not at construction.
            DefaultComboBoxModel model = new DefaultComboBoxModel<>();
            while (populater.hasNext())
            {
               Object next = populater.next();
               model.addElement(next);
            }
            return model;
         }
      });
   }

   @Override
   public void popupMenuWillBecomeVisible(PopupMenuEvent e)
   {
      if (!initialized)
      {
         ItemListener[] itemListeners = box.getItemListeners();
         for (ItemListener listener : itemListeners)
         {
            box.removeItemListener(listener);
         }

         // Read before setModel, because setting the new model replaces the selection.
         Object wasSelected = box.getSelectedItem();

         ComboBoxModel model;
         try
         {
            model = modelCreationFn.call();
         }
         catch (Exception ex)
         {
            // A checked exception from the model function is rethrown unchecked from inside the
            // popup event.
            throw new RuntimeException(ex);
         }

         initialized = true;

         box.setModel(model);
         box.setSelectedItem(wasSelected);
         // If the old selection is missing from the new model, it is appended and selected again,
         // so opening the popup does not change what is shown. Objects.equal treats two nulls as
         // equal, so a null selection is never added.
         if (!Objects.equal(box.getSelectedItem(), wasSelected))
         {
            box.addItem(wasSelected);
            box.setSelectedItem(wasSelected);
         }

         for (ItemListener listener : itemListeners)
         {
            box.addItemListener(listener);
         }
         
         box.removePopupMenuListener(this);
      }
   }

   @Override
   public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
   {}

   @Override
   public void popupMenuCanceled(PopupMenuEvent e)
   {}

}
