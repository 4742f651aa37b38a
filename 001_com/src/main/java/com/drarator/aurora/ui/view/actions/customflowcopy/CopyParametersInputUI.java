/*
 * Builds the "Copy Parameters" form: the number of copies, a pair of radio buttons for the ID
 * mode, and the mode-specific sub-form underneath. All of them share one CustomFlowCopyParameters
 * object. A radio button writes its mode into the parameters as soon as it is clicked and rebuilds
 * the sub-form. The copy count and the sub-form's values are stored only when processInput passes
 * its checks. processInput returns null on success or an error phrase that the caller prefixes and
 * shows.
 */
package com.drarator.aurora.ui.view.actions.customflowcopy;

import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.actions.customflowcopy.CustomFlowCopyParameters.AutoGenerateID;
import com.drarator.aurora.ui.view.helpers.NumberField;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.miginfocom.swing.MigLayout;

public class CopyParametersInputUI
{
   private CustomFlowCopyParameters _parameters;

   private JPanel _panel;
   private NumberField _numCopiesField;
   private JRadioButton _autoUpdateNumericComponentRadioButton;
   private JRadioButton _autoAppendSuffixRadioButton;
   private AutoGenerateIdSupplementaryInputUI _autoGenerateIdSupplementaryInputUI;

   public CopyParametersInputUI(CustomFlowCopyParameters parameters)
   {
      _parameters = parameters;
      _numCopiesField = new NumberField(5, false, true);
      _numCopiesField.setText(parameters._numCopies + "");

      _autoUpdateNumericComponentRadioButton = createAutoGenerateIdRadioButton(AutoGenerateID.AUTO_UPDATE_NUMERIC_COMPONENT);
      _autoAppendSuffixRadioButton = createAutoGenerateIdRadioButton(AutoGenerateID.AUTO_APPEND_SUFFIX);
      // Grouping the buttons makes them mutually exclusive, so the mode in the parameters always
      // matches the single selected button.
      GuiUtil.createButtonGroup(_autoUpdateNumericComponentRadioButton, _autoAppendSuffixRadioButton);
      _autoGenerateIdSupplementaryInputUI = new AutoGenerateIdSupplementaryInputUI(parameters);

      _panel = new JPanel(new MigLayout("wrap 2", "[right][left]"));
      _panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5),
                                                          BorderFactory.createTitledBorder("Copy Parameters")));
      _panel.add(new JLabel("Number of copies:"));
      _panel.add(_numCopiesField);

      JLabel autoGenLabel = new JLabel("Auto-generate ID:");
      autoGenLabel.setToolTipText(GuiUtil.wrapToolTipText("Aurora will auto-generate the identifiers for the jobs, based on this input. It will look at the last index of the specified delimiter. It will re-interpret anything after that delimiter as a number, and then add the updated number to that.\n" +
                                                          "For example, if your first two jobs have IDs activity.1 and activity.2, and you're making two copies with add-on 1000," +
                                                          "then the activities for your new projects will be activity.1001, activity 1002 for the first project, and activity.2001, activity 2002 for the second project (note that only the first digit is incremented)"));
      _panel.add(autoGenLabel);
      // "span, split 2" puts both radio buttons in one cell that spans the row, so they sit side
      // by side after the label.
      _panel.add(_autoUpdateNumericComponentRadioButton, "span, split 2");
      _panel.add(_autoAppendSuffixRadioButton);
      // "skip" leaves the label column empty, so the sub-form lines up under the radio buttons and
      // stretches across the row.
      _panel.add(_autoGenerateIdSupplementaryInputUI.getPanel(), "skip, span, growx");
   }

   public JPanel getPanel()
   {
      return _panel;
   }

   public String processInput()
   {
      Number numCopiesObj = _numCopiesField.getNumber();
      if(numCopiesObj == null) return "please specify a number of copies";

      int numCopies = numCopiesObj.intValue();
      // For example, 0 or -3 is rejected here before anything is stored.
      if(numCopies <= 0) return "the number of copies must be greater than zero";

      // The count is stored before the sub-form is checked, so it stays updated even if the
      // sub-form then reports an error.
      _parameters._numCopies = numCopies;

      return _autoGenerateIdSupplementaryInputUI.processInput();
   }

   private JRadioButton createAutoGenerateIdRadioButton(AutoGenerateID autoGenerateID)
   {
      String text = autoGenerateID == AutoGenerateID.AUTO_UPDATE_NUMERIC_COMPONENT ? "Auto-update numeric component" : "Auto-append suffix";
      boolean selected = autoGenerateID == _parameters._autoGenerateID;
      JRadioButton radioButton = new JRadioButton(text, selected);
      // The enum is stored on the button itself, so one listener body serves both buttons.
      radioButton.putClientProperty("AutoGenerateID", autoGenerateID);
      radioButton.addActionListener(evt ->
      {
         _parameters._autoGenerateID = (AutoGenerateID) radioButton.getClientProperty("AutoGenerateID");
         refreshAutoGenerateIdSupplementaryInputPanel();
      });
      return radioButton;
   }

   private void refreshAutoGenerateIdSupplementaryInputPanel()
   {
      _autoGenerateIdSupplementaryInputUI.refreshPanel();
      // revalidate is needed because the sub-form's children changed; repaint clears what the old
      // components drew.
      _panel.revalidate();
      _panel.repaint();
   }
}
