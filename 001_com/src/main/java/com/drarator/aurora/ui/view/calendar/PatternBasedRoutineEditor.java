/*
 * Provides a Swing editor for a repeating routine made of named daily routines: a name-sorted list
 * of daily routines on the left, a detail panel for the selected one on the right, and a table
 * below that assigns a daily routine to each day of a period of whole weeks. The editor works
 * directly on a Routine taken from the calendar wrapper, reloads it in changedState, and hands out
 * a copy from buildRoutine. Both the list and the cell-editor combo read one shared sorted list,
 * so every change to the routine's daily routines must be followed by refreshSortedDailyRoutines.
 * Edits from the detail panels, the weeks box and the table all go through routineEdited, which
 * always ends in the superclass handler. Table cells can be copied and pasted through the system
 * clipboard using a JVM-local object flavor.
 */
package com.drarator.aurora.ui.view.calendar;

import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.drarator.aurora.model.elements.calendar.DailyRoutine;
import com.drarator.aurora.model.elements.calendar.Routine;
import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.datachange.DataChangeEvent;
import com.drarator.aurora.util.datachange.DataChangeListener;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PatternBasedRoutineEditor extends AbstractRoutineEditor implements DataChangeListener {

    private static final long serialVersionUID = 1L;
    
    /**
     * Orders daily routines by name ignoring case, so "alpha" sorts before "Beta"; a null routine
     * sorts ahead of a non-null one.
     */
    private static class SortDailyRoutinesByName implements Comparator<DailyRoutine> {
        
        @Override
        public int compare(DailyRoutine dailyRoutine1, DailyRoutine dailyRoutine2) {
            if (dailyRoutine1 == null) {
                return -1;
            }
            if (dailyRoutine2 == null) {
                return 1;
            }
            return dailyRoutine1.getRoutineName().compareToIgnoreCase(dailyRoutine2.getRoutineName());
        }
    }

    /**
     * Placeholder shown on the right side of the split pane whenever no daily routine is selected.
     */
    private static final JPanel EMPTY_PANEL = new JPanel();
    private static final Logger LOGGER = LoggerFactory.getLogger(PatternBasedRoutineEditor.class);

    private final SchedulingCalendarWrapper _calendar;
    /**
     * Working routine that every action edits in place; replaced by a fresh one from the calendar
     * in changedState.
     */
    private Routine _routine;

    private JSplitPane _splitPane;

    private JLabel _patternsLabel;
    private JList _dailyRoutinesList;
    private JButton _addDailyRoutineButton;
    private JButton _removeDailyRoutineButton;

    /**
     * Sorted snapshot of the routine's daily routines that backs both the list model and the combo
     * box model; rebuilt only by refreshSortedDailyRoutines.
     */
    private List<DailyRoutine> _sortedDailyRoutines = new ArrayList<DailyRoutine>();

    private PatternAssignmentPanel _patternAssignmentPanel;

    /**
     * Detail panels cached per daily routine, created lazily on selection and purged on refresh
     * once their key is no longer in the sorted list; lookups rely on DailyRoutine equality.
     */
    private Map<DailyRoutine, DailyRoutinePanel> _dailyRoutinePanels = new HashMap<DailyRoutine, DailyRoutinePanel>();


    public PatternBasedRoutineEditor(SchedulingCalendarWrapper calendar) {
        _calendar = calendar;
        // The routine must be set before the pattern assignment panel is built, because that
        // panel's constructor reads the period to set the weeks box.
        _routine = calendar.getRoutine(null);

        _splitPane = new JSplitPane();
        
        JPanel dailyRoutinesListPanel = new JPanel(new BorderLayout());

        JPanel labelPanel = new JPanel(new BorderLayout());
        _patternsLabel = new JLabel("Patterns");
        _patternsLabel.setFont(GuiUtil.DEFAULT_BOLD_FONT);
        labelPanel.add(_patternsLabel);
        labelPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 3, 0));
        
        _dailyRoutinesList = new JList(new DailyRoutinesListModel());
        _dailyRoutinesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _dailyRoutinesList.addListSelectionListener(new DailyRoutinesListSelectionListener());
        _dailyRoutinesList.setCellRenderer(new DailyRoutinesListCellRenderer());

        JPanel dailyRoutinesButtonPanel = new JPanel(new FlowLayout());

        _addDailyRoutineButton = new JButton(new AddDailyRoutineAction());
        _removeDailyRoutineButton = new JButton(new RemoveDailyRoutineAction());

        dailyRoutinesButtonPanel.add(_addDailyRoutineButton);
        dailyRoutinesButtonPanel.add(_removeDailyRoutineButton);

        dailyRoutinesListPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 0, 3));
        dailyRoutinesListPanel.add(labelPanel, BorderLayout.NORTH);
        dailyRoutinesListPanel.add(new JScrollPane(_dailyRoutinesList));
        dailyRoutinesListPanel.add(dailyRoutinesButtonPanel, BorderLayout.SOUTH);

        _splitPane.setLeftComponent(dailyRoutinesListPanel);

        _splitPane.setRightComponent(EMPTY_PANEL);
        
        setLayout(new BorderLayout());
        
        JSplitPane parentSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        parentSplitPane.setTopComponent(_splitPane);

        // Created before the refresh at the end of the constructor, since
        // refreshSortedDailyRoutines reads this panel's cell-editor combo model.
        _patternAssignmentPanel = new PatternAssignmentPanel();
        _patternAssignmentPanel.setPreferredSize(new Dimension(100, 75));
        
        parentSplitPane.setBottomComponent(_patternAssignmentPanel);
        
        add(parentSplitPane, BorderLayout.CENTER);

        // Fills the sorted list for the first time; until then the list model reports zero
        // entries.
        refreshSortedDailyRoutines();
    }

    @Override
    public void changedState(DataChangeEvent change) {
        _routine = _calendar.getRoutine(null);

        // Captured before clearing, because clearSelection would lose it; clearing forces a real
        // selection change when the value is selected again.
        Object selection = _dailyRoutinesList.getSelectedValue();

        _dailyRoutinesList.clearSelection();

        refreshSortedDailyRoutines();
        ((PatternAssignmentTableModel) _patternAssignmentPanel._table.getModel()).routineChanged();
        // The flag makes the weeks box's action listener ignore this programmatic update, so
        // reloading data never triggers a period change or confirmation dialog.
        _patternAssignmentPanel._ignoreWeekSelections = true;
        _patternAssignmentPanel.updateWeeksBoxSelection();
        _patternAssignmentPanel._ignoreWeekSelections = false;
        
        // If the old selection is null or no longer found in the rebuilt list, nothing is selected
        // and the right side keeps the empty panel.
        _dailyRoutinesList.setSelectedValue(selection, true);
    }

    @Override
    public void closing() {
    }

    @Override
    protected Identifier getCalendarId() {
        return _calendar.getUniqueName();
    }
    
    @Override
    protected Routine buildRoutine() {
        // Returns a new Routine built from the working one through its copy constructor rather
        // than the working instance itself.
        Routine routineCopy = new Routine(_routine);
        return routineCopy;
    }
    
    @Override
    public void setEditable(boolean editable) {
        _patternsLabel.setEnabled(editable);
        _dailyRoutinesList.setEnabled(editable);
        _addDailyRoutineButton.setEnabled(editable);
        _removeDailyRoutineButton.setEnabled(editable);
        
        // Only panels already in the cache are updated; panels are built later on selection.
        for (DailyRoutinePanel drPanel : _dailyRoutinePanels.values()) {
            drPanel.setEditable(editable);
        }
        
        _patternAssignmentPanel.setEditable(editable);
    }
    
    private void refreshSortedDailyRoutines() {
        _sortedDailyRoutines.clear();
        // The list is cleared and refilled rather than replaced, because both list models hold on
        // to this same instance.
        _sortedDailyRoutines.addAll(_routine.getAllRoutines());
        Collections.sort(_sortedDailyRoutines, new SortDailyRoutinesByName());

        DailyRoutinesListModel listModel = (DailyRoutinesListModel) _dailyRoutinesList.getModel();
        // Both models read the same list, so each gets a contents-changed event covering the whole
        // range.
        listModel.dailyRoutinesMaybeChanged();

        // And this bit is in order to tell the combo for pattern assignments to 'update':
        ComboBoxModel cbModel = _patternAssignmentPanel._cellEditorComboBox.getModel();
        DailyRoutinesComboBoxModel comboBoxModel = (DailyRoutinesComboBoxModel) cbModel;
        comboBoxModel.dailyRoutinesMaybeChanged();

        // And purge now irrelevant daily routine panels
        for (DailyRoutine dailyRoutine : Lists.newArrayList(_dailyRoutinePanels.keySet())) {
            if (!(_sortedDailyRoutines.contains(dailyRoutine))) {
                _dailyRoutinePanels.remove(dailyRoutine);
            }
        }
    }

    /**
     * Handles three kinds of edit info: a pair of old and new daily routine from a rename, a pair
     * of old and new period from the weeks box, and a bare daily routine or null from a table
     * cell; only the first does local work before the superclass call.
     */
    @Override
    public void routineEdited(Object editInfo) {
        // Only a pair whose second element is a daily routine describes a daily routine edit
        if (editInfo instanceof Pair && ((Pair) editInfo).getSecond() instanceof DailyRoutine) {
            @SuppressWarnings("unchecked")
            Pair<DailyRoutine, DailyRoutine> routinePair = (Pair<DailyRoutine, DailyRoutine>) editInfo;

            // Propagation runs before the refresh so that the rebuilt list already holds the new
            // daily routine object instead of the old one.
            propagateRoutineEdit(routinePair.getFirst(), routinePair.getSecond());

            // Clear the selection so that selecting the new daily routine object
            // fires a selection change and refreshes the data panel
            _dailyRoutinesList.clearSelection();

            refreshSortedDailyRoutines();

            // Selecting the new object makes the selection listener build a fresh detail panel for
            // it; the old object's panel is purged by the refresh once that object has left the
            // list.
            _dailyRoutinesList.setSelectedValue(routinePair.getSecond(), true);

            ((PatternAssignmentTableModel) _patternAssignmentPanel._table.getModel()).routineChanged();
        }
        super.routineEdited(editInfo);
    }

    // Is called before the routine object gets refreshed in the view
    protected void propagateRoutineEdit(DailyRoutine oldRoutine, DailyRoutine newRoutine) {
        int period = _routine.getRoutinePeriod();

        // First, propagate through pattern assignments
        for (int dayIndex = 0; dayIndex < period; ++dayIndex) {
            DailyRoutine currRoutine = _routine.getDailyRoutine(dayIndex);
            // Days without a daily routine are skipped.
            if (currRoutine != null && currRoutine.equals(oldRoutine)) {
                _routine.setDailyRoutineForIndex(dayIndex, newRoutine);
            }
        }

        // Next, propagate through available patterns
        if (_routine.removeAvailableRoutine(oldRoutine)) {
            _routine.addAvailableRoutine(newRoutine);
        }
    }

    /**
     * Adds a daily routine with a unique default name, refreshes the list and selects it, which
     * makes the selection listener create and show its detail panel.
     */
    private class AddDailyRoutineAction extends AbstractAction {
        private static final long serialVersionUID = 1L;

        private AddDailyRoutineAction() {
            super("Add");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            DailyRoutine dailyRoutine = new DailyRoutine();
            dailyRoutine.setRoutineName(getNameForNewDailyRoutine());
            _routine.addAvailableRoutine(dailyRoutine);

            _dailyRoutinesList.clearSelection();

            refreshSortedDailyRoutines();

            _dailyRoutinesList.setSelectedValue(dailyRoutine, true);
        }
        
        /**
         * Returns "New Routine" if unused, otherwise the first free numbered form starting at 2:
         * with "New Routine" and "New Routine (2)" taken, the result is "New Routine (3)". The
         * name check is case-sensitive, unlike the list sort.
         */
        private String getNameForNewDailyRoutine() {
            
            // Build list of existing names and avoid those used
            List<String> existingNames = new ArrayList<String>();
            for (DailyRoutine dailyRoutine : _routine.getAllRoutines()) {
                existingNames.add(dailyRoutine.getRoutineName());
            }
            
            String nameProposal = "New Routine";
            if (!existingNames.contains(nameProposal)) {
                return nameProposal;
            }
            
            String format = nameProposal + " (%s)";
            for (int i = 2; i < Integer.MAX_VALUE; ++i) {
                nameProposal = String.format(format, i);
                if (!existingNames.contains(nameProposal)) {
                    return nameProposal;
                }
            }
            
            // Only reached if every numbered name is already taken
            return null;
        }
    }
    
    /**
     * Removes the selected daily routine after confirmation, but only when it is among the
     * routine's available routines; any other listed routine gets the in-use error dialog instead.
     */
    private class RemoveDailyRoutineAction extends AbstractAction {
        private static final long serialVersionUID = 1L;
        
        private RemoveDailyRoutineAction() {
            super("Remove");
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            // Does nothing when the list has no selection.
            DailyRoutine dailyRoutine = (DailyRoutine) _dailyRoutinesList.getSelectedValue();
            if (dailyRoutine == null) {
                return;
            }

            // We can currently delete a daily routine only if it isn't referenced
            // by the existing daily routine pattern
            
            if (_routine.getAvailableRoutines().contains(dailyRoutine)) {
                confirmThenMaybeRemove(dailyRoutine, e);
            } else {
                showErrorMessage(dailyRoutine, e);
            }           
        }
        
        private void confirmThenMaybeRemove(DailyRoutine dailyRoutine, ActionEvent e) {
            // The dialog is parented to the window holding the button that fired the action.
            Component frame = SwingUtilities.getWindowAncestor((Component) e.getSource());
            
            String dailyRoutineName = dailyRoutine.getRoutineName();
            String message = String.format("Are you sure you want to delete %s?", dailyRoutineName);
            String title = "Confirm Delete";
            int result = JOptionPane.showConfirmDialog(frame, message, title, JOptionPane.OK_CANCEL_OPTION);
            if (result == JOptionPane.OK_OPTION) {
                _routine.removeAvailableRoutine(dailyRoutine);

                // Read before clearSelection, which would reset the selected index to -1.
                int prevSelIndex = _dailyRoutinesList.getSelectedIndex();
                _dailyRoutinesList.clearSelection();

                refreshSortedDailyRoutines();

                maybeUpdateListSelection(prevSelIndex);
            }
        }
        
        private void showErrorMessage(DailyRoutine dailyRoutine, ActionEvent e) {
            Component frame = SwingUtilities.getWindowAncestor((Component) e.getSource());
            
            String dailyRoutineName = dailyRoutine.getRoutineName();
            String format = "<html>The routine, %s, is currently in use, and cannot be deleted.<br>" +
            		          "Please replace all references to it in the pattern.<br>" +
            		          "At that point you can delete it if desired.</html>";
            String message = String.format(format, dailyRoutineName);
            String title = "Error";
            JOptionPane.showMessageDialog(frame, message, title, JOptionPane.ERROR_MESSAGE);
        }
        
        /**
         * Keeps the selection near the removed entry by clamping the old index to the new last
         * index: removing the fourth of four entries (index 3) leaves indices 0 to 2, so index 2
         * is selected. An empty list leaves nothing selected.
         */
        private void maybeUpdateListSelection(int prevSelIndex) {
            int lastListIndex = _dailyRoutinesList.getModel().getSize() - 1;
            if (lastListIndex >= 0) {
                int newSelIndex = Math.min(prevSelIndex, lastListIndex);
                
                Object toSelect = _dailyRoutinesList.getModel().getElementAt(newSelIndex);
                _dailyRoutinesList.setSelectedValue(toSelect, true);
            }
        }
    }

    /**
     * Read-only list view over the shared sorted list; it tracks no finer changes, so callers
     * signal every rebuild through dailyRoutinesMaybeChanged.
     */
    private class DailyRoutinesListModel extends AbstractListModel {
        private static final long serialVersionUID = 1L;

        @Override
        public int getSize() {
            return _sortedDailyRoutines.size();
        }

        @Override
        public Object getElementAt(int index) {
            return _sortedDailyRoutines.get(index);
        }

        public void dailyRoutinesMaybeChanged() {
            fireContentsChanged(this, 0, getSize() - 1);
        }
    }

    private class DailyRoutinesListSelectionListener implements ListSelectionListener {

        @Override
        public void valueChanged(ListSelectionEvent e) {
            // Ignores intermediate events while a selection is still being adjusted, so panels are
            // swapped only once per change.
            if (e.getValueIsAdjusting()) {
                return;
            }
            DailyRoutine dailyRoutine = (DailyRoutine) _dailyRoutinesList.getSelectedValue();
            if (dailyRoutine != null) {
                if (!_dailyRoutinePanels.containsKey(dailyRoutine)) {
                    _dailyRoutinePanels.put(dailyRoutine, new DailyRoutinePanel(dailyRoutine));
                }

                _splitPane.setRightComponent(_dailyRoutinePanels.get(dailyRoutine));
            } else {
                _splitPane.setRightComponent(EMPTY_PANEL);
            }
        }
    }

    private class DailyRoutinesListCellRenderer extends DefaultListCellRenderer {
        private static final long serialVersionUID = 1L;

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            DailyRoutine dailyRoutine = (DailyRoutine) value;
            setText(dailyRoutine != null ? dailyRoutine.getRoutineName() : "<none>");

            return this;
        }
    }

    /**
     * Detail editor for one daily routine. It keeps the original object and a working copy; a name
     * change is applied to the copy and reported as an (original, copy) pair, which replaces the
     * original throughout the routine. The shift widget is given the original object and reports
     * its edits straight to the outer editor.
     */
    private class DailyRoutinePanel extends JPanel implements FocusListener, ActionListener {
        private static final long serialVersionUID = 1L;

        private DailyRoutine _dailyRoutine;
        private DailyRoutine _origDailyRoutine;

        private JTextField _nameField;
        private ShiftHoursWidget _shiftWidget;

        private DailyRoutinePanel(DailyRoutine dailyRoutine) {
            super(new BorderLayout(3, 3));
            _origDailyRoutine = dailyRoutine;
            _dailyRoutine = new DailyRoutine(_origDailyRoutine);

            _nameField = new JTextField(dailyRoutine.getRoutineName());
            _nameField.addFocusListener(this);
            _nameField.addActionListener(this);
            add(_nameField, BorderLayout.NORTH);

            _shiftWidget = new ShiftHoursWidget(dailyRoutine);
            // Registers the outer editor, not this panel, so shift edits reach
            // PatternBasedRoutineEditor.routineEdited directly.
            _shiftWidget.addRoutineEditListener(PatternBasedRoutineEditor.this);
            _shiftWidget.setAllowDeleteLastShift(true);
            _shiftWidget.setEditable(true);
            add(_shiftWidget, BorderLayout.CENTER);

            setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            setRoutineName();
        }

        @Override
        public void focusGained(FocusEvent e) {
        }

        @Override
        public void focusLost(FocusEvent e) {
            setRoutineName();
        }

        /**
         * Runs on Enter and on focus loss. It returns early when the text still equals the
         * original name (Objects.equal also treats two nulls as equal), so leaving an unchanged
         * field reports no edit.
         */
        protected void setRoutineName() {
            String newName = _nameField.getText();

            if (Objects.equal(newName, _origDailyRoutine.getRoutineName())) {
                return;
            }

            _dailyRoutine.setRoutineName(newName);

            routineEdited(new Pair<DailyRoutine, DailyRoutine>(_origDailyRoutine, _dailyRoutine));
        }

        protected void setEditable(boolean editable) {
            _nameField.setEditable(editable);
            _shiftWidget.setEditable(editable);
        }
    }

    /**
     * Holds the weeks selector and the day-assignment table. The table edits day slots through a
     * combo of daily routines, and Ctrl+C and Ctrl+V copy and paste cells. _ignoreWeekSelections
     * lets code set the weeks box without starting a period change.
     */
    private class PatternAssignmentPanel extends JPanel implements ActionListener {
        private static final long serialVersionUID = 1L;

        private JLabel _weeksLabel;
        private JComboBox _weeksBox;

        private JTable _table;
        private JComboBox _cellEditorComboBox;

        private boolean _ignoreWeekSelections = false;
        
        private PatternAssignmentPanel() {
            super(new BorderLayout());

            JPanel weeksSelectionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

            _weeksLabel = new JLabel("Weeks");
            _weeksLabel.setFont(GuiUtil.DEFAULT_BOLD_FONT);
            weeksSelectionPanel.add(_weeksLabel);

            // Offers one to four weeks as Integer items, so the autoboxed week count passed to
            // setSelectedItem matches by equality.
            _weeksBox = new JComboBox(new Object[] { 1, 2, 3, 4});
            updateWeeksBoxSelection();
            _weeksBox.addActionListener(this);
            weeksSelectionPanel.add(_weeksBox);

            add(weeksSelectionPanel, BorderLayout.NORTH);

            _table = new JTable(new PatternAssignmentTableModel());
            _table.setDefaultRenderer(Object.class, new PatternAssignmentTableCellRenderer());
            DefaultCellEditor defaultCellEditor = new DefaultCellEditor(initCellEditorComboBox());

            // Editing needs a double click, so a single click only selects cells for copy and
            // paste.
            defaultCellEditor.setClickCountToStart(2);
            _table.setDefaultEditor(Object.class, defaultCellEditor);
            // Cell selection allows rectangular blocks of cells, which the copy action reads row
            // by row.
            _table.setCellSelectionEnabled(true);
            
            // Add copy&paste functionalities
            
            KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
            // Bound in the table's focused input map, so the custom copy runs while the table has
            // focus.
            _table.getInputMap().put(ks, "copyCells");
            _table.getActionMap().put("copyCells", new CopyTableCellsAction());

            ks = KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
            _table.getInputMap().put(ks, "pasteCells");
            _table.getActionMap().put("pasteCells", new PasteTableCellsAction());
            
            add(new JScrollPane(_table));
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            
            // Skips events caused by programmatic updates of the weeks box.
            if (_ignoreWeekSelections) {
                return;
            }
            
            // Deferred with invokeLater so the period change and any confirmation dialog run after
            // the combo box has finished handling its own selection event.
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    maybeUpdateRoutinePeriod(e);
                }

            });
        }

        protected void setEditable(boolean editable) {
            _weeksLabel.setEnabled(editable);
            _weeksBox.setEnabled(editable);
            _table.setEnabled(editable);
        }

        private void updateWeeksBoxSelection() {
            // Integer division turns the period in days into weeks: a period of 14 selects 2.
            int numWeeks = _routine.getRoutinePeriod() / 7;
            _weeksBox.setSelectedItem(numWeeks);
        }

        private JComboBox initCellEditorComboBox() {
            _cellEditorComboBox = new JComboBox(new DailyRoutinesComboBoxModel());
            _cellEditorComboBox.setRenderer(new DailyRoutinesListCellRenderer());
            return _cellEditorComboBox;
        }

        /**
         * Applies a new period of weeks times seven days: growth is applied at once, and any
         * period that is not larger needs confirmation. Going from 3 weeks to 1 means old 21 and
         * new 7, so the dialog speaks of 14 dropped days. If the user cancels, the weeks box is
         * reset to the current period with listener events suppressed.
         */
        private void maybeUpdateRoutinePeriod(ActionEvent e) {
            int oldRoutinePeriod = _routine.getRoutinePeriod();
            int numWeeks = ((Integer) _weeksBox.getSelectedItem()).intValue();
            int newRoutinePeriod = numWeeks * 7;

            if (shouldUpdateRoutinePeriod(e, oldRoutinePeriod, newRoutinePeriod)) {
                _routine.setRoutinePeriod(newRoutinePeriod);
                ((PatternAssignmentTableModel) _table.getModel()).routineChanged();
                
                // Only when the period grows is the daily-routine list rebuilt and the previous
                // selection restored.
                if (newRoutinePeriod > oldRoutinePeriod) {
                    Object prevSelection = _dailyRoutinesList.getSelectedValue();
                    _dailyRoutinesList.clearSelection();
                    
                    refreshSortedDailyRoutines();

                    if (prevSelection != null) {
                        _dailyRoutinesList.setSelectedValue(prevSelection, true);
                    }
                }
                
                // A pair of integers, so routineEdited passes it straight to the superclass
                // without treating it as a daily routine edit.
                routineEdited(new Pair<Integer, Integer>(oldRoutinePeriod, newRoutinePeriod));
            } else {
                _ignoreWeekSelections = true;
                updateWeeksBoxSelection();
                _ignoreWeekSelections = false;
            }
        }
        
        private boolean shouldUpdateRoutinePeriod(ActionEvent e, int oldRoutinePeriod, int newRoutinePeriod) {
            
            // A larger period passes without asking; confirmWeeksReduction is called only when the
            // period does not grow.
            if ((newRoutinePeriod > oldRoutinePeriod) || confirmWeeksReduction(e, oldRoutinePeriod, newRoutinePeriod)) {
                // Either the week period increases or the user has decided to reduce the number
                // of weeks
                return true;
            }
            
            return false;
        }

        private boolean confirmWeeksReduction(ActionEvent e, int oldRoutinePeriod, int newRoutinePeriod) {
            Component frame = SwingUtilities.getWindowAncestor((Component) e.getSource());
            
            String format = "<html>Reducing the number of weeks will drop the last %s days of the calendar" +
                  "<br>and that data will be lost. Would you like to proceed?" +
                  "</html>";
            // The number shown is the number of days that would be dropped, old period minus new
            // period.
            String message = String.format(format, oldRoutinePeriod - newRoutinePeriod);
            String title = "Confirm Weeks Change";
            
            int result = JOptionPane.showConfirmDialog(frame, message, title, JOptionPane.OK_CANCEL_OPTION);
            if (result == JOptionPane.OK_OPTION) {
                return true;
            }
            
            return false;
        }
    }

    /**
     * Cell-editor model that reuses the list model over the same sorted list and adds a selection
     * field of its own. setSelectedItem casts to DailyRoutine, so any other non-null type throws
     * ClassCastException.
     */
    private class DailyRoutinesComboBoxModel extends DailyRoutinesListModel implements ComboBoxModel {
        private static final long serialVersionUID = 1L;

        private DailyRoutine _selection;

        @Override
        public void setSelectedItem(Object anItem) {
            _selection = (DailyRoutine) anItem;
        }

        @Override
        public Object getSelectedItem() {
            return _selection;
        }
    }

    /**
     * Maps the period onto a grid of weeks by weekdays: day index is row * 7 + column, so row 1,
     * column 3 is day 10. Every cell is editable, and each write fires a full table change and
     * reports the written value.
     */
    private class PatternAssignmentTableModel extends AbstractTableModel {
        private static final long serialVersionUID = 1L;

        @Override
        public int getRowCount() {
            // Integer division drops any days beyond the last whole week.
            int numWeeks = _routine.getRoutinePeriod() / 7;
            return numWeeks;
        }

        @Override
        public int getColumnCount() {
            return COLUMN_NAMES.length;
        }

        @Override
        public String getColumnName(int column) {
            return COLUMN_NAMES[column];
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            DailyRoutine dailyRoutine = _routine.getDailyRoutine(rowIndex * 7 + columnIndex);
            return dailyRoutine;
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return true;
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            int dayIndex = rowIndex * 7 + columnIndex;
            _routine.setDailyRoutineForIndex(dayIndex, (DailyRoutine) aValue);

            fireTableDataChanged();
            
            // Passes the bare daily routine (or null), which routineEdited forwards only to the
            // superclass.
            routineEdited(aValue);
        }

        /**
         * Fires a full data change, which also makes the table pick up a new row count after a
         * period change.
         */
        private void routineChanged() {
            fireTableDataChanged();
        }
    }

    private class PatternAssignmentTableCellRenderer extends DefaultTableCellRenderer {
        private static final long serialVersionUID = 1L;

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                int row, int column) {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            DailyRoutine dailyRoutine = (DailyRoutine) value;
            setText(dailyRoutine != null ? dailyRoutine.getRoutineName() : "<none>");

            return this;
        }
    }
    
    /**
     * Seven single-letter weekday headers; its length fixes the column count at seven, matching
     * the row * 7 + column day arithmetic.
     */
    private static final String[] COLUMN_NAMES = new String[] { "S", "M", "T", "W", "T", "F", "S" };

    // Cell copy & paste
    
    private class CopyTableCellsAction extends AbstractAction {
        private static final long serialVersionUID = 1L;
    
        @Override
        public void actionPerformed(ActionEvent e) {
            
            JTable table = _patternAssignmentPanel._table;
            
            int[] selRows = table.getSelectedRows();
            int[] selCols = table.getSelectedColumns();
            
            // Nothing is copied when either no rows or no columns are selected.
            if (selRows.length == 0 || selCols.length == 0) {
                return;
            }
            
            // Retrieve copied values as Daily Routines and wrap that up into a
            // custom DailyRoutineList type so that we can handle that type of object
            // as a Data Flavor (for the paste action)
            
            DailyRoutineList drList = new DailyRoutineList();
            
            for (int i = 0; i < selRows.length; ++i) {
                int row = selRows[i];
                
                for (int j = 0; j < selCols.length; ++j) {
                    int col = selCols[j];
                    
                    drList._list.add((DailyRoutine) table.getValueAt(row, col));
                }
            }

            // Finally, populate clipboard
            
            Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
            cb.setContents(new CellTransferable(drList), null);
        }
    }

    /**
     * Pastes the copied list along the selected row, starting at the selected column and moving
     * right, until the row ends or the list runs out. A 2 by 2 copy pasted at column 5 fills only
     * columns 5 and 6 with the first two values of the first copied row. Each cell goes through
     * the model's setValueAt, so each one reports its own edit.
     */
    private class PasteTableCellsAction extends AbstractAction {
        private static final long serialVersionUID = 1L;
    
        @Override
        public void actionPerformed(ActionEvent e) {
            
            JTable table = _patternAssignmentPanel._table;
            
            int selRow = table.getSelectedRow();
            int selCol = table.getSelectedColumn();
            
            Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
            
            // Only paste when the clipboard holds our own data flavor
            
            if (cb.isDataFlavorAvailable(DAILY_ROUTINE_LIST_FLAVOR)) {
                try {
                    DailyRoutineList drList = (DailyRoutineList) cb.getData(DAILY_ROUTINE_LIST_FLAVOR);
                    
                    Iterator<DailyRoutine> it = drList._list.iterator();
                    for (int col = selCol; col < table.getColumnCount() && it.hasNext(); ++col) {
                        table.getModel().setValueAt(it.next(), selRow, col);
                    }
                    
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Wrapper type for the copied cells; its class name is part of the data flavor's MIME type.
     */
    private class DailyRoutineList {
        private List<DailyRoutine> _list = new ArrayList<DailyRoutine>();
    }
    
    /**
     * Clipboard content that offers only the daily-routine-list flavor and returns the same object
     * it was given.
     */
    private class CellTransferable implements Transferable {
        private Object cellValue;

        public CellTransferable(Object cellValue) {
          this.cellValue = cellValue;
        }

        @Override
        public DataFlavor[] getTransferDataFlavors() {
          return new DataFlavor[] { DAILY_ROUTINE_LIST_FLAVOR };
        }
        
        @Override
        public boolean isDataFlavorSupported(DataFlavor flavor) {
          return DAILY_ROUTINE_LIST_FLAVOR.equals(flavor);
        }

        @Override
        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
          // Rejects any other flavor with UnsupportedFlavorException, as the Transferable contract
          // requires.
          if (!isDataFlavorSupported(flavor)) {
              throw new UnsupportedFlavorException(flavor);
          }
          
          return cellValue;
        }
    }
    
    /**
     * Flavor built from the JVM-local object reference MIME type, so the copied list is handed
     * over by reference within this JVM and is not serialized.
     */
    private static final DataFlavor DAILY_ROUTINE_LIST_FLAVOR;
    static {
        String mimeType = "application/x-java-jvm-local-objectref;class="+DailyRoutineList.class.getName();
        // LOGGER is declared earlier in the class, so it is already initialized when this static
        // block runs.
        LOGGER.info(mimeType);
        try {
            DAILY_ROUTINE_LIST_FLAVOR = new DataFlavor(mimeType);
        } catch (ClassNotFoundException e) {
            // DataFlavor loads the named class and throws ClassNotFoundException if it cannot; the
            // exception is wrapped so that class initialization fails.
            throw new RuntimeException(e);
        }
    }
}
