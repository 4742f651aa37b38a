/*
 * A cell editor backed by an auto-complete combo box whose options are reloaded from a
 * ContentHelper each time the table asks whether a cell may be edited. The combo box starts empty
 * and editing needs a double click.
 */
package com.drarator.aurora.ui.plugins.tabulareditor;

import com.drarator.aurora.ui.logic.stringparser.StringParser;
import com.drarator.aurora.ui.util.widgets.Java2sAutoComboBox;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.DefaultCellEditor;

public class TabularCellEditor_AutoComplete extends DefaultCellEditor
{
   

   TabularEditor _clientTable;
   ColumnDefinition _columnDefinition;
   ContentHelper _contentHelper;
   Java2sAutoComboBox _editorComponent;

   public interface ContentHelper
   {
      /**
       * Puts the helper's sorted values for the client's column into the client's combo box,
       * reaching its package-visible fields directly.
       */
      public default void setValueOptions(final TabularCellEditor_AutoComplete client)
      {
         client._editorComponent.setContent(getSortedColumnValues(client._columnDefinition), false);
      }
      
      public List<Object> getSortedColumnValues(final ColumnDefinition columnDefinition);
   }
    
   public TabularCellEditor_AutoComplete(TabularEditor clientTable, ColumnDefinition columnDefinition, ContentHelper contentHelper)
   {
      super(new Java2sAutoComboBox());
      this.setClickCountToStart(2);

      this._editorComponent = (Java2sAutoComboBox) this.getComponent();
      List<String> emptyContent = new ArrayList<String>();
      // Empty until the first editability check loads real options.
      this._editorComponent.setContent(emptyContent, false);

      this._clientTable = clientTable;
      this._columnDefinition = columnDefinition;
      this._contentHelper = contentHelper;
      
   }

   @Override
   public boolean isCellEditable(EventObject e)
   {
      // Options are refreshed on every check, including clicks that do not end up starting an
      // edit.
      setContent();
      return super.isCellEditable(e);
   }

   protected void setContent()
   {
      // Without a column, a parser or a parser type, loading is skipped and the combo keeps its
      // previous content.
      if((_columnDefinition == null) || ((StringParser) _columnDefinition.getParser() == null) || (_columnDefinition.getParser().getType() == null))
      {
         return;
      }
      _contentHelper.setValueOptions(this);
   }

}
