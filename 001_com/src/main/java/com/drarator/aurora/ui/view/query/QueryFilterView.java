/*
 * A Swing row that edits one query filter criterion. It holds a property-name combo, a relation
 * combo, a value editor that can be swapped out and a bold match-count label, with an optional
 * checkbox in front for turning the filter on and off. Picking a property rebuilds the relation
 * list for that property's type. Picking a relation swaps in the value editor that the property
 * coordinator supplies and reloads its candidate values. Picking or typing a value writes
 * property, relation and value into the QueryFilter and notifies the FilterInfo. The _isRefreshing
 * flag mutes listener reactions while the code itself changes combo contents, and _filter stays
 * null until setFilter is called.
 */
package com.drarator.aurora.ui.view.query;

import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.stringparser.ParserFactory;
import com.drarator.aurora.ui.logic.stringparser.StringParser;
import com.drarator.aurora.ui.logic.stringparser.StringParserContext;
import com.drarator.aurora.ui.logic.trees.SimpleTreeData;
import com.drarator.aurora.ui.propertymgmt.PropertyMgmtUtil;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.ui.view.helpers.ParseProblemLabelBuilder;
import com.drarator.aurora.util.LazyIterator;
import com.drarator.aurora.util.terminology.TranslationMap;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Window;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.ComboBoxEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class QueryFilterView extends BasicFilterView
{
    private static final long serialVersionUID = -2475435532457430299L;
    
    private final CriteriaCoordinatorEditor _coordinatorView;

    private JComboBox _propNameBox;
    
    private JComboBox _relBox;
    
    /**
     * Holds the current value editor's component as its only child; the child is replaced whenever
     * updateValueEditor gets a different editor.
     */
    private JPanel _valHusk;
    
    private QueryValueEditor _valueEditor;

    private JLabel _matchCountDisplay;

    private JCheckBox _activeBox;

    /**
     * Starts as the registry's EQUALS descriptor and is then set by the relation listener or
     * setFilter; parsing, interpretation and candidate lookup all read it.
     */
    private QueryRelationDescriptor _relationType;

    /**
     * True while refreshPropertyList or updatePossibleValues change combo contents or selection,
     * so QueryPropNameListener ignores those selections and a nested updatePossibleValues call
     * does nothing.
     */
    private boolean _isRefreshing = false;

    /**
     * The last chosen or parsed value; null means no usable value, and updateFilter() then leaves
     * the filter unchanged.
     */
    private PropertyHusk _propVal;

    private QueryFilter _filter;

    private final FiltrationContext _context;
    
    private final boolean _showActiveBox;

    private final CriteriaEditorComponentFactory _componentFactory;

    private final FilterInfo _filterInfo;

    QueryFilterView(CriteriaCoordinatorEditor coordView, FilterInfo filterInfo, FiltrationContext context, CompoundFilter parent, boolean showActiveBox,
            CriteriaEditorComponentFactory componentFactory) {
        super(parent);
        _coordinatorView = coordView;
        _showActiveBox = showActiveBox;
        _filterInfo = filterInfo;
        _context = context;
        _componentFactory = componentFactory;
        // Fields are assigned before initGraphics because initComponents reads _filterInfo,
        // _context and _relationType when it builds the first value editor.
        _relationType = _context.getRelationRegistry().lookup("EQUALS");

        initGraphics();
        addMouseListener(new FocusGrabbingMouseListener());
        // Runs after initGraphics so the child widgets already exist when popup listeners are
        // attached.
        addPopupListener(this);
    }
    
    protected void initGraphics()
    {
        initComponents();

        if (_showActiveBox)
        {
            // With the checkbox there are five columns and the fourth (the value holder) fills and
            // grows; without it there are four and the third grows, so the value editor takes any
            // spare width.
            setLayout(new MigLayout("insets 0", "[][][][fill,grow][]"));
            add(_activeBox);
        }
        else
        {
            setLayout(new MigLayout("insets 0", "[][][fill,grow][]"));
        }
        
        add(_propNameBox, "");
        add(_relBox, "");
        add(_valHusk, "");
        add(_matchCountDisplay, "");
        
    }

    private void initComponents()
    {
        _activeBox = new JCheckBox();
        _activeBox.setSelected(true);
        _activeBox.addActionListener(new FilterActivator());
        
        _propNameBox = new JComboBox();
        SimpleTreeData currData = _filterInfo.getFilteredData();
        PropertyMgmtUtil.initPropertyNameComboBox(_propNameBox, currData, _filterInfo, _context, false);
        // The selection is cleared before the item listener is attached, so this reset does not
        // trigger a filter update.
        _propNameBox.setSelectedItem(null);
        _propNameBox.addItemListener(new QueryPropNameListener());
        
        _relBox = new JComboBox(_context.getPropertyCoordinator().getDefaultRelations());
        _relBox.setRenderer(new RelationCellRenderer());
        _relBox.addItemListener(new QueryRelationListener(_relBox));
        _relBox.addMouseListener(new PopupListener());

        _valHusk = new JPanel(new BorderLayout());
        
        _valHusk.addMouseListener(new PopupListener());
        updateValueEditor();
        
        _matchCountDisplay = new JLabel("(0)", JLabel.CENTER);
        _matchCountDisplay.setFont(_matchCountDisplay.getFont().deriveFont(Font.BOLD));
        
        _propNameBox.addMouseListener(new PopupListener());
    }

    private void addPopupListener(JComponent parent)
    {
        // Collects each subcomponent of parent, plus the combo's editor component when parent is
        // itself a combo box, then gives each collected component its own PopupListener.
        List<Component> components = new ArrayList<Component>();
        for (Component c : GuiUtil.subcomponents(parent))
        {
            components.add(c);
            if (parent instanceof JComboBox)
            {
                ComboBoxEditor editor = ((JComboBox) parent).getEditor();
                if (editor != null && editor.getEditorComponent() != null)
                {
                    components.add(editor.getEditorComponent());
                }
            }
        }

        for (Component c : components)
        {
            c.addMouseListener(new PopupListener());
        }
    }

    @Override
    protected void refreshPropertyList()
    {
        // Raised around the combo update so that model changes do not reach QueryPropNameListener
        // and reset the filter.
        _isRefreshing = true;
        SimpleTreeData currData = _filterInfo.getFilteredData();
        PropertyMgmtUtil.updatePropertyCombo(_propNameBox, currData, _context);
        _propNameBox.invalidate();
        _isRefreshing = false;
    }

    @Override
    public void setFilterActive(boolean active)
    {
        _activeBox.setSelected(active);
        // Calls the activator directly with a null event; it acts only if the checkbox state
        // differs from the filter's.
        new FilterActivator().actionPerformed(null);
    }

    @Override
    public boolean isFilterActive()
    {
        return _activeBox.isSelected();
    }

    private Collection<PropertyHusk> getPossibleVals(String propName, QueryRelationDescriptor relationType)
    {
        // With no parent or an OR parent, candidates come from the unfiltered data with no
        // criteria. Under any other parent, a fresh compound holds only the sibling filters that
        // come before this one. For example, parent [A, B, this, C] yields candidates drawn from
        // data that passes A and B. If _filter is not among the siblings, all of them are copied.
        if (getParentFilter() == null || CompoundFilter.isOrFilter(getParentFilter()))
        {
            ActiveFilterInfo unfiltered = new ActiveFilterInfo();
            unfiltered.setCurrentFilter(new TreeFilterer(_filterInfo.getUnfilteredData(), null));
            return FilterLogicHelper.getPropertyHusks(unfiltered, _context, propName, relationType);
        }
        
        CompoundFilter newParent = getParentFilter().createNew();

        for (BasicFilter previousFilter : getParentFilter().getFilters())
        {
            if (previousFilter.equals(_filter))
            {
                break;
            }
            
            newParent.addFilter(previousFilter);
        }
        
        CriteriaCoordinator tempCriteria = new CriteriaCoordinator();
        tempCriteria.setFilter(newParent);
        
        ActiveFilterInfo filtered = new ActiveFilterInfo();
        filtered.setCurrentFilter(new TreeFilterer(_filterInfo.getUnfilteredData(), tempCriteria));
        
        return FilterLogicHelper.getPropertyHusks(filtered, _context, propName, relationType);
    }

    private String getPropertyName()
    {
        TranslationMap translator = GuiFacade.getTerminologyManager().getTranslator();
        String displayName = (String) _propNameBox.getSelectedItem();
        // The combo shows display names, so the selection is mapped back to the real property
        // name.
        return translator.getReal(displayName);
    }

    /**
     * The target type is the property's type, turned into the interpreted type for the current
     * relation and then replaced by the registry's target type when one exists. Returns null when
     * the property type is unknown or parsing fails.
     */
    private Object parseStringInput(String propName, String val)
    {
        ParserFactory factory = ParserFactory.getInstance();
        TypeMultiplicity valueType = FilterLogicHelper.getPropertyType(_filterInfo, _context, propName);
        if (valueType == null)
        {
            return null;
        }

        QueryValueInterpreter interpreter = _context.getPropertyCoordinator().getQueryValueInterpretter(_relationType);
        valueType = interpreter.getInterpretedType(valueType);

        TypeRelationTypeRegistry registry = TypeRelationTypeRegistry.getInstance();
        TypeMultiplicity targetType = registry.getTargetType(valueType, _relationType);
        if (targetType != null)
        {
            valueType = targetType;
        }

        StringParser<? extends Object> parser = factory.getParser(valueType);
        try
        {
            return parser.parse(val, StringParserContext.DEFAULT_CONTEXT);
        }
        catch (ParseException exc)
        {
            // A parse failure shows a modal error dialog naming the property, the text received
            // and the expected format, then falls through to return null.
            Window w = SwingUtilities.windowForComponent(QueryFilterView.this);

            String received = val;
            String expected = parser.getExpectation(null);
            ParseProblemLabelBuilder builder = new ParseProblemLabelBuilder(received, expected).setPropName(propName)
                    .setParseException(exc);

            JLabel parseProblemLabel = builder.build();

            JOptionPane.showMessageDialog(w, parseProblemLabel, "Parse Error", JOptionPane.ERROR_MESSAGE);
        }
        
        return null;
    }

    private void updateRelationEditor()
    {
        String propName = getPropertyName();
        TypeMultiplicity valueType = FilterLogicHelper.getPropertyType(_filterInfo, _context, propName);
        if (valueType != null)
        {
            // The list is rebuilt from the relations that apply to the new property's type;
            // selection changes here fire QueryRelationListener, which swaps the value editor and
            // writes the filter.
            _relBox.removeAllItems();

            QueryRelationDescriptor[] rels = _context.getPropertyCoordinator().getApplicableRelations(propName, valueType);
            for (QueryRelationDescriptor relation : rels)
            {
                _relBox.addItem(relation);
            }
            
            _relBox.setSelectedIndex(0);
        }
        else
        {
            System.err.println("Couldn't find property type for " + propName);
        }
    }

    private void updateValueEditor()
    {
        String propName = getPropertyName();
        QueryRelation relation = _relationType == null ? null : _relationType.getRelation();
        TypeMultiplicity valueType = FilterLogicHelper.getPropertyType(_filterInfo, _context, propName);
        
        QueryValueEditor newValueEditor = _context.getPropertyCoordinator().getValueEditor(propName, valueType, relation);
        // The component is replaced only when the coordinator returns an editor that is not equal
        // to the current one, so an equal editor keeps its state and listener; a new editor gets a
        // new QueryPropValListener.
        if (_valueEditor == null || !_valueEditor.equals(newValueEditor))
        {
            _valueEditor = newValueEditor;

            _valHusk.removeAll();
            JComponent valueEditorComponent = _valueEditor.getComponent();
            _valHusk.add(valueEditorComponent);
            addPopupListener(valueEditorComponent);

            _valueEditor.addItemListener(new QueryPropValListener());
        }

        // Candidate values are reloaded and the layout redone even when the editor did not change.
        updatePossibleValues();

        revalidate();
        repaint();
    }

    @Override
    protected void updatePossibleValues()
    {
        // propName is captured now, while _relationType is read only when the editor first
        // iterates the lazy values, at which point getPossibleVals runs.
        final String propName = getPropertyName();
        if (!_isRefreshing && _valueEditor != null)
        {
            LazyIterator<PropertyHusk> possibleVals = new LazyIterator<PropertyHusk>()
            {
                 @Override
                protected Iterator <PropertyHusk> createIterator()
                {
                    return getPossibleVals(propName, _relationType).iterator();
                }
            };
            
            _valueEditor.setValues(possibleVals);
            _valueEditor.setEditable(shouldAllowArbitraryEntry());
            _isRefreshing = true;
            // Restores the remembered value as the selection; if the editor then holds a different
            // non-null value, that selection is cleared rather than left as a stale match.
            _valueEditor.setSelectedValue(_propVal);
            if (_valueEditor.getSelectedValue() != null && !_valueEditor.getSelectedValue().equals(_propVal))
            {
                _valueEditor.setSelectedValue(null);
            }

            _isRefreshing = false;
        }
    }

    /**
     * Typing is allowed when the property type is unknown, refused when no parser exists for the
     * interpreted type, and otherwise left to the parser's canParse(null). Unlike
     * parseStringInput, this does not apply the registry target type.
     */
    private boolean shouldAllowArbitraryEntry()
    {
        String propName = getPropertyName();
        TypeMultiplicity valueType = FilterLogicHelper.getPropertyType(_filterInfo, _context, propName);
        if (valueType == null)
        {
            return true;
        }
        
        QueryValueInterpreter interpreter = _context.getPropertyCoordinator().getQueryValueInterpretter(_relationType);
        valueType = interpreter.getInterpretedType(valueType);

        ParserFactory factory = ParserFactory.getInstance();
        if (!factory.hasType(valueType))
        {
            return false;
        }
        
        return factory.getParser(valueType).canParse(null);
    }

    private void setAllEnabled(boolean enable)
    {
        setAllEnabled(enable, this);
    }

    private void setAllEnabled(boolean enable, Component c)
    {
        // The checkbox and its subtree are skipped so that a disabled filter can still be switched
        // back on.
        if (c == _activeBox)
        {
            return;
        }

        c.setEnabled(enable);
        if (c instanceof Container)
        {
            for (Component d : ((Container) c).getComponents())
            {
                setAllEnabled(enable, d);
            }
        }
    }

    private class FilterActivator implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            // Acts only when the checkbox and filter disagree, so repeated calls do nothing. It
            // then enables or disables every other widget and notifies listeners of the change.
            if (_filter.isActive() != _activeBox.isSelected())
            {
                _filter.setActive(_activeBox.isSelected());
                setAllEnabled(_filter.isActive());
                _filterInfo.filtersChanged();
            }
        }
    }

    private class QueryPropNameListener implements ItemListener
    {
        @Override
        public void itemStateChanged(ItemEvent e)
        {
            if (e.getStateChange() == ItemEvent.SELECTED && !_isRefreshing)
            {
                // Passing null clears _propVal, so updateFilter() returns early and the filter
                // keeps its old values until a new value is chosen.
                updateFilter(null);
                updateRelationEditor();
            }
        }
    }

    private class QueryPropValListener implements ItemListener
    {
        @Override
        public void itemStateChanged(ItemEvent e)
        {
            if (e.getStateChange() == ItemEvent.SELECTED)
            {
                // The item is a String when the user typed it and is parsed; otherwise it is taken
                // as a PropertyHusk.
                Object newValue = e.getItem();
                updateFilter(newValue);
            }
        }
    }

    private class QueryRelationListener implements ItemListener
    {
        JComboBox _comboBox;
        
        public QueryRelationListener(JComboBox comboBox)
        {
            _comboBox = comboBox;
        }
        
        @Override
        public void itemStateChanged(ItemEvent e)
        {
            if (e.getStateChange() == ItemEvent.SELECTED)
            {
                _relationType = (QueryRelationDescriptor) e.getItem();

                String updatedTooltip = _relationType == null ? null : _relationType.getTooltip();
                _comboBox.setToolTipText(updatedTooltip);

                updateValueEditor();
                // Writes the new relation into the filter only if a value is already held.
                updateFilter();
            }
        }
    }

    @Override
    public void setFilter(BasicFilter filter)
    {
        _filter = (QueryFilter) filter;
        TranslationMap translator = GuiFacade.getTerminologyManager().getTranslator();
        String displayName = translator.getDisplay(_filter._propName);
        
        _propNameBox.setSelectedItem(displayName);
        // When the filter's property is not among the combo entries, setSelectedItem selects
        // nothing, so the display name is appended and then selected.
        if (displayName != null && _propNameBox.getSelectedItem() == null)
        {
            _propNameBox.addItem(displayName);
            _propNameBox.setSelectedItem(displayName);
        }
        
        // setSelected on a checkbox fires no action event, so the enabled state is applied
        // explicitly by setAllEnabled below.
        _activeBox.setSelected(filter.isActive());
        _relationType = _filter.getRelationType();
        _relBox.setSelectedItem(_filter.getRelationType());
        // Assigned after the combo selections because their listeners can reset _propVal to null.
        _propVal = _filter._targetVal;

        if (_valueEditor != null)
        {
            _valueEditor.setSelectedValue(_filter._targetVal);
        }
        
        refreshMatchCountDisplay();
        setAllEnabled(filter.isActive());

    }

    void refreshMatchCountDisplay()
    {
        // "(?)" is shown at once and the count runs in a later event-dispatch turn, so the
        // placeholder paints first; for example, 12 passing elements then show "(12)".
        _matchCountDisplay.setText("(?)");
        
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                int count = FilterLogicHelper.countElementsThatPassFilters(_filterInfo, _filter);
                _matchCountDisplay.setText("(" + count + ")");
            }
        });
    }

    @Override
    public QueryFilter getFilter()
    {
        return _filter;
    }

    private void updateFilter(Object newValue)
    {
        // Typed text is parsed and wrapped as an ElementProperty named with the interpreted type;
        // a failed parse sets _propVal to null so the filter stays unchanged.
        if (newValue instanceof String)
        {
            String propName = getPropertyName();
            Object parsedVal = parseStringInput(propName, (String) newValue);
            if (parsedVal != null)
            {
                TypeMultiplicity valueType = FilterLogicHelper.getPropertyType(_filterInfo, _context, propName);
                QueryValueInterpreter interpreter = _context.getPropertyCoordinator().getQueryValueInterpretter(_relationType);
                valueType = interpreter.getInterpretedType(valueType);

                ElementProperty parsedProp = new ElementProperty(propName, valueType.getName(), false, parsedVal);
                PropertyHusk propHusk = _context.getPropertyCoordinator().getValueHusk(parsedProp);
                _propVal = propHusk;
            }
            else
            {
                _propVal = null;
            }
        }
        else
        {
            _propVal = (PropertyHusk) newValue;
        }

        updateFilter();
    }

    private void updateFilter()
    {
        if (_propVal == null)
        {
            return;
        }
        
        // Property, relation and value are written together so the filter never mixes an old value
        // with a new property.
        _filter.setPropName(getPropertyName());
        _filter.setRelationType(_relationType);
        _filter.setTargetVal(_propVal);

        _filterInfo.filtersChanged();

        refreshMatchCountDisplay();
    }

    @Override
    public void prepareToRemove()
    {
    }

    @Override
    public Transferable createTransferable()
    {
        return new QueryFilterTransferable(getFilter());
    }

    /**
     * Gives this view keyboard focus when it is clicked or pressed; the view is the only component
     * it is attached to.
     */
    private static class FocusGrabbingMouseListener extends MouseAdapter
    {
        @Override
        public void mouseClicked(MouseEvent e)
        {
            super.mousePressed(e);
            ((JComponent) e.getComponent()).grabFocus();
        }

        @Override
        public void mousePressed(MouseEvent e)
        {
            super.mousePressed(e);
            ((JComponent) e.getComponent()).grabFocus();
        }
    }

    private class PopupListener extends MouseAdapter
    {
        public void mouseClicked(MouseEvent e)
        {
            // Swing reports the popup trigger on pressed or released depending on the platform, so
            // all three events are checked; each popup is built fresh from the factory.
            if (e.isPopupTrigger())
            {
                showPopup(e);
            }
        }
        
        public void mousePressed(MouseEvent e)
        {
            if (e.isPopupTrigger())
            {
                showPopup(e);
            }
        }

        public void mouseReleased(MouseEvent e)
        {
            if (e.isPopupTrigger())
            {
                showPopup(e);
            }
        }

        private void showPopup(MouseEvent e)
        {
            JPopupMenu menu = _componentFactory.createFilterViewPopup(_coordinatorView, QueryFilterView.this, _context);
            
            menu.show(e.getComponent(), e.getX(), e.getY());
        }
    }
}
