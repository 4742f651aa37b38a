/*
 * Extends the prioritizer settings dialog's scheduler panel with a flow date basis editor and,
 * when the data model holds cluster layers, a choice between leaf-level and layer scheduling.
 * createSchedulerParamPanel builds these views and a working copy of the flow date basis.
 * sendEditMessage later publishes them as SetGlobalValue messages through the GuiFacade
 * dispatcher. The panel must therefore be built before an edit is sent. The nested view keeps the
 * layer combo box visible only while layer scheduling is selected.
 */
package com.drarator.boeing.ui.view.preferences;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.rules.IntermediateActivityLayerManager.LayerDefinition;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.LayerDefinitionEditUi.LayersViewCellRenderer;
import com.drarator.aurora.ui.view.preferences.PrioritizerControlScheduleSettingsDialog;
import com.drarator.boeing.model.elements.properties.FlowDateBasis;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.miginfocom.swing.MigLayout;

public class BoeingScheduleSettingsDialog extends PrioritizerControlScheduleSettingsDialog
{

    // only created if there is at least one layer
    private class LayerSelectionView implements ItemListener
    {
        /**
         * The two buttons share a button group, so exactly one is selected once the constructor
         * ends.
         */
        private JRadioButton _leafLevelRadioButton = new JRadioButton("Schedule Leaf Level");
        private JRadioButton _layerRadioButton;
        private JComboBox<LayerDefinition> _layersComboBox;

        private LayerSelectionView(List<LayerDefinition> existingLayers) {
            _leafLevelRadioButton.setToolTipText(
                    "<html>This will schedule at the finest level of granularity available.<br>" +
                    "It may result in a mixture of jobs and containers being<br>scheduled, if the model is partly completed.</html>");
            // Listeners are attached before the initial setSelected below, so that selection fires
            // itemStateChanged and sets the combo's visibility.
            _leafLevelRadioButton.addItemListener(this);
            _layerRadioButton = new JRadioButton("Schedule Layer");
            _layerRadioButton.setToolTipText(
                   "<html>This will schedule at the specified layer (ignoring any finer-granularity<br>" +
                   "information). If the layer has not been defined for part of your model,<br>" +
                   "the finest available granularity will be used instead.</html>");
            _layerRadioButton.addItemListener(this);

            GuiUtil.createButtonGroup(_leafLevelRadioButton, _layerRadioButton);
            _layersComboBox = new JComboBox<LayerDefinition>(new Vector<LayerDefinition>(existingLayers));
            _layersComboBox.setRenderer(new LayersViewCellRenderer());

            // Neither button is selected yet, so the combo starts hidden until the selection below
            // triggers another refresh.
            refreshLayersComboBox();

            // The stored "target layer" global sets the start state, and null means leaf level. If
            // the stored layer equals none of the entries, setSelectedItem leaves the combo on its
            // first layer.
            LayerDefinition targetLayer = (LayerDefinition)
                   GuiFacade.getGuiDataModel().getGlobalValue("target layer");
            if (targetLayer != null) {
                _layerRadioButton.setSelected(true);
                _layersComboBox.setSelectedItem(targetLayer);
            }
            else
                _leafLevelRadioButton.setSelected(true);
        }

        /**
         * A null result means leaf level, and sendEditMessage sends that null as the target layer.
         */
        protected LayerDefinition getSelectedLayer() {
            if (_leafLevelRadioButton.isSelected())
                return null;

            LayerDefinition selLayer = (LayerDefinition) _layersComboBox.getSelectedItem();
            return selLayer;
        }

        JPanel getPanel() {
            JPanel panel = new JPanel(new MigLayout("wrap 1"));
            panel.setBorder(BorderFactory.createTitledBorder("Layer Schedule Policy"));
            panel.add(_leafLevelRadioButton);
            panel.add(_layerRadioButton);
                    panel.add(_layersComboBox, "gapleft 20");
            return panel;
        }

        /**
         * Fires for both buttons on select and on deselect, so the combo's visibility follows the
         * group.
         */
        @Override
        public void itemStateChanged(ItemEvent e) {
            refreshLayersComboBox();
        }

        private void refreshLayersComboBox() {
            _layersComboBox.setVisible(_layerRadioButton.isSelected());
        }

    }

    /**
     * Working copy set in addFlowBasisInfo; sendEditMessage publishes it.
     */
    protected FlowDateBasis _editedFlowDateBasis;
    protected LayerSelectionView _layerSelectionView;

    public BoeingScheduleSettingsDialog(SchedulingGuiDataModel dataModel, HashMap<String, Object> globals) {
        super(dataModel,globals);
    }

    protected JPanel createSchedulerParamPanel()  {
        JPanel schedParamPanel = super.createSchedulerParamPanel();
        addFlowBasisInfo(schedParamPanel);
        return schedParamPanel;
    }

    protected void addFlowBasisInfo(JPanel schedPanel) {
        // Cleared first, so a rebuild without cluster layers does not keep a view from an earlier
        // build, which sendEditMessage would otherwise still read.
        _layerSelectionView = null;

        FlowDateBasis currBasis = (FlowDateBasis) GuiFacade.getGuiDataModel().getGlobalValue("flow date basis");
        // The editor changes a clone, so the live global is only replaced when sendEditMessage
        // sends the copy.
        _editedFlowDateBasis = currBasis.clone();
        JPanel huskPanel = new JPanel(new MigLayout("fill, insets 0"));
        huskPanel.add(new FlowDateBasisEditor(_editedFlowDateBasis), "grow");
        List<LayerDefinition> existingLayers = ((List<LayerDefinition>) _dataModel.getGlobal("cluster layers"));
        // A null or empty "cluster layers" list means no layer panel and, later, no target-layer
        // message.
        if (existingLayers != null && !existingLayers.isEmpty()) {
            _layerSelectionView = new LayerSelectionView(existingLayers);
            huskPanel.add(_layerSelectionView.getPanel(), "newline, grow");
        }

        schedPanel.add(huskPanel, "growy");
    }

    /**
     * After the parent's messages, this always sends the flow date basis. It sends the target
     * layer only when the layer panel exists; otherwise the stored target layer is left as it was.
     */
    protected void sendEditMessage() {
        super.sendEditMessage();
        AuroraMessage msg = new AuroraMessage("SetGlobalValue");
        msg.setField("prop", "flow date basis");
        msg.setField("value", _editedFlowDateBasis);
        GuiFacade.getDispatcher().sendMessage(msg);

        if (_layerSelectionView != null) {
            msg = new AuroraMessage("SetGlobalValue");
            msg.setField("prop", "target layer");
            msg.setField("value", _layerSelectionView.getSelectedLayer());   // could be null = leaf level
            GuiFacade.getDispatcher().sendMessage(msg);
        }

    }
}
