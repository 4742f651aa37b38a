/*
 * Shows a modal dialog asking for a layer and a basis property, then sends one
 * ConvertActToContainerMsg covering all the given activities. actionPerformed rebuilds the layer
 * list and the radio buttons into fields on every run, and the inner OkAction reads those fields
 * when pressed, so it always sees the dialog built most recently. Pressing OK with no layer
 * selected only shows an error and leaves the dialog open. OK with a layer sends the message and
 * closes the dialog, while Cancel closes it without sending.
 */
package com.drarator.aurora.ui.view.actions;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.rules.IntermediateActivityLayerManager;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.LayerDefinitionEditUi;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * Action that prompts the user for the layer to which the specified
 * activity should be added as a container (or activities, if multiple
 * are handed in), and for the property used as the container value.  It then
 * sends a message requesting the conversion.
 */
public class ConvertActivityToContainerAction extends AbstractAction {

    private static final long serialVersionUID = 1L;
    private List<ActivityWrapper> _activities;
	private List<IntermediateActivityLayerManager.LayerDefinition> _existingLayers;
	/**
	 * Set in actionPerformed and read by OkAction, so it is only valid while the dialog is open.
	 */
	private JList<IntermediateActivityLayerManager.LayerDefinition> _layersList;
	
	/**
	 * Like the layer list, these buttons are recreated for each dialog and read by
	 * getSelectedProperty.
	 */
	private PropertyRadioButton _ipNumberRadioButton;
	private PropertyRadioButton _nameRadioButton;
	private PropertyRadioButton _descriptionRadioButton;
	
	/**
	 * Construct with the list of input activities to convert, and the
	 * layers to display in the window to obtain user-input, if any.
	 * @param activities
	 * @param existingLayers
	 */
	public ConvertActivityToContainerAction(List<ActivityWrapper> activities,
			List<IntermediateActivityLayerManager.LayerDefinition> existingLayers) {
		super("Convert to Container");
		this._activities = activities;
		this._existingLayers = existingLayers;
	}
	

    @Override
    public void actionPerformed(ActionEvent e) {
        // More than one activity switches the prompt to plural wording; two activities give "these
        // jobs should be added as containers".
        boolean isMultipleSel = _activities.size() > 1;
        String jobsStr = isMultipleSel ? "these jobs" : "this job";
        String containersStr =
                isMultipleSel ? "containers" : "a container";
        String hint1 =
                String.format("<html>Please select the layer to which %s should " +
                        "be added as %s.</html>",
                        jobsStr, containersStr);
        // Copying the layers into a Vector means the dialog shows the layers as they were when it
        // opened.
        _layersList = new JList(new Vector(_existingLayers));
        _layersList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _layersList.setCellRenderer( new LayerDefinitionEditUi.LayersViewCellRenderer());
        JScrollPane scrollPane = new JScrollPane(_layersList);
        scrollPane.setPreferredSize(new Dimension(200, scrollPane
            .getPreferredSize().height));
        String hint2 =
            "Please select the property to use as the container value.";
        
        
        // IP Number starts selected so a basis property is always chosen unless the group is
        // cleared; each button carries the property string sent in the message.
        _ipNumberRadioButton = new PropertyRadioButton("IP Number", "IP Number");
        _ipNumberRadioButton.setSelected(true);

        _nameRadioButton = new PropertyRadioButton("Name", "name");
        _descriptionRadioButton = new PropertyRadioButton("Description", "description");
        // The button group keeps at most one of the three properties selected at a time.
        GuiUtil.createButtonGroup(_ipNumberRadioButton, _nameRadioButton, _descriptionRadioButton);

        // One column with seven rows in order: hint, layer list (the only growing row), hint,
        // three radio buttons, and the button row.
        JPanel panel = new JPanel(new MigLayout("wrap 1, fill", "[left]",
                "[][grow][][][][][]"));
        panel.add(new JLabel(hint1));
        panel.add(scrollPane, "grow");
        panel.add(new JLabel(hint2));
        panel.add(_ipNumberRadioButton);
        panel.add(_nameRadioButton);
        panel.add(_descriptionRadioButton);
        // "split 2" shares this cell with the Cancel button added next, so OK and Cancel sit
        // centered on one row.
        panel.add(new JButton(new OkAction()), "split 2, center");
        panel.add(new JButton(new CancelAction()));
        Window parent = GuiUtil.getParentWindow((Component) e.getSource());
        JDialog dialog =
                new JDialog(parent, "Convert to Container",
                        Dialog.ModalityType.APPLICATION_MODAL);
        dialog.getContentPane().add(panel);
        dialog.pack();
        // After pack the width is reduced by 75 pixels, and that size becomes the minimum so the
        // dialog cannot shrink further.
        dialog.setSize(dialog.getWidth() - 75, dialog.getHeight());
        dialog.setMinimumSize(dialog.getSize());
        dialog.setLocationRelativeTo(parent);

        // The dialog is application-modal, so this call blocks until OK or Cancel disposes it or
        // the user closes it.
        dialog.setVisible(true);
    }

    private class OkAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        private OkAction() {
            super("OK");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            IntermediateActivityLayerManager.LayerDefinition selLayer = _layersList.getSelectedValue();
            // The button's window ancestor is the dialog itself, which is disposed once the
            // message is sent.
            Window parent = SwingUtilities.getWindowAncestor((Component) e
                .getSource());
            if (selLayer == null) {
                JOptionPane.showMessageDialog(parent,
                    "Please select a layer", null, JOptionPane.ERROR_MESSAGE);
                return;
            }

            AuroraMessage msg = new AuroraMessage("ConvertActToContainerMsg");
            // Lists.transform returns a view computed on demand; the copy below gives the message
            // its own fixed list of unique names.
            List<Identifier> activityIds = Lists.transform(_activities, new Function<ActivityWrapper, Identifier>() {
                @Override public Identifier apply(ActivityWrapper activity){
                    return activity.getUniqueName();
                }
            });
            msg.setField("target acts", new ArrayList<Identifier>(activityIds));
            msg.setField("layer", selLayer);
            msg.setField("basis property", getSelectedProperty());
            GuiFacade.getDispatcher().sendMessage(msg);
            parent.dispose();
        }
        
        /**
         * Checks the buttons in display order and returns the property of the first selected one;
         * it returns null only when none is selected.
         */
        private String getSelectedProperty() {
            for (PropertyRadioButton propRadioButton: 
                new PropertyRadioButton[] { _ipNumberRadioButton, _nameRadioButton, _descriptionRadioButton }) {
                if (propRadioButton.isSelected()) {
                    return propRadioButton._property;
                }
            }
            
            return null;
        }
    }
    
    /**
     * Pairs the label shown to the user with the property string placed in the message, for
     * example "Name" with "name".
     */
    private class PropertyRadioButton extends JRadioButton {
        
        private static final long serialVersionUID = 1L;

        private PropertyRadioButton(String text, String property) {
            super(text);
            _property = property;
        }
        
        private String _property;
    }
    
    private class CancelAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        private CancelAction() {
            super("Cancel");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Closes the dialog without sending anything, which also lets the blocked setVisible
            // call return.
            SwingUtilities.getWindowAncestor((Component) e.getSource())
                .dispose();
        }
    }

}
