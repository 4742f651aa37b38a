package com.drarator.aurora.ui.view.constraints;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.model.elements.properties.ConstraintProperties;
import com.drarator.aurora.networking.userprofile.UserAuthority;
import com.drarator.aurora.ui.logic.RoleManager;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.TemporalConstraintWrapper;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.dynamicslots.CalendarSelectorWidget;
import com.drarator.aurora.ui.view.helpers.NumberField;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Viewer for temporal constraints.
 * 
 */
public class TemporalConstraintViewer extends ConstraintViewer implements ItemListener, ConstraintProperties.TemporalConstraintProperties
{
    // -----------------------------------------------------------------------
    // Members.

    /** The box for selecting the constraint type.  */    protected JComboBox    _typeBox;
    /** The first box for selecting the relation.   */    private JComboBox    _firstRelationBox;
    /** The box for selecting the qualifier.        */    private JComboBox    _qualifierBox;
    /** The second box for selecting the relation.  */    private JComboBox    _secondRelationBox;
    /** The field for the offset.                   */    private NumberField _offsetField;
    /** The field for the max offset.               */    private NumberField _maxOffsetField;
    /** The calendar of the offset is set in.       */    private CalendarSelectorWidget _calendarSelector;

    // -----------------------------------------------------------------------
    /**
     * @param viewEditPanel ConstraintViewEditPanel.
     * @param constraint List(ConstraintWrapper).
     * @param dataModel SchedulingGuiDataModel.
     * @param minUserLevel UserLevel.
     * @param sendUpdates boolean.
     */
    public TemporalConstraintViewer( ConstraintViewEditPanel viewEditPanel, List<ConstraintWrapper> constraint,
                                     SchedulingGuiDataModel dataModel, UserAuthority.UserLevel minUserLevel, boolean sendUpdates)
    {
        super(viewEditPanel, constraint, dataModel, minUserLevel, sendUpdates);
    }

    // -----------------------------------------------------------------------
    /**
     * Enables or disables the components of this constraint.
     * 
     * @param enabled - true enables all components, false disables all
     *            components.
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);

        _typeBox.setEnabled(enabled);
        // Combo boxes stay non-editable so that only listed entries can be selected;
        // _maxOffsetField is dereferenced here, so it must exist when this is called.
        _typeBox.setEditable(false);
        _firstRelationBox.setEnabled(enabled);
        _firstRelationBox.setEditable(false);
        _qualifierBox.setEnabled(enabled);
        _qualifierBox.setEditable(false);
        _secondRelationBox.setEnabled(enabled);
        _secondRelationBox.setEditable(false);
        _offsetField.setEnabled(enabled);
        _offsetField.setEditable(enabled);
        _maxOffsetField.setEnabled(enabled);
        _maxOffsetField.setEditable(enabled);
        _calendarSelector.setEnabled(enabled);
        _calendarSelector.setEditable(enabled);
    }
    
    // -----------------------------------------------------------------------
    /**
     * Add the edit components for this constraint to the panel.
     */
    @Override
    public Component getEditPanel()
    {
        TemporalConstraintWrapper constraint = (TemporalConstraintWrapper) _firstConstraint;
        initEditPanelComponents(constraint);
        
        JPanel panel = new JPanel();
        addEditPanelComponents(constraint, panel);
        // Index 0 of the type box is "Normal" and is not in TYPE_STRINGS, so each TYPE_STRINGS
        // index is shifted by one; a relation that is not a special type, or is unknown, maps to
        // 0.
        int type = TYPE_STRINGS.indexOf(constraint.getRelation());
        _typeBox.setSelectedIndex(type >= 0 ? type + 1 : 0);
        // Runs before the action listener is registered, so setting up the initial enabled state
        // sends no edit message.
        handleTypeBoxSelection();
        registerActionListener(_typeBox);
        return panel;
    }

    // -------------------------------------------------------------------------------------
    /**
     * Checks whether the first element of the given constraint is an
     * intermediate layer representative.
     * 
     * @param constraint TemporalConstraintWrapper.
     * @return boolean.
     */
    protected boolean isIntermediateNodeConstraint(TemporalConstraintWrapper constraint)
    {
        // Only the first element decides whether this is an intermediate representative
        // constraint.
        Identifier first = (Identifier) constraint.getPropertyValue("first"); // only the first
                                                        // element is checked
        if (first != null)
        {
            GuiModelElementWrapper el = _dataModel.getElement(first);
            // The property defaults to FALSE so that it can be unboxed safely in the if below; el
            // itself is assumed to be non-null.
            Boolean isIntermediate = el.getPropertyValue("is intermediate layer representative",
                                                         Boolean.FALSE);
            if (isIntermediate)
                return true;
        }
        return false;
    }

    /**
     * Creates the combo boxes for the edit panel.
     * @param constraint TemporalConstraintWrapper.
     */
    protected void initEditPanelComponents(TemporalConstraintWrapper constraint)
    {
        List<String> possibleConstraintTypes = READABLE_TYPE_STRINGS;
        boolean relQualEditable = true;
        if (isIntermediateNodeConstraint(constraint))
        {
            // Intermediate representatives only allow the Normal type, with fixed relation and
            // qualifier boxes.
            possibleConstraintTypes = Arrays.asList(new String[]{"Normal"});
            relQualEditable = false;
        }
            _typeBox = GuiUtil.createComboBox(possibleConstraintTypes.toArray(new String[0]), this);
            registerComponent(_typeBox);

        _firstRelationBox = new JComboBox(READABLE_RELATION_STRINGS.toArray());
        String relation = constraint.getRelation();
        int firstRelationIdx = RELATION_STRINGS.indexOf(relation); //-1 if the relation is one of the other types
        // RELATION_STRINGS is read as pairs: index = first*2 + second. For example, index 3 gives
        // first box 1 and second box 1, and index 2 gives first box 1 and second box 0. An unknown
        // relation selects index 0 in both boxes.
        _firstRelationBox.setSelectedIndex((firstRelationIdx >= 0 ? firstRelationIdx :0)/2);
        registerActionListener(_firstRelationBox);
        _qualifierBox = new JComboBox(READABLE_QUALIFIER_STRINGS.toArray());
        int qualIdx = QUALIFIER_STRINGS.indexOf(constraint.getQualifier());
        _qualifierBox.setSelectedIndex(qualIdx >= 0 ? qualIdx : 0);
        registerActionListener(_qualifierBox);
        _secondRelationBox = new JComboBox(READABLE_RELATION_STRINGS.toArray());
        _secondRelationBox.setSelectedIndex((firstRelationIdx >= 0 ? firstRelationIdx :0)%2);
        registerActionListener(_secondRelationBox);
        if (relQualEditable)
        {
            registerComponent(_firstRelationBox);
            registerComponent(_qualifierBox);
            registerComponent(_secondRelationBox);
        } else {
            // These boxes are not registered for role management, so they stay disabled no matter
            // what the user's level is.
            _firstRelationBox.setEnabled(false);
            _qualifierBox.setEnabled(false);
            _secondRelationBox.setEnabled(false);
        }
    }

    /**
     * Adds the right widgets to the given panel.  
     * @param constraint TemporalConstraintWrapper.
     * @param panel JPanel.
     */
    private void addEditPanelComponents(TemporalConstraintWrapper constraint, JPanel panel)
    {
        panel.setLayout(new MigLayout("insets 0, fillx, wrap 1", "[fill]"));
        panel.add(_typeBox);
        
        insertComponentsBetweenTypeBoxAndRelationBoxes(panel);
        panel.add(_firstRelationBox, "split 3");
        panel.add(_qualifierBox);
        panel.add(_secondRelationBox);
        // The offset field must exist before getMaxOffsetLabel is checked, because
        // handleTypeBoxSelection and getAVList use the fields.
        _offsetField = getOffsetField(constraint, "offset");
        JPanel offsetPanel = createLabeledPanel(_offsetField, getOffsetLabel());
        panel.add(offsetPanel);

        String maxOffsetLabel = getMaxOffsetLabel();
        // A subclass may return null for the max offset label to leave out that field;
        // _maxOffsetField then stays null.
        if (maxOffsetLabel != null)
        {
            _maxOffsetField = getOffsetField(constraint, "max offset");
            JPanel maxOffsetPanel = createLabeledPanel(_maxOffsetField, getMaxOffsetLabel());
            panel.add(maxOffsetPanel);
        }

        panel.add(getOffsetCalendarPanel(constraint));
    }

    /**
     * Creates the field for entering an offset.
     * @param constraint TemporalConstraintWrapper. 
     * @param propName String.
     * @return NumberField.
     */
    protected NumberField getOffsetField(TemporalConstraintWrapper constraint, String propName)
    {
        NumberField offsetField = new NumberField(4, false, false);
        registerComponent(offsetField);
        Double value = (Double) constraint.getPropertyValue(propName);
        // The stored value is multiplied for display and divided back in getAVList. For example,
        // with a modifier of 24, a stored 2.0 is shown as 48.0.
        Double displayValue = value == null ? null : (value * getOffsetModifier());
        offsetField.setNumber(displayValue);
        registerActionListener(offsetField);
        registerFocusListener(offsetField);
        return offsetField;
    }
    
    /**
     * Create a label panel for getting the offset for.
     * @param constraint TemporalConstraintWrapper.
     * @return JPanel.
     */
    protected JPanel getOffsetCalendarPanel(TemporalConstraintWrapper constraint)
    {
        _calendarSelector = new CalendarSelectorWidget();
        registerComponent(_calendarSelector);
        _calendarSelector.setValue(constraint.getPropertyValue("offset calendar"));
        // Any calendar change sends an edit message right away, which also runs the flip check.
        _calendarSelector.setValueChangeListener(l -> {sendEditMessage();});
        JPanel offsetPanel = createLabeledPanel(_calendarSelector, "offset calendar");
        return offsetPanel;
    }
    
    protected String getOffsetLabel()
    {
        return "Offset:";
    }
    
    protected String getMaxOffsetLabel()
    {
        return "Max Offset:";
    }
    
    /**
     * Subclass hook for changing the units of the offset.
     * @return double modifier to multiply offset value by (e.g. to convert to hours)
     */
    protected double getOffsetModifier()
    {
        return 1;
    }
        
    protected void insertComponentsBetweenTypeBoxAndRelationBoxes(JPanel panel)
    {
        // Nothing by default.
    }
    
    /**
     * Event listener for the typeBox.
     */
    @Override
    public void itemStateChanged(ItemEvent e)
    {
        handleTypeBoxSelection();
    }

    /**
     * Handles a type box selection by enabling/disabling the appropriate fields
     * - the relation ones and the offset ones apply only to "normal" constraints.
     */
    protected void handleTypeBoxSelection()
    {
        RoleManager roleMan = RoleManager.getInstance();
        // A selected index of 0 (Normal), or -1 for no selection, enables the relation, offset and
        // calendar controls and the flip button.
        boolean enable = _typeBox.getSelectedIndex() <= 0;
        roleMan.setConditionallyEnabled(_firstRelationBox, enable);
        roleMan.setConditionallyEnabled(_qualifierBox, enable);
        roleMan.setConditionallyEnabled(_secondRelationBox, enable);
        roleMan.setConditionallyEnabled(_offsetField, enable);
        // _maxOffsetField may be null when a subclass leaves out the max offset row.
        roleMan.setConditionallyEnabled(_maxOffsetField, enable);
        roleMan.setConditionallyEnabled(_calendarSelector, enable);
        _viewEditPanel.setFlipButtonActive(enable);
    }

    /**
     * Return all the data from the constraint info.    
     * @return AttributeValue.
     */
    @Override
    public List<AttributeValue> getAVList()
    {
        List<AttributeValue> list = super.getAVList();
        boolean supportsOffset = true;
        AttributeValue relationAv;
        
        //If the type is "Normal", determine the relation from the two dropdowns. Otherwise, use the appropriate type
        int typeNum = _typeBox.getSelectedIndex();
        if (typeNum == 0)
        {
            // Reverses the pairing used in initEditPanelComponents: first box 1 and second box 0
            // gives RELATION_STRINGS index 2.
            int relationNum = (_firstRelationBox.getSelectedIndex()*2) + _secondRelationBox.getSelectedIndex();
            relationAv = new AttributeValue("relation", RELATION_STRINGS.get(relationNum));
            list.add(relationAv);
        }else{ //Other types don't support offset or calendar.
            supportsOffset = false;
            // Subtracts 1 to undo the Normal entry at index 0 of the type box.
            relationAv = new AttributeValue("relation", TYPE_STRINGS.get(typeNum-1));
            list.add(relationAv);
        }
        int qualifierNum = _qualifierBox.getSelectedIndex();
        AttributeValue qualifierAv = new AttributeValue("qualifier", QUALIFIER_STRINGS.get(qualifierNum));
        list.add(qualifierAv);

        if (supportsOffset)
        {
            Number offset = _offsetField.getNumber();
            offset = offset == null ? null : (offset.doubleValue() / getOffsetModifier());
            // An empty offset is sent as 0.0, but an empty max offset stays null.
            Double offsetDouble = (Double) (offset != null ? offset.doubleValue() : 0.0);
            AttributeValue offsetAv = new AttributeValue("offset", offsetDouble);
            list.add(offsetAv);

            // This line would throw if a subclass had left out the max offset field.
            Number maxOffset = _maxOffsetField.getNumber();
            maxOffset = maxOffset == null ? null : (maxOffset.doubleValue() / getOffsetModifier());
            Double maxOffsetDouble = maxOffset == null ? null : (Double) (maxOffset.doubleValue());
            AttributeValue maxOffsetAv = new AttributeValue("max offset", maxOffsetDouble);
            list.add(maxOffsetAv);
            
            try
            {
                    Identifier selCal = (Identifier) _calendarSelector.getValue();
                    list.add(new AttributeValue("offset calendar", selCal));
            } catch (Exception ex)
            {
                // A failure to read the calendar is handed to the central handler, and the list is
                // returned without an offset calendar.
                CentralExceptionHandler.forClient().handleException(ex);
            }
        }
            
        return list;
    }

    // -----------------------------------------------------------------------
    @Override
    protected void sendEditMessage()
    {
        super.sendEditMessage();
        // Runs after the base message has been sent, and re-reads the values through getAVList.
        flipStartGreaterThanFinishConstraints();
    }

    private void flipStartGreaterThanFinishConstraints()
    {
        List<AttributeValue> avList = getAVList();
        String relation = (String) AttributeValue.findValue(avList, "relation");
        String qualifier = (String) AttributeValue.findValue(avList, "qualifier");
        Double offset = (Double) AttributeValue.findValue(avList, "offset");

        // An SF/GEQ constraint with zero offset is replaced by swapping the tasks and inverting the relation.
        if ("SF".equals(relation) && "GEQ".equals(qualifier) && Double.valueOf(0).equals(offset))
        {
            _viewEditPanel.flipConstraints(ConstraintViewEditPanel.FlipBehavior.SWAP_TASKS_AND_INVERT_RELATION);
        }
    }
}
