/*
 * Builds a small form with a bold instruction label and a combo box holding the user-attribute
 * names from the flow tree data, sorted. It shows that form in a modal OK/Cancel dialog. The
 * dialog returns a new UserAttributeLabelFunction for the chosen name when OK is pressed. It
 * returns null on cancel or when no name is selected. The constructor has to run both init methods
 * before buildPanel, which adds the components they create.
 */
package com.drarator.aurora.ui.plugins.plot.component.labels;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.trees.FlowTreeData;
import com.drarator.aurora.ui.plugins.plot.function.PlotLabelFunction;
import com.drarator.aurora.ui.view.GuiUtil;

import java.awt.Font;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class UserAttributeLabelFunctionPane extends JPanel
{

  private static final long serialVersionUID = -1216749400843530365L;

  /**
   * create a pane for choosing the user attribute shown by a label.
   */
  public UserAttributeLabelFunctionPane(FlowTreeData treeData)
  {
    super(new MigLayout("wrap 1, fillx"));
    setBorder(BorderFactory.createTitledBorder(""));

    initInstructionsLabel();
    initUserAttrCombo(treeData);
    buildPanel();
  }


  public static PlotLabelFunction showUserAttributeLabelDialog(Window parent, SchedulingGuiDataModel dataModel) 
  {
    UserAttributeLabelFunctionPane pane = new UserAttributeLabelFunctionPane(dataModel.getFlowTreeData());
    // This call blocks until the dialog closes; closing the window gives CLOSED_OPTION, which is
    // handled like cancel.
    int confirm = JOptionPane.showConfirmDialog(parent, pane, "User Attribute Label", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
    if (confirm == JOptionPane.OK_OPTION) {
      return pane.getInput();
    }
    
    return null;
  }



  private void initInstructionsLabel() 
  {
    String instructions = "Select the user attribute:";
    
    _instructionsLabel = new JLabel(instructions, JLabel.LEFT);
    _instructionsLabel.setFont(
        _instructionsLabel.getFont().deriveFont(Font.BOLD));
  }

  private void initUserAttrCombo(FlowTreeData treeData)
  {
    _userAttrCombo = new JComboBox();
    for (String userAttr : GuiUtil.getAllUserAttributeNamesSorted(treeData)) {
      _userAttrCombo.addItem(userAttr);
    }
    // Selecting the first entry lets OK return a function even if the user never touches the list;
    // an empty list leaves the selection null.
    if (_userAttrCombo.getModel().getSize() > 0) {
      _userAttrCombo.setSelectedIndex(0);
    }
  }

  private void buildPanel() 
  {
    add(_instructionsLabel, "growx");
    add(_userAttrCombo, "growx");
  }

  private UserAttributeLabelFunction getInput()
  {
    String userAttr = (String)_userAttrCombo.getSelectedItem();
    // A null item, from an empty list, yields no function.
    if (userAttr != null) return new UserAttributeLabelFunction(userAttr);
    return null;
  }
  
  
  /**
   * These fields are set by the init methods during construction and are null before that.
   */
  private JLabel _instructionsLabel;
  private JComboBox _userAttrCombo; 

}
