package com.drarator.aurora.ui.view.resource;

import com.google.common.base.Objects;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.CoreElement;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.model.rules.CreateResourceOptionElement;
import com.drarator.aurora.model.rules.EditResourceCombination;
import com.drarator.aurora.networking.userprofile.UserAuthority;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.ResourceOptionElementWrapper;
import com.drarator.aurora.ui.logic.element.ResourceSetWrapper;
import com.drarator.aurora.ui.logic.element.SchedulableWrapper;
import com.drarator.aurora.ui.logic.trees.ResourceAndSetTreeData;
import com.drarator.aurora.ui.logic.trees.ResourceSetTreeData;
import com.drarator.aurora.ui.logic.trees.ResourceTreeData;
import com.drarator.aurora.ui.logic.trees.TreePanelData;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.function.CompoundFn;
import com.drarator.aurora.ui.plugins.plot.function.ElementPropertyFn;
import com.drarator.aurora.ui.plugins.plot.function.FunctionException;
import com.drarator.aurora.ui.plugins.plot.function.PlotLabelFunction;
import com.drarator.aurora.ui.view.CustomEditor;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.SchedulingGuiUtil;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.ui.view.helpers.NumberField;
import com.drarator.aurora.ui.view.helpers.RoleManagedPanel;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.datachange.DataChangeEvent;
import com.drarator.aurora.util.datachange.DataChangeListener;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.rules.DestroyResourceOptionElement;
import com.drarator.boeing.ui.view.multirun.DialogUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Embeddable widget for editing the resource requirements of a schedulable element.
 */
public class ResourceRequirementEditor extends RoleManagedPanel implements DataChangeListener, CustomEditor
{
    /**
     * Selects how rebuildComboBox() picks the combination to show after the state is reloaded.
     */
    public static enum ReasonToInitialize
    {
        /**
         * The activity has changed
         */
        ACTIVITY_CHANGED,
        /**
         * A resource list has been deleted
         */
        RESOURCE_LIST_DELETED,
        /**
         * A resource requirement has been changed
         */
        RESOURCE_REQ_CHANGED,
        /**
         * None of the above
         */
        OTHER_REASON
    }

    private static final Logger LOGGER  = LoggerFactory.getLogger(ResourceRequirementEditor.class);

    protected static ResourceSetWrapper _fakeResource = new ResourceSetWrapper(new Identifier(0), new PropertyMap(), null);

    private static int _count = 0;

    protected int _resourceWidth = 60;

    protected int _numberWidth = 40;

    protected int _resourceHeight = 25;

    protected Dimension _resourceSize = new Dimension(_resourceWidth, _resourceHeight);

    public Dimension _numberSize = new Dimension(_numberWidth, _resourceHeight);

    protected SchedulableWrapper _element;

    protected List<ResourceCombination> _resReq;
    protected ResourceCombination _currReq;

    protected SchedulingGuiDataModel _dataModel;

    protected JButton _xorButton;

    protected JButton _deleteButton;

    /**
     * Should we ignore combo box selections. While the combo box is being rebuilt by this class, its selection
     * events must not trigger refreshResourceListPanel().
     */
    private boolean _ignoreComboBoxSelections = false;

    protected JScrollPane _scrollPane;

    private JComboBox _comboBox;

    private JCheckBox _active;

    private NumberField _duration;
    private final DurationChangePropagator _durationChangePropagator;


    public ResourceRequirementEditor(SchedulableWrapper element, SchedulingGuiDataModel dataModel, UserAuthority.UserLevel minUserLevel)
    {
        super(minUserLevel);
        setOpaque(true);
        _dataModel = dataModel;
        // _count is shared by all instances, so toString() reports how many editors have been
        // constructed so far, not a number fixed per instance.
        _count++;
        _durationChangePropagator = new DurationChangePropagator();
        init();
        setElement(element);
    }


    @Override
    public String getPropertyName()
    {
        return "resource requirement";
    }

    @Override
    public void setElement(GuiModelElementWrapper element)
    {
        if (!(element instanceof SchedulableWrapper)) {
            LOGGER.warn("Attempting to set the element of the ResourceRequirementEditor to something other than a Schedulable");
            return;
        }
        // Flush any pending duration edit while _element and _currReq still refer to the old
        // schedulable. Without this, a typed but uncommitted duration would be lost, or would be
        // sent for the new element instead.
        if (_element != null)
            _durationChangePropagator.tryValueChanged();
        _element = (SchedulableWrapper)element;
        if (_element != null)
            _element.getChangeHandler().addDataChangeListener(this);        // add us as listeners
        // set the new state
        List<ResourceCombination> resReqList = (_element != null) ? _element.getResourceRequirements() :
                                                        new ArrayList<ResourceCombination>(1);
        initialize(resReqList, ReasonToInitialize.ACTIVITY_CHANGED);
    }

    @Override
    public void cleanupElementReferences()
    {
        if (_element != null)
            _element.getChangeHandler().removeDataChangeListener(this);
    }


    @Override
    public void cleanupAllOtherReferences()
    {
        unregisterComponents();
    }

    @Override
    public String toString()
    {
        return new StringBuilder("ResourceRequirementEditor ").append(_count).toString();
    }

    /**
     * Creates a deep copy of the input list.  If the input list is empty, adds a new ResourceCombination to the
     * empty list and returns it.
     * @param orig the original resource combination list
     * @return a deep copy of that list
     */
    protected List<ResourceCombination> deepResourceListCopy(List<ResourceCombination> orig)
    {
        List<ResourceCombination> mainList = new ArrayList<>();
        if (orig == null)
            return mainList;
        // An empty source yields one blank combination, so the combo box always has an entry to
        // select. A null source yields an empty list instead.
        if (orig.size() == 0)
            mainList.add(new ResourceCombination());        // make sure that there is always at least one list

        for (ResourceCombination l : orig)
            mainList.add(new ResourceCombination(l));

        return mainList;
    }


    public void initializeElement(SchedulableWrapper element)
    {
        cleanupElementReferences();
        setElement(element);
    }

    /**
     * Unregisters all components, then registers the xor and delete buttons again.
     */
    private void refreshRegisteredComponents()
    {
        // first unregister EVERYTHING
        unregisterComponents();
        registerComponent(_xorButton);
        registerComponent(_deleteButton);
    }

    private void refreshDeleteButton()
    {
        // only enable the delete button if there is more than one resource list
        _deleteButton.setEnabled(_element.getResourceRequirements().size() > 1);
    }

    /**
     * Rebuilds the list of resources from the selected ResourceCombination of required resources
     * (whichever combination happens to be selected in _comboBox)
     */
    public void refreshResourceListPanel()
    {
        // Editors and add buttons from the previous panel were registered with the role manager.
        // Clearing everything and re-registering only the two fixed buttons keeps discarded
        // widgets out of the manager.
        refreshRegisteredComponents();
        refreshDeleteButton();
        rebuildComboBox(ReasonToInitialize.RESOURCE_REQ_CHANGED);
        // The combo box was just filled from _resReq in the same order, so its selected index is
        // also a valid index into _resReq.
        int whichList = _comboBox.getSelectedIndex();
        _currReq = _resReq.get(whichList);
        _scrollPane.setViewportView(createResourceListPanel(_currReq, whichList));
        _active.setSelected(_currReq.isActive());
        Double duration = _currReq.getDuration();
        if (duration == null)
            _duration.setText("");
        else
            _duration.setNumber(duration);
        HighlightedDialog.makeChildrenMatch(_scrollPane);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Constructs all the widgets for this class; called from the constructor.
     */
    private void init()
    {
        // init self
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        Component topPanel = buildControllerComponents();    // this builds _comboBox

        add(topPanel, BorderLayout.NORTH);

        JPanel reqContent = new JPanel(new BorderLayout());
        JPanel comboPropPanel = createPropertyPanel();
        reqContent.add(comboPropPanel, "North");

        _scrollPane = new JScrollPane();
        reqContent.add(_scrollPane, "Center");

        add(reqContent, "Center");
    }


    /**
     * @return the components which control which resource list is displayed in the main panel.
     */
    protected Component buildControllerComponents()
    {
        JPanel topPanel = new JPanel(new BorderLayout());
        // add the text description
        JLabel label = new JLabel("Options: ");
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        topPanel.add(label, BorderLayout.WEST);
        // create the combo box
        _comboBox = new JComboBox();
        _comboBox.addItemListener(new ItemListener()
        {
            public void itemStateChanged(final ItemEvent e)
            {
                if (e.getStateChange() == ItemEvent.SELECTED && !_ignoreComboBoxSelections)
                    refreshResourceListPanel();
            }
        });
        _comboBox.addMouseListener(new RsrcComboRightClickListener());
        _comboBox.setRenderer(new ComboBoxRenderer());
        // setup a prototype so that the combo box doesn't resize itself randomly. This is a hack.
        ResourceCombination empty = new ResourceCombination();
        // A fixed prototype value makes the combo box size independent of the current items' text.
        _comboBox.setPrototypeDisplayValue(empty);

        topPanel.add(_comboBox, BorderLayout.CENTER);
        // add the buttons
        JPanel buttonPanel = new JPanel(new GridLayout(1, 2));
        _xorButton = GuiUtil.createButton(new XorAction());
        _xorButton.setToolTipText("Add new option");
        buttonPanel.add(_xorButton);
        _deleteButton = GuiUtil.createButton(new DeleteOptionListAction());
        _deleteButton.setToolTipText("Delete current option");
        buttonPanel.add(_deleteButton);
        topPanel.add(buttonPanel, BorderLayout.EAST);

        return topPanel;
    }


    /**
     * @return a JPanel displaying properties of the current selected resource combination
     */
    protected JPanel createPropertyPanel()
    {
        JPanel comboPropPanel = new JPanel();

        JPanel activePanel = new JPanel();
        _active = new JCheckBox("Active");
        _active.setSelected(true);
        _active.setAction(new SetActive());
        activePanel.add(_active);

        comboPropPanel.add(activePanel);

        _duration = new NumberField(4, false, false);
        JPanel durationPanel = new JPanel();
        durationPanel.add(new JLabel("Duration for Combination:"));
        durationPanel.add(_duration);
        durationPanel.add(new JLabel("(hrs)"));
        _duration.setAction(_durationChangePropagator._setDurationAction);  // When the NumberField gets an edit, set the duration on the resource combination.
        _duration.addFocusListener(_durationChangePropagator);
        comboPropPanel.add(durationPanel);
        
        return comboPropPanel;
    }

    /**
     * Initializes the state to a copy of newResReq and clears the current combination.
     * @param newResReq a list of combinations of ResourceOptionElements that might be chosen to fulfill resource requirements.
     * @param rti       the reason to initialize
     */
    protected void initializeState(List<ResourceCombination> newResReq, ReasonToInitialize rti)
    {
        // The copy is deep, so local changes such as appending a blank combination or toggling
        // active leave the element's own list untouched until the edit message is processed.
        _resReq = (newResReq != null) ? deepResourceListCopy(newResReq) : new ArrayList<>();
        _currReq = null;
    }

    protected void initializeComponents(List<ResourceCombination> newResReq, ReasonToInitialize rti)
    {
        // active defaults to true, then takes the value of the first list
        _active.setSelected(true);
        if ((_resReq != null) && _resReq.size() > 0)
            _active.setSelected(_resReq.get(0).isActive());

        // attach everything to the GUI
        if (rti != ReasonToInitialize.OTHER_REASON)
            rebuildComboBox(rti);
        // This rebuilds the combo box a second time with RESOURCE_REQ_CHANGED. That keeps the
        // index chosen just above, and it is also the only rebuild for OTHER_REASON, which
        // therefore keeps the previous selection.
        refreshResourceListPanel();
        refreshXorButton();
    }

    /**
     * Reason-driven switch statement.  There are a limited number of reasons why this method is called. Those
     * reasons define different special cases.
     *
     * @param newResReq a list of combinations of ResourceOptionElements that might be chosen to fulfill resource requirements.
     * @param rti       a description of the reason why this method has been called
     */
    protected void initialize(List<ResourceCombination> newResReq, ReasonToInitialize rti)
    {
        initializeState(newResReq, rti);
        initializeComponents(newResReq, rti);
    }


    /**
     * Rebuild combo box based on state of _resReq ResourceCombination list
     */
    private void rebuildComboBox(ReasonToInitialize rti)
    {
        // determine if the items shown in the combo box have changed.
        // For instance, if the activity has changed, we want to reset it to show the first resource combination.
        // Alternately, if the number of combinations has changed, then maybe we can switch the one we're showing to a
        // valid value.
        int newSelIndex;
        // ACTIVITY_CHANGED always starts at the first combination. RESOURCE_REQ_CHANGED keeps the
        // current position. Any other reason steps back one, so after deleting combination 3 of 3,
        // index 2 becomes 1 and the selection stays valid.
        if (rti == ReasonToInitialize.ACTIVITY_CHANGED)
            newSelIndex = 0;
        else if (rti == ReasonToInitialize.RESOURCE_REQ_CHANGED)
            newSelIndex = _comboBox.getSelectedIndex();
        else
        {
            // if there is a previous resource combination, then the new selected index should be 1 less than what it was.
            int selIndex = _comboBox.getSelectedIndex();
            newSelIndex = (selIndex > 0) ? (selIndex - 1) : 0;
        }

        // While the items are removed and re-added, the combo box fires selection events. The
        // listener would react by calling refreshResourceListPanel(), which calls back into this
        // method and works on a half-built list. The flag suppresses that, so it must be cleared
        // only after the loop and the new selection are done.
        _ignoreComboBoxSelections = true;
        // rebuild the options listed in the combo box.
        _comboBox.removeAllItems();
        for (ResourceCombination optionList : _resReq)
            _comboBox.addItem(optionList);
        // The index is applied only when it exists, for example when the box now holds fewer items
        // than the old selection. Otherwise the combo box keeps whatever default selection it made
        // on the first addItem.
        if (_comboBox.getItemCount() > newSelIndex)
            _comboBox.setSelectedIndex(newSelIndex);
        _ignoreComboBoxSelections = false;
    }


    private void refreshXorButton()
    {
        // only enable the xor button when the last resource list is not empty
        boolean enabled = true;
        if (_resReq.size() > 0)
        {
            ResourceCombination lastList = _resReq.get(_resReq.size() - 1);
            // The xor button stays disabled while the last combination is empty. This allows at
            // most one trailing blank combination at a time.
            enabled = lastList.hasRequirements();
        }
        setConditionallyEnabled(_xorButton, enabled);
    }

    /**
     * Creates a panel with one editor per resource option element of the combination, followed by a panel
     * containing the 'Add' button.
     *
     * @param resList a set of resources
     * @param which   which list do we want
     * @return the panel of resource option editors with the add button below them.
     */
    protected JPanel createResourceListPanel(ResourceCombination resList, int which)
    {
        if (resList == null)
            throw new IllegalArgumentException("Trying to create a resource list panel with a null resource combination.");

        JPanel mainPanel = new JPanel(new GridBagLayout());
        mainPanel.setBorder(GuiUtil.createBorder());

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        // add all resource panels first, then the add button (in the order defined by the ROE)
        for (int i = 0; resList.hasRequirements() && i < resList.getRequirements().size(); i++)
        {

            Identifier elementId = resList.getRequirements().get(i);
            // Identifiers of deleted resource option elements are skipped rather than failing the
            // whole panel.
            if (!_dataModel.hasElement(elementId))
            {
                LOGGER.warn("Skipping non-existent resource requirement {}. " +
                    "This probably indicates that there is a ResourceRequirementEditor still hanging around for an " +
                                    "element that has been deleted", elementId);
                continue;
            }
            JPanel resourcePanel = createResourceOptionPanel(elementId, which);
            mainPanel.add(resourcePanel, gbc);
            gbc.gridy++;

        }
        // add the button for adding resources
        JPanel buttonPanel = createAddButtonPanel(which);
        // Vertical weight on the last cell only, anchored north, keeps the editors packed at the
        // top when the scroll pane is taller than its content.
        gbc.weighty = 1;
        gbc.anchor = GridBagConstraints.NORTH;
        mainPanel.add(buttonPanel, gbc);
        return mainPanel;
    }

    /**
     * @param which the current selected option list
     * @return the panel containing the add button for the specified combination.  That button is also registered to the manager.
     */
    protected JPanel createAddButtonPanel(int which)
    {
        JPanel buttonPanel = new JPanel();
        JButton addButton = GuiUtil.createButton(new AddOptionAction(which));
        // Red makes the add button noticeable when the combination has no requirements yet.
        addButton.setForeground(Color.red); // Make this spot more visible if the resource list is empty.
        registerComponent(addButton);
        buttonPanel.add(addButton);
        return buttonPanel;
    }

    protected JPanel createResourceOptionPanel(Identifier roeId, int which)
    {
        ResourceOptionEditor editor = new ResourceOptionEditor(this, _minUserLevel, _element.getUniqueName(), roeId, which);
        editor.init();
        return editor;
    }

    protected void addOptionList()
    {
        Map<String, Object> map = new HashMap<>();
        map.put("element", _element.getUniqueName());
        AuroraMessage message = new AuroraMessage("GuiCreateResourceOptionList", map);
        GuiFacade.getDispatcher().sendMessage(message);
    }


    /**
     * Tells the owner of this panel to alter the slot indicated by propertyName to hold the newValue.
     *
     * @param roeId    the identifier of the resource option element to alter
     * @param property the name of the property to alter
     * @param newValue the value of that property
     * @return true
     */
    protected boolean sendEditMessage(Identifier roeId, String property, Object newValue)
    {
        Map<String, Object> map = new HashMap<>();
        AttributeValue av = new AttributeValue(property, newValue);
        List<AttributeValue> list = new ArrayList<>();
        list.add(av);
        map.put("slotsChangedArray", list);
        map.put("name", roeId);
        AuroraMessage message = new AuroraMessage("GuiEditResourceOptionElement", map);
        GuiFacade.getDispatcher().sendMessage(message);
        return true;
    }


    /**
     * @param roeId       the identifier of the resource option element to alter
     * @param property    the name of the property to alter
     * @param type        the data type of the new property
     * @param isMultiple  true if it can hold multiple values
     * @param defaultVal  a default value
     */
    protected void sendAddPropertyMessage(Identifier roeId, String property, String type, boolean isMultiple,
                                          Object defaultVal)
    {
        AuroraMessage message = new AuroraMessage("GuiAddResourceOptionElementProperty");
        message.setField("name", roeId);
        message.setField("propertyName", property);
        message.setField("type", type);
        message.setField("isMultiple", isMultiple);
        message.setField("value", defaultVal);
        GuiFacade.getDispatcher().sendMessage(message);
    }

    @Override
    public void changedState(DataChangeEvent dce)
    {
        // Only these property names trigger a reload. Events with other names or with a null name
        // are ignored.
        String propName = dce.getPropertyName();
        if (propName != null)
        {
            if (propName.equals("resource requirement"))
            {
                // If the element now has fewer combinations than the local copy, one was deleted,
                // and RESOURCE_LIST_DELETED moves the selection back by one. Growth or in-place
                // edits keep the current index.
                if (_element.getResourceRequirements().size() < _resReq.size())
                    initialize(_element.getResourceRequirements(), ReasonToInitialize.RESOURCE_LIST_DELETED);
                else
                    initialize(_element.getResourceRequirements(), ReasonToInitialize.OTHER_REASON);
            }
            else if (propName.equals("quantity") || propName.equals("resource"))
                initialize(_element.getResourceRequirements(), ReasonToInitialize.OTHER_REASON);
        }
    }

    protected TreePanelData createResourceTree()
    {
        ResourceSetTreeData resourceSetTree = _dataModel.getResourceSetTreeData();
        ResourceTreeData resourceTree  = _dataModel.getResourceTreeData();
        return new ResourceAndSetTreeData(resourceTree, resourceSetTree, true);
    }

    /**
     * Prompts the user to select one (or more) resources (or resource sets). Returns a list of the resources (or resource sets) selected.
     *
     * @param treeData          the tree data object from which resource selection should be done.
     * @param singleSelection   whether or not only one selection is allowed.
     * @param initialSelection  the set of nodes to have initially selected on the tree
     * @return the resources selected
     */
    protected List<GuiModelElementWrapper> promptUserForResource(TreePanelData treeData, boolean singleSelection,
                                                                 List<GuiModelElementWrapper> initialSelection)
    {
        // The following hacky hack ensures that the resource tree shows the resource descriptions next to the resource names.
        PlotLabelFunction defaultRsrcNameFunction = GuiFacade.getTerminologyManager().getFunctionForType("resource");
        // The terminology function for "resource" is swapped so the tree labels read "name
        // (description)". The dialog blocks until it closes, and the default is restored right
        // after, so the change lasts only while the dialog is shown.
        GuiFacade.getTerminologyManager().setFunctionForTypeSilent("resource", createRichRsrcNameFn());

        JPanel hintPanel = DialogUtils.initHintPanel("Select the resource or resource set for the new requirement.\n\n"+
                            "If you select a resource type, a requirement will be added for each instance below that type.\n" +
                            "If you select a resource set, any resource within that set can fulfill the requirement.", null, null);
        hintPanel.setBorder(GuiUtil.createEmptyBorder(5));
        List<GuiModelElementWrapper> selectedResource = GuiUtil.createTreeSelectionWindow("Select Resources", treeData,
                        "OK", "Cancel", singleSelection, true, initialSelection, hintPanel);
        // unhack the hack.
        GuiFacade.getTerminologyManager().setFunctionForTypeSilent("resource", defaultRsrcNameFunction);
        return selectedResource;
    }


    protected PlotLabelFunction createRichRsrcNameFn()
    {
        CompoundFn namePlusDescription = new CompoundFn();
        List<PlotLabelFunction> fnList = new ArrayList<>(2);
        fnList.add(new ElementPropertyFn("name", "resource name"));
        fnList.add(new ResourceDescriptionFn());
        namePlusDescription.setFunctionList(fnList);
        namePlusDescription.setFormatString("%s %s");
        return namePlusDescription;
    }


    /**
     * Adds a resource option element to _element and the indexed list of ResourceCombinations.
     *
     * @param resourceId the resource id which we want to add to the library
     * @param whichList  which list of resources do we want to add to
     */
    protected void addROE(Identifier resourceId, int whichList)
    {
        // send request for ROE creation!
        AuroraMessage message = new AuroraMessage("GuiCreateResourceOptionElement");
        message.setField(CreateResourceOptionElement.ID_PROP, _element.getUniqueName());
        message.setField("whichOption", whichList);
        message.setField("resource", resourceId);
        GuiFacade.getDispatcher().sendMessage(message);
    }


    protected void destroyRoe(Identifier element, Identifier roe, int whichList)
    {
        // The xor button is disabled while the destroy request is pending. refreshXorButton()
        // resets it when initialize() runs on the resulting change.
        setConditionallyEnabled(_xorButton, false);
        HashMap<String, Object> map = new HashMap<>();
        map.put(DestroyResourceOptionElement.ID_PROP, element);
        map.put("whichOption", whichList);
        map.put("resourceOptionElement", roe);
        AuroraMessage message = new AuroraMessage("GuiDestroyResourceOptionElement", map);
        GuiFacade.getDispatcher().sendMessage(message);
    }

    public String resourceCombinationToString(ResourceCombination optionList, int numOptionsToInclude)
    {
        if (!optionList.hasRequirements())
            return "(empty list)";

        StringBuilder builder = new StringBuilder();
        List<Identifier> requirements = optionList.getRequirements();

        int i;
        // With numOptionsToInclude = 2 and requirements A, B, C, this builds "A, B, ...".
        // Identifiers missing from the data model are shown with " (deleted)".
        for (i = 0; i < numOptionsToInclude && requirements.size() > i; ++i)
        {
            Identifier elementId = requirements.get(i);
            // In order to print the name of the element, we need to translate from the requirement to the element
            if (_dataModel.hasElement(elementId))
            {
                ResourceOptionElementWrapper element = _dataModel.getResourceOptionElement(elementId);
                if (element != null && _dataModel.hasElement(element.getResourceOrSet()))
                    builder.append(_dataModel.getElement(element.getResourceOrSet()));
            }
            else
            {
                builder.append(elementId + " (deleted)");
            }
            if (i + 1 < numOptionsToInclude && requirements.size() > i + 1)
                builder.append(", ");
        }
        if (requirements.size() > i)
            builder.append(", ...");
        return builder.toString();
    }

    //////////////////////////////////
    // INNER CLASSES
    //////////////////////////////////
    protected class RsrcComboRightClickListener extends MouseAdapter
    {

        @Override
        public void mouseClicked(MouseEvent e)
        {
            super.mouseClicked(e);
            if (e.isPopupTrigger())
                showPopup(e);
        }

        @Override
        public void mousePressed(MouseEvent e)
        {
            super.mousePressed(e);
            if (e.isPopupTrigger())
                showPopup(e);
        }

        @Override
        public void mouseReleased(MouseEvent e)
        {
            super.mouseReleased(e);
            if (e.isPopupTrigger())
                showPopup(e);
        }


        protected void showPopup(MouseEvent e)
        {
            JPopupMenu popupMenu = new JPopupMenu();
            popupMenu.add(
                    new JMenuItem(new AbstractAction("Copy Resource Combination")
                    {

                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            Map<String, Object> map = new HashMap<>();
                            map.put(CreateResourceOptionElement.ID_PROP, _element.getUniqueName());
                            map.put("whichOption", _comboBox.getSelectedIndex());
                            AuroraMessage message = new AuroraMessage("GuiCopyResourceCombo", map);
                            GuiFacade.getDispatcher().sendMessage(message);
                        }
                    }));
            popupMenu.show(e.getComponent(), e.getX(), e.getY());
        }
    }

    private class ResourceDescriptionFn extends ElementPropertyFn
    {
        protected ResourceDescriptionFn()
        {
            super("description", "resource description");
        }

        @Override
        public Object applyFunction(CoreElement coreElement) throws FunctionException
        {
            String description = (String)getProperty(coreElement, _propName);
            return formatDescription(description);
        }

        @Override
        public Object applyFunction(PlotElement plotElement) throws FunctionException
        {
            String description = (String)getProperty(plotElement, _propName);
            return formatDescription(description);
        }

        private String formatDescription(String description)
        {
            // Null, empty or "None" descriptions produce no text, so the label shows just the name
            // without empty parentheses.
            if (description == null || "None".equalsIgnoreCase(description) ||
                            "".equals(description))
                return "";
            return "(" + description + ")";
        }
    }

    /**
     * A listener to add a resource combination to the current step
     */
    private class XorAction extends AbstractAction
    {
        XorAction()
        {
            super("", SchedulingGuiUtil.ADD_ICON);
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            // add a blank list and show it.
            ResourceCombination optionList = new ResourceCombination();
            _resReq.add(optionList);
            _comboBox.addItem(optionList);
            _comboBox.setSelectedItem(optionList);
            refreshXorButton();
        }

    }

    public class AddOptionAction extends AbstractAction
    {
        protected int _whichList;

        public AddOptionAction(int whichList)
        {
            super("Add", SchedulingGuiUtil.RESOURCE_ICON);
            _whichList = whichList;
        }


        @Override
        public void actionPerformed(ActionEvent ae)
        {
            TreePanelData resourceData = createResourceTree();
            List<GuiModelElementWrapper> selectedResources = promptUserForResource(resourceData, false, null);
            List<Identifier> resourceList = getResourceList(selectedResources);
            if (resourceList.isEmpty())
                return; // Nothing usable was selected.
            // create the option list first if it does not exist yet
            if (_whichList >= _element.getResourceRequirements().size())
                addOptionList();
            for (Identifier resourceId : resourceList)
            {
                addROE(resourceId, _whichList);
            }
            // the panel is refreshed when the resulting data changes arrive
            _xorButton.setEnabled(true);
        }

        /**
         * Converts the selection into resource identifiers, excluding the root resource and resource set nodes
         * and any resource that does not have the isInstance slot checked.
         *
         * @param selectedResources the selected tree elements, possibly null
         * @return the identifiers to add; empty if nothing usable was selected
         */
        protected List<Identifier> getResourceList(List<GuiModelElementWrapper> selectedResources)
        {
            List<Identifier> resourceList = new ArrayList<>();
            if (null == selectedResources || selectedResources.size() <= 0)
            {
                return resourceList;
            }
            Identifier rootResourceId = (Identifier)GuiFacade.getGuiDataModel().getGlobalValue("rootResourceId");
            Identifier rootResourceSetId = (Identifier)GuiFacade.getGuiDataModel().getGlobalValue("rootResourceSetId");

            for (GuiModelElementWrapper resource : selectedResources)
            {
                // Resource sets always count as selectable. Any other element must carry a true
                // isInstance property, and a missing value counts as false.
                Boolean isInstance = resource instanceof ResourceSetWrapper ? Boolean.TRUE : (Boolean)resource.getPropertyValue("isInstance");
                if (null != isInstance && isInstance)
                {
                    Identifier rsrcId = resource.getUniqueName();

                    // The root resource and root resource set nodes are tree containers and are
                    // never added as requirements, even when selected.
                    if (!(Objects.equal(rootResourceId, rsrcId) || Objects.equal(rootResourceSetId, rsrcId)))
                    {
                        resourceList.add(rsrcId);
                    }
                }
            }

            return resourceList;
        }
    }

    /**
     * Listens for a selection across the tree, changes the resource of the ROE being edited.
     */
    protected class ResourceSelectAction extends AbstractAction
    {

        ResourceOptionElementWrapper _roeElement;

        ResourceSelectAction(ResourceOptionElementWrapper roeElement)
        {
            super("", SchedulingGuiUtil.EDIT_ICON);
            _roeElement = roeElement;
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            TreePanelData treeData = createResourceTree();
            List<GuiModelElementWrapper> initialSelection = new ArrayList<>();
            initialSelection.add(_dataModel.getElement(_roeElement.getResourceOrSet()));
            List<GuiModelElementWrapper> selectedResource = promptUserForResource(treeData, true, initialSelection);
            // A cancelled dialog or anything other than exactly one selection leaves the element
            // unchanged.
            if (selectedResource == null || selectedResource.size() != 1)
                return;

            GuiModelElementWrapper r = selectedResource.get(0);
            sendEditMessage(_roeElement.getUniqueName(), "resource", r.getUniqueName());
        }

    }

    private abstract class EditRsrcComboAction extends AbstractAction
    {
        public EditRsrcComboAction(String text)
        {
            super(text);
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            // _currReq is null between initializeState() and the following panel refresh. Edits
            // that arrive in that window are ignored.
            if (_currReq == null)
                return;
            AttributeValue edit = getEdit();
            if (edit != null)
            {
                List<AttributeValue> slotsChanged = new ArrayList<>(1);
                slotsChanged.add(edit);
                AuroraMessage editMsg = new AuroraMessage("GuiEditResourceCombination");
                editMsg.setField("whichOption", _comboBox.getSelectedIndex());
                editMsg.setField(EditResourceCombination.ID_PROP, _element.getUniqueName());
                editMsg.setField(EditResourceCombination.SLOTS_CHANGED_PROP, slotsChanged);
                GuiFacade.getDispatcher().sendMessage(editMsg);
            }
        }

        /**
         * @return the slot which should change. Null if no change should be made.
         */
        protected abstract AttributeValue getEdit();
    }

    private class SetDurationAction extends EditRsrcComboAction
    {
        public SetDurationAction()
        {
            super("duration");
        }

        @Override
        protected AttributeValue getEdit()
        {
            Number newDurationNum = _duration.getNumber();
            // The resource combination has a @Nullable duration. If the _duration field is empty, then Number
            // is null. So newDuration is @Nullable.
            Double newDuration = newDurationNum == null ? null : newDurationNum.doubleValue();
            Double oldDuration = _currReq.getDuration();
            // No message is sent when the value is unchanged. For example, focus loss with no edit
            // sends nothing. Null means the field is empty and clears the duration.
            if (Objects.equal(newDuration, oldDuration))
                return null;
            return new AttributeValue("duration", newDuration);
        }
    }

    private class SetActive extends EditRsrcComboAction
    {
        public SetActive()
        {
            super("Option Active");
        }

        @Override
        protected AttributeValue getEdit()
        {
            boolean isActive = _active.isSelected();
            if (isActive == _currReq.isActive())
                return null;
            // The local copy is updated at once, so a second toggle before the data change arrives
            // is compared against the new value.
            _currReq.setActive(isActive);
            return new AttributeValue("is active", isActive);
        }
    }


    /**
     * a listener to remove a particular option list from the step
     */
    private class DeleteOptionListAction extends AbstractAction
    {
        DeleteOptionListAction()
        {
            super("", SchedulingGuiUtil.DELETE_ICON);
        }

        @Override
        public void actionPerformed(ActionEvent ae)
        {
            Object selOptionList = _comboBox.getSelectedItem();
            int whichList = _comboBox.getSelectedIndex();
            // Only a combination the element already holds is destroyed through a message. A
            // trailing blank combination added with the xor button exists only in _resReq and in
            // the combo box, so it is removed locally.
            if (_element.getResourceRequirements().contains(selOptionList))
            {
                HashMap<String, Object> map = new HashMap<>();
                map.put("element", _element.getUniqueName());
                map.put("whichOption", whichList);
                AuroraMessage message = new AuroraMessage("GuiDestroyResourceOptionList", map);
                GuiFacade.getDispatcher().sendMessage(message);
            }
            else
            {
                if (_resReq.size() - 1 > whichList)
                    _resReq.remove(whichList);
                if (_comboBox.getItemCount() - 1 > whichList)
                    _comboBox.removeItemAt(whichList);
                refreshXorButton();
            }
        }
    }

    /**
     * Custom ListRenderer to show the first three resources of any combo box item.
     */
    private class ComboBoxRenderer extends DefaultListCellRenderer
    {
        
        private static final int NUM_RESOURCES_TO_DISPLAY = 3;
        
        @Override
        public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus) 
        {
            // Calls implementation in DefaultListCellRenderer to set the JLabel
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            ResourceCombination optionList = (ResourceCombination)value;
            // The combo box may "peek" at the items for size and then reset index to -1
            // Not really a solid solution, but keeps the index numbering from jumping
            final int listIndex = index >=0?index:_comboBox.getSelectedIndex();
            // The prefix is one-based, for example index 0 becomes "1. ".
            String prefix = new StringBuilder(String.valueOf(listIndex+1)).append(". ").toString();
            if (!optionList.hasRequirements())
            {
                setText(new StringBuilder(prefix).append("(empty list)").toString());
                return this;
            }
            
            StringBuilder sb = new StringBuilder();
            sb.append(prefix);
            int i =0;
            List<Identifier> requirements = optionList.getRequirements();                        
            // With NUM_RESOURCES_TO_DISPLAY = 3 and five requirements A to E, the text is "n. A,
            // B, C, ...". With two requirements it is "n. A, B".
            for ( i = 0; i < NUM_RESOURCES_TO_DISPLAY && requirements.size() > i; ++i)
            {
                final Identifier elementId = requirements.get(i);
                // In order to print the name of the element, we need to translate
                // from the requirement to the element
                if (_dataModel.hasElement(elementId))
                {
                    ResourceOptionElementWrapper element = _dataModel.getResourceOptionElement(elementId);
                    if (element != null && _dataModel.hasElement(element.getResourceOrSet()))
                        sb.append(_dataModel.getElement(element.getResourceOrSet()));
                }
                else
                {
                    sb.append(elementId + " (deleted)");
                }
                
                if (i+1 < NUM_RESOURCES_TO_DISPLAY && requirements.size() > i+1)
                    sb.append(", ");
            }
            // The loop stops either at the display limit or at the end of the list. Any
            // requirements left over are shown as ", ...".
            if (requirements.size() >i)
                sb.append(", ...");
            
            setText(sb.toString());
            return this;
        }

    }

    /**
     * Commits the duration both when the field fires its action and when it loses focus, so the
     * value is sent even if the user leaves the field without confirming it.
     */
    private class DurationChangePropagator extends FocusAdapter
    {
        private final SetDurationAction _setDurationAction;

        private DurationChangePropagator()
        {
            _setDurationAction = new SetDurationAction();
        }

        @Override
        public void focusLost(FocusEvent e)
        {
            tryValueChanged();
        }

        private void tryValueChanged()
        {
            // The event argument is unused by EditRsrcComboAction, so null is passed.
            _setDurationAction.actionPerformed(null);
        }
    }
}
