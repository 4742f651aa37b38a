/*
 * Edits a list of import rows in a two-column table, where each row pairs a set of control
 * stations ("Basis") with an optional set of positions taken from those stations, plus an optional
 * duration calculator name per station kept in one shared map. setAreaMap,
 * setControlStationOptions and setDurationCalculationMethods supply the lookup data. setContents
 * then turns saved ControlCodeRequest objects into rows, and retrieveContents flattens the rows
 * back into one request per station plus parallel string lists. Cells are edited through a button
 * that opens a dialog holding a list and a comma-separated text box, and the two are kept in step
 * with each other. setContents resolves saved positions through the area map, so setAreaMap must
 * run before it or those positions are lost.
 */
package com.drarator.boeing.ui.integrations.cmad.tasks.newimp;

import com.google.common.base.Joiner;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.SchedulingGuiUtil;
import com.drarator.aurora.util.Pair;
import com.drarator.boeing.interfaces.cmad.areas.ControlCode;
import com.drarator.boeing.interfaces.cmad.areas.PersistentPosition;
import com.drarator.boeing.interfaces.cmad.areas.Position;
import com.drarator.boeing.interfaces.cmad.durcalc.DurationCalculatorPlan;
import com.drarator.boeing.ui.integrations.cmad.tasks.CmadTaskImportDefinition;
import com.drarator.boeing.ui.integrations.cmad.tasks.ControlCodeRequest;
import com.drarator.boeing.ui.integrations.cmad.tasks.ControlCodeRequest.PosOption;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/*
 * Panel that shows a table of control area requests.
 */
public class ControlStationTableNewImp extends JPanel {
    
    private static final long serialVersionUID = -5716867350876274660L;
    private static final String BASIS_COLUMN = "Basis";
    private static final String POSITIONS_COLUMN = "Positions";
    /**
     * getValueAt and setValueAt pick a column by comparing its name with these constants, and the
     * order of this array fixes the column order on screen.
     */
    private static final String[] COLUMN_NAMES = {BASIS_COLUMN, POSITIONS_COLUMN};
    
    private final CmadTaskImportDefinition _importDefs;
    private final JTable _table;
    private final JButton _addBtn;
    
    /**
     * Station names offered in the Basis dialog and checked against typed names. It stays null
     * until setControlStationOptions runs; until then the dialog list is empty and typed stations
     * are rejected.
     */
    private List<String> _controlStationOptions;
    /**
     * Duration calculator names, with "" at index 0 standing for no calculator. While it is null
     * the right-click calculator menu never appears.
     */
    private List<String> _durCalcNames;
    /**
     * Station name to calculator name, shared by all rows, so a station carries the same
     * calculator in every row it appears in. setContents, the Basis text box and the right-click
     * menu write to it; the renderers and addGroupInfo read it.
     */
    private final Map<String, String> _durCalcNameMap = new HashMap<>();
    /**
     * One entry per table row, in row order. The table model reads this list directly, so every
     * change to it must be followed by a fireTableDataChanged call.
     */
    private final List<ImportByGroupOption> _importOptions = new ArrayList<>();
    private final boolean _supportDurCalcAssignment;
    
    /**
     * Station name to its ControlCode. It is used to resolve saved positions and to list the
     * positions a row may choose, and setAreaMap replaces it wholesale.
     */
    private Map<String,ControlCode> _areaMap = new HashMap<String,ControlCode>();
    
    public ControlStationTableNewImp(CmadTaskImportDefinition importDefs, boolean supportDurCalcAssignment) {
        super(new BorderLayout());
        _importDefs = importDefs;
        _supportDurCalcAssignment = supportDurCalcAssignment;
        
        // Starts with one blank row so the table has something to edit before setContents runs.
        _importOptions.add(new ImportByGroupOption()); // import-by-group option
        
        _table = new JTable(new MyTableModel());
        _table.getColumn(BASIS_COLUMN).setCellRenderer(new BasisColumnRenderer());
        _table.getColumn(BASIS_COLUMN).setCellEditor(new BasisColumnEditor());

        _table.getColumn(POSITIONS_COLUMN).setCellRenderer(new PositionsColumnRenderer());
        _table.getColumn(POSITIONS_COLUMN).setCellEditor(new PositionsColumnEditor());
        
        // Sizing each row to a button's height lets the button returned by the cell editors fit
        // inside the cell.
        _table.setRowHeight(new JButton("A").getPreferredSize().height);
        Dimension size = _table.getPreferredScrollableViewportSize();
        // Keeps the preferred width but caps the viewport at 100 pixels high, so the scroll pane
        // does not ask for room for every row.
        _table.setPreferredScrollableViewportSize(new Dimension(size.width, 100));
        add(new JScrollPane(_table));
        
        JToolBar toolBar = new JToolBar(SwingConstants.VERTICAL);
        toolBar.setFloatable(false);
        _addBtn = new JButton(SchedulingGuiUtil.ADD_ICON);
        // One responder serves both buttons and tells them apart by comparing the event source
        // with _addBtn, so the delete button needs no field.
        ToolBarClickResponder responder = new ToolBarClickResponder();
        _addBtn.addActionListener(responder);
        final JButton deleteBtn = new JButton(SchedulingGuiUtil.DELETE_ICON);
        deleteBtn.addActionListener(responder);
        
        toolBar.add(_addBtn);
        toolBar.add(deleteBtn);
        add(toolBar, BorderLayout.EAST);
    }

    /**
     * Replaces all rows with one row per request, each holding a single station name. contentArray
     * is read as parallel lists where index 0 holds station names and index 2 the calculator name
     * at the same index. counter pairs request i with entry i of those lists, so both must follow
     * the order of areaRequests.
     */
    protected void setContents(List<String>[] contentArray, List<ControlCodeRequest> areaRequests) {
System.out.println();System.out.println("$$$$$ setContents called");System.out.println();
        
        _importOptions.clear();
        int counter = 0;
        
        for (ControlCodeRequest ccReq : areaRequests) {
            ImportByGroupOption group = new ImportByGroupOption();
            group._basisList.add(String.valueOf(ccReq.getControlCodeName()));
            // Only SELECT requests carry positions into the row; ALL and NONE both leave the row's
            // position list empty.
            if (ccReq.getSelectedOption().equals(PosOption.SELECT)) {
                group._positionList.addAll(getEphemeralPositions(ccReq.getControlCodeName(),
                                                                 ccReq.getSelPositions()));
            }
            _importOptions.add(group);
            
            // The size check covers a contentArray[0] shorter than areaRequests, whose extra
            // requests get no calculator; with calculator support off, no calculators are loaded
            // at all.
            if ((contentArray[0] != null) && (contentArray[0].size() > counter) && 
                 _supportDurCalcAssignment) {
                _durCalcNameMap.put(contentArray[0].get(counter), contentArray[2].get(counter));
            }
            ++counter;
        }
    }
    
    /**
     * Maps saved positions to the live Position objects of the named control code, matching on the
     * (category, position code) pair, so rows hold the same objects the area map supplies. Saved
     * positions with no live match are dropped, and a code missing from the area map yields an
     * empty list. Example: saved (X, P1) and (X, P9) against live (X, P1) and (Y, P1) gives just
     * the live (X, P1).
     */
    protected List<Position> getEphemeralPositions(String cc, List<PersistentPosition> positions) {
        List<Position> convertedPositions = new ArrayList<>(positions.size());
        ControlCode matchingCs = _areaMap.get(String.valueOf(cc));
        if (matchingCs != null) {
            List<Position> currPositions = matchingCs.getPositions();
            // Keying on the pair keeps positions that share a code in different categories apart;
            // if two live positions share both values, the later one in the list wins.
            Map<Pair<String, String>, Position> currPosMap = new HashMap<>();
            for (Position currPos : currPositions) {
                currPosMap.put(new Pair<>(currPos.getCategory(), 
                                          currPos.getPositionCode()), 
                               currPos);
            }

            for (PersistentPosition pos : positions) {
                Position ephemeral = 
                    currPosMap.get(new Pair<>(pos.getCategory(), 
                                              pos.getPositionCode()));
                if (ephemeral != null) {
                    convertedPositions.add(ephemeral);
                }
            }
            
            return convertedPositions;
        }
        
        return convertedPositions;
    }

    protected void setDurationCalculationMethods(List<DurationCalculatorPlan> options) {
        ArrayList<String> nameForm = CmadTaskImportDefinitionPanelNewImp.getDurationCalcMethodNames(options);
        nameForm.add(0, ""); // it will be displayed as "<none>"
        _durCalcNames = nameForm;
    }
    
    /**
     * The list becomes the Basis dialog's choices and the set that typed station names are checked
     * against. It is stored as given.
     */
    protected void setControlStationOptions(ArrayList<String> ccNames) {
System.out.println();System.out.println("$$$$$ setControlStationOptions called");System.out.println();
        _controlStationOptions = ccNames;
    }

    /**
     * Stored by reference, so setContents, getAllItems and filterInvalidPositions see later
     * changes made to the map.
     */
    protected void setAreaMap(Map<String,ControlCode> areaMap) {
        _areaMap = areaMap;
    }
    
    /**
     * Appends without clearing: one ControlCodeRequest per station of each row. For each request
     * that is not NONE it also appends the station to contentArray[0] and [1] and its calculator
     * name (or null) to [2], which keeps those three lists aligned. A station listed in two rows
     * yields two requests.
     */
    protected void retrieveContents(List<String>[] contentArray, List<ControlCodeRequest> areaRequests) {
System.out.println();System.out.println("$$$$$ retrieveContents called");System.out.println();
        
        // Only null slots are filled, so existing lists keep their entries and are appended to;
        // the array must have at least three slots.
        checkInitialization(contentArray, 0);
        checkInitialization(contentArray, 1);
        checkInitialization(contentArray, 2);
        
        for (ImportByGroupOption importCluster : _importOptions) {
            // No chosen positions means every station of the row gets ALL. Otherwise each station
            // gets only the chosen positions whose control code name matches it. Example: basis
            // [A, B] with positions [p1 of A] gives A as SELECT with p1 and B as NONE, and B is
            // left out of contentArray.
            boolean positionsSpecified = importCluster._positionList.size() > 0;
            for (String cs : importCluster._basisList) {
                if (positionsSpecified) {
                    List<Position> posForCs = new ArrayList<>();
                    for (Position pos : importCluster._positionList) {
                        ControlCode posControlCode = pos.getControlCode();
                        // A position without a control code cannot be tied to any station, so it
                        // is skipped for all of them.
                        if (posControlCode == null) {
                            continue;
                        }
                        
                        if (cs.equals(String.valueOf(posControlCode.getControlCodeName()))) {
                            posForCs.add(pos);
                        }
                    }
                    
                    if (posForCs.size() > 0) {
                        addGroupInfo(contentArray, areaRequests, 
                                     cs, posForCs);
                    } else {
                        // Passing a null contentArray leaves the parallel lists untouched and
                        // makes addGroupInfo choose NONE.
                        addGroupInfo(null, areaRequests, cs, null);
                    }
                } else {
                    addGroupInfo(contentArray, areaRequests, cs, null);
                }
            }
        }
    }
    
    /**
     * Replaces a null slot with an empty list so later add calls have a target.
     */
    protected void checkInitialization(List<String>[] contentArray, int index) {
        if (contentArray[index] == null) {
            contentArray[index] = new ArrayList<>();
        }
    }
    
    /**
     * The option follows from the arguments. A null contentArray gives NONE and is checked last,
     * so it wins over positions; a non-null position list gives SELECT; otherwise the result is
     * ALL. A null station name adds nothing.
     */
    protected void addGroupInfo(List<String>[] contentArray, List<ControlCodeRequest> areaRequests, 
                                String cs, List<Position> posForCs) {
        if (cs == null) {
            return;
        }
        
        if (contentArray != null) {
            contentArray[0].add(cs);
            contentArray[1].add(cs);
            // Slots 0 and 1 both get the name, and slot 2 gets null when the station has no
            // calculator, which keeps the indexes aligned.
            contentArray[2].add(_durCalcNameMap.get(cs));
        }
        
        ControlCodeRequest persistentReq = new ControlCodeRequest();
        persistentReq.setControlCodeName(cs);
        PosOption posOpt = PosOption.ALL;
        if (posForCs != null) {
            posOpt = PosOption.SELECT;
        }
        if (contentArray == null) {
            posOpt = PosOption.NONE;
        }
        persistentReq.setSelectedOption(posOpt);
        if (posForCs != null) {
            for (Position position : posForCs) {
                persistentReq.addSelectedPosition(position);
            }
        }
        areaRequests.add(persistentReq);
    }

    /**
     * True once setDurationCalculationMethods has run, whatever list it received.
     */
    protected boolean hasDurationCalculationMethodsSet() {
        if (_durCalcNames != null) {
            return true;
        }
        
        return false;
    }
    
    /**
     * Example: station "CS1" mapped to calculator "Fast" gives "CS1 (Fast)", the same form the
     * Basis text box pattern reads back.
     */
    private String getTextForControlStation(String controlStation) {
        if (_durCalcNameMap.get(controlStation) != null) {
            // put the duration calculator name in brackets next to the control station if there is one
            final String format = "%s (%s)";
            String durCalcName = _durCalcNameMap.get(controlStation);
            return String.format(format, controlStation, durCalcName);
        }
        
        return controlStation;
    }
    
    /**
     * Returns a fresh list, empty for an unknown station or one with no positions, so callers may
     * add to it.
     */
    private List<Position> getPositionsForControlStation(String controlStation) {
        List<Position> positions = new ArrayList<>();
        ControlCode controlCode = _areaMap.get(controlStation);
        if ((controlCode != null) && (controlCode.getPositions() != null)) {
            positions.addAll(controlCode.getPositions());
        }
        return positions;
    }
    
    /*
     * ACTION HANDLERS
     */
    
    private class ToolBarClickResponder implements ActionListener {
        
        /**
         * Adding appends a blank row at the end of the table.
         */
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == _addBtn) { // handle add
                _importOptions.add(new ImportByGroupOption());
                ((MyTableModel) _table.getModel()).fireTableDataChanged();
            } else { // handle delete
                int[] selectedRows = _table.getSelectedRows();
                if (selectedRows.length > 0) {
                    // getSelectedRows gives indexes in ascending order, so removing from the last
                    // one backward keeps the remaining indexes valid. Example: selected rows 1 and
                    // 3 remove row 3 first, then row 1. Removing row 1 first would shift the old
                    // row 3 to index 2.
                    for (int i = selectedRows.length - 1; i >= 0; i--) {
                        int row = selectedRows[i];
                        _importOptions.remove(row);
                    }
                    ((MyTableModel) _table.getModel()).fireTableDataChanged();
                }
            }
        }
        
    }
    
    /*
     * TABLE RELATED CLASSES
     */
    
    private class MyTableModel extends AbstractTableModel {
        
        public int getRowCount() {
            return _importOptions.size();
        }
        
        public int getColumnCount() {
            return COLUMN_NAMES.length;
        }
        
        public String getColumnName(int column) {
            return COLUMN_NAMES[column];
        }
        
        /**
         * Every cell reports editable here; the editors' isCellEditable then decides whether one
         * click or two starts editing.
         */
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return true;
        }
        
        public Object getValueAt(int rowIndex, int columnIndex) {
            ImportByGroupOption importOption = _importOptions.get(rowIndex);
            String columnName = getColumnName(columnIndex);
            if (BASIS_COLUMN.equals(columnName)) {
                return importOption._basisList;
            } else if (POSITIONS_COLUMN.equals(columnName)) {
                // When stations are set but no positions are chosen, the cell gets a one-element
                // list holding a placeholder Position built from "All", meaning all positions of
                // those stations. The placeholder exists only in this return value and is never
                // stored in the row. With no stations, the empty position list itself is returned.
                if ((importOption._basisList != null) && (importOption._basisList.size() > 0) && 
                    ((importOption._positionList == null) || (importOption._positionList.size() == 0))){
                    return Arrays.asList(new Position("All", null, null, null));
                }
                
                return importOption._positionList;
            }
            
            return null;
        }
        
        /**
         * Receives the list built by the editor's getCellEditorValue, and the casts below assume
         * the editors are its only source. A Basis change is followed by dropping positions that
         * no longer belong to the new stations.
         */
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            if ((_importOptions == null) || (rowIndex < 0) || (rowIndex >= _importOptions.size())) {
                return;
            }
            
            ImportByGroupOption importOption = _importOptions.get(rowIndex);
            String columnName = getColumnName(columnIndex);
            if (BASIS_COLUMN.equals(columnName)) {
                importOption._basisList = (List<String>) aValue;
                filterInvalidPositions(importOption);
            } else if (POSITIONS_COLUMN.equals(columnName)) {
                // An empty list stored here is shown as "All" and read by retrieveContents as ALL.
                importOption._positionList = (List<Position>) aValue;
            }
        }
        
        /*
         * If user changes control stations, then change position list accordingly, removing any positions
         * that are not valid (part of) the newly selected control stations
         * Usually there would not be any invalid positions, because when user is selecting positions,
         * they are only shown positions that are part of the selected control stations
         */
        private void filterInvalidPositions(ImportByGroupOption importOption) {
            // determine the valid positions
            List<Position> validPositions = new ArrayList<>();
            // The valid set is the union of the positions of every station now in the row.
            for (String controlStation : importOption._basisList) {
                validPositions.addAll(getPositionsForControlStation(controlStation));
            }
            
            // remove invalid positions
            List<Position> toKeep = new ArrayList<>();
            for (Position position : importOption._positionList) {
                // Membership uses Position.equals, so positions of a removed station disappear.
                // Example: a row with A and B and a chosen position of B loses that position when
                // its basis becomes [A].
                if (validPositions.contains(position)) {
                    toKeep.add(position);
                }
            }
            importOption._positionList = toKeep;
            
            // The table is notified because a column other than the one being edited changed.
            fireTableDataChanged();
        }
        
    }
    
    /**
     * Cell text is the station names with calculator suffixes, joined by ", ", for example "CS1
     * (Fast), CS2".
     */
    private class BasisColumnRenderer extends DefaultTableCellRenderer {

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                int row, int column) {
            // Calling super first applies the table's selection colors and font before the text is
            // replaced.
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            List<String> list = (List<String>) value;
            
            List<String> list2 = new ArrayList<>();
            for (String controlStation : list) {
                list2.add(getTextForControlStation(controlStation));
            }
            setText(Joiner.on(", ").join(list2));
            return this;
        }
        
    }
    
    /** Uses A_ListInputPanel to get user input for control station selections
    and duration calculation method names */
    private class BasisInputPanel extends A_ListInputPanel {
        /**
         * Group 1 is the station name (word characters and whitespace), and the optional group 3
         * is a calculator name inside parentheses. Example: "CS1 (Fast)" gives group 1 "CS1 " and
         * group 3 "Fast". Any other character, such as a hyphen, makes the whole piece invalid.
         */
        private final Pattern _pattern;
        
        private BasisInputPanel(List<Object> oldSelection) {
            super(oldSelection);
            String patternStr = "([\\w\\s]+)(\\(([\\w\\s]+)\\))?";
            _pattern = Pattern.compile(patternStr);
        }
        
        protected String getInstructions() {
            return (_supportDurCalcAssignment) ? "Select CS" : "Select CC";
        }
        
        /**
         * Returns a copy, so the dialog's list model is built apart from _controlStationOptions.
         */
        protected List<Object> getAllItems() {
            return new ArrayList<Object>(
                    (_controlStationOptions == null) ? new ArrayList<String>()
                                                     : _controlStationOptions);
        }
        
        protected String getTextForItem(Object obj) {
            // item will always be a string because this class is used (instantiated)
            // only for control station selection
            
            String controlStation = (String)obj;
            return getTextForControlStation(controlStation);
        }
        
        /**
         * Called for each comma-separated piece of the text box. A valid, known station is
         * returned, and its entry in the shared calculator map is set or cleared from the piece.
         * No parentheses removes it, a known name sets it in its stored spelling, and an unknown
         * name removes it and shows an error while the station is still selected.
         */
        protected Object getItemForText(String str) {
            _ignoreFocusLostEvents = true; // we do not want to discard any error messages from displaying
            
            Matcher matcher = _pattern.matcher(str);
            if (!matcher.matches()) {
                showInvalidInputMessage(str);
                return null;
            }
            
            // avoid NPE if no control station options have been set
            if (_controlStationOptions == null) {
                return null;
            }
            
            // Trimming removes the space left before the "(" so the name matches the option list.
            String controlStation = matcher.group(1).trim();
            if (!_controlStationOptions.contains(controlStation)) {
                showUnknownControlStationMessage(controlStation);
                return null;
            }
            
            String durCalcNameInput = matcher.group(3);
            // Typing "CS1" alone therefore clears a calculator set earlier for CS1, in every row.
            if (durCalcNameInput == null) {
                _durCalcNameMap.remove(controlStation);
            } else {
                String durCalcName = getDurationCalculatorName(durCalcNameInput);
                if (durCalcName != null) {
                    _durCalcNameMap.put(controlStation, durCalcName);
                } else {
                    _durCalcNameMap.remove(controlStation);
                    showUnknownDurationCalculatorPlanMessage(durCalcNameInput);
                }
            }
            
            _ignoreFocusLostEvents = false;
            return controlStation;
        }
        
        /**
         * The right-click listener needs _inputList, which exists only after super.buildPanel has
         * run.
         */
        public void buildPanel() {
            super.buildPanel();
            _inputList.addMouseListener(new BasisInputPanelRightClickResponder(this));
        }
        
        /**
         * Tries an exact match first, then a case-insensitive one, and returns the stored
         * spelling. Example: "fast" returns "Fast" if only "Fast" is listed. The "" entry can
         * never match, because the pattern's group 3 needs at least one character.
         */
        private String getDurationCalculatorName(String nameInput) {
            if (_durCalcNames.contains(nameInput)) {
                return nameInput;
            }
            
            for (String durCalcName : _durCalcNames) {
                if (nameInput.equalsIgnoreCase(durCalcName)) {
                    return durCalcName;
                }
            }
            
            return null;
        }
        
        /**
         * The message dialog blocks until it is dismissed, and getItemForText runs once per piece,
         * so several errors appear one after another.
         */
        private void showInvalidInputMessage(String str) {
            // get the window so we can make the dialog modal-ish (modal to its owner)
            Window window = SwingUtilities.getWindowAncestor(this);
            String message = "Invalid input for control station: " + str;
            String title = "Input Error";
            JOptionPane.showMessageDialog(window, message, title, JOptionPane.ERROR_MESSAGE);
        }
        
        private void showUnknownControlStationMessage(String controlStation) {
            // get the window so we can make the dialog modal-ish (modal to its owner)
            Window window = SwingUtilities.getWindowAncestor(this);
            String message = "There is no control station named " + controlStation;
            String title = "Input Error";
            JOptionPane.showMessageDialog(window, message, title, JOptionPane.ERROR_MESSAGE);
        }
        
        private void showUnknownDurationCalculatorPlanMessage(String durCalcName) {
            // get the window so we can make the dialog modal-ish (modal to its owner)
            Window window = SwingUtilities.getWindowAncestor(this);
            String message = "There is no duration calculator plan named " + durCalcName;
            String title = "Input Error";
            JOptionPane.showMessageDialog(window, message, title, JOptionPane.ERROR_MESSAGE);
        }
        
    }
    
    /**
     * Builds a new BasisInputPanel for every click, preselecting the cell's current stations, and
     * returns the list's selection when OK is pressed.
     */
    private class BasisColumnEditor extends A_ButtonColumnEditor {
        private BasisInputPanel _inputPanel;
        
        protected JPanel getInputPanel() {
            _inputPanel = new BasisInputPanel(_oldSelection);
            _inputPanel.buildPanel();
            return _inputPanel;
        }
        
        protected List<Object> getSelectedValues() {
            return _inputPanel.getSelectedValues();
        }
        
    }
    
    /**
     * Checks for the popup trigger on both press and release because platforms differ on which of
     * the two is the trigger. The menu appears only when calculators are supported and their names
     * are set, and only over an actual list item.
     */
    private class BasisInputPanelRightClickResponder extends MouseAdapter {
        
        /** The BasisInputPanel that uses this right-click responder. */
        private final BasisInputPanel _basisInputPanel;
        
        private BasisInputPanelRightClickResponder(BasisInputPanel basisInputPanel) {
            _basisInputPanel = basisInputPanel;
        }
        
        public void mousePressed(MouseEvent e) {
            maybeShowPopupMenu(e);
        }

        public void mouseReleased(MouseEvent e) {
            maybeShowPopupMenu(e);
        }
        
        private void maybeShowPopupMenu(MouseEvent e) {
            if (e.isPopupTrigger() && _supportDurCalcAssignment && (_durCalcNames != null)) {
                JList list = (JList) e.getSource();
                // locationToIndex returns the nearest item even for a point below the last one, so
                // the bounds check below confirms the point lies on that item.
                int index = list.locationToIndex(e.getPoint());
                
                // an empty list has no cell under the cursor
                boolean mouseCursorIsOnAnItem = (index != -1)
                        && list.getCellBounds(index, index).contains(e.getPoint());
                if (mouseCursorIsOnAnItem) {
                    // Replacing the selection with this single item lets showPopupMenu read the
                    // station from getSelectedValue. Through valueChanged, it also rewrites the
                    // text box.
                    list.setSelectedIndex(index);
                    showPopupMenu(e);
                }
            }
        }
        
        private void showPopupMenu(MouseEvent e) {
            JPopupMenu popupMenu = new JPopupMenu();
            JList list = (JList) e.getSource();
            String controlStation = (String) list.getSelectedValue();
            for (String durCalcName : _durCalcNames) {
                if (durCalcName.equals("")) {
                    durCalcName = "<none>";
                }
                JMenuItem menuItem = new JMenuItem(durCalcName);
                boolean shouldBold1 = durCalcName.equals("<none>") && !_durCalcNameMap.containsKey(controlStation);
                boolean shouldBold2 = durCalcName.equals(_durCalcNameMap.get(controlStation));
                if (shouldBold1 || shouldBold2) {
                    menuItem.setFont(menuItem.getFont().deriveFont(Font.BOLD));
                }
                // Each item gets its own setter bound to this panel and station.
                menuItem.addActionListener(new DurCalcNameSetter(_basisInputPanel, controlStation));
                popupMenu.add(menuItem);
            }
            popupMenu.show(list, e.getX(), e.getY());
        }
        
    }
    
    private class DurCalcNameSetter implements ActionListener {
        private final BasisInputPanel _basisInputPanel;
        private final String _controlStation;
        
        private DurCalcNameSetter(BasisInputPanel basisInputPanel, String controlStation) {
            _basisInputPanel = basisInputPanel;
            _controlStation = controlStation;
        }
        
        public void actionPerformed(ActionEvent e) {
            JMenuItem menuItem = (JMenuItem) e.getSource();
            String durCalcName = menuItem.getText();
            if (durCalcName.equals("<none>")) { // remove duration calculation method name association if one 
                                                // exists for this control station
                _durCalcNameMap.remove(_controlStation);
            } else {
                _durCalcNameMap.put(_controlStation, durCalcName);
            }
            // Rewriting the text box and repainting the list shows the new "(name)" suffix at
            // once; the table cell shows it the next time it is rendered.
            _basisInputPanel.updateTextBoxText();
            _basisInputPanel._inputList.repaint();
            System.out.println("&&&&& " + _durCalcNameMap);
        }
    }
    
    /**
     * Cell text is each position's name joined by ", "; for a row with stations but no chosen
     * positions, this renders the placeholder from getValueAt.
     */
    private class PositionsColumnRenderer extends DefaultTableCellRenderer {

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                int row, int column) {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            List<String> stringList = new ArrayList<>();
            List<Position> positions = (List<Position>) value;

            for (Position position : positions) {
                stringList.add(position.getPositionName());
            }
            
            setText(Joiner.on(", ").join(stringList));
            return this;
        }
        
    }
    
    /**
     * Passes the editing row so the panel can read that row's stations when it lists positions.
     */
    private class PositionsColumnEditor extends A_ButtonColumnEditor {
        private PositionsInputPanel _inputPanel;
        
        protected JPanel getInputPanel() {
            _inputPanel = new PositionsInputPanel(_oldSelection, _row);
            _inputPanel.buildPanel();
            return _inputPanel;
        }
        
        protected List<Object> getSelectedValues() {
            return _inputPanel.getSelectedValues();
        }
        
    }
    
    private class PositionsInputPanel extends A_ListInputPanel {
        private final int _rowIndex;
        /**
         * Lowercased position code to position, for exact matches, and below, lowercased position
         * name to all positions sharing it, for loose matches. Both are filled only by
         * getAllItems, so buildPanel must run before typed text can be resolved.
         */
        private final Map<String, Position> _positionsByName;
        private final Map<String, List<Position>> _loosePositionsByName;
        
        private PositionsInputPanel(List<Object> oldSelection, int rowIndex) {
            super(oldSelection);
            _rowIndex = rowIndex;
            _positionsByName = new HashMap<>();
            _loosePositionsByName = new HashMap<>();
        }
        
        protected String getInstructions() {
            return "Select WLI";
        }
        
        protected List<Object> getAllItems() {
            Set<Position> positions = new HashSet<>();
            Set<String> positionCodes = new HashSet<>();
            ImportByGroupOption importOption = _importOptions.get(_rowIndex);
            for (String controlStation : importOption._basisList) {
                List<Position> positionsForCs = getPositionsForControlStation(controlStation);
                // don't put in the repeated ones
                for (Position pos : positionsForCs) {
                    // Positions are deduplicated by position code, and the first station in the
                    // row's basis order keeps its position, so two stations with the same code
                    // list it once. The HashSet also folds equal positions.
                    if (positionCodes.contains(pos.getPositionCode())) {
                        continue;
                    }
                    positionCodes.add(pos.getPositionCode());
                    positions.add(pos);
                }
            }
            
            // index the positions by name for convenience when getting the user input from the JTextField
            for (Position position : positions) {
                _positionsByName.put(position.getPositionCode().toLowerCase(), position);
                
                String coarseName = position.getPositionName().toLowerCase();
                List<Position> posWithName = _loosePositionsByName.get(coarseName);
                if (posWithName == null) {
                    posWithName = new ArrayList<>();
                    _loosePositionsByName.put(coarseName, posWithName);
                }
                posWithName.add(position);
            }
            
            // Sorted by code, ignoring case, because the HashSet gives no useful order.
            List<Position> positionList = new ArrayList<>(positions);
            
            Collections.<Position>sort(positionList, new PositionSorter());
            
            return new ArrayList<Object>(positionList);
        }
        
        private class PositionSorter implements Comparator<Position> {

            public int compare(Position pos1, Position pos2) {
                return pos1.getPositionCode().compareToIgnoreCase(pos2.getPositionCode());
            }
            
        }
        
        /**
         * List items and the text box show the position code, while the table cell shows position
         * names.
         */
        protected String getTextForItem(Object obj) {
            Position position = (Position) obj;
            return position.getPositionCode();
        }
        
        /**
         * An exact code match, ignoring case, returns one Position. Otherwise a name match returns
         * the list of all positions with that name, which convertTextBoxTextIntoListSelections
         * selects one by one. Example: "wing" matching two positions named "Wing" with codes W1
         * and W2 selects both, and the text box then reads "W1, W2".
         */
        protected Object getItemForText(String str) {
            _ignoreFocusLostEvents = true; // we do not want to discard the following error message from displaying
            
            Object position = _positionsByName.get(str.toLowerCase());
            if (position == null) { // try loose search
                position = _loosePositionsByName.get(str.toLowerCase());
                if (position == null) {
                    showUnknownPositionMessage(str);
                }
            }
            
            _ignoreFocusLostEvents = false;
            return position;
        }
        
        private void showUnknownPositionMessage(String positionName) {
            // get the window so we can make the dialog modal-ish (modal to its owner)
            Window window = SwingUtilities.getWindowAncestor(this);
            String message = "There is no position named " + positionName;
            String title = "Input Error";
            JOptionPane.showMessageDialog(window, message, title, JOptionPane.ERROR_MESSAGE);
        }
        
    }
    
    /*
     * AUXILIARY CLASSES AND OBJECTS
     */
    
    @SuppressWarnings({"rawtypes", "unchecked"})
    private abstract class A_ListInputPanel extends JPanel implements ListSelectionListener, FocusListener, 
                                                                      ActionListener
    {
        // Values to preselect when the panel is built; null means none.
        private final List<Object> _oldSelection;
        protected JList _inputList;
        private JTextField _inputTextBox;
        // True while typed text is parsed, so each clear or add on the list does not rewrite the
        // text box that is being read.
        private boolean _ignoreListSelections = false;
        // Set by the subclasses' getItemForText around error dialogs. A modal dialog takes focus
        // from the text box, and without this flag focusLost would start a nested parse.
        protected boolean _ignoreFocusLostEvents = false;
        
        private A_ListInputPanel(List<Object> oldSelection) {
            super(new BorderLayout(0, 5));
            _oldSelection = oldSelection;
        }
        
        // Selections made in the list itself rewrite the text box to match.
        public void valueChanged(ListSelectionEvent e) {
            if (!_ignoreListSelections) {
                updateTextBoxText();
            }
        }
        
        public void focusGained(FocusEvent e) {
            // we are interested only in losing focus
        }
        
        // Typed text is applied both here and on Enter, so leaving the box without pressing Enter
        // still updates the selection.
        public void focusLost(FocusEvent e) {
            if (!_ignoreFocusLostEvents) {
                convertTextBoxTextIntoListSelections();
            }
        }
        
        public void actionPerformed(ActionEvent e) {
            // this is invoked when the user presses Enter
            convertTextBoxTextIntoListSelections();
        }
        
        // Must be called once after construction, before the panel is shown. It calls the
        // subclass's getAllItems, which is also where PositionsInputPanel fills its lookup maps.
        public void buildPanel() {
            JLabel instructions = new JLabel(getInstructions());
            instructions.setFont(GuiUtil.DEFAULT_BOLD_FONT);
            
            DefaultListModel listModel = new DefaultListModel();
            for (Object item : getAllItems()) {
                listModel.addElement(item);
            }
            
            _inputList = new JList(listModel);
            _inputList.setVisibleRowCount(10);
            _inputList.setCellRenderer(new ListInputPanelCellRenderer(this));
            // The listener is added and the text box created before old values are preselected, so
            // preselection fires valueChanged and fills the text box with them.
            _inputList.addListSelectionListener(this);
            
            _inputTextBox = new JTextField();
            _inputTextBox.addFocusListener(this);
            _inputTextBox.addActionListener(this);
            
            add(instructions, BorderLayout.NORTH);
            add(new JScrollPane(_inputList));
            add(_inputTextBox, BorderLayout.SOUTH);
            
            if (_oldSelection != null) {
                for (Object obj : _oldSelection) {
                    // indexOf relies on equals; a value not in the list gives -1.
                    int index = listModel.indexOf(obj);
                    _inputList.getSelectionModel().addSelectionInterval(index, index);
                }
            }
        }
        
        // Items come back in list order, not click order, as a fixed-size list that becomes the
        // cell's new value.
        public List<Object> getSelectedValues() {
            return Arrays.asList(_inputList.getSelectedValues());
        }
        
        // Rewrites the text box from the current selection in list order, using the subclass's
        // item text.
        protected void updateTextBoxText() {
            List<String> stringList = new ArrayList<>();
            for (Object selObj : getSelectedValues()) {
                stringList.add(getTextForItem(selObj));
            }
            _inputTextBox.setText(Joiner.on(", ").join(stringList));
        }
        
        /*
         * Convert the comma-separated text of the text box into list selections
         */
        private void convertTextBoxTextIntoListSelections() {
            // The selection is cleared first, so the typed text replaces it entirely, and an empty
            // text box selects nothing.
            _ignoreListSelections = true;
            
            _inputList.clearSelection();
            // StringTokenizer drops empty pieces between adjacent commas, so "A,,B" yields "A" and
            // "B". A piece of only spaces still trims to "" and is looked up.
            StringTokenizer st = new StringTokenizer(_inputTextBox.getText().trim(), ",", false);
            DefaultListModel listModel = (DefaultListModel) _inputList.getModel();
            
            while (st.hasMoreTokens()) {
                String itemText = st.nextToken().trim();
                Object listObj = getItemForText(itemText);
                // A List result, from the loose position search, selects each of its elements; any
                // other result counts as one item. Null results and items absent from the list are
                // skipped in addSelection.
                if ((listObj != null) && (listObj instanceof List<?>)) {
                    List<?> objects = (List<?>) listObj;
                    for (Object obj : objects) {
                        addSelection(listModel, obj);
                    }
                } else {
                    addSelection(listModel, listObj);
                }
            }
            
            // Rewriting afterwards normalizes the text: unknown pieces disappear and items appear
            // in list order.
            updateTextBoxText();
            
            _ignoreListSelections = false;
        }
        
        // Adds to the current selection rather than replacing it, so each piece of the text
        // accumulates.
        private void addSelection(DefaultListModel listModel,Object obj) {
            if (obj != null) {
                int index = listModel.indexOf(obj);
                if (index != -1) {
                    _inputList.addSelectionInterval(index, index);
                }
            }
        }
        
        /**
         * Gives the instructions shown above the list
         */
        protected abstract String getInstructions();

        /**
         * Gives all items that can be selected in the list
         */
        protected abstract List<Object> getAllItems();
        
        /**
         * Gets text with which to display item in the list selection
         */
        protected abstract String getTextForItem(Object item);
        
        /**
         * Using supplied text, returns the object (or list of objects) corresponding to it.
         */
        protected abstract Object getItemForText(String text);
        
    }

    /**
     * Takes the label text from the panel's getTextForItem, so list rows read like the text box,
     * for example "CS1 (Fast)" or a position code.
     */
    private class ListInputPanelCellRenderer extends DefaultListCellRenderer {
        private final A_ListInputPanel _inputPanel;

        private ListInputPanelCellRenderer(A_ListInputPanel inputPanel) {
            _inputPanel = inputPanel;
        }
        
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            
            setText(_inputPanel.getTextForItem(value));
            
            return this;
        }
            
    }
    
    /**
     * Shows each cell as a flat button while editing; clicking it opens an OK/Cancel dialog with a
     * fresh input panel. On OK, fireEditingStopped makes the table read getCellEditorValue and
     * pass it to the model's setValueAt. _oldSelection and _row, set in
     * getTableCellEditorComponent, feed the subclasses' getInputPanel.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private abstract class A_ButtonColumnEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {
        
        protected JButton _button;
        protected List<Object> _oldSelection;
        // Holds the last result confirmed with OK, returned by getCellEditorValue.
        protected List<Object> _newSelection;
        protected int _row;
        
        private A_ButtonColumnEditor() {
            initButton();
        }
        
        private void initButton() {
            _button = new JButton();
            // in case we want it to display the absolute center (between west and east) 
            // of the column that contains it, we can set its alignment to horizontal center (SwingConstants.CENTER)
            _button.setHorizontalAlignment(SwingConstants.LEFT);
            _button.addActionListener(this);
            // make it not look like borders around cells when displaying the button as is
            _button.setBorderPainted(false);
        }
        
        public void actionPerformed(ActionEvent e) {
            // get the window ancestor so we can show the dialog as modal-ish
            Window w = SwingUtilities.getWindowAncestor(_table);
            // The dialog blocks until it is closed, and getInputPanel runs just before it opens,
            // so each dialog starts from the cell's current value.
            int result = JOptionPane.showConfirmDialog(w, getInputPanel(), "Select", 
                                                       JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
            if (result == JOptionPane.OK_OPTION) {
                _newSelection = getSelectedValues();
            } else {
                // On cancel, editing is cancelled, so setValueAt does not run and the row keeps its
                // value; the "All" shown for an empty position list is not stored in it.
                fireEditingCanceled();
                return;
            }
            fireEditingStopped();
        }
        
        public Object getCellEditorValue() {
            return _newSelection;
        }
        
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
                int column) {
            // The model's list for this cell; for a Positions cell with stations but no chosen
            // positions, it is the "All" placeholder list.
            _oldSelection = (List<Object>) value;
            _row = row;
            // The button copies the cell renderer's text so the cell looks unchanged while
            // editing; an empty list shows "[empty selection]" instead.
            if (_oldSelection != null && _oldSelection.size() > 0) {
                TableCellRenderer tcr = _table.getCellRenderer(row, column);
                JLabel label = (JLabel) tcr.getTableCellRendererComponent(table, value, isSelected, false, row,
                        column);
                _button.setText(label.getText());
            } else {
                _button.setText("[empty selection]");
            }
                
            return _button;
        }
        
        /**
         * Overridden with the purpose of allowing "user" to specify empty list (as "value") for a column if they
         * wish. An empty list would indicate that the user wants it to include all values for that column <br>
         * 
         * <ul>
         * <li>If the column has an empty list (has not been specified), then single mouse-click is enough to
         * edit the cell.<br><br>
         * 
         * <li> Otherwise (if the column has non-empty list - has been specified), we only allow the user to edit
         * it if they double-clicked the mouse on its cell. This is done so that users do not accidentally clear
         * up their list specification. 
         * </ul>
         */
        public boolean isCellEditable(EventObject evt) {
            // In the Positions column the placeholder list counts as non-empty, so a row with
            // stations set needs a double click there, while a row with no stations opens on one
            // click. Events other than mouse events always start editing.
            if (evt instanceof MouseEvent) { 
                MouseEvent me = (MouseEvent)evt;
                int row = _table.rowAtPoint(me.getPoint());
                int column = _table.columnAtPoint(me.getPoint());
                
                List<?> list = (List<?>) _table.getValueAt(row, column);
                if ((list != null) && (list.size() > 0)) {
                    // there is a non-empty list selection defined. We only allow its editing if double-clicked
                    if (me.getClickCount() >= 2) {
                        return true;
                    }

                    return false;
                }
            }

            return true;
        }
        
        // Must build and return a new panel each time and keep it for getSelectedValues, which is
        // called only after OK.
        protected abstract JPanel getInputPanel();
        protected abstract List<Object> getSelectedValues();
        
    }
    
    /*
     * END OF INNER CLASS DEFINITIONS
     */
    
}
