/*
 * Builds the small bordered sub-form whose fields depend on the ID mode held in a shared
 * CustomFlowCopyParameters. Numeric mode shows a delimiter and a number to add, and suffix mode
 * shows a single suffix field. processInput validates only the fields of the current mode and
 * writes them into the parameters. It returns an error phrase, or null on success. After the mode
 * changes the caller must call refreshPanel and then revalidate the container.
 */
package com.drarator.aurora.ui.view.actions.customflowcopy;

import com.drarator.aurora.ui.view.actions.customflowcopy.CustomFlowCopyParameters.AutoGenerateID;
import com.drarator.aurora.ui.view.helpers.NumberField;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class AutoGenerateIdSupplementaryInputUI
{
   private CustomFlowCopyParameters _parameters;

   private JPanel _panel;
   private JTextField _autoUpdateNumericComponentDelimiterField;
   private NumberField _autoUpdateNumericComponentNumberToAddField;
   private JTextField _autoAppendSuffixField;

   public AutoGenerateIdSupplementaryInputUI(CustomFlowCopyParameters parameters)
   {
      _parameters = parameters;
      // Each field is created once from the parameter defaults, so text typed in a hidden mode's
      // field is kept when the user switches back.
      _autoUpdateNumericComponentDelimiterField = new JTextField(parameters._autoUpdateNumericComponentDelimiter, 2);
      _autoUpdateNumericComponentNumberToAddField = new NumberField(8, false, true);
      _autoUpdateNumericComponentNumberToAddField.setText(parameters._autoUpdateNumericComponentNumberToAdd + "");
      _autoAppendSuffixField = new JTextField(parameters._autoAppendSuffix, 10);
      _panel = new JPanel(new MigLayout("wrap 2", "[right][left]"));
      _panel.setBorder(BorderFactory.createLineBorder(Color.lightGray));
      buildPanel();
   }

   public JPanel getPanel()
   {
      return _panel;
   }

   public String processInput()
   {
      if(_parameters._autoGenerateID == AutoGenerateID.AUTO_UPDATE_NUMERIC_COMPONENT)
      {
         String delimiter = _autoUpdateNumericComponentDelimiterField.getText();
         // The delimiter is not trimmed, so a single space counts as a delimiter; only an empty
         // field is rejected.
         if(delimiter.isEmpty()) return "please specify a delimiter";

         Number numberToAddObj = _autoUpdateNumericComponentNumberToAddField.getNumber();
         if(numberToAddObj == null) return "please specify a number to add";

         int numberToAdd = numberToAddObj.intValue();
         // Zero would make every copy keep its old ID; negative values get past this check.
         if(numberToAdd == 0) return "the number to add cannot be zero";

         // Parameters are written only after all checks pass, so a failed check leaves the
         // previous values in place.
         _parameters._autoUpdateNumericComponentDelimiter = delimiter;
         _parameters._autoUpdateNumericComponentNumberToAdd = numberToAdd;
      }
      else
      {
         // The suffix is trimmed, so a field of only spaces is reported as missing.
         String suffix = _autoAppendSuffixField.getText().trim();
         if(suffix.isEmpty()) return "please specify a suffix";

         _parameters._autoAppendSuffix = suffix;
      }

      return null;
   }

   public void refreshPanel()
   {
      // Clears the old mode's components before adding the new ones; the panel object itself stays
      // the same, so the parent layout still holds it.
      _panel.removeAll();
      buildPanel();
   }

   private void buildPanel()
   {
      if(_parameters._autoGenerateID == AutoGenerateID.AUTO_UPDATE_NUMERIC_COMPONENT)
      {
         _panel.add(new JLabel("Delimiter:"));
         _panel.add(_autoUpdateNumericComponentDelimiterField);
         _panel.add(new JLabel("Number to add:"));
         _panel.add(_autoUpdateNumericComponentNumberToAddField);
      }
      else
      {
         _panel.add(new JLabel("Suffix:"));
         _panel.add(_autoAppendSuffixField);
      }
   }
}
