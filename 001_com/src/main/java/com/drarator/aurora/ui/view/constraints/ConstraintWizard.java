/*
 * Runs a dialog wizard of up to three steps: pick a first model element, pick a second one, then
 * pick a constraint type and create constraints. The constructor picks the starting step from
 * which element collections were passed in. Previous and Next move _currentStep one enum position,
 * and setPanel rebuilds the central panel for that step. The selection trees report to
 * valueChanged, which enables Next, and Next stores the chosen element as a one-element list. In
 * the last step the type combo box rebuilds a ConstraintViewerPanel that previews one temporary
 * constraint per start/finish pair; Create then sends one message per pair and closes the dialog.
 */
package com.drarator.aurora.ui.view.constraints;

import com.google.common.collect.Lists;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.rules.EditConstraint;
import com.drarator.aurora.networking.userprofile.UserAuthority;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.ConstraintGenerator;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.InheritableWrapper;
import com.drarator.aurora.ui.logic.element.SchedulableWrapper;
import com.drarator.aurora.ui.logic.trees.ListTreePanelData;
import com.drarator.aurora.ui.logic.trees.SelectableTreeData;
import com.drarator.aurora.ui.logic.trees.TreePanelData;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.SchedulingGuiUtil;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.ui.view.helpers.ScrollablePanel;
import com.drarator.aurora.ui.view.trees.SelectionTreeGroup;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.terminology.TranslationMap;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Wizard for creating constraints.
 *
 */
public class ConstraintWizard extends HighlightedDialog
implements ItemListener, TreeSelectionListener {
    /**
     * Gives access to the flow, activity and resource trees, the constraint generator and flow
     * lookup.
     */
    protected SchedulingGuiDataModel _dataModel;
    /**
     * A null value means the first element is still to be chosen; the wizard then starts at
     * SELECT_START_ELEMENT. Most readers use only the first entry.
     */
    protected Collection<? extends GuiModelElementWrapper> _startElements;
    /**
     * A null value means the second element is still to be chosen. A non-null start and finish
     * together make the wizard open directly on the constraint-type step.
     */
    protected Collection<? extends GuiModelElementWrapper> _finishElements;
    /**
     * Internal (untranslated) name of the constraint type picked in the combo box; set each time
     * the property panel is rebuilt.
     */
    protected String _constraintType;
    /**
     * Holds translated display names, so a selection must go back through getConstraintType before
     * it can be used.
     */
    protected JComboBox<String> _constraintOptions;
    protected TranslationMap _transMap;
    protected JRadioButton _tcButton;
    protected JRadioButton _scButton;
    protected JRadioButton _srcButton;
    protected JRadioButton _cccButton;
    /**
     * Container for the constraint preview; initPropertyPanel empties and refills it on each type
     * change.
     */
    protected JPanel _propertyPanel;
    /**
     * Scrollable holder whose single child is swapped by setPanel on every step change.
     */
    protected JPanel _mainPanel;
    /**
     * Current preview for the chosen type; the Create action reads its edit panel and sends the
     * constraints through it.
     */
    protected ConstraintViewerPanel _constraintProperties;
    protected AbstractAction _prevAction;
    protected AbstractAction _nextAction;
    protected AbstractAction _createConstraintAction;
    protected JButton _prevButton;
    protected JButton _nextButton;
    protected JButton _cancelButton;
    protected JButton _createConstraintButton;
    
    /**
     * Kept across steps so that returning with Previous shows the same trees instead of new ones.
     */
    protected SelectionTreeGroup _firstSelectionGroup;
    /**
     * Rebuilt each time the second panel is created, including when the flow-limit checkbox is
     * toggled.
     */
    protected SelectionTreeGroup _secondSelectionGroup;
    protected boolean _shouldEnableConstraint = false;
    /**
     * When non-null, this single tree replaces the default flow/resource/activity trees in both
     * selection steps.
     */
    protected TreePanelData _selectData = null;
    /**
     * Static, so the checkbox state is shared by every wizard and carries over to the next wizard
     * opened.
     */
    protected static boolean _limitFlowForSecondSelection = false;
    
    // Stuff for wizard interface:
    private static enum WizardStep {
        SELECT_START_ELEMENT,
        SELECT_FINISH_ELEMENT,
        CREATE_CONSTRAINT
    };
    /**
     * Step the wizard opened on; Previous is disabled on reaching it, so pre-supplied elements
     * cannot be re-chosen.
     */
    private WizardStep _startingStep;
    private WizardStep _currentStep;

    /**
     * Creates a constraint wizard with known constraint data model and
     * possible starting and finishing elements.
     * 
     * @param dataModel The constraint data model.
     * @param startElements The first set of elements to constrain.
     * @param finishElements The second set of elements to constrain.
     * @param selectData The model element tree data that allows a user to
     * choose an element to constrain.
     */
    public ConstraintWizard(SchedulingGuiDataModel dataModel,
            Collection<? extends GuiModelElementWrapper> startElements,
            Collection<? extends GuiModelElementWrapper> finishElements,
            TreePanelData selectData) {
        // Passes the main window as owner, a title and true as the third argument; the dialog is
        // shown only at the end of the constructor, after all content is built.
        super(GuiFacade.getMainWindow(), "Constraint Wizard: Create a Constraint",
                true);
        _transMap = GuiFacade.getTerminologyManager().getTranslator();
        _dataModel = dataModel;
        _startElements = startElements;
        _finishElements = finishElements;
        _selectData = selectData;
        // Must follow the field assignments because it decides the step from the element
        // collections.
        initStartingStep();
        
        _propertyPanel = new JPanel();
        _mainPanel = new ScrollablePanel (new BorderLayout(), true, false);
        _mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // Set before createInitialPanel, since setPanel switches on _currentStep to choose the
        // panel to build.
        _currentStep = _startingStep;
        
        getContentPane().add(createInitialPanel());

        highlightContents();
        pack();

        setLocationRelativeTo(GuiFacade.getMainWindow());
        setVisible(true);
    }
    
    /**
     * Creates a constraint wizard with known constraint data model and
     * possible starting and finishing elements.
     * 
     * @param dataModel The constraint data model.
     * @param startElements The first set of elements to constrain.
     * @param finishElements The second set of elements to constrain.
     */
    public ConstraintWizard(SchedulingGuiDataModel dataModel,
            Collection<? extends GuiModelElementWrapper> startElements,
            Collection<? extends GuiModelElementWrapper> finishElements) {
        // A null finish collection makes the wizard start at the second-element step when start
        // elements are given.
        this(dataModel, startElements, finishElements, null);
    }
    
    /**
     * Creates a constraint wizard with known constraint data model and
     * first element of constraint.
     * 
     * @param dataModel The constraint data model.
     * @param startElements The first set of elements to constrain.
     */
    public ConstraintWizard(SchedulingGuiDataModel dataModel,
            Collection<? extends GuiModelElementWrapper> startElements) {
        // Delegates with a null finish collection and no custom tree data.
        this(dataModel, startElements, null);
    }
    
    /**
     * Creates a constraint wizard with only the constraint data model known.
     * 
     * @param dataModel The constraint data model.
     */
    public ConstraintWizard(SchedulingGuiDataModel dataModel) {
        // Both collections null, so the wizard starts at the first-element step.
        this(dataModel, null);
    }
    
    /**
     * Chooses the first step still unanswered: no start elements gives step 1, start but no finish
     * gives step 2, both given gives step 3.
     */
    private void initStartingStep() {
        if (_startElements == null) {
            _startingStep = WizardStep.SELECT_START_ELEMENT;
        } else if (_finishElements == null) {
            _startingStep = WizardStep.SELECT_FINISH_ELEMENT;
        } else {
            _startingStep = WizardStep.CREATE_CONSTRAINT;
        }
    }
    
    /**
     * Maps an internal constraint type to the text shown in the combo box; getConstraintType does
     * the reverse.
     */
    protected String getDisplayName(String constraintType) {
        return _transMap.getDisplay(constraintType);
    }

    protected String getConstraintType(String displayName) {
        return _transMap.getReal(displayName);
    }
    
    /**
     * Create the main panel with the appropriate content and buttons.
     * 
     * @return The panel created.
     */
    private Component createInitialPanel() {
        JPanel outerPanel = new JPanel(new BorderLayout());
        outerPanel.setOpaque(true);
        outerPanel.setBorder(GuiUtil.createBorder());
        
        // The navigation panel is built before setPanel because the constraint step calls
        // enableCreateConstraintButton, which needs the Create action and button to exist already.
        outerPanel.add(createNavigationPanel(), BorderLayout.SOUTH);
        
        setPanel();
        
        outerPanel.add(new JScrollPane(_mainPanel), BorderLayout.CENTER);
        
        return outerPanel;
    }

    /**
     * Replaces the central content with the panel for _currentStep; called on every navigation and
     * on checkbox toggles.
     */
    private void setPanel() {
        _mainPanel.removeAll();
        
        // Set the top-level (outer) panel.
        _mainPanel.add(createPanel());
        // Applies the dialog's highlight styling to the newly added components.
        HighlightedDialog.makeChildrenMatch(_mainPanel);
        
        // Revalidate and repaint are needed because the children change after the dialog has been
        // laid out.
        _mainPanel.revalidate();
        _mainPanel.repaint();
    }
    
    /**
     * Any step other than the two selection steps is treated as the constraint-type step.
     */
    private Component createPanel() {
        switch (_currentStep) {
        case SELECT_START_ELEMENT:
            return createFirstPanel();
        case SELECT_FINISH_ELEMENT:
            return createSecondPanel();
        default:
            return createConstraintPanel();
        }
    }    
    
    /**
     * Creates a top-layer panel containing the step-dependent content to set
     * _mainPanel to.
     * 
     * @return The step-dependent content.
     */
    private Component createFirstPanel() {
        // Reuse the _firstSelectionGroup if it already exists 
        // (e.g. if the user clicked "Previous" from the next panel)
        if (_firstSelectionGroup != null) {
            return new InstructionPanel("Select the first flow, activity, or "
                    + "resource to constrain.", _firstSelectionGroup);
        }
        
        // The generator decides which tree panels are offered, based on what it can build
        // constraints for.
        ConstraintGenerator constraintGen = _dataModel.getConstraintGenerator();
        List<TreePanelData> data = Lists.newArrayList();
        if (_selectData == null) {
            // First panel to choose from is flow panel
            data.add(_dataModel.getFlowTreeData());
            
            // Second panel to choose from is resource panel
            // Disable it if the constraint engine can't handle resources
            if (constraintGen.canGenerateConstraintsForStartingElement("resource")) {
                // Passing true restricts the resource list to instances only.
                data.add(filterResourceData(true));
            }
            
            // Third panel to choose from is activity panel.
            data.add(_dataModel.getActivityTreeData());
        } else {
            data.add(_selectData);
        }
        
        // The dialog is passed as the listener so tree selections reach valueChanged and enable
        // Next.
        _firstSelectionGroup = new SelectionTreeGroup(this,
                data.toArray(new TreePanelData[data.size()]), true);
        
        return new InstructionPanel("Select the first flow, activity, or "
                + "resource to constrain.", _firstSelectionGroup);
    }
    
    /**
     * Builds step 2 from the first start element: its type decides which trees are offered, and
     * its flow, if any, enables the limit checkbox.
     */
    private Component createSecondPanel() {
        InheritableWrapper firstStartElement =
            (InheritableWrapper) _startElements.iterator().next();
        String firstType = firstStartElement.getElementType();
        JCheckBox limitFlow = null;
        FlowWrapper firstFlow = determineFlow(firstStartElement);
        if (firstFlow != null) {
            String limitText = String.format("Limit selections to %s",
                    GuiFacade.getTerminologyManager().getDisplayName(firstFlow));
            // The checkbox starts from the shared static value, so an earlier choice is
            // remembered.
            limitFlow = new JCheckBox(limitText, _limitFlowForSecondSelection);
            
            limitFlow.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent event) {
                    // Rebuilding the panel recreates the flow tree with the new filter and a new
                    // _secondSelectionGroup, so Next is then re-evaluated against the new group.
                    _limitFlowForSecondSelection = (event.getStateChange() == ItemEvent.SELECTED);
                    setPanel();
                    _nextButton.setEnabled(_secondSelectionGroup
                        .getSelectedElement() != null);
                }
            });
        }
        
        ConstraintGenerator constraintGen = _dataModel.getConstraintGenerator();
        List<TreePanelData> data = Lists.newArrayList();
        if (_selectData == null) {
            // First panel to choose from is flow panel:
            if (constraintGen.canGenerateConstraintsForElements(firstType, "activity") ||
                    constraintGen.canGenerateConstraintsForElements(firstType, "flow")) {
                data.add(filterFlowData(_limitFlowForSecondSelection));
            }
            // Second panel to choose from is resource panel:
            if (constraintGen.canGenerateConstraintsForElements(firstType, "resource")) {
                // An instance start element gets a list of resource instances only; a type start
                // element gets every resource node.
                data.add(filterResourceData(firstStartElement.isInstance()));
            }
            
            // Third panel to choose from is activity panel:
            if (constraintGen.canGenerateConstraintsForElements(firstType, "activity") &&
                    !firstStartElement.isInstance()) {
                data.add(filterActivityData());
            }
        } else {
            data.add(_selectData);
        }
        
        _secondSelectionGroup = new SelectionTreeGroup(this,
                data.toArray(new TreePanelData[data.size()]), true);
        
        // Marks the first element in the trees so the user can see what is being constrained
        // against.
        _secondSelectionGroup.highlightNode(firstStartElement);
        
        JPanel wrapper = new JPanel(new BorderLayout(5, 5));
        if (limitFlow != null) {
            wrapper.add(limitFlow, BorderLayout.NORTH);
        }
        
        wrapper.add(_secondSelectionGroup, BorderLayout.CENTER);
        
        return new InstructionPanel("Select the second flow, activity, or "
                + "resource to constrain.", wrapper);
    }
    
    /**
     * Finds the flow an element belongs to: a flow is its own flow, an activity uses its flow id
     * looked up in the data model, and anything else, or an activity without a flow id, gives
     * null.
     */
    private FlowWrapper determineFlow(InheritableWrapper task) {
        if (task instanceof FlowWrapper) {
            return (FlowWrapper) task;
        }
        
        if (task instanceof ActivityWrapper) {
            Identifier flowId = ((ActivityWrapper)task).getFlow();
            return (flowId == null ? null : _dataModel.getFlow(flowId));
        }

        return null;
    }
    
    /**
     * Builds the flow tree for step 2: flow instances when the first element is an instance, flow
     * types otherwise.
     */
    private TreePanelData filterFlowData(boolean thisFlowOnly) {
        InheritableWrapper firstStartElement =
            (InheritableWrapper) _startElements.iterator().next();
        DefaultMutableTreeNode origFlowRoot =
            (DefaultMutableTreeNode) _dataModel.getFlowTreeData()
            .getTreeModel().getRoot();
        
        if (firstStartElement.isInstance()) {
            // Filter the flow tree for instances (i.e. leafs only)
            Enumeration<?> nodes = origFlowRoot.breadthFirstEnumeration();
            // The new root carries no user object; it only groups the matching instance subtrees.
            DefaultMutableTreeNode flowRoot = new DefaultMutableTreeNode();
            while (nodes.hasMoreElements()) {
                DefaultMutableTreeNode node =
                    (DefaultMutableTreeNode) nodes.nextElement();
                InheritableWrapper elem =
                    (InheritableWrapper) node.getUserObject();
                if (elem.isInstance() && "flow".equals(elem.getElementType())) {
                    FlowWrapper firstFlow = determineFlow(firstStartElement);
                    // With the limit off, or when the first element has no flow, every flow
                    // instance is kept; with it on, only instances whose flow equals the first
                    // element's flow are kept.
                    if (!thisFlowOnly || firstFlow == null ||
                            determineFlow(firstStartElement)== determineFlow(elem)) {
                        // Each kept instance is rebuilt with createTree, which drops the first
                        // element and elements it relates to as ancestor; a null result from that
                        // call is still added here.
                        flowRoot.add(createTree(node, firstStartElement,
                                true));
                    }
                }
            }
            
            return new SelectableTreeData(flowRoot, "Flow Instances");
        } else {
            // Filter the flow tree for types (i.e. all but leafs)
            DefaultMutableTreeNode flowRoot = createTree(origFlowRoot,
                    firstStartElement, false);

            return new SelectableTreeData(flowRoot, "Flow Types");
        }
    }
    
    /**
     * Copies a tree while keeping only children whose instance flag equals instances, and dropping
     * the first selection and any element for which it reports isAncestor.
     */
    protected DefaultMutableTreeNode createTree(DefaultMutableTreeNode oldRoot,
            GuiModelElementWrapper firstSelection, boolean instances) {
        GuiModelElementWrapper rootElem = (GuiModelElementWrapper)
            oldRoot.getUserObject();
        
        // Applies only when both elements are schedulable; it prunes a node whose id value equals
        // the first selection's, or for which isAncestor is true, along with its whole subtree.
        // The root itself is tested too, so the whole call can return null.
        if ((firstSelection instanceof SchedulableWrapper) && (rootElem 
            instanceof SchedulableWrapper) && (((SchedulableWrapper) 
            firstSelection).isAncestor(((SchedulableWrapper) rootElem), _dataModel)
            || firstSelection.getId().getValue() == rootElem.getId().getValue())) {
            return null;
        }
        
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(rootElem);
        // Only direct children are enumerated, and each matching child is rebuilt recursively,
        // so every descendant appears once under its own parent.
        Enumeration<?> enumer = oldRoot.children();
        while (enumer.hasMoreElements()) {
            DefaultMutableTreeNode child =
                (DefaultMutableTreeNode) enumer.nextElement();
            InheritableWrapper childElement =
                (InheritableWrapper) child.getUserObject();
            // A child of the wrong kind is skipped with its entire subtree, even if deeper nodes
            // would match.
            if (childElement.isInstance() == instances) {
                DefaultMutableTreeNode childrenTree =
                    createTree(child, firstSelection, instances);
                if (childrenTree != null) {
                    root.add(childrenTree);
                }
            }
        }
        
        return root;
    }
    
    /**
     * Flattens the resource tree into a list: with isInstance true only instance nodes are kept;
     * with false every node passes, because the !isInstance term is then always true.
     */
    private TreePanelData filterResourceData(boolean isInstance) {
        List<InheritableWrapper> list = new ArrayList<InheritableWrapper>();
        DefaultMutableTreeNode resourceRoot = (DefaultMutableTreeNode)
            _dataModel.getResourceTreeData().getTreeModel().getRoot();
        Enumeration<?> nodes = resourceRoot.breadthFirstEnumeration();
        while (nodes.hasMoreElements()) {
            DefaultMutableTreeNode node =
                (DefaultMutableTreeNode) nodes.nextElement();
            InheritableWrapper elem =
                (InheritableWrapper) node.getUserObject();
            if (isInstance == elem.isInstance() || !isInstance) {
                list.add(elem);
            }
        }
        
        return new ListTreePanelData(list, (isInstance) ? "Resource Instances"
            : "Resource Types");
    }
    
    /**
     * Gives activity types only, with the first element and elements it relates to through
     * isAncestor removed.
     */
    private TreePanelData filterActivityData() {
        InheritableWrapper firstStartElement =
            (InheritableWrapper) _startElements.iterator().next();
        DefaultMutableTreeNode origActivityRoot =
            (DefaultMutableTreeNode) _dataModel.getActivityTreeData()
            .getTreeModel().getRoot();
        DefaultMutableTreeNode activityRoot = createTree(origActivityRoot,
                firstStartElement, false);
        
        return new SelectableTreeData(activityRoot, "Activity Types");
    }
    
    /**
     * Builds step 3: the type combo box above the preview panel, with Create enabled and made the
     * default button.
     */
    private Component createConstraintPanel() {
        Box mainPanel = Box.createVerticalBox();
        JPanel choicePanel = new JPanel();
        choicePanel.add(initConstraintOptions());
        mainPanel.add(choicePanel);
        mainPanel.add(Box.createVerticalStrut(15));
        // Must run after initConstraintOptions, since the preview reads the combo box's current
        // selection.
        initPropertyPanel();
        mainPanel.add(_propertyPanel);
        
        JPanel outerPanel = new JPanel();
        outerPanel.add(mainPanel);
        outerPanel.setBorder(GuiUtil.createBorder());
        outerPanel.setOpaque(true);
        
        enableCreateConstraintButton(true);
        
        return outerPanel;
    }
    
    /**
     * Both collections must be non-empty here, since the element types come from the first entry
     * of each.
     */
    protected JComboBox<String> initConstraintOptions() {
        String firstType = 
            ((GuiModelElementWrapper)_startElements.iterator().next())
            .getElementType();
        String secondType = 
            ((GuiModelElementWrapper)_finishElements.iterator().next())
            .getElementType();
        
        // The generator lists the constraint types valid for this pair of element types; each is
        // shown under its translated name.
        List<String> realOptions =
            _dataModel.getConstraintGenerator().getConstraintTypes(firstType,
                    secondType);
        
        String[] displayOptions = new String[realOptions.size()];
        for (int i = 0; i < realOptions.size(); i++) {
            displayOptions[i] = getDisplayName(realOptions.get(i));
        }
        
        _constraintOptions = new JComboBox<String> (displayOptions);
        // An empty list leaves nothing selected, so the preview gets a null selection.
        if (_constraintOptions.getModel().getSize() > 0) {
            _constraintOptions.setSelectedIndex(0);
        }
        
        _shouldEnableConstraint = true;
        
        // Registered after the initial selection, so setting index 0 does not trigger a rebuild.
        _constraintOptions.addItemListener(this);
        return _constraintOptions;
    }
    
    /**
     * Rebuilds the preview for the current combo box selection; called when step 3 opens and on
     * every type change.
     */
    private void initPropertyPanel () {
        _propertyPanel.removeAll();
        _propertyPanel.setLayout(new BorderLayout());

        _constraintProperties = createConstraintProperties();
        
        _propertyPanel.add(_constraintProperties, BorderLayout.CENTER);
    }
    
    /**
     * Converts the selected display name back to the internal type; a null result gives an empty
     * panel with no edit panel.
     */
    private ConstraintViewerPanel createConstraintProperties() {
        _constraintType =
            getConstraintType((String)_constraintOptions.getSelectedItem());
        if (_constraintType == null) {
            return new ConstraintViewerPanel();
        }
        return new ConstraintViewerPanel(_constraintType);
    }
    
    private Component createNavigationPanel() {
        JPanel navPanel = new JPanel();
        
        _prevButton = new JButton("Previous");
        _nextButton = new JButton("Next");

        _prevAction = new AbstractAction("Previous") {
            @Override
            public void actionPerformed(ActionEvent event) {
                // Moves back one step in declaration order; Previous is disabled at the starting
                // step, so the index never drops below zero.
                List<WizardStep> steps = Arrays.asList(WizardStep.values());
                _currentStep = steps.get(steps.indexOf(_currentStep) - 1);
                setPanel();
                // Next stays disabled until a new selection is made.
                _nextButton.setEnabled(false);
                // Can't go back from a panel that is
                // the same as the _startingStep
                if (_currentStep == _startingStep) {
                    _prevButton.setEnabled(false);
                }
                // Do not allow creation of constraint until this step is 
                // complete
                // Also reset to default button
                enableCreateConstraintButton(false);
            }
        };
        _prevButton.setAction(_prevAction);
        _prevButton.setEnabled(false); // Disabled from the first panel.
        navPanel.add(_prevButton);
        
        _nextAction = new AbstractAction("Next") {
            @Override
            public void actionPerformed(ActionEvent event) {
                // Stores the current tree selection before advancing, because the next panel reads
                // it through _startElements or _finishElements.
                if (_currentStep == WizardStep.SELECT_START_ELEMENT) {
                    _startElements = Arrays.asList(new GuiModelElementWrapper[] {
                            _firstSelectionGroup.getSelectedElement()
                        });
                } else if (_currentStep == WizardStep.SELECT_FINISH_ELEMENT) {
                    _finishElements = Arrays.asList(new GuiModelElementWrapper[] {
                            _secondSelectionGroup.getSelectedElement()
                        });
                }
                
                List<WizardStep> steps = Arrays.asList(WizardStep.values());
                // Moves forward one step; Next is disabled on the last step, so the index never
                // passes the end.
                _currentStep = steps.get(steps.indexOf(_currentStep) + 1);
                setPanel();
                // Should always be able to move to "Previous" panel
                _prevButton.setEnabled(true);

                // Make it so the next button is not enabled unless
                // an item has been chosen for the next panel to choose from
                // Default, which is already enabled is in constraint choose
                // panel is no longer "Next", it's constraint creation.
                if (_currentStep == WizardStep.CREATE_CONSTRAINT) {
                    // Currently can't go to the next panel:
                    _nextButton.setEnabled(false);
                    // Only allow creation of constraint in the final panel
                    enableCreateConstraintButton(true);
                } else {
                    // Don't allow creation of constraint until step is complete
                    // Also reset to default button
                    _nextButton.setEnabled(_secondSelectionGroup
                        .getSelectedElement() != null);
                    enableCreateConstraintButton(false);
                }
            }
        };
        _nextButton.setAction(_nextAction);
        // Disabled until an option is picked in this panel.
        _nextButton.setEnabled(false);
        navPanel.add(_nextButton);
        
        String actionName = "Create Constraint";
        // The plural label is used only when both collections were supplied and one holds several
        // elements; for example, 2 starts and 1 finish create 2 constraints.
        if (_startingStep == WizardStep.CREATE_CONSTRAINT &&
                (_startElements.size() > 1 || _finishElements.size() > 1)) {
            actionName += "s";
        }
        
        _createConstraintAction = new AbstractAction(actionName,
                SchedulingGuiUtil.CONSTRAINT_ICON) {
                    @Override
                    public void actionPerformed(ActionEvent event) {
                        // A null panel, or one without an edit panel, means no constraint type was
                        // chosen yet; the click then does nothing and the dialog stays open.
                        if(_constraintProperties != null
                                && _constraintProperties._viewEditPanel != null) {
                            _constraintProperties.createConstraints();
                            dispose();
                        }
                    }
        };
        _createConstraintButton = new JButton(_createConstraintAction);
        enableCreateConstraintButton(false);
        navPanel.add(_createConstraintButton);
        
        _cancelButton = new JButton(new AbstractAction("Cancel") {
            @Override
            public void actionPerformed(ActionEvent event) {
                dispose();
            }
        });
        _cancelButton.setEnabled(true);
        navPanel.add(_cancelButton);
        
        return navPanel;
    }
    
    /**
     * Toggles the Create action and makes Create, or otherwise Next, the dialog's default button
     * for the Enter key.
     */
    protected void enableCreateConstraintButton(boolean show) {
        _createConstraintAction.setEnabled(show);
        
        if (show) {
            getRootPane().setDefaultButton(_createConstraintButton);
        } else {
            getRootPane().setDefaultButton(_nextButton);
        }
    }
    
    /**
     * Rebuilds the preview when the constraint type changes.
     */
    @Override
    public void itemStateChanged(ItemEvent event) {
        // A combo box change fires a deselect followed by a select; skipping the deselect rebuilds
        // the panel only once.
        if (event.getStateChange() == ItemEvent.DESELECTED) {
            return;
        }
        
        _shouldEnableConstraint = true;
        initPropertyPanel();
        // The whole dialog is relaid out because the new preview can differ in size.
        invalidate();
        validate();
        repaint();
    }
    
    @Override
    public void valueChanged(TreeSelectionEvent tse) {
        if(tse.isAddedPath()) {
            _nextButton.setEnabled(true);
        } else { 
            _nextButton.setEnabled(false);
        }
    }
    
    /**
     * Gives the name recorded as last modifier; when both user values are null it prints a warning
     * and still lets EditConstraint decide the name.
     */
    public static String getConstraintEditUsername() {
        String username = GuiFacade.getLongUsername();
        String userId = GuiFacade.getUserId();
        if((username == null) && (userId == null)) {
            System.out.println("WARNING: no user information available for 'last modified by' record");
        }
        return EditConstraint.getUsernameToRecord(username, userId);
    }
    
    /**
     * Preview of the chosen constraint type as read-only temporary constraints; it also sends the
     * real creation messages.
     */
    private class ConstraintViewerPanel extends JPanel {
        private final String _myConstraintType;
        /**
         * Stays null when there is no type or one side has no elements; the Create action relies
         * on that to do nothing.
         */
        private ConstraintViewEditPanel _viewEditPanel;
        
        private ConstraintViewerPanel(String constraintType) {
            _myConstraintType = constraintType;
            setOpaque(true);
            
            // Both collections must be non-empty, or the preview would hold no constraints.
            if (_myConstraintType != null &&
                    _startElements.size() > 0 && _finishElements.size() > 0) {
                List<ConstraintWrapper> tempConstraints = getTempConstraints();
            
                _viewEditPanel = new ConstraintViewEditPanel(tempConstraints,
                        _dataModel, UserAuthority.UserLevel.READ_ONLY, false);
                
                add(_viewEditPanel);
            }
        }
        
        private ConstraintViewerPanel() {
            this(null);
        }
        
        /**
         * Forms every start/finish pair, for example 2 starts by 3 finishes giving 6 constraints,
         * all with identifier 0 because they are never stored.
         */
        private List<ConstraintWrapper> getTempConstraints() {
            List<ConstraintWrapper> tempConstraints = new ArrayList<ConstraintWrapper>();
            
            for (GuiModelElementWrapper startEl : _startElements) {
                for (GuiModelElementWrapper finishEl : _finishElements) {
                    PropertyMap propertyMap =
                        initPropertiesForTempConstraint(startEl, finishEl);
                    
                    tempConstraints.add(_dataModel.getConstraintGenerator()
                            .createConstraint(_myConstraintType, new Identifier(0),
                                    propertyMap, null));
                }
            }
            
            return tempConstraints;
        }
        
        /**
         * Initializes the properties for the temporary constraint.
         * 
         * @param startEl The first element of the constraint.
         * @param finishEl The second element of the constraint.
         * @return The filled-in property map.
         */
        private PropertyMap initPropertiesForTempConstraint(
                GuiModelElementWrapper startEl, GuiModelElementWrapper finishEl) {
            PropertyMap props = new PropertyMap();
            addPropertiesForAllTypes(props, startEl, finishEl);
            
            if ("temporalConstraintType".equals(_myConstraintType)) {
                addPropertiesForTemporalType(props);
            } else if ("spatialConstraintType".equals(_myConstraintType)) {
                addPropertiesForSpatialType(props);
            } else if ("sameResourceConstraintType".equals(_myConstraintType)) {
                addPropertiesForSameResourceType(props);
            } else if ("capacityChangeConstraintType".equals(_myConstraintType)) {
                addPropertiesForCapacityChangeType(props);
            }
            
            return props;
        }
        
        /**
         * Each pair records its two elements by unique name, an empty note, its type, and an
         * importance of 1.0.
         */
        private void addPropertiesForAllTypes(PropertyMap props,
                GuiModelElementWrapper startEl, GuiModelElementWrapper finishEl) {
            Identifier startId = startEl.getUniqueName();
            props.put(new ElementProperty("first", "ModelElement", false,
                    startId));
            Identifier finishId = finishEl.getUniqueName();
            props.put(new ElementProperty("second", "ModelElement", false,
                    finishId));
            props.put(new ElementProperty("note", "String", false));
            ElementProperty prop = new ElementProperty("type", "String", false,
                    _myConstraintType);
            props.put(prop);
            ElementProperty importance = new ElementProperty("importance",
                    "Double", false);
            importance.setValue(1.0);
            props.put(importance);
        }
        
        /**
         * Defaults for temporal constraints: fixed relation and qualifier strings, and empty
         * offset and calendar fields.
         */
        private void addPropertiesForTemporalType(PropertyMap props) {
            props.put(new ElementProperty("relation", "String", false,
                    "FS"));
            props.put(new ElementProperty("qualifier", "String", false,
                    "LEQ"));
            props.put(new ElementProperty("offset", "Double", false));
            props.put(new ElementProperty("max offset", "Double", false));
            props.put(new ElementProperty("offset calendar", "Calendar", false));
        }
        
        private void addPropertiesForSpatialType(PropertyMap props) {
            ElementProperty prop = new ElementProperty("spatialConstraintValue", "String", false);
            props.put(prop);
            
            props.put(new ElementProperty("distanceValue", "Double", false));
        }
        
        /**
         * Both fields are left empty in the temporary constraint.
         */
        private void addPropertiesForSameResourceType(PropertyMap props) {
            props.put(new ElementProperty("roe1", "ModelElement", false));
            props.put(new ElementProperty("roe2", "ModelElement", false));
        }
        
        /**
         * Defaults for capacity changes: a fixed relation, quantity 0, and an is-delta flag of
         * true.
         */
        private void addPropertiesForCapacityChangeType(PropertyMap props) {
            ElementProperty prop = new ElementProperty("relation", "String", false, "scheduled start");
            props.put(prop);
            prop = new ElementProperty("quantity", "Double", false, new Double(0));
            props.put(prop);
            prop = new ElementProperty("is delta", "Double", false, true);
            props.put(prop);
        }
        
        /**
         * Sends one create message per pair of element ids from the viewer, so the pairs come from
         * what the viewer holds.
         */
        protected void createConstraints() {
            ConstraintViewer constraintViewer = _viewEditPanel.getConstraintViewer();
            
            List<AttributeValue> attributes = constraintViewer.getAVList();
            Iterable<Identifier> firstIds = constraintViewer.getFirstElements();
            Iterable<Identifier> secondIds = constraintViewer.getSecondElements();
            
            // Without attribute values nothing is sent and no creation notice is given.
            if (attributes == null) {
                System.err.println("No attributes exist to create constraints");
                return;
            }
            
            for (Identifier firstId : firstIds) {
                for (Identifier secondId : secondIds) {
                    AuroraMessage createMsg = new AuroraMessage("GuiCreateConstraint");
                    createMsg.setField("type", _myConstraintType);
                    createMsg.setField("first", firstId);
                    createMsg.setField("second", secondId);
                    createMsg.setField("creation source", "single create in UI");
                    // Looked up again for each message, so a missing user triggers the warning
                    // once per pair.
                    String username = getConstraintEditUsername();
                    System.out.println("Sending last updated by=" + username);
                    createMsg.setField("last updated by", username);
                    // Propagate all values from the properties panel:
                    for (AttributeValue av : attributes) {
                        createMsg.setField(av.getAttribute(), av.getValue());
                    }
                    
                    // The full attribute list also travels in the message as one field.
                    createMsg.setField("slotsChangedArray", attributes);
                    
                    GuiFacade.getDispatcher().sendMessage(createMsg);
                }
            }
            
            // Called once after all messages are sent, with the wizard's element collections.
            constraintViewer.notifyConstraintsCreated(_startElements,
                    _finishElements);
        }
    }
    
    /**
     * Puts a bold 14-point instruction line above the given component.
     */
    private class InstructionPanel extends JPanel {
        private InstructionPanel(String instructions, Component comp) {
            setLayout(new BorderLayout(5, 5));
            
            // The html wrapper lets the label wrap long instruction text.
            JLabel instructArea = new JLabel(String.format("<html>%s</html>",
                    instructions));
            Font instructFont = instructArea.getFont().deriveFont(Font.BOLD, 14);
            instructArea.setFont(instructFont);
            instructArea.setBackground(getBackground());
            
            add(instructArea, BorderLayout.NORTH);
            add(comp, BorderLayout.CENTER);
        }
    }
}
