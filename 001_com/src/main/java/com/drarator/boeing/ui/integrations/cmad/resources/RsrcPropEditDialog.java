/*
 * Modal "Properties" dialog for one ResourceDefNode. It shows the node's name read-only and, only
 * for instances, an editable quantity. Each editor has a listener that writes changes straight
 * into the node or its packet as they happen, rather than when OK is pressed.
 */
package com.drarator.boeing.ui.integrations.cmad.resources;

import com.drarator.aurora.ui.view.dynamicslots.EditorWidget;
import com.drarator.aurora.ui.view.dynamicslots.ValueChangeListener;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.ui.view.layout.VerticalFlowLayout;
import com.drarator.boeing.ui.integrations.cmad.CmadImportDefinitionPanel;
import com.drarator.boeing.ui.integrations.cmad.ImportDialog;

import javax.swing.JDialog;
import javax.swing.JPanel;

public class RsrcPropEditDialog extends ImportDialog
	{
    protected ResourceDefNode _resource;
    protected static JDialog _resourceCreationDialog = null; // never assigned, so the dialog has no owner
    
    public RsrcPropEditDialog(ResourceDefNode resource)
        {
        super(_resourceCreationDialog, "Properties", true, CloseOption.OK, CloseOption.OK);
        _resource = resource;
        // Must run after _resource is assigned, because building the widgets reads the node's name
        // and packet.
        initGraphics2();
        }
    
    protected void initGraphics2()
        {
        JPanel primaryPanel = getCentralPanel();
        primaryPanel.setLayout(new VerticalFlowLayout());

        EditorWidget rsrcName = CmadImportDefinitionPanel.constructStringEditor("resource name", _resource.getName(), new NameListener());
        // The name is shown but cannot be edited here; NameListener is still attached and would
        // rename the node if the widget reported a value.
        rsrcName.setEditable(false);
        JPanel huskedWidget = CmadImportDefinitionPanel.generateLabelledObject("resource name: ", rsrcName);
        primaryPanel.add(huskedWidget); 

        // Quantity is offered only for instances, the same nodes whose tree label shows a quantity
        // suffix.
        if (_resource.getUserObject().isInstance())
            {
            EditorWidget quantWidget = CmadImportDefinitionPanel.constructDoubleEditor("quantity", _resource.getUserObject().getQuantity(), new QuantityListener());
            huskedWidget = CmadImportDefinitionPanel.generateLabelledObject("quantity: ", quantWidget);
            primaryPanel.add(huskedWidget);
            }
        
        HighlightedDialog.makeChildrenMatch(_centralPanel);
        }
    
    protected class NameListener implements ValueChangeListener
        {
        @Override
        public void valueChanged(Object newValue)
            {
            _resource.setName((String) newValue);
            }
        }
    
    protected class QuantityListener implements ValueChangeListener
        {
        @Override
        public void valueChanged(Object newValue)
            {
            // A null value is ignored, so the packet keeps its previous quantity.
            if (newValue == null)
                return;

            _resource.getUserObject().setQuantity((Double) newValue);
            }
        }
	}
