package com.drarator.aurora.ui.view.helpers;

import com.google.common.collect.Lists;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.tabulareditor.JTablePassthru;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularParseProblem;
import com.drarator.aurora.ui.view.actions.EditPropertiesAction;
import com.drarator.aurora.ui.view.table.AuroraTableModel;
import com.drarator.aurora.ui.view.table.AutoFilterableRowObjectsProvider;
import com.drarator.aurora.ui.view.table.TableSorter;
import com.drarator.aurora.ui.view.table.autofilter.AutoFilterFeature;
import com.drarator.aurora.ui.view.table.values.ColumnValuesAccumulator;
import com.drarator.aurora.util.StringManipulator;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.function.BiConsumer;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a list of tabular parse problems in a sortable, auto-filterable JTable with five read-only
 * columns. getTable turns each problem into a ParseProblemInfo row object, which resolves the
 * element and its display name once and truncates long texts. It then wires together the model,
 * the sorter, the filter popups and a mouse listener. The listener maps the selected view row back
 * to a model row. It then either hands the element and real property name to the optional
 * callback, or selects the element (single click) or opens its edit panel (double click).
 * _tableModel is written by getTable and read by that listener.
 */
public class ParseProblemsTableUi
{
  private List<TabularParseProblem> _problems;
  private BiConsumer<GuiModelElementWrapper, String> _showEditPopupCallback;
  private AuroraTableModel<ParseProblemInfo> _tableModel;

  public ParseProblemsTableUi(List<TabularParseProblem> problems)
  {
    _problems = problems;
  }

  /**
   * When set, every left click on a selected row goes to this callback instead, whatever the click
   * count, and plot selection and the edit panel are skipped.
   */
  public void setShowEditPopupCallback(BiConsumer<GuiModelElementWrapper, String> showEditPopupCallback)
  {
    _showEditPopupCallback = showEditPopupCallback;
  }

  /**
   * Each call builds a fresh model and table and overwrites _tableModel, which the mouse listener
   * reads at click time.
   */
  public JTable getTable()
  {
    List<ParseProblemInfo> allProblems = Lists.newArrayList();
    for (TabularParseProblem problem : _problems)
    {
      allProblems.add(new ParseProblemInfo(problem));
    }

    // The order of this list is the column order in the table: Target element, Property, Problem
    // description, Received, Expected.
    List<AuroraTableModel.AuroraTableColumn<ParseProblemInfo>> columns = Lists.newArrayList();
    columns.add(new TargetElementColumn());
    columns.add(new PropertyColumn());
    columns.add(new ProblemDescriptionColumn());
    columns.add(new ReceivedColumn());
    columns.add(new ExpectedColumn());

    AutoFilterableRowObjectsProvider<ParseProblemInfo> rowObjectsProvider =
        new AutoFilterableRowObjectsProvider<>(allProblems, columns);

    _tableModel = new AuroraTableModel.Builder<ParseProblemInfo>()
        .setRowObjectsProvider(rowObjectsProvider)
        .setColumns(columns).build();

    JTable table = new JTable();
    // The table's model is the sorter that wraps _tableModel, so view row indices differ from
    // model indices once the table is sorted. The click handler casts the table model back to
    // TableSorter.
    table.setModel(new TableSorter(_tableModel, table.getTableHeader()));

    // The row provider gets the table and the unsorted model only after both exist.
    rowObjectsProvider.setTable(table);
    rowObjectsProvider.setTableModel(_tableModel);

    table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table.addMouseListener(new ShowEditDialogOnDoubleClick());

    // The auto-filter menus are attached to the table header and are built over the same model and
    // row provider that feed the table.
    JTablePassthru aTable = new JTablePassthru(table);
    ColumnValuesAccumulator<ParseProblemInfo> columnValuesAccumulator = new ColumnValuesAccumulator<>(aTable, _tableModel, rowObjectsProvider);
    AutoFilterFeature<ParseProblemInfo> autoFilterFeature =
        new AutoFilterFeature<>(aTable, _tableModel, columnValuesAccumulator, rowObjectsProvider);
    autoFilterFeature.addPopupMenuManager(table.getTableHeader());

    // The lookup uses the header text, which must equal ExpectedColumn's name, or JTable.getColumn
    // throws IllegalArgumentException. Expected cells hold HTML, and this renderer paints them
    // with anti-aliasing.
    table.getColumn("Expected").setCellRenderer(new AntiAliasedShapesTableCellRenderer());

    return table;
  }

  private class PropertyColumn extends AuroraTableModel.ReadOnlyTableColumn<ParseProblemInfo>
  {
    @Override
    public String getColumnName()
    {
      return "Property";
    }

    @Override
    public Object getValue(ParseProblemInfo parseProblemInfo)
    {
      return parseProblemInfo._displayPropertyName;
    }
  }

  private class TargetElementColumn extends AuroraTableModel.ReadOnlyTableColumn<ParseProblemInfo>
  {
    @Override
    public String getColumnName()
    {
      return "Target element";
    }

    @Override
    public Object getValue(ParseProblemInfo parseProblemInfo)
    {
      return parseProblemInfo._targetElementName;
    }
  }

  private class ExpectedColumn extends AuroraTableModel.ReadOnlyTableColumn<ParseProblemInfo>
  {
    /**
     * Must match the header name looked up in getTable.
     */
    private static final String COLUMN_NAME = "Expected";

    @Override
    public String getColumnName()
    {
      return COLUMN_NAME;
    }

    @Override
    public Object getValue(ParseProblemInfo parseProblemInfo)
    {
      return parseProblemInfo._expected;
    }
  }

  private class ReceivedColumn extends AuroraTableModel.ReadOnlyTableColumn<ParseProblemInfo>
  {
    @Override
    public String getColumnName()
    {
      return "Received";
    }

    @Override
    public Object getValue(ParseProblemInfo parseProblemInfo)
    {
      return parseProblemInfo._received;
    }
  }

  private class ProblemDescriptionColumn extends AuroraTableModel.ReadOnlyTableColumn<ParseProblemInfo>
  {
    @Override
    public String getColumnName()
    {
      return "Problem description";
    }

    @Override
    public Object getValue(ParseProblemInfo parseProblemInfo)
    {
      return parseProblemInfo._problemDescription;
    }
  }

  /**
   * One snapshot per problem, taken when getTable runs. The id is kept alongside the resolved
   * wrapper because plot navigation fetches the element again by id, while the callback uses the
   * stored wrapper.
   */
  private class ParseProblemInfo
  {
    private Identifier _targetElementId;
    private GuiModelElementWrapper _targetElement;
    private String _targetElementName;
    private String _displayPropertyName;
    private String _realPropertyName;
    private String _problemDescription;
    private String _received;
    private String _expected;

    private ParseProblemInfo(TabularParseProblem problem)
    {
      _targetElementId = problem.getId();
      _targetElement = GuiFacade.getGuiDataModel().getElement(_targetElementId);
      _targetElementName = GuiFacade.getTerminologyManager().getDisplayName(_targetElement);
      _displayPropertyName = problem.getDisplayPropertyName();
      _realPropertyName = problem.getRealPropertyName();
      // The description is limited to 450 characters and the received value to 250, the same
      // limits used by ParseProblemLabelBuilder. Here the received value is not HTML-escaped.
      String problemDescription = problem.getProblemDescription();
      problemDescription = StringManipulator.truncate(problemDescription, 450);
      _problemDescription = problemDescription;
      String received = problem.getAttemptedValue();
      received = StringManipulator.truncate(received, 250);
      _received = received;
      String expected = problem.getExpectation();
      // Wrapping the text in html tags makes the cell render it as HTML. A null expectation
      // becomes the text "null" inside the tags.
      expected = String.format("<html>%s</html>", expected);
      _expected = expected;
    }
  }

  /**
   * Only left clicks are handled, and the row used is the one selected when the click arrives.
   */
  private class ShowEditDialogOnDoubleClick extends MouseAdapter
  {
    private final NavigableElementHelper _navHelper = new NavigableElementHelper();

    @Override public void mouseClicked(MouseEvent e)
    {
      if (SwingUtilities.isLeftMouseButton(e))
      {
        SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
        JTable table = (JTable)e.getComponent();
        int selRow = table.getSelectedRow();
        if (selRow != -1)
        {
          // Must account for table sorting!
          TableSorter tableSorter = (TableSorter)table.getModel();
          // Converts the view row to a row of _tableModel. For example, if sorting puts model row
          // 3 at the top, a click on view row 0 reads model row 3.
          selRow = tableSorter.modelIndex(selRow);
          ParseProblemInfo parseProblemInfo = _tableModel.getRowObject(selRow);
          if (_showEditPopupCallback != null)
          {
            _showEditPopupCallback.accept(parseProblemInfo._targetElement, parseProblemInfo._realPropertyName);
          }
          else
          {
            // A double-click delivers a click with count 1 and then one with count 2, so the
            // element is first selected in the plot and then its edit panel opens. Counts above 2
            // do nothing.
            if (e.getClickCount() == 1)
            {
              _navHelper.setElement(GuiFacade.getGuiDataModel().getElement(parseProblemInfo._targetElementId));
              _navHelper.selectElementInPlot();
            }
            else if (e.getClickCount() == 2)
            {
              EditPropertiesAction.showEditPanel(parseProblemInfo._targetElementId, parseProblemInfo._realPropertyName, dataModel, table);
            }

          }
        }
      }
    }
  }


  /**
   * Turns on anti-aliasing before the default painting, so shapes drawn by the HTML content are
   * smoothed.
   */
  private static class AntiAliasedShapesTableCellRenderer extends DefaultTableCellRenderer
  {
    private static final long serialVersionUID = 1L;

    @Override protected void paintComponent(Graphics g)
    {
      Graphics2D g2 = ((Graphics2D)g);
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      super.paintComponent(g2);
    }
  }
}
