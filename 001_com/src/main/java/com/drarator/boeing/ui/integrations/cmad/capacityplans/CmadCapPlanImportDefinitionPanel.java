/*
 * Builds the capacity plan import form, with a table of resource types above a detail view of the
 * chosen type's capacity plan in a vertical split. The import definition is made from the
 * messenger's resource types and plan option map. Both the table and the detail view read and
 * write that shared definition. When new types arrive, setResourceTypes rebuilds the table inside
 * the existing scroll pane, and fetched plan details are shown through showCapacityPlanDetails.
 * verifyInput accepts the form only when every enabled type has a chosen plan and every enabled
 * resource in those plans passes the consistency check.
 */
package com.drarator.boeing.ui.integrations.cmad.capacityplans;

import com.drarator.boeing.interfaces.cmad.capplans.ResourceCapPlanCore;
import com.drarator.boeing.interfaces.cmad.capplans.ResourceTypeDefinition;
import com.drarator.boeing.interfaces.cmad.capplans.detail.CmadResource;
import com.drarator.boeing.ui.integrations.cmad.CmadImportDefinition;
import com.drarator.boeing.ui.integrations.cmad.CmadImportDefinitionPanel;
import com.drarator.boeing.ui.integrations.cmad.CmadImportMessageManager;
import com.drarator.boeing.ui.integrations.cmad.capacityplans.consistency.CapPlanConsistencyAnalyzer;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.border.Border;

/**
 * The panel containing the capacity plan import definition details.  Shows
 * the resource type table above the capacity plan details.
 */
public class CmadCapPlanImportDefinitionPanel extends CmadImportDefinitionPanel
{
    private static final long serialVersionUID = -131489657845878481L;

    /**
     * Creates the panel for defining the details of an import, intended to
     * be placed in the CmadCapPlanImportDefinitionDialog.
     * @param messenger the messenger this panel listens to for updates
     * @param parentDialog the parent dialog
     * @param progUpdateMgr a manager for responding to program changes
     */
    public CmadCapPlanImportDefinitionPanel(CmadCapPlanImportMessageManager messenger,
            CmadCapPlanImportDefinitionDialog parentDialog,
            CmadImportMessageManager.ProgramChangeResponseMgr progUpdateMgr)
    {
        super(progUpdateMgr);
        // _parentDialog and _messenger are set before createImportDefinitions, which hands
        // _messenger to the selection listener. initGraphics comes last because the table and
        // detail view it builds read the definition filled in here.
        _parentDialog = parentDialog;

        _messenger = messenger;
        _importDefinition = createImportDefinitions();
        getImportDefinitions().setResourceTypes(messenger.getResourceTypes());
        // This assigns the messenger's map reference, so the definition and the messenger hold the
        // same map object.
        getImportDefinitions()._capacityOptionMap = messenger._capacityOptionMap;
        initGraphics();
    }

    @Override
    protected CmadImportDefinition createImportDefinitions()
    {
        return new CmadCapPlanImportDefinition(
            new CapacityPlanSelectedListener(_messenger, this));
    }

    @Override
    protected CmadCapPlanImportDefinition getImportDefinitions()
    {
        return (CmadCapPlanImportDefinition) _importDefinition;
    }

    @Override
    public boolean verifyInput()
    {
        // The plan check runs first because allSelectedCapacityPlansAreValid reads each enabled
        // type's plan without a null test.
        if ( ! allSelectedResourceTypesHavePlans()) {
            _parentDialog.setWarningMessage("All selected resource types " +
                "must have associated capacity plans");
            return false;
        }

        List<String> problemResources = new ArrayList<String>();
        // With one failing entry, the warning is the two heading lines followed by a line such as
        // "    TypeA - Res1". Each entry in problemResources gets its own indented line.
        if ( ! allSelectedCapacityPlansAreValid(problemResources)) {
            StringBuffer warning = new StringBuffer();
            warning.append("All selected resources must be error-free.\n");
            warning.append("The following resources have problems:\n");
            for (String rsrc : problemResources) {
                warning.append("    " + rsrc + "\n");
            }
            _parentDialog.setWarningMessage(warning.toString());
            return false;
        }

        return true;
    }

    /**
     * Returns true if every selected resource type's definition has an
     * associated capacity plan.
     * Else returns false.
     * @return whether every selected resource type has a capacity plan
     */
    protected boolean allSelectedResourceTypesHavePlans()
    {
        List<ResourceTypeDefinition> typeDefinitions =
             getImportDefinitions().getResourceTypes();
        // Disabled types are skipped, so an empty list, or one with no enabled types, yields true.
        for (ResourceTypeDefinition def : typeDefinitions) {
            if (def.isEnabled() && (def.getSelectedCapacityPlan() == null))
                return false;
        }
        return true;
    }

    /**
     * Checks every enabled resource of every enabled type's selected plan and adds "type -
     * resource name" for each one that is not CONSISTENT. It does not stop at the first failure,
     * so the caller gets the full list, and it returns false if any check failed.
     */
    protected boolean allSelectedCapacityPlansAreValid(
            List<String> problemResources)
    {
        boolean valid = true;
        List<ResourceTypeDefinition> typeDefinitions =
             getImportDefinitions().getResourceTypes();
        // The checker works on whatever plan the detail table holds, so the plan being viewed is
        // saved here and put back after the loop.
        ResourceCapPlanCore currSel = 
            _capPlanPanel.getDetailTable().getData();

        for (ResourceTypeDefinition def : typeDefinitions)
        {
            if (def.isEnabled()) {
                ResourceCapPlanCore plan = def.getSelectedCapacityPlan();
                // Loads this type's plan into the detail table so that
                // runConsistencyCheckerOnResource checks rsrc against it.
                _capPlanPanel.getDetailTable().setData(plan);
                List<CmadResource> resources =
                    plan.getCapacityPlanDetail().getResources();
                for (CmadResource rsrc : resources) {
                    if (rsrc.isEnabled()) {
                        CapPlanConsistencyAnalyzer.ConsistencyStatus status =
                            _capPlanPanel.getDetailTable().
                                runConsistencyCheckerOnResource(rsrc);
                        if ( ! status.equals(CapPlanConsistencyAnalyzer.ConsistencyStatus.CONSISTENT)) {
                            System.out.println("Status for " + rsrc.getResourceName() +
                                " is " + status);
                            problemResources.add(def.getType() + " - " +
                                rsrc.getResourceName());
                            valid = false;
                        }
                    }
                }
            }

        }
        // Restores the plan the user was viewing before the checks ran.
        _capPlanPanel.getDetailTable().setData(currSel);
        return valid;
    }

    @Override
    protected void initGraphics()
    {
        // The program selector sits in a plain husk panel at the top, and the resource types and
        // plan details fill the rest of the space inside the split.
        _widgetMap = new HashMap<>();

        setLayout(new BorderLayout());

        JPanel programHusk = new JPanel();
        JPanel huskedWidget = generateProgramWidget();
        programHusk.add(huskedWidget);

        add(programHusk, BorderLayout.NORTH);

        JPanel resources = new LabeledPanel("Resource Types:");
        _resourceTable = new CmadResourceTypeTable(getImportDefinitions(), this);
        _rsrcTypeScrollPane = new JScrollPane(_resourceTable);
        resources.add(_rsrcTypeScrollPane, BorderLayout.CENTER);

        _detailPanel = new LabeledPanel("");
        _capPlanPanel = new DetailedCapacityPlanView(getImportDefinitions(), _parentDialog);
        _capPlanPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
        _detailPanel.add(_capPlanPanel, BorderLayout.CENTER);

        _splitPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT, resources,
            _detailPanel);
        add(_splitPanel, BorderLayout.CENTER);

        // This call must come after _detailPanel and _capPlanPanel exist. It sets the heading to
        // "Capacity Plan Details:" and empties the detail view.
        setSelectedResourceType(null);
    }
    
    /**
     * Takes in a new set of types. It updates the definition, builds a fresh table on it, places
     * that table in the existing scroll pane and clears the selection. The invalidate, validate
     * and repaint calls make Swing lay out and draw the new table.
     */
    protected void setResourceTypes(List<ResourceTypeDefinition> resourceTypes,
            HashMap<String, List<ResourceCapPlanCore>> capacityOptionMap)
    {
        getImportDefinitions().setResourceTypes(resourceTypes);
        getImportDefinitions()._capacityOptionMap = capacityOptionMap;
        _resourceTable = new CmadResourceTypeTable(getImportDefinitions(), this);
        _rsrcTypeScrollPane.setViewportView(_resourceTable);
        setSelectedResourceType(null);
        invalidate();
        validate();
        repaint();
    }
    
    /**
     * Re-runs the consistency check over the whole plan in the detail table, then lays out and
     * repaints the view so the new statuses appear.
     */
    protected void propagateCalendarChange()
    {
        _capPlanPanel._detailTable.runConsistencyCheckerOnCapacityPlan();
        _capPlanPanel.invalidate();
        _capPlanPanel.validate();
        _capPlanPanel.repaint();
    }
    
    /**
     * For example, "Pump" gives the heading "Capacity Plan Details for Pump:" and shows that
     * type's selected plan. Null gives "Capacity Plan Details:" and an empty view.
     */
    protected void setSelectedResourceType(String selectedType)
    {
        String text = "Capacity Plan Details";
        if (selectedType != null) {
            text += " for " + selectedType;
        }
        text += ":";

        _detailPanel.setLabelText(text);

        if (selectedType == null) {
            _capPlanPanel.setCapacityPlan(null);
        } else {
            ResourceTypeDefinition typeDef =
                 getImportDefinitions().getResourceTypeInfo(selectedType);
            _capPlanPanel.setCapacityPlan(
                    typeDef.getSelectedCapacityPlan());
        }
    }

    @Override
    protected void finalizeConfiguration()
    {
        if (_splitPanel != null)
        {
            // A value of 0.4 gives the resource table about 40 percent of the split's height.
            // JSplitPane ignores a proportional location until the pane has been realized and
            // sized.
            _splitPanel.setDividerLocation(0.4);
        }
        _resourceTable.setColumnWidths();
        invalidate();
        validate();
        repaint();
    }

    /**
     * Called by the message manager when a plan's details arrive.
     */
    protected void showCapacityPlanDetails(ResourceCapPlanCore capPlan)
    {
        _capPlanPanel.setCapacityPlan(capPlan);
    }

    /**
     * Padded panel with a bold heading at the top; callers place their content in CENTER of its
     * BorderLayout.
     */
    protected class LabeledPanel extends JPanel
    {
        private static final long serialVersionUID = 1L;

        public LabeledPanel(String label)
        {
            super(new BorderLayout());

            JPanel labelHusk = new JPanel(new BorderLayout());
            labelHusk.setBorder(BorderFactory.createEmptyBorder(0, 0, 3, 0));

            _label = new JLabel(label);
            Font font = _label.getFont();
            font = font.deriveFont(Font.BOLD);
            // The heading is 3 points larger than the label's default font, so 12 becomes 15.
            font = font.deriveFont((float) (font.getSize() + 3));
            _label.setFont(font);
            labelHusk.add(_label, BorderLayout.CENTER);

            add(labelHusk, BorderLayout.NORTH);


            Border border = BorderFactory.createEmptyBorder(5, 5, 5, 5);
            setBorder(border);
        }

        protected void setLabelText(String text)
        {
            _label.setText(text);
        }

        JLabel _label;
    }

    /**
     * This table is replaced, not refilled, each time setResourceTypes runs; finalizeConfiguration
     * sizes its columns.
     */
    CmadResourceTypeTable _resourceTable;

    /**
     * Panel that shows a capacity plan's details.
     */
    protected DetailedCapacityPlanView _capPlanPanel;


    /**
     * The split panel containing the resources table and the capacity plan
     * panel.
     */
    protected JSplitPane _splitPanel;

    /**
     * Kept so that a rebuilt resource type table can be swapped in as its viewport view.
     */
    protected JScrollPane _rsrcTypeScrollPane;

    /**
     * Panel that contains the details of the capacity plan.
     */
    protected LabeledPanel _detailPanel;

    /**
     * The parent dialog for this panel.
     */
    protected CmadCapPlanImportDefinitionDialog _parentDialog;

    /**
     * The messenger used to interact with the message dispatcher.
     */
    protected CmadCapPlanImportMessageManager _messenger;
}
