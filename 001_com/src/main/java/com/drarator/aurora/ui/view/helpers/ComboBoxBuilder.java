/*
 * Fluent builder that makes a JComboBox from optional items, a display-text function and a
 * selection callback. Each setter returns the builder, and build applies only the settings that
 * were given, creating a new box on each call.
 */
package com.drarator.aurora.ui.view.helpers;

import com.dordelio.swingutils.list.CustomListCellRenderer;

import java.util.List;
import java.util.Vector;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.JComboBox;

public class ComboBoxBuilder<T>
{
   private List<T>             _items;
   private Function<T, String> _displayTextFn;
   private Consumer<T>         _selectionListener;

   public ComboBoxBuilder<T> setItems(List<T> items)
   {
      _items = items;
      return this;
   }

   public ComboBoxBuilder<T> setDisplayTextFn(Function<T, String> displayTextFn)
   {
      _displayTextFn = displayTextFn;
      return this;
   }

   public ComboBoxBuilder<T> setSelectionListener(Consumer<T> selectionListener)
   {
      _selectionListener = selectionListener;
      return this;
   }

   public JComboBox<T> build()
   {
      JComboBox<T> comboBox;
      if (_items != null)
      {
         // The items are copied into a new Vector, so later changes to the list do not reach the
         // box.
         comboBox = new JComboBox<>(new Vector<>(_items));
      }
      else
      {
         comboBox = new JComboBox<>();
      }

      if (_displayTextFn != null)
      {
         // These unchecked casts assume every item in the box is a T.
         comboBox.setRenderer(new CustomListCellRenderer().setDisplayTextFn(o -> _displayTextFn.apply((T) o)));
      }
      
      if (_selectionListener != null)
      {
         ComboBoxSelectionListener.attach(comboBox, o -> _selectionListener.accept((T) o));
      }
      
      return comboBox;
   }
}
