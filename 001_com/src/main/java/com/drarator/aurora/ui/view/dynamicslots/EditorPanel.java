package com.drarator.aurora.ui.view.dynamicslots;

import com.google.common.collect.Lists;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.networking.userprofile.UserAuthority;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.propertymgmt.PropertyConfigurationPacket;
import com.drarator.aurora.ui.view.CustomEditor;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.tabs.AuroraTabbedPane;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;

import net.miginfocom.swing.MigLayout;

/**
 * Panel of property tabs, extra component tabs, a name panel on top and a search box above the
 * tabs; all editors are rebuilt on each initialize call.
 */
public class EditorPanel extends JPanel
{
    public static final String PROPERTY_PANEL = "Properties";
    
    // +----------------------------------------------------+
    // | SearchBoxItem Class                                |
    // +----------------------------------------------------+
    /**
     * AutoCompletionTextField.I_CompletionOption class.
     */
    private class SearchBoxItem implements AutoCompletionTextField.I_CompletionOption, Comparable<SearchBoxItem>
    {
        private final String _text;
        private final DynamicSlotEditor _editor;
        private final String _tabTitle;
        private final Slot _slot;
        
        /**
         * Constructor.
         * @param editor - editor this item belongs to
         * @param tabTitle - tab title (parent)
         * @param slot - slot
         */
        private SearchBoxItem(DynamicSlotEditor editor, String tabTitle, Slot slot)
        {
            _editor = editor;
            _tabTitle = tabTitle;
            _slot = slot;
            String realPropName = _slot.getPropName();
            String displayName = EditorPanel.this.getPropertyConfigurationInfo().realToDisplay(realPropName);
            _text = displayName;
        }
        
        @Override
        public int compareTo(SearchBoxItem other)
        {
            // result is based on text without case
            String text1 = getText().toLowerCase();
            String text2 = other.getText().toLowerCase();
            return text1.compareTo(text2);
        }
        
        @Override
        public String getText()
        {
            return _text;
        }
        
        @Override
        public String getParentNode()
        {
            return _tabTitle;
        }
    }
    
    private final SlotChangeListener _listener;
    private final List<DynamicSlotEditor> _editors;
    private final List<CustomEditor> _customEditors;
    private int _lastSelectedIndex = 0;
    private JTabbedPane _tabbedPane;
    private final UserAuthority.UserLevel _minUserLevel;
    
    JTable _nameTable;
    
    public EditorPanel(SlotChangeListener listener, UserAuthority.UserLevel minUserLevel)
    {
        _listener = listener;
        _minUserLevel = minUserLevel;
        
        _editors = new ArrayList<>();
        _customEditors = new ArrayList<>();
        
        this.setLayout(new BorderLayout());
    }
    
    /**
     * Initializes the table
     * 
     * @param properties -
     *            properties to display
     * @param buttons -
     *            buttons to display on the table (may be null)
     * @param tabComponents -
     *            tab components to show in addition to the button tab, or null for no additional tabs
     */
    public void initialize(List<ElementProperty> properties, List<DynamicButton> buttons, TabPane[] tabComponents, Object context)
    {
        initialize(properties, buttons, tabComponents, context, true);
    }
    
    /**
     * Initializes the table
     * 
     * @param propTabOrder -
     *            list of all property tab titles the editor should show in the ordered
     * @param properties -
     *            properties to display, organized into tabs
     * @param buttons -
     *            buttons to display on the table (may be null)
     * @param tabComponents -
     *            tab components to show in addition to the button tab, or null for no additional tabs
     */
    public void initialize(List<String> propTabOrder, Map<String, List<ElementProperty>> properties, List<DynamicButton> buttons, TabPane[] tabComponents, Object context)
    {
        initialize(propTabOrder, properties, buttons, tabComponents, context, true);
    }
    
    /**
     * Initializes the table
     * 
     * @param properties -
     *            properties to display
     * @param buttons -
     *            buttons to display on the table (may be null)
     * @param tabComponents -
     *            tab components to show in addition to the button tab, or null for no additional tabs
     * @param addRemoveSlots -
     *            whether to add the remove slot buttons to the slot editor or not
     */
    public void initialize(List<ElementProperty> properties, List<DynamicButton> buttons, TabPane[] tabComponents, Object context, boolean addRemoveSlots)
    {
        // Property Tab
        List<String> huskedPropTitle = new ArrayList<>();
        huskedPropTitle.add(0, PROPERTY_PANEL);
        
        Map<String, List<ElementProperty>> huskedProps = new HashMap<>();
        huskedProps.put(PROPERTY_PANEL, properties);
        
        initialize(huskedPropTitle, huskedProps, buttons, tabComponents, context, addRemoveSlots);
    }
    
    /**
     * Initializes the table
     * 
     * @param propTabOrder -
     *            list of all property tab titles the editor should show in the ordered
     * @param properties -
     *            properties to display, organized into tabs
     * @param buttons -
     *            buttons to display on the table (may be null)
     * @param tabComponents -
     *            tab components to show in addition to the button tab, or null for no additional tabs
     * @param useButtons -
     *            whether to include the buttons on the slot editor or not
     */
    public void initialize(List<String> propTabOrder, Map<String, List<ElementProperty>> properties, List<DynamicButton> buttons, TabPane[] tabComponents, Object context, boolean useButtons)
    {
        removeAll();
        _tabbedPane = new AuroraTabbedPane();
        
        // Cleanup old slot editors to avoid memory leak
        for (DynamicSlotEditor editor : _editors)
        {
            editor.clearListeners();
            editor.unregisterWithRoleManager();
        }
        
        _editors.clear();
        
        // Property tabs
        for (String tabTitle : propTabOrder)
        {
            List<ElementProperty> tabProps = properties.get(tabTitle);
            // Tabs whose title is missing from the map or whose list is empty get no tab and no
            // editor, so tab indexes need not match propTabOrder positions.
            if (tabProps != null && tabProps.size() != 0)
            {
                List<DynamicSlotEditor.EditorRow> editorRows = convertElementPropertiesToEditorRows(tabProps, context);
                DynamicSlotEditor editor = new DynamicSlotEditor(editorRows, buttons, _listener, useButtons, new Dimension(300, 400), _minUserLevel, getPropertyConfigurationInfo(), true);
                if (useButtons)
                {
                    // Buttons go only to the first non-empty tab; later tabs get an empty list, so
                    // reordering propTabOrder moves the buttons with the first tab shown.
                    buttons = new ArrayList<>(); // Once added, don't re-add them to the other tabs
                }
                editor.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
                
                _tabbedPane.addTab(tabTitle, editor);
                _editors.add(editor);
            }
        }
        
        // Now add any additional tabs
        if (tabComponents != null)
        {
            // Custom editors are only cleared when new tab components arrive, so a null array
            // keeps the previous custom editors for cleanup and setElement calls.
            _customEditors.clear();
            for (int i = 0; i < tabComponents.length; i++)
            {
                JComponent c = tabComponents[i].getComponent();
                String title = tabComponents[i].getName();
                Icon icon = tabComponents[i].getIcon();
                
                _tabbedPane.addTab(title, icon, c);
                if (c instanceof CustomEditor)
                {
                    _customEditors.add((CustomEditor) c);
                }
            }
            // Clamps the remembered tab to the new tab count, e.g. index 4 with 3 tabs becomes 2.
            // With zero tabs this gives -1, which setSelectedIndex accepts as no selection.
            _lastSelectedIndex = Math.min(_lastSelectedIndex, _tabbedPane.getTabCount() - 1);
        }
        else
        {
            // Without extra tabs the selection returns to the first tab, or to none with zero tabs.
            _lastSelectedIndex = Math.min(0, _tabbedPane.getTabCount() - 1);
        }
        
        _tabbedPane.setSelectedIndex(_lastSelectedIndex);
        // A fresh tabbed pane is built each call, so the listener is added once per pane and keeps
        // the index across rebuilds.
        _tabbedPane.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent event)
            {
                _lastSelectedIndex = ((JTabbedPane) event.getSource()).getSelectedIndex();
            }
        });
        
        this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        
        JPanel panel = new JPanel(new BorderLayout());
        
        panel.add(buildSearchPanel(), BorderLayout.NORTH);
        panel.add(_tabbedPane);
        add(panel);
        // The name panel is built after the tabs, so its editor is appended last to _editors and
        // is skipped by the search box, which only lists editors found in the tabbed pane.
        add(initNamePanel(properties), BorderLayout.NORTH);
        
        // A new resize listener is added on every initialize call; each one resizes the current
        // editors to the panel size minus 10 pixels.
        this.addComponentListener(new ComponentAdapter()
        {
            @Override
            public void componentResized(ComponentEvent ce)
            {
                Dimension dim = ce.getComponent().getSize();
                for (DynamicSlotEditor editor : _editors)
                {
                    editor.setSize((int) dim.getWidth() - 10, (int) dim.getHeight() - 10);
                }
            }
        });
        
        this.invalidate();
        this.validate();
    }
    
    /**
     * Returns a new packet each call; subclasses override it to give type-specific display names.
     */
    protected PropertyConfigurationPacket getPropertyConfigurationInfo()
    {
        return new PropertyConfigurationPacket();
    }
    
    /**
     * Shows only the name properties from the main "Properties" tab, in the order given by
     * getFullNameProperties; names with no matching property are skipped. Returns an empty panel
     * when that tab is absent.
     */
    protected JPanel initNamePanel(Map<String, List<ElementProperty>> allProperties)
    {
        JPanel namePanel = new JPanel(new BorderLayout());

        List<ElementProperty> mainProps = allProperties.get(PROPERTY_PANEL);
        if (mainProps != null)
        {
            List<ElementProperty> nameProps = new ArrayList<>();
            
            // Organize them in the correct order
            String[] fullNameProperties = getFullNameProperties();
            for (String name : fullNameProperties)
            {
                for (ElementProperty prop : mainProps)
                {
                    // Only the first property with a matching name is used, so duplicates appear
                    // once.
                    if (name.equals(prop.getName()))
                    {
                        nameProps.add(prop);
                        break;
                    }
                }
            }
            
            List<DynamicSlotEditor.EditorRow> editorRows = convertElementPropertiesToEditorRows(nameProps, null);
            DynamicSlotEditor editor = new DynamicSlotEditor(editorRows, null, _listener, false, new Dimension(300, 400), _minUserLevel, getPropertyConfigurationInfo(), false);
            _nameTable = editor.getSlotTable();
            _nameTable.setGridColor(namePanel.getBackground());
            
            _nameTable.getColumnModel().getColumn(0).setCellRenderer(new ColonHeaderRenderer());
            FontMetrics fm = _nameTable.getFontMetrics(_nameTable.getFont());
            int longestNamePixels = 0;
            for (ElementProperty prop : nameProps)
            {
                longestNamePixels = Math.max(longestNamePixels, fm.stringWidth(prop.getName()));
            }
            // Column width is the longest raw name plus 10 pixels, at least 75; e.g. a 40-pixel
            // name gives 75 and a 90-pixel name gives 100. The column is fixed to that width.
            int width = Math.max(longestNamePixels + 10, 75);
            _nameTable.getColumnModel().getColumn(0).setPreferredWidth(width);
            _nameTable.getColumnModel().getColumn(0).setMaxWidth(width);
            _nameTable.getColumnModel().getColumn(0).setMinWidth(width);
            _nameTable.getColumnModel().getColumn(1).setCellRenderer(new ValueHeaderRenderer());
            _nameTable.setEnabled(ConfigObject.ALLOW_NAME_PANEL_EDIT);
            
            editor.setAutoSizeRows(false);
            _nameTable.setRowHeight(20);
            
            namePanel.add(_nameTable, BorderLayout.CENTER);
            namePanel.setBorder(BorderFactory.createEtchedBorder());
            
            // Added so detach, setElement and getSlot also cover the name slots.
            _editors.add(editor);
        }
        return namePanel;
    }
    
    protected String[] getFullNameProperties()
    {
        String[] propNames = {"name"};
        return propNames;
    }
    
    protected class HeaderRenderer extends DefaultTableCellRenderer
    {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            
            // Uses the parent's background so cells blend into the panel instead of looking like a
            // table.
            comp.setBackground(table.getParent().getBackground());
            comp.setForeground(Color.black);
            ((JLabel) comp).setFont(GuiUtil.DEFAULT_BOLD_FONT);
            
            return comp;
        }
    }
    
    protected class ColonHeaderRenderer extends HeaderRenderer
    {
        protected ColonHeaderRenderer()
        {
            super();
        }
        
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            // Get the display value from the terminology manager
            String text = GuiFacade.getTerminologyManager().getTranslator().getDisplay((String) value);
            
            // Translate it to it's capitalized form (each word upper case)
            String[] split = text.split(" ");
            StringBuilder builder = new StringBuilder();
            // Capitalizes each word and drops empty pieces from repeated spaces; e.g. "first
            // name" becomes "First Name:". A trailing empty piece may leave a space before the
            // colon.
            for (int i = 0; i < split.length; i++)
            {
                if (split[i].length() > 0)
                {
                    builder.append(Character.toUpperCase(split[i].charAt(0)));
                    if (split[i].length() > 1)
                    {
                        builder.append(split[i].substring(1));
                    }
                    if (i < split.length - 1)
                    {
                        builder.append(' ');
                    }
                }
            }
            // Append colon
            builder.append(':');
            
            JLabel comp = (JLabel) super.getTableCellRendererComponent(table, builder.toString(), isSelected, hasFocus, row, column);
            comp.setHorizontalAlignment(SwingConstants.RIGHT);
            
            return comp;
        }
    }
    
    protected class ValueHeaderRenderer extends HeaderRenderer
    {
        protected ValueHeaderRenderer()
        {
            super();
        }
        
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            // Identifier values are shown as the display name of the element they point to.
            if (value instanceof Identifier)
            {
                GuiModelElementWrapper element = GuiFacade.getGuiDataModel().getElement((Identifier) value);
                value = GuiFacade.getTerminologyManager().getDisplayName(element);
            }
            
            Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            return comp;
        }
    }
    
    /**
     * Detaches all the slots in the table, should be called when closing the table
     * 
     * @param checkValue
     * @param cleanupAllReferences -
     *            give specific SubTabForm the chance to cleanup other references to the element that may be stored in non slots
     */
    public void detach(boolean checkValue, boolean cleanupAllReferences)
    {
        for (DynamicSlotEditor editor : _editors)
        {
            for (Slot slot : editor.getSlots())
            {
                slot.detach(checkValue);
            }
        }
        
        // Other references should always be cleaned up, but the all references cleanup should only happen
        // when it is truly time to get rid of the element (as opposed to having been in the forefront)
        this.cleanupElementReferences();
        if (cleanupAllReferences)
        {
            cleanupAllOtherReferences();
        }
    }
    
    /**
     * Gives specific SubTabForms a chance to cleanup other references to the element that may be stored in non slots
     */
    public void cleanupElementReferences()
    {
        for (CustomEditor editor : _customEditors)
        {
            editor.cleanupElementReferences();
        }
    }
    
    public void cleanupAllOtherReferences()
    {
        for (CustomEditor editor : _customEditors)
        {
            editor.cleanupAllOtherReferences();
        }
    }
    
    /**
     * Resets the element for all the table slots
     * 
     * @param el -
     *            new element
     */
    public void setElement(GuiModelElementWrapper el, Object context)
    {
        this.resetProperties(el.getProperties().getProperties(), context);
        
        // Set the element to all the CustomEditors
        for (CustomEditor editor : _customEditors)
        {
            editor.setElement(el);
        }
        
        for (DynamicSlotEditor editor : _editors)
        {
            editor.resetSlotProportions();
        }
        
        this.revalidate();
        this.repaint();
    }
    
    /**
     * Resets the values of the slots, keeps the same slots
     * 
     * @param properties
     *            - properties to use for setting values:
     */
    protected void resetProperties(Map<String, ElementProperty> properties, Object context)
    {
        for (DynamicSlotEditor editor : _editors)
        {
            editor.resetSlotInfo(properties, context);
            editor.invalidate();
        }
    }
    
    public Slot getSelectedSlot()
    {
        if (_tabbedPane != null && _tabbedPane.getSelectedComponent() != null && _tabbedPane.getSelectedComponent() instanceof DynamicSlotEditor)
        {
            return ((DynamicSlotEditor) _tabbedPane.getSelectedComponent()).getSelectedSlot();
        }
        
        return null;
    }
    
    /**
     * A null list gives null, and SPACER entries become spacer rows instead of slots.
     */
    private List<DynamicSlotEditor.EditorRow> convertElementPropertiesToEditorRows(List<ElementProperty> properties, final Object context)
    {
        if (properties == null)
        {
            return null;
        }
        
        List<DynamicSlotEditor.EditorRow> editorRows = Lists.newArrayList();
        
        properties.forEach(elProp -> {
            if (elProp == ElementProperty.SPACER)
            {
                editorRows.add(new DynamicSlotEditor.Spacer());
            }
            else
            {
                editorRows.add(new DynamicSlotEditor.SlotRow(new Slot(_listener, elProp, context)));
            }
        });
        
        return editorRows;
    }
    
    /**
     * A null list gives null; the array has one slot per property in list order, spacers included.
     */
    public static Slot[] convertElementPropertiesToSlots(List<ElementProperty> properties, SlotChangeListener listener, Object context)
    {
        if (properties == null)
        {
            return null;
        }
        Slot[] slots = new Slot[properties.size()];
        for (int i = 0; i < properties.size(); i++)
        {
            ElementProperty ep = properties.get(i);
            slots[i] = new Slot(listener, ep, context);
        }
        return slots;
    }
    
    /**
     * Collects matches from all editors, including the name panel, so one name can return several
     * slots; never returns null.
     */
    public List<Slot> getSlot(String name)
    {
        List<Slot> slots = new ArrayList<>();
        for (DynamicSlotEditor editor : _editors)
        {
            Collection<Slot> currSlots = editor.getSlot(name);
            if (currSlots != null && currSlots.size() > 0)
            {
                slots.addAll(currSlots);
            }
        }
        
        return slots;
    }
    
    public void selectSlotByName(String name)
    {
        // First try to find a dynamic slot editor with the slot
        for (DynamicSlotEditor editor : _editors)
        {
            boolean success = editor.selectSlotByName(name);
            if (success)
            {
                _tabbedPane.setSelectedComponent(editor);
                return;
            }
        }
        
        // Otherwise, try to look for a custom editor with the property name we're looking for
        for (CustomEditor customEditor : _customEditors)
        {
            if (name.equals(customEditor.getPropertyName()))
            {
                // Custom editors kept from an earlier build may not be in the current tabbed pane.
                if (_tabbedPane.indexOfComponent((Component) customEditor) != -1)
                {
                    _tabbedPane.setSelectedComponent((Component) customEditor);
                    return;
                }
            }
        }
    }
    
    @Override
    public void updateUI()
    {
        super.updateUI();
        // updateUI can run from the JPanel constructor before fields are set, so the lists may
        // still be null here.
        if (_editors != null)
        {
            for (DynamicSlotEditor editor : _editors)
            {
                SwingUtilities.updateComponentTreeUI(editor);
            }
        }
        if (_customEditors != null)
        {
            for (CustomEditor editor : _customEditors)
            {
                if (editor instanceof Component)
                {
                    SwingUtilities.updateComponentTreeUI((Component) editor);
                }
            }
        }
    }
    
    /**
     * Formats the search panel so it can be inserted above the slot editor.
     * @return JPanel - the searching panel.
     */
    private JPanel buildSearchPanel()
    {
        JPanel searchPanel = new JPanel(new MigLayout("", "[][grow]"));
        searchPanel.add(new JLabel("Property Search:"));
        AutoCompletionTextField searchInputField = new AutoCompletionTextField();
        searchInputField.initializeContent(getAllSearchBoxItems());
        searchInputField.addCompletionOptionSelectionListener(new SearchBoxSelectionListener());
        
        searchPanel.add(searchInputField, "growx");
        return searchPanel;
    }
    
    /**
     * Extracts the information on search box entries from each slot.
     * @return List<AutoCompletionTextField.I_CompletionOption>
     */
    private List<AutoCompletionTextField.I_CompletionOption> getAllSearchBoxItems()
    {
        List<SearchBoxItem> items = new ArrayList<>();
        for (DynamicSlotEditor editor : _editors)
        {
            int tabIndex = _tabbedPane.indexOfComponent(editor);
            if (tabIndex != -1)
            {
                List<SearchBoxItem> editorItems = new ArrayList<>();
                String tabTitle = _tabbedPane.getTitleAt(tabIndex);
                for (Slot slot : editor.getSlots())
                {
                    editorItems.add(new SearchBoxItem(editor, tabTitle, slot));
                }
                
                // Sort the entries
                Collections.sort(editorItems);
                
                // Add them to the final list
                items.addAll(editorItems);
            }
        }
        return new ArrayList<>(items);
    }
    
    /**
     * SearchBoxItem selection listener class
     */
    private class SearchBoxSelectionListener implements AutoCompletionTextField.I_CompletionOptionSelectionListener
    {
        @Override
        public void optionSelected(AutoCompletionTextField.I_CompletionOption option)
        {
            // Options come from getAllSearchBoxItems, so the cast holds for this panel's own
            // search field.
            SearchBoxItem item = (SearchBoxItem) option;
            // Set tab selection state
            _tabbedPane.setSelectedComponent(item._editor);
            // Focus on the needed slot
            String slotName = item._slot.getPropName();
            item._editor.selectSlotByName(slotName);
        }
    }
}
