/*
 * Builds the "GuiCreateResource" message that asks for new resources under a chosen parent.
 * adjustOptionsPanel captures the instance-or-type choice from the editor's checkbox and fills a
 * parent list with every resource element except the root, plus a DummyRoot entry carrying the
 * root's id. prepareToBuildMessages turns the selection into _parentName, and buildMessage sends
 * that with _isInstance, so the three calls are expected in that order.
 */
package com.drarator.aurora.ui.plugins.tabulareditor.control;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditor;
import com.drarator.aurora.ui.plugins.tabulareditor.view.NewElementParentSelectionPanel;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ResourceCreationHelper extends ElementCreationHelper {
    protected Identifier _parentName;
    /**
     * Starts as true until adjustOptionsPanel copies the checkbox state; buildMessage sends
     * whatever value it holds at that point.
     */
    protected Boolean _isInstance = true;

    private NewElementParentSelectionPanel _selectionHelper;

    public ResourceCreationHelper(TabularEditor tabularEditor) {
        super("resource", tabularEditor);
    }

    @Override
    public void adjustOptionsPanel(JPanel optionsPanel) {
        _isInstance = _tabularEditor.getInstanceBox().isSelected();
        JPanel centerPanel = new JPanel(new BorderLayout(0, 3));
        centerPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 3, 0));
        Boolean addingInstances = _isInstance;
        // The element type is lowercased, and the wording switches between instance(s) and type(s)
        // to match the checkbox.
        String labelText = "To which parent " + getSingularFormOfElType().toLowerCase() +
                " would you like to add the " + getSingularFormOfElType().toLowerCase() + " " +
                (addingInstances ? "instance(s)" : "type(s)") + "?";
        centerPanel.add(new JLabel(labelText), BorderLayout.NORTH);
        final Identifier rootResourceId = (Identifier)_tabularEditor.getDataModel().
                getGlobalValue("rootResourceId");
        List<GuiModelElementWrapper> resourceTypes =
                _tabularEditor.getDataModel().getMatchingElements(
                        new SchedulingGuiDataModel.TypeBasedElementMatcher("resource", false) {
                    @Override
                    public boolean includeElement(GuiModelElementWrapper el) {
                        // The override rejects the root resource, so the root is not listed as a
                        // normal element alongside the DummyRoot entry added below.
                        if (!super.includeElement(el))
                            return false;
                        if (rootResourceId.equals(el.getId()))
                            return false;
                        return super.includeElement(el);
                    }
                }
        );
        // The root comes back as a DummyRoot labelled " no parent", so picking that entry sends
        // the root resource id as the parent.
        resourceTypes.add(new DummyRoot(rootResourceId));
        // Entries are labelled by their "name" property, which is why DummyRoot answers that
        // property itself.
        _selectionHelper = new NewElementParentSelectionPanel("name", resourceTypes);
        centerPanel.add(new JScrollPane(_selectionHelper), BorderLayout.CENTER);
        optionsPanel.add(centerPanel, BorderLayout.CENTER);
    }

    @Override
    public void prepareToBuildMessages() {
        // The null check on the panel covers a call made before adjustOptionsPanel has built it.
        if (_selectionHelper != null &&
                _selectionHelper.getSelectedParent() != null)
            _parentName = _selectionHelper.getSelectedParent().getId();
        else // No parent selected: fall back to the global root resource
            _parentName = (Identifier)GuiFacade.getGuiDataModel().getGlobal("rootResourceId");
    }

    @Override
    public AuroraMessage buildMessage() {
        Map<String, Object> data = new HashMap<String, Object>();
        // A null _parentName is stored as is, since HashMap accepts null values.
        data.put("parent", _parentName);
        data.put("isInstance", _isInstance);
        return new AuroraMessage("GuiCreateResource", data);
    }

    /**
     * Holds only an id, with null passed as the second constructor argument; it answers "name"
     * itself and leaves every other property to the superclass.
     */
    protected class DummyRoot extends GuiModelElementWrapper {
        protected DummyRoot(Identifier id) {
            super(id, null);
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T> T getPropertyValue(String name) {
            if ("name".equals(name))
                return (T)(" no parent");
            return super.<T>getPropertyValue(name);
        }
    }
}
