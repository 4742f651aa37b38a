/*
 * Builds the editor for a constraint that makes two schedulables use the same resource.
 * getEditPanel looks up both schedulables named by the first constraint and turns each one's
 * converted resource requirements into its own list. In each list it preselects the option already
 * stored on the constraint. getAVList later reads the two selections back as "roe1" and "roe2"
 * attribute values. getEditPanel must run before getAVList, because getAVList reads the pair panel
 * that getEditPanel creates.
 */
package com.drarator.aurora.ui.view.constraints;

import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.networking.userprofile.UserAuthority;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.ResourceOptionElementWrapper;
import com.drarator.aurora.ui.logic.element.SameResourceConstraintWrapper;
import com.drarator.aurora.ui.logic.element.SchedulableWrapper;
import com.drarator.aurora.ui.view.helpers.RoleManagedPanel;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 *Editor supporting same resource constraints. This viewer enables the user to select two resource options,
 * one from each scheduable on which this resource is constraint to be the same.
 * 
 */
public class SameResourceConstraintViewer extends ConstraintViewer
{
    /**
     * Assigned only in getEditPanel, so it stays null until the edit panel has been built.
     */
    private ResourceRequirementPairPanel _requirementPairPanel;
    
    // -----------------------------------------------------------------------
    /**
     * @param viewEditPanel ConstraintViewEditPanel.
     * @param constraint List(ConstraintWrapper).
     * @param dataModel SchedulingGuiDataModel.
     * @param minUserLevel UserLevel.
     * @param sendsMessage boolean.
     */
    public SameResourceConstraintViewer(ConstraintViewEditPanel viewEditPanel, List<ConstraintWrapper> constraint, SchedulingGuiDataModel dataModel,
                                        UserAuthority.UserLevel minUserLevel, boolean sendsMessage)
    {
        super(viewEditPanel, constraint, dataModel, minUserLevel, sendsMessage);
    }

    @Override
    public List<AttributeValue> getAVList()
    {
        // The base list is only returned when both sides have a selection.
        List<AttributeValue> list = super.getAVList();
        Identifier roe1 = _requirementPairPanel.getRequirement1();
        Identifier roe2  = _requirementPairPanel.getRequirement2();
        // If either list has no selection, null is returned instead of a list that lacks one of
        // the two identifiers.
        if ((roe1 != null) && (roe2 != null))
        {
            AttributeValue firstAv = new AttributeValue("roe1", roe1);
            AttributeValue secondAv = new AttributeValue("roe2", roe2);
            list.add(firstAv);
            list.add(secondAv);
            return list;
        }
        return null;
    }

    @Override
    protected Component getEditPanel()
    {
        // Assumes the first constraint is a SameResourceConstraintWrapper and that both of its
        // elements resolve to SchedulableWrapper instances; otherwise these casts throw
        // ClassCastException.
        SameResourceConstraintWrapper constraint = (SameResourceConstraintWrapper) _firstConstraint;
        
        JPanel p = new JPanel(new BorderLayout());
        SchedulableWrapper first = (SchedulableWrapper) _dataModel.getElement(_firstConstraint.getFirstElement());
        SchedulableWrapper second = (SchedulableWrapper) _dataModel.getElement(_firstConstraint.getSecondElement());
        p.add(new JLabel("Select a ResourceSet in each list to constrain."), "North");
        // Each side is paired with its own stored option: the first schedulable's requirements
        // with getFirstRoe, and the second's with getSecondRoe.
        _requirementPairPanel = new ResourceRequirementPairPanel(_dataModel, _minUserLevel, 
                               ResourceCombination.getConvertedResourceRequirements(first.getResourceRequirements()),
                               constraint.getFirstRoe(),
                               ResourceCombination.getConvertedResourceRequirements(second.getResourceRequirements()),
                               constraint.getSecondRoe() );
        p.add(_requirementPairPanel, "Center");
        return p;
    }
    
    // -----------------------------------------------------------------------
    /**
     * Panel for selecting the two resource requirements from each task.
     */
    public static class ResourceRequirementPairPanel extends RoleManagedPanel
    {
        /**
         * Both lists hold ResourceOptionElementWrapper values, which the getters and the renderer
         * cast back.
         */
        private final JList _requirement1List;
        private final JList _requirement2List;
        private final SchedulingGuiDataModel _dataModel;
        
        /**
         * @param dataModel SchedulingGuiDataModel.
         * @param minUserLevel UserLevel.
         * @param requirementList1 List(List(Identifier(ResourceOptionElementWrapper))).
         * @param selectedRequirement1 Identifier(ResourceOptionElementWrapper).
         * @param requirementList2 List(List(Identifier(ResourceOptionElementWrapper))).
         * @param selectedRequirement2 Identifier(ResourceOptionElementWrapper).
         */
        public ResourceRequirementPairPanel(SchedulingGuiDataModel dataModel, UserAuthority.UserLevel minUserLevel,
                                            List<List<Identifier>> requirementList1, Identifier selectedRequirement1,
                                            List<List<Identifier>> requirementList2, Identifier selectedRequirement2)
        { 
            super(minUserLevel); 
            
            _dataModel = dataModel;
            
            // One row with two columns, so the first requirement list sits on the left and the
            // second on the right, in add order.
            setLayout(new GridLayout(1,2));
            
            _requirement1List = getResourceList(requirementList1, selectedRequirement1);
            add(_requirement1List);
            _requirement2List = getResourceList(requirementList2, selectedRequirement2);
            add(_requirement2List);
        }
        
        /**
         * @return Identifier(ResourceOptionElementWrapper).
         */
        public Identifier getRequirement1()
        {                                                                  
            // getSelectedValue returns null when nothing is selected, which the null check turns
            // into a null identifier.
            GuiModelElementWrapper element = (GuiModelElementWrapper) _requirement1List.getSelectedValue();
            return element != null ? element.getUniqueName() : null;
        }

        /**
         * @return Identifier(ResourceOptionElementWrapper).
         */
        public Identifier getRequirement2()
        {
            GuiModelElementWrapper element = (GuiModelElementWrapper) _requirement2List.getSelectedValue();
            return element != null ? element.getUniqueName() : null;
        }

        private JList getResourceList(List<List<Identifier>> roeIDs, Identifier selectedID)
        {
            List<ResourceOptionElementWrapper> requirements = new ArrayList<ResourceOptionElementWrapper>();
            // The nested loops flatten the groups in order and keep duplicates; for example [[a,
            // b], [c]] becomes the list a, b, c. An empty outer list gives an empty JList.
            for (List<Identifier> idList : roeIDs)

                for (Identifier roeID : idList)
                    requirements.add(_dataModel.getResourceOptionElement(roeID));
            
            JList list = new JList(requirements.toArray());
            list.setCellRenderer(new RequirementRenderer());
            registerComponent(list);
            
            // When a stored id is given, only that element is selected, and the list scrolls to
            // it. If the id is unknown to the data model, or its element is not in this list,
            // nothing is selected and index 0 is not used as a fallback.
            if (selectedID != null)
            {
                GuiModelElementWrapper selectedElement = _dataModel.getElement(selectedID);
                if (selectedElement != null)
                    list.setSelectedValue(selectedElement, true);
            } else if (list.getModel().getSize() > 0)
                list.setSelectedIndex(0);
            return list;
        }
        
        // -----------------------------------------------------------------------
        /**
         * Cell renderer for showing readable resource names in the lists.
         */
        private class RequirementRenderer extends DefaultListCellRenderer
        {
            private static final long serialVersionUID = 1824857654641860778L;

            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index,
                                                          boolean isSelected, boolean cellHasFocus)
            {
                // The cast relies on getResourceList filling the list only with
                // ResourceOptionElementWrapper values.
                ResourceOptionElementWrapper roe = (ResourceOptionElementWrapper) value;
                // Shows the descriptive name of the resource or set that the option points to,
                // rather than the wrapper's own text.
                String name = _dataModel.getElement(roe.getResourceOrSet()).getDescriptiveName();
                return super.getListCellRendererComponent(list, name, index, isSelected, cellHasFocus);
            }
        }
    }
}
