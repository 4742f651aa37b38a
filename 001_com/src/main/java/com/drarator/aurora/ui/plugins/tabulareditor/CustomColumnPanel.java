/*
 * Lets the user build a custom column by choosing a column definition in the first combo box and
 * then a property of its element type in the second. The first box lists only non-custom
 * definitions whose parser is a customizable element parser with at least one element type the
 * client editor has a configuration for. Picking an entry there fires the item listener, which
 * refills the second box from PropertyMgr and tells every input watcher whether a selection
 * exists. The built-in watcher uses that signal to enable or disable the OK button and the
 * property box. Callers run buildCustomDefinition first and then read the result with
 * getCustomDefinition.
 */
package com.drarator.aurora.ui.plugins.tabulareditor;

import com.drarator.aurora.model.PropertyMgr;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.stringparser.CustomizableElementParser;
import com.drarator.aurora.ui.logic.stringparser.StringParser;
import com.drarator.aurora.ui.plugins.tabulareditor.config.ElementTypeConfiguration;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * GUI which provides the dynamic "custom" column functionality, based on the
 * element type configurations known to the client editor.
 */
public class CustomColumnPanel extends JPanel {

   /**
    * Fixed value for Java serialization of this Swing panel.
    */
   private static final long                                       serialVersionUID = 9220753736109711634L;
   /**
    * Category given to every CustomColumnDefinition built by this panel.
    */
   private static final String                                     CUSTOM_CATEGORY  = "Custom";
   /**
    * Raw combo box whose entries are ColumnDefinition objects taken from _propertyBoxModel.
    */
   private JComboBox                                               _propertyBox;
   /**
    * Holds raw property names; only the renderer translates them for display.
    */
   private JComboBox                                               _secondaryPropertyBox;

   private DefaultComboBoxModel<ColumnDefinition>                  _propertyBoxModel;
   private DefaultComboBoxModel<String>                            _secondaryPropertyModel;

   /**
    * Watchers are notified in the order they were added; the constructor adds the panel's own
    * watcher first.
    */
   private final List<I_InputWatcher>                              _inputWatchers   = new ArrayList<CustomColumnPanel.I_InputWatcher>();
   private final ConfigurableColumnTabularEditor                   _clientEditor;

   /**
    * Stays null until buildCustomDefinition finds both boxes selected, and becomes null again if
    * either box is empty on a later call.
    */
   private CustomColumnDefinition                                  _customDefinition = null;

   /**
    * Both buttons are created even when they are not shown, so setOkAction, setCancelAction and
    * the watcher never meet a null button.
    */
   private JButton                                                 _okButton;
   private JButton                                                 _cancelButton;



   /**
    * @param includeOkCancel -
    *           if true, then OK/Cancel buttons are provided. if false, they are
    *           <u>not</u> provided.
    */
   public CustomColumnPanel(ConfigurableColumnTabularEditor clientEditor, List<ColumnDefinition> definitions, boolean includeOkCancel) {
      _clientEditor = clientEditor;
      initGui(includeOkCancel);
      // The watcher must be registered before the model is filled, so that the selection events
      // fired while filling and clearing the first box reach it and set the button states.
      addInputWatcher(new MyInputWatcher());
      // Filling the box fires selection events through the item listener set up in initGui, so
      // initGui must run first.
      updatePrimaryProperties(definitions);
   }


   /**
    * Create panel with OK/Cancel buttons.
    *
    * @param definitions
    *           - used to initialize panel
    */
   public CustomColumnPanel(ConfigurableColumnTabularEditor clientEditor, List<ColumnDefinition> definitions) {
      this(clientEditor, definitions, true);
   }


   public void setOkAction(ActionListener action) {
      _okButton.addActionListener(action);
   }


   public void setCancelAction(ActionListener action) {
      _cancelButton.addActionListener(action);
   }


   /**
    * Process the user panel data and form a <code>CustomColumnDefinition</code>
    * object.
    */
   public void buildCustomDefinition() {
      // The casts hold because the first box only receives ColumnDefinitions and the second only
      // property name strings.
      final ColumnDefinition model = (ColumnDefinition) _propertyBox.getSelectedItem();
      final String customProperty = (String) _secondaryPropertyBox.getSelectedItem();
      // The second box is empty when no properties were found for the chosen element, so a chosen
      // element alone still gives a null definition.
      if (model == null || customProperty == null) {
         _customDefinition = null;
      } else {
         // Wraps the chosen base definition with the raw property name (not its translated display
         // text) under the fixed "Custom" category.
         _customDefinition = new CustomColumnDefinition(model, CUSTOM_CATEGORY, customProperty, true);
      }
   }


   /**
    * @return the custom definition object which is populated after invoking
    *         {@link #buildCustomDefinition()}, or <code>null</code> if panel is
    *         not populated.
    */
   public CustomColumnDefinition getCustomDefinition() {
      return _customDefinition;
   }


   public JButton getOkButton() {
      return _okButton;
   }


   public void addInputWatcher(I_InputWatcher watcher) {
      _inputWatchers.add(watcher);
   }


   public void removeInputWatcher(I_InputWatcher watcher) {
      _inputWatchers.remove(watcher);
   }


   /**
    * Only the first box is checked, so this returns true even while the property box is still
    * empty.
    */
   public boolean inputIsComplete() {
      if (_propertyBox.getSelectedItem() != null) {
         return true;
      } else {
         return false;
      }
   }


   // ///////////////////////////////////////////////////////////////////////////////////////
   //
   // PRIVATE METHODS
   //
   // ///////////////////////////////////////////////////////////////////////////////////////

   private void initGui(boolean includeOkCancel) {
      _propertyBoxModel = new DefaultComboBoxModel<ColumnDefinition>();
      _propertyBox = new JComboBox(_propertyBoxModel);
      // Shows the column name, or an empty string for a null value such as the box display when
      // nothing is selected.
      _propertyBox.setRenderer(new DefaultListCellRenderer() {
         private static final long serialVersionUID = -5900190671209245762L;

         @Override
         public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            final ColumnDefinition definition = (ColumnDefinition) value;
            return super.getListCellRendererComponent(list, definition == null ? "" : definition.getColumnName(), index, isSelected, cellHasFocus);
         }
      });
      _secondaryPropertyModel = new DefaultComboBoxModel<String>();
      _secondaryPropertyBox = new JComboBox(_secondaryPropertyModel);
      _secondaryPropertyBox.setRenderer(new DefaultListCellRenderer() {
         private static final long serialVersionUID = -5900190671209245762L;

         @Override
         public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            String realName = (String) value;
            // Converts the stored raw property name into its display text through the terminology
            // translator, while the model keeps the raw name.
            String displayName = realName == null ? "" : GuiFacade.getTerminologyManager().getTranslator().getDisplay(realName);
            return super.getListCellRendererComponent(list, displayName, index, isSelected, cellHasFocus);
         }
      });
      // Runs on both the deselect and the select event of one change; every run rebuilds the
      // second box from scratch, so the repeated call gives the same list.
      _propertyBox.addItemListener(new ItemListener() {
         @Override
         public void itemStateChanged(ItemEvent e) {
            updateSecondaryProperties();
         }
      });
      _okButton = new JButton("OK");
      _cancelButton = new JButton("Cancel");
      final JPanel propertiesPanel = new JPanel(new MigLayout("wrap 2"));
      propertiesPanel.add(new JLabel("Element(s):"));
      propertiesPanel.add(_propertyBox);
      propertiesPanel.add(new JLabel("Property:"));
      propertiesPanel.add(_secondaryPropertyBox);
      final JPanel buttonPanel = new JPanel();
      buttonPanel.add(_okButton);
      buttonPanel.add(_cancelButton);
      final JPanel contentPane = new JPanel(new BorderLayout());
      contentPane.add(propertiesPanel, BorderLayout.CENTER);
      // Without buttons the panel shows only the two labelled boxes, and the caller supplies its
      // own confirm controls.
      if (includeOkCancel) {
         contentPane.add(buttonPanel, BorderLayout.SOUTH);
      }
      this.add(contentPane);
   }


   private void updatePrimaryProperties(List<ColumnDefinition> definitions) {
      // Clears the old entries first so that a repeated call does not keep definitions from an
      // earlier list.
      _propertyBoxModel.removeAllElements();
      for (ColumnDefinition definition : definitions) {
         if (includeInPropertyBoxModel(definition)) {
            _propertyBoxModel.addElement(definition);
         }
      }
      // Leaves nothing selected so the user must choose; the deselect event clears the second box
      // and reports incomplete input.
      _propertyBox.setSelectedIndex(-1);
   }


   /**
    * Filters in steps: custom definitions, non-customizable parsers and parsers with no known
    * element type are all rejected. Example: a customizable parser with types {A, B} where the
    * editor has a configuration only for B is accepted.
    */
   private boolean includeInPropertyBoxModel(ColumnDefinition definition) {
      if (definition instanceof CustomColumnDefinition) {
         return false;
      }
      StringParser<?> parser = definition.getParser();
      if (!(parser instanceof CustomizableElementParser<?>)) {
         return false;
      }
      CustomizableElementParser<?> ceParser = (CustomizableElementParser<?>) parser;
      if (!ceParser.isCustomizable()) {
         return false;
      }
      // Stops at the first element type for which the editor has a configuration.
      for (String elementType : ceParser.getCustomElementTypes()) {
         ElementTypeConfiguration elementTypeConfig = _clientEditor.getTypeConfiguration(elementType);
         if (elementTypeConfig != null)
            return true;
      }
      return false;
   }


   private void updateSecondaryProperties() {
      _secondaryPropertyModel.removeAllElements();
      final ColumnDefinition definitionModel = (ColumnDefinition) _propertyBox.getSelectedItem();
      if (definitionModel != null) {
         notifyWatchersInputIsComplete();
         // The cast holds because includeInPropertyBoxModel admits only definitions whose parser
         // is a CustomizableElementParser.
         @SuppressWarnings("rawtypes")
         final CustomizableElementParser<?> parser = (CustomizableElementParser) definitionModel.getParser();
         final Set<String> elementTypes = parser.getCustomElementTypes();
         // Each known element type adds two lookup names, hence the capacity of twice the set
         // size.
         List<String> lookupTypes = new ArrayList<>(elementTypes.size() * 2);
         for (String elementType : elementTypes) {
            ElementTypeConfiguration elTypeConfig = _clientEditor.getTypeConfiguration(elementType);
            if (elTypeConfig != null) {
               // Both the false and the true variant of the configuration name are looked up, so
               // properties from both come into the list.
               lookupTypes.add(elTypeConfig.getConfigurationName(false));
               lookupTypes.add(elTypeConfig.getConfigurationName(true));
            }
         }
         // The list arrives already sorted and is added in that order.
         final Collection<String> propertyNames = PropertyMgr.getPropertyMgr().getSortedPropertyNames(lookupTypes, true);
         for (String propertyName : propertyNames) {
            _secondaryPropertyModel.addElement(propertyName);
         }
      } else {
         notifyWatchersInputIsIncomplete();
      }
   }


   private void notifyWatchersInputIsComplete() {
      for (I_InputWatcher watcher : _inputWatchers) {
         watcher.inputIsComplete();
      }
   }


   private void notifyWatchersInputIsIncomplete() {
      for (I_InputWatcher watcher : _inputWatchers) {
         watcher.inputIsIncomplete();
      }
   }


   /**
    * Callback for whether an element is currently selected in the first box.
    */
   interface I_InputWatcher {

      void inputIsComplete();


      void inputIsIncomplete();
   }


   /**
    * Switches the OK button and the property box together, so a property can be picked only once
    * an element is selected.
    */
   private class MyInputWatcher implements I_InputWatcher {

      @Override
      public void inputIsComplete() {
         _okButton.setEnabled(true);
         _secondaryPropertyBox.setEnabled(true);
      }


      @Override
      public void inputIsIncomplete() {
         _okButton.setEnabled(false);
         _secondaryPropertyBox.setEnabled(false);
      }

   }
}
