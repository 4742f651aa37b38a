/*
 * Builds a Swing panel around a single-selection JTable backed by a model of type S, together with
 * five actions that add, delete, copy and move rows. Each action edits the model through its ā/Ă
 * methods, then moves the selection to the affected row and returns focus to the table. A
 * selection listener recomputes which actions are enabled each time the selection settles, and
 * actionBits decides which actions get a button. The panel is built lazily by getPanel, or
 * explicitly by createPanel, with the button strip placed above or beside a scroll pane. Cell
 * editors and renderers are registered per column class; the nested ComboCellEditor parses typed
 * text into the column's type.
 */
package com.syvoto.A.Q;

import com.jidesoft.swing.JideButton;
import com.syvoto.A.I_2;
import com.syvoto.A.M_2;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import y.D.mA;
import y.J.LA;
import y.J.vA;

/**
 * Panel with a table of entries and buttons to add, delete, copy and move entries.
 */
public class EntryTablePanel<R,S extends L<R>>
{
  /**
   * Fixed height in pixels for the table's scroll pane; its preferred width is kept.
   */
  private static final int PREFERRED_HEIGHT = 150;

  /**
   * Actions by fixed index: 0 add, 1 delete, 2 copy, 3 move up, 4 move down; updateActionStates
   * and the button strip rely on this order.
   */
  protected final Action[] ć = new Action[5];
  /**
   * Parallel to ć: entry i true gives action i a button; the constructor rejects arrays shorter
   * than ć.
   */
  protected final boolean[] actionBits;

  /**
   * Plain Tab without modifiers, compared against the key event that caused a selection change.
   */
  private final KeyStroke tabKey = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0); //default: forward focus travers

  private final JTable table;
  private JPanel panel;
  /**
   * May be null, in which case the table shows an empty DefaultTableModel and adding is disabled.
   */
  private S model;

  /**
   * Instantiates a <code>EA</code>.
   * @param actionBits boolean array with length actions.length that indicates whether the
   * <code>i</code>th
   * action should be added as button.
   */
  public EntryTablePanel(@NotNull boolean[] actionBits, @Nullable com.syvoto.A.B.A.L acs, @Nullable com.syvoto.A.B.A.ElementStyle helper){
    this.actionBits = actionBits;
    table = new JTable(){
      @Override
      public void changeSelection(int row, int column, boolean toggle, boolean extend) {
        AWTEvent current = EventQueue.getCurrentEvent();
        int oRow = row;
        // When a Tab press in this table moves the selection to cell (0,0), a new entry is
        // appended and its row is selected instead; e.g. with 3 rows the appended row is 3, since
        // getRowCount() - 1 is read after the append.
        if (this.equals(current.getSource()) && current instanceof KeyEvent){
          KeyEvent keyEvent = (KeyEvent) current;
          if (row == 0 && column == 0){
            if (KeyStroke.getKeyStrokeForEvent(keyEvent).equals(tabKey)){
              model.Ă(model.ā());
              oRow = getRowCount() - 1;
            }
          }
        }
        super.changeSelection(oRow, column, toggle, extend);
      }
    };
    // Checked before createActions so updateActionStates and the button strip never index past
    // actionBits.
    if(actionBits.length < ć.length){
      throw new IllegalArgumentException("Length of array actionBits is to small.");
    }
    createActions();
    // With no model and -1 meaning no selection, all five actions start disabled.
    updateActionStates(-1);

    table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent e)
      {
        // Only the settled selection counts, not intermediate adjusting events.
        if(!e.getValueIsAdjusting()){
          updateActionStates(table.getSelectedRow());
        }
      }
    });
    // Subclasses may override Ć(); it runs before configureEditors and before any model
    // is set.
    initialize();//template method.
    // Installs editors after the subclass hook so initialize runs first; acs and helper are
    // captured by the ComboCellEditor instances.
    ā(acs, helper);

    table.getSelectionModel().setSelectionInterval(-1, -1);
  }

  /**
   * Instantiates a <code>EA</code>.
   * @param model model of the table
   * @param actionBits boolean array with length actions.length that indicates whether the <code>i</code>th
   * action should be added as button.
   */
  public EntryTablePanel(@NotNull S model, @NotNull boolean[] actionBits, @Nullable com.syvoto.A.B.A.L acs, @Nullable com.syvoto.A.B.A.ElementStyle helper){
    this(actionBits, acs, helper);
    // The model is set only after the full setup, so its row count feeds the action states.
    ā(model);
  }

  /**
   * Each call builds a new panel and scroll pane, replacing the one getPanel returns; tablePos is
   * a BoxLayout axis constant for the button strip.
   */
  public void createPanel(int tablePos, int buttonGap){
    buildPanel(tablePos, buttonGap);
  }

  public JPanel getPanel(){
    // Without an earlier createPanel, the default is a vertical button column with a 2-pixel gap.
    if(panel == null) {
      buildPanel(BoxLayout.PAGE_AXIS, 2);
    }
    return panel;
  }

  public S getModel(){
    return model;
  }

  /**
   * A null model installs an empty DefaultTableModel so the table still has one, while getModel
   * returns null.
   */
  public void ā(S model) {
    this.model = model;
    table.setModel(model != null? model : new DefaultTableModel());
    updateActionStates(table.getSelectedRow());
    table.getSelectionModel().setSelectionInterval(-1, -1);
  }

  public JTable getTable() {
    return table;
  }

  /**
   * Hook run once from the constructor, after the actions and listener exist and before the
   * editors and any model; it is empty by default.
   */
  protected void initialize() { }

  /**
   * Example with 4 rows and row 3 selected: add, delete, copy and up are enabled, but down is not,
   * since 3 is not below 4 - 1; with row 0 selected, up is off.
   */
  protected void updateActionStates(int selectedIndex){
    ć[0].setEnabled(model != null);
    ć[1].setEnabled(selectedIndex >= 0);
    ć[2].setEnabled(selectedIndex >= 0);
    ć[3].setEnabled(selectedIndex > 0);
    ć[4].setEnabled(model != null && selectedIndex >= 0 && selectedIndex < model.getRowCount() - 1);
  }

  /**
   * Precondition index < row count - 1, which the enabled state of ć[4] guarantees; it passes the
   * row and its lower neighbor to model.ā, then selects index + 1.
   */
  protected void moveDown(int index){
    // Ends a running edit first so the editor's value is not written into a row that has moved.
    stopEditing();
    model.ā(index, index + 1);
    table.getSelectionModel().setSelectionInterval(index + 1, index + 1);
    table.requestFocusInWindow();
  }

  /**
   * Mirror of moveDown; index must be at least 1, which the enabled state of ć[3] guarantees.
   */
  protected void moveUp(int index){
    stopEditing();
    model.ā(index - 1, index);
    table.getSelectionModel().setSelectionInterval(index - 1, index - 1);
    table.requestFocusInWindow();
  }

  protected void deleteEntry(int row){
    stopEditing();
    model.Ă(row);
    // After model.Ă(row), the same index is selected if it still exists, otherwise the new last
    // row; e.g. deleting row 2 of 3 selects row 1.
    if (row < model.getRowCount()){
      table.getSelectionModel().setSelectionInterval(row, row);
    } else {
      table.getSelectionModel().setSelectionInterval(model.getRowCount() - 1, model.getRowCount() - 1);
    }
    table.requestFocusInWindow();
  }

  protected void addEntry(int row){
    stopEditing();
    // No selection (-1) or the last row appends a new item from model.ā(); otherwise it is
    // inserted just below, e.g. row 1 selected puts the new entry at 2 and selects it.
    if (row == model.getRowCount() - 1 || row == -1){
      model.Ă(model.ā());
      table.getSelectionModel().setSelectionInterval(model.getRowCount() - 1, model.getRowCount() - 1);
    } else {
      model.ā(row +1, model.ā());
      table.getSelectionModel().setSelectionInterval(row + 1, row + 1);
    }
    table.requestFocusInWindow();
  }

  protected void copyEntry(int row){
    stopEditing();
    // Out-of-range rows such as -1 change nothing, though focus still returns to the table.
    if (row >= 0 && row <= model.getRowCount() - 1){
      if (row == model.getRowCount() - 1){
        // The item built by model.ā from row's entry goes to the end when the source is the last
        // row, otherwise right below it.
        model.Ă(model.ā(model.ā(row)));
        table.getSelectionModel().setSelectionInterval(model.getRowCount() - 1, model.getRowCount() - 1);
      } else {
        model.ā(row + 1, model.ā(model.ā(row)));
        table.getSelectionModel().setSelectionInterval(row + 1, row + 1);
      }
    }
    table.requestFocusInWindow();
  }

  protected void stopEditing() {
    TableCellEditor editor;
    // If the editor refuses its value, for example a failed parse in ComboCellEditor, the edit is
    // cancelled and the typed text is lost, so the row operation can proceed.
    if (table.isEditing() && (editor = table.getCellEditor()) != null
        && (!editor.stopCellEditing())){
      editor.cancelCellEditing();
    }
  }

  /**
   * Hands the action to com.syvoto.A.L.P.ā() with C_2.ā() and the I_2 looked up by that key, then
   * returns the same action so it can be assigned inline.
   */
  protected <T extends Action> T registerAction(T action){
    final I_2 app = com.syvoto.A.M.D_2.ā().Ă("com.syvoto.yfx.YEd");
    com.syvoto.A.L.P.ā().ā(action,
               com.syvoto.A.a.C_2.ā(),
               app);
    return action;
  }

  /**
   * Each action reads the selected row at the moment it fires, not when it was created.
   */
  private Action[] createActions(){
    ć[0] = registerAction(new AbstractAction("AddEntryAction"){
      public void actionPerformed(ActionEvent e)
      {
        addEntry(table.getSelectedRow());
      }
    });

    ć[1] = registerAction(new AbstractAction("DeleteEntryAction"){
      public void actionPerformed(ActionEvent e)
      {
        deleteEntry(table.getSelectedRow());
      }
    });

    ć[2] = registerAction(new AbstractAction("CopyEntryAction"){
      public void actionPerformed(ActionEvent e)
      {
        copyEntry(table.getSelectedRow());
      }
    });

    ć[3] = registerAction(new AbstractAction("MoveEntryUpAction") {
      public void actionPerformed(ActionEvent e) {
        moveUp(table.getSelectedRow());
      }
    } );

    ć[4] = registerAction(new AbstractAction("MoveEntryDownAction") {
      public void actionPerformed(ActionEvent e) {
        moveDown(table.getSelectedRow());
      }
    } );
    return ć;
  }

  private void buildPanel(int tablePos, int buttonGap){
    JScrollPane scrollPane = new JScrollPane(table);
    try{
      // Columns are fitted to the width, while the vertical bar always shows.
      scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
      scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
      Dimension preferredSize = scrollPane.getPreferredSize();
      scrollPane.setPreferredSize(
              new Dimension(preferredSize.width, PREFERRED_HEIGHT)
      );
      // horizontal button rows go above the table, vertical ones beside it
      String borderLayoutPosition = tablePos == BoxLayout.LINE_AXIS || tablePos == BoxLayout.X_AXIS?
          BorderLayout.PAGE_START : BorderLayout.LINE_END;

      panel = new JPanel();
      panel.setLayout(new BorderLayout(buttonGap, buttonGap));
      panel.add(createButtonPanel(ć, actionBits, tablePos, buttonGap), borderLayoutPosition);
      panel.add(scrollPane, BorderLayout.CENTER);
    } catch (IllegalArgumentException e){
      throw e;
    }
  }
  protected void ā(com.syvoto.A.B.A.L acs, com.syvoto.A.B.A.ElementStyle helper){
    boolean guard = Y.I.ă;
    // Single selection matches the actions, which work on one selected row.
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // Standard JTable client property that ends editing when the table loses focus.
    table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
    table.setDefaultEditor(y.J.E.class, createComboEditor(y.J.E.Ć(), new mA()));
    table.setDefaultRenderer(y.J.E.class, new mA());
    y.D.g chamoisOptionItem =
        new y.D.g("", null);
    M_2.ā(chamoisOptionItem);
    chamoisOptionItem.ā("ColorOptionItem.ATTRIBUTE_SHOW_NO_COLOR", Boolean.FALSE);

    M_2 chamoisHandler = new M_2();
        table.setDefaultEditor(Color.class, chamoisHandler.Ă(chamoisOptionItem));
        table.setDefaultRenderer(Color.class, chamoisHandler.ā((y.D.AA) chamoisOptionItem));

    table.setDefaultEditor(vA.class, createComboEditor(vA.ā(), new y.D.i()));
    table.setDefaultRenderer(vA.class, new y.D.i());

    t nodeTypeOptionHandler = new t();
    nodeTypeOptionHandler.setCriteria(com.syvoto.A.B.A.N.ă);
    table.setDefaultEditor(y.J.y_2.class, nodeTypeOptionHandler);
    table.setDefaultRenderer(y.J.y_2.class, new DA());

    t labelPositionHandler = new t();
    labelPositionHandler.setCriteria(com.syvoto.A.B.A.N.Ă);
    table.setDefaultEditor(LA.class, labelPositionHandler);
        table.setDefaultRenderer(LA.class, new DA());

    // Numeric editors treat empty text as null; text that valueOf rejects keeps the editor open
    // with a red border.
    table.setDefaultEditor(Double.class, new ComboCellEditor(true, SwingConstants.RIGHT, acs, helper){
      protected Object parse(String value){
        return Double.valueOf(value);
      }
    });

    table.setDefaultEditor(Integer.class, new ComboCellEditor(true, SwingConstants.RIGHT, acs, helper){
      protected Object parse(String value){
        return Integer.valueOf(value);
      }
    });
    // Fallback for all other column classes; text is kept as typed and empty text stays an empty
    // string.
    table.setDefaultEditor(Object.class, new ComboCellEditor(false, SwingConstants.LEFT, acs, helper));
    if (guard) {
            final int count = y.A.E.ĉ;
            y.A.E.ĉ = count + 1;
        }
  }

  private static TableCellEditor createComboEditor(Collection<?> contents, ListCellRenderer renderer){
    // JComboBox takes a Vector, so the collection is copied into one.
    return createComboEditor(new Vector<Object>(contents), renderer);
  }

  private static TableCellEditor createComboEditor(Vector<?> contents, ListCellRenderer renderer){
    JComboBox box = new JComboBox(contents);
    box.setRenderer(renderer);
    return new DefaultCellEditor(box);
  }

  private static JPanel createButtonPanel(Action[] actions, boolean[] actionBits, int axis, int gap){
    boolean guard = Y.I.ă;

    for(Action a : actions){
      // Clears the standard Action name key so the buttons show no text; this alters the shared
      // action objects, not copies.
      a.putValue("Name", null);
      if (guard) break;
    }
    JPanel buttonPanel = new JPanel();
    try{
      buttonPanel.setLayout(new BoxLayout(buttonPanel, axis));
      // Spacers go only before later visible buttons, so hidden actions leave no gap.
      if(actions.length > 0 && actionBits[0]){
        buttonPanel.add(new JideButton(actions[0]));
      }
      for(int i = 1; i < actions.length; i++){
        if(actionBits[i]){
          buttonPanel.add(Box.createRigidArea(new Dimension(
              gap, gap)));
          buttonPanel.add( new JideButton(actions[i]));
        }
        if (guard) break;
      }
    } catch (IllegalArgumentException e){
      throw e;
    }
    return buttonPanel;
  }

  /**
   * For every column but the last, shows an editable combo with the cell's value first and then
   * the suggestions from source.ā(helper); the last column gets a plain text field aligned by
   * align.
   */
  static class ComboCellEditor extends DefaultCellEditor {
    private final JComboBox combo;
    private final DefaultComboBoxModel comboModel = new DefaultComboBoxModel();
    private final DefaultCellEditor textEditor;
    /**
     * Set at the start of each edit; decides which component stopCellEditing reads.
     */
    private boolean lastColumn;
    /**
     * Result of the last accepted stop; reset to null at the start of each edit.
     */
    private Object value;
    private final boolean emptyAsNull;
    private final com.syvoto.A.B.A.L  source;
    private final com.syvoto.A.B.A.H.A_2 helper;

    ComboCellEditor(boolean emptyAsNull, int align, com.syvoto.A.B.A.L acs, com.syvoto.A.B.A.ElementStyle helper)
    {
      super(new JComboBox());
      combo = getComponent();
      combo.setModel(comboModel);
      combo.setEditable(true);
      source = acs;
      this.helper= helper == null? com.syvoto.A.B.A.H.Ă : helper;
      this.emptyAsNull = emptyAsNull;
      getComponent().setName("Table.editor");
      lastColumn = false;
      textEditor = new DefaultCellEditor(new JTextField());
      JTextField component = (JTextField)textEditor.getComponent();
      component.setHorizontalAlignment(align);
      component.setName("Table.editor");
    }

    /**
     * Subclass hook; throwing any RuntimeException rejects the text.
     */
    protected Object parse(String value){
      return value;
    }

    public JComboBox getComponent()
    {
      return (JComboBox) super.getComponent();
    }

    /**
     * In an Integer column "12" stores 12, "abc" throws in parse and returns false so JTable keeps
     * editing, and "" stores null; values that are not strings are stored unchanged.
     */
    public boolean stopCellEditing()
    {
      Object editorValue = lastColumn? textEditor.getCellEditorValue() : super.getCellEditorValue();
      if(editorValue instanceof String){
        String str = (String)editorValue;
        if(emptyAsNull && str.length() == 0){
          value = null;
          return super.stopCellEditing();
        }
        try
          {
            value = parse(str);
            return super.stopCellEditing();
          }
        catch(RuntimeException _ex)
          {
            getComponent().setBorder(new LineBorder(Color.RED));
          }
      } else {
        value = editorValue;
        return super.stopCellEditing();
      }
      // Reached only after a parse failure.
      return false;
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
      this.value = null;
      if (column == table.getColumnCount() - 1) {
        lastColumn = true;
        ((JComponent)textEditor.getComponent()).setBorder(new LineBorder(getComponent().getBackground()));
        return textEditor.getTableCellEditorComponent(table, value, isSelected, row, column);
      }
      lastColumn = false;
      comboModel.removeAllElements();
      comboModel.addElement(value);
      if (source != null) {
        Collection acs = source.ā(helper);
        if (acs != null) {
          // The cell's own value is removed from the suggestions so it is not listed twice.
          acs.remove(value);
          for (Object o : acs) {
            comboModel.addElement(o);
          }
        }
      }
      getComponent().setBorder(new LineBorder(getComponent().getBackground()));

      return super.getTableCellEditorComponent(table, value, isSelected, row, column);
    }

    /**
     * Returns the parsed object rather than the component's text, so the table writes, for
     * example, an Integer into the model.
     */
    public Object getCellEditorValue(){
      return value;
    }
  }


}
