/*
 * Builds a Swing debugging tab that shows model elements in several selection trees and a sorted
 * identifier list, plus a properties panel for whichever element was picked last. Subclasses
 * supply the identifiers, property maps, class names and tree contents through the abstract
 * methods. init() rebuilds the whole layout from them each time the Update button is pressed.
 * Selecting in one tree clears the other trees and the list, and selecting in the list clears all
 * trees, so one source at a time drives the display. Side buttons scan every element's properties
 * for identifiers and print reference checks and an ID-list diff to standard output.
 */
package com.drarator.aurora.ui.plugins.debug;

import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.trees.SelectableTreeData;
import com.drarator.aurora.ui.logic.trees.TreePanelData;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.trees.SelectionTreePanel;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import net.miginfocom.swing.MigLayout;

/**
 * Implements Comparator itself so createIdentifierList can sort identifiers by numeric value with
 * Arrays.sort(identifiers, this).
 */
public abstract class AbstractDebugTab extends AuroraTab implements TreeSelectionListener, ListSelectionListener, Comparator<Identifier> {
    private static final long serialVersionUID = 1869320353577399928L;
    
    /**
     * One panel per entry of createData(); the array is replaced on every init(), so both
     * selection handlers iterate whatever set the latest rebuild made.
     */
    protected SelectionTreePanel<GuiModelElementWrapper>[] _selectionTreePanels;
    protected ElementDisplay _dataPanel;
    protected JButton _updateButton;
    protected JList _identifierList;
    protected SchedulingGuiDataModel _dataModel;
    
    /**
     * Identifier strings captured by Memorize ID List; null until that button or Diff Memorized
     * runs, and kept across rebuilds because init() never resets it.
     */
    protected List<String> _memorizedIdList;
    
    protected AbstractDebugTab() {
        super();
    }
    
    @Override
    public void init(SchedulingGuiDataModel dm, ConfigObject config) {
        super.init(dm, config);
        _dataModel = dm;
        // The Update button is created once here and re-added by every init(), so it must exist
        // before the first init() call below.
        _updateButton = GuiUtil.createButton(new AbstractAction("Update") {
            @Override
            public void actionPerformed(ActionEvent e) {
                init();
            }
        });
        _updateButton.setPreferredSize(new Dimension(60, 40));
        _updateButton.setForeground(Color.RED);
        
        
        init();
    }
    
    /**
     * Prints one console line: the id, the word references, then each referenced identifier
     * followed by a space.
     */
    private void printReferences(Identifier id, List<Identifier> references) {
        StringBuilder sb = new StringBuilder(id.toString());
        sb.append(" references ");
        for (Identifier idToPrint : references) {
            sb.append(idToPrint.toString());
            sb.append(" ");
        }
        System.out.println(sb.toString());
    }
    
    /**
     * Rebuilds the tab from scratch: removeAll() drops the previous panels, then new tree panels,
     * identifier list and display panel are created, so any selection and displayed element are
     * lost and current subclass data is read again.
     */
    public void init() {
        setLayout(new BorderLayout());
        removeAll();
        // main panel
        JPanel mainPanel = new JPanel(new MigLayout(""));
        mainPanel.add(createSelectionPanel(), "dock center");
        
        // driver panel
        JPanel spacer = new JPanel();
        spacer.setLayout(new MigLayout(""));
        spacer.add(_updateButton, "wrap");
        spacer.add(createIdentifierList(), "grow,push,wrap");
        spacer.add(GuiUtil.createButton(new AbstractAction("Check References") {
            @Override
            public void actionPerformed(ActionEvent e) {
                System.out.println("Check reference results:\n");
                // With reportIfFound false, each property yields the identifiers it holds that
                // match none of getIdentifiers(), so the output lists references to elements
                // absent from that array; sources with value -1 are skipped.
                Identifier[] ids = getIdentifiers();
                for (Identifier id : ids) {
                    if (id.getValue() != -1) {
                        List<Identifier> references = new ArrayList<>();
                        PropertyMap props = getProperties(id);
                        for (String propertyName : props.getPropertySet()) {
                            ElementProperty property = props.get(propertyName);
                            references.addAll(checkPropertyForReferences(property.getValue(), ids, false));
                        }
                        if (!references.isEmpty()) {
                            printReferences(id, references);
                        }
                    }
                }
                JOptionPane.showMessageDialog(null, "Reference check output printed to console.");
            }
        }), "wrap");
        spacer.add(GuiUtil.createButton(new AbstractAction("Memorize ID List") {
            @Override
            public void actionPerformed(ActionEvent e) {
                _memorizedIdList = new ArrayList<>();
                for (Identifier id : getIdentifiers()) {
                    _memorizedIdList.add(id.toString());
                }
                JOptionPane.showMessageDialog(null, "Memorized IDs.");
            }
        }), "wrap");
        spacer.add(GuiUtil.createButton(new AbstractAction("Diff Memorized") {
            @Override
            public void actionPerformed(ActionEvent e) {
                List<String> newList = new ArrayList<>();
                // Without a prior memorize, the old list counts as empty, so every current id is
                // reported as only in new.
                if (_memorizedIdList == null) {
                    _memorizedIdList = new ArrayList<>();
                }
                Identifier[] ids = getIdentifiers();
                // Matched ids are removed from the memorized list, leaving only old-only ids
                // there; memorized 1 2 3 against current 2 3 4 leaves old 1 and new 4. The
                // memorized list is consumed, so a second diff compares against the leftovers.
                for (int i=0; i<ids.length; i++) {
                    if (_memorizedIdList.contains(ids[i].toString())) {
                        _memorizedIdList.remove(ids[i].toString());
                        newList.remove(ids[i].toString());
                    } else {
                        newList.add(ids[i].toString());
                    }
                }
                System.out.println("Diff results.\nOnly in old:");
                for (int i=0; i<_memorizedIdList.size(); i++) {
                    System.out.print(_memorizedIdList.get(i).toString() + " ");
                }
                System.out.println("\nOnly in new:");
                for (int i=0; i<newList.size(); i++) {
                    System.out.print(newList.get(i).toString() + " ");
                }
                JOptionPane.showMessageDialog(null, _memorizedIdList.size() + " element(s) only in old. " + newList.size() + " element(s) only in new. See console for results.");
            }
        }), "wrap");
        spacer.add(GuiUtil.createButton(new AbstractAction("Am I Referenced?") {
            @Override
            public void actionPerformed(ActionEvent e) {
                String idStr = JOptionPane.showInputDialog(null, "Enter ID for which to look for references:");
                // Cancel returns null and ends the action; any other input must be a decimal
                // integer, or Integer.parseInt throws NumberFormatException.
                if (idStr == null) {
                    return;
                }
                Identifier targetId = new Identifier(Integer.parseInt(idStr));
                Identifier[] ids = getIdentifiers();
                for (Identifier id : ids) {
                    // With reportIfFound true, each property contributes the target once per
                    // occurrence, so the output shows which elements point at it.
                    if (id.getValue() != -1) {
                        List<Identifier> references = new ArrayList<>();
                        PropertyMap props = getProperties(id);
                        for (String propertyName : props.getPropertySet()) {
                            ElementProperty property = props.get(propertyName);
                            references.addAll(checkPropertyForReferences(property.getValue(), targetId, true));
                        }
                        if (!references.isEmpty()) {
                            printReferences(id, references);
                        }
                    }
                }
                JOptionPane.showMessageDialog(null, "Am I Referenced? check output printed to console.");
            }
        }), "wrap");
        mainPanel.add(spacer, "grow");
        mainPanel.add(createDisplayPanel(), "grow");

        add(mainPanel);

        validate();
        repaint();
    }
    
    /**
     * Walks a property value: an Identifier is tested directly, arrays and collections are
     * searched item by item, and a value of any other type yields an empty list. With
     * reportIfFound true the Identifier is returned once per equal entry in ids; with false it is
     * returned only when it equals none of them. For ids {5, 7} and value [5, 9], true gives [5]
     * and false gives [9].
     */
    protected List<Identifier> checkPropertyForReferences(Object obj, Identifier[] ids, boolean reportIfFound) {
        List<Identifier> result = new ArrayList<>();
        if (obj instanceof Identifier) {
            for (int i=0; i<ids.length; i++) {
                if (ids[i].equals(obj)) {
                    if (reportIfFound) {
                        result.add((Identifier)obj);
                    } else {
                        return result; 
                    }
                }
            }
            // Reached with false only when nothing matched, since a match returned early above.
            if (!reportIfFound) {
                result.add((Identifier)obj);
            }
            return result;
        } else if (obj instanceof Object[]) {
            for (Object item : (Object[])obj) {
                result.addAll(checkPropertyForReferences(item, ids, reportIfFound));
            }
            return result;
        } else if (obj instanceof Collection) {
            for (Object item : (Collection)obj) {
                result.addAll(checkPropertyForReferences(item, ids, reportIfFound));
            }
            return result;
        } else if (obj instanceof Map) {
            for (Object item : ((Map)obj).entrySet()) {
                result.addAll(checkPropertyForReferences(item, ids, reportIfFound));
            }
            return result;
        }
        return result;
    }
    
    /**
     * Wraps the single target in a one-element array and defers to the array overload.
     */
    protected List<Identifier> checkPropertyForReferences(Object obj, Identifier id, boolean reportIfFound) {
        Identifier[] ids = new Identifier[] { id };
        return checkPropertyForReferences(obj, ids, reportIfFound);
    }

    /**
     * Lists activities whose calendar property equals calId, skipping ids with value -1; expects
     * each scanned element to have elem_type, and each activity to hold an Identifier or null
     * under calendar.
     */
    protected List<Identifier> getActivityListForCalendar(Identifier calId) {
        List<Identifier> result = new ArrayList<>();
        
        Identifier[] ids = getIdentifiers();
        for (int i=0; i<ids.length; i++) {
            if (ids[i].getValue() == -1) continue;
            PropertyMap props = getProperties(ids[i]);
            if (props.get("elem_type").getValue().equals("activity")) {
                Identifier newCalId = (Identifier)props.get("calendar").getValue();
                if (newCalId != null && newCalId.equals(calId)) {
                    result.add(ids[i]);
                }
            }
        }
        return result;
    }
    
    /**
     * Same scan as getActivityListForCalendar, but over calendar elements whose holidays property
     * equals holidaySetId.
     */
    protected List<Identifier> getCalendarListForHolidaySet(Identifier holidaySetId) {
        List<Identifier> result = new ArrayList<>();
        
        Identifier[] ids = getIdentifiers();
        for (int i=0; i<ids.length; i++) {
            if (ids[i].getValue() == -1) continue;
            PropertyMap props = getProperties(ids[i]);
            if (props.get("elem_type").getValue().equals("calendar")) {
                Identifier newCalId = (Identifier)props.get("holidays").getValue();
                if (newCalId != null && newCalId.equals(holidaySetId)) {
                    result.add(ids[i]);
                }
            }
        }
        return result;
    }
    
    /**
     * Lays out one tree panel per TreePanelData in two rows; ten entries give a grid of 2 rows by
     * 5 columns.
     */
    private Component createSelectionPanel() {
        TreePanelData[] data = createData();
        _selectionTreePanels = new SelectionTreePanel[data.length];
        
        JPanel mainPanel = new JPanel(new GridLayout(2, data.length/2));
        
        for (int i=0; i<_selectionTreePanels.length; i++) {
            _selectionTreePanels[i] = createSelectionTreePanel(data[i]);
            mainPanel.add(_selectionTreePanels[i]);
        }
        Dimension size = new Dimension(600,  600);
        mainPanel.setPreferredSize(size );
        return mainPanel;
    }
    
    /**
     * Each tree allows one selected node and reports selections to
     * valueChanged(TreeSelectionEvent) on this tab.
     */
    private SelectionTreePanel<GuiModelElementWrapper> createSelectionTreePanel(TreePanelData treeData) {
        SelectableTreeData selectTreeData = new SelectableTreeData(treeData);
        SelectionTreePanel<GuiModelElementWrapper> panel = SelectionTreePanel.<GuiModelElementWrapper>builder(selectTreeData, GuiModelElementWrapper.class)
                .setSingleSelection(true)
                .setTreeListener(this)
                .build();
        panel.setBorder(GuiUtil.createTitledBorder(treeData.getTitle()));
        return panel;
    }
    
    private Component createDisplayPanel() {
        _dataPanel = new ElementDisplay();
        return _dataPanel;
    }
    
    @Override
    public void valueChanged(TreeSelectionEvent e) {
        // Deselection events, including those fired by clearSelection() in either handler, are
        // ignored.
        if (!e.isAddedPath()) return;
        TreePath selected = e.getPath();
        // Clears every other tree whose selection differs from the new path, so
        // getSelectedElement() below finds the new node first.
        for (SelectionTreePanel<GuiModelElementWrapper> stPanel : _selectionTreePanels) {
            TreePath[] paths = stPanel.getSelectionPaths();
            if (paths == null || paths.length < 1) continue;
            if (!paths[0].equals(selected)) {
                stPanel.clearSelection();
            }
        }
        // The list event this fires finds no selection and returns early.
        _identifierList.clearSelection();
        GuiModelElementWrapper elem = getSelectedElement();
        Identifier id = elem.getUniqueName();
        _dataPanel.setElement(id, getElemClass(id), elem.getProperties());
    }
    
    /**
     * Returns the first selected node of the first tree that has one, or null when no tree has a
     * selection.
     */
    public GuiModelElementWrapper getSelectedElement() {
        for (SelectionTreePanel<GuiModelElementWrapper> stPanel : _selectionTreePanels) {
            List<GuiModelElementWrapper> selected = stPanel.getSelectedAll();
            if (!selected.isEmpty()) {
              return selected.get(0);
            }
        }
        return null;
    }
    
    private JScrollPane createIdentifierList() {
        Identifier[] identifiers = getIdentifiers();
        
        // Sorts the array from getIdentifiers() in place, ascending by numeric value.
        Arrays.sort(identifiers, this);
        _identifierList = new JList<Identifier>(identifiers);
        _identifierList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _identifierList.addListSelectionListener(this);
        
        JScrollPane pane = new JScrollPane(_identifierList);
        return pane;
    }

    @Override
    public int compare(Identifier id1, Identifier id2) {
        if (id1.getValue() < id2.getValue()) {
            return -1;
        } else if (id1.getValue() == id2.getValue()) {
            return 0;
        }
        return 1;
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        Identifier selected = (Identifier) _identifierList.getSelectedValue();
        // Null once the selection has been cleared, for example by the tree handler.
        if (selected == null) return;
        // Clearing the trees fires deselection events that the tree handler ignores, so the
        // element picked in the list stays displayed.
        for (int i=0; i<_selectionTreePanels.length; i++) {
            _selectionTreePanels[i].clearSelection();
        }
        _dataPanel.setElement(selected, getElemClass(selected), getProperties(selected));
    }
    
    @Override
    public JToolBar getToolBar() {
        return null;
    }
    
    
    /**
     * Subclass contract: getIdentifiers lists the elements, getProperties and getElemClass
     * describe one of them, and createData supplies the tree contents on each rebuild.
     */
    protected abstract Identifier[] getIdentifiers();
    protected abstract PropertyMap getProperties(Identifier id);
    protected abstract String getElemClass(Identifier id);
    protected abstract void setProperty(Identifier id, ElementProperty prop);
    protected abstract TreePanelData[] createData();
}
