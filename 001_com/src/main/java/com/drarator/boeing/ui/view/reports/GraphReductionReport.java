/*
 * Shows the redundant constraints carried by an analysis message in a non-modal dialog with a
 * table, and lets the user check rows and send one message that destroys the checked constraints.
 * generateReport first clears the redundant paths stored on every temporal constraint wrapper,
 * then wraps each RedundantConstraint as a ReportRedundantConstraint row and records its alternate
 * path back on the wrapper. The inner table model hides rows by testing each constraint's
 * predecessor and successor against the job filter, combined according to a MatchType that the
 * filter dialog's radio panel sets. Renderers map view rows through the sorter to italicize
 * removed rows and blank their checkboxes, while toolbar buttons and the remove action change the
 * per-row selected and removed flags. The fields _dialog, _tableModel and _tableSorter are
 * assigned in generateReport, and the static _matchType keeps the last radio choice across
 * reports.
 */
package com.drarator.boeing.ui.view.reports;

import com.google.common.base.Objects;
import com.drarator.aurora.functions.analysis.GraphReducer.RedundantConstraint;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.TemporalConstraintWrapper;
import com.drarator.aurora.ui.plugins.gantt.component.GanttPlotPanel;
import com.drarator.aurora.ui.plugins.pert.component.PertPlotPanel;
import com.drarator.aurora.ui.plugins.plot.component.AbstractPlotPlugin;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintSelectionModel;
import com.drarator.aurora.ui.plugins.plot.logic.PlotEntity;
import com.drarator.aurora.ui.plugins.plot.logic.PlotLogic;
import com.drarator.aurora.ui.plugins.plot.logic.PlotSelectionModel;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.MainSchedulingTab;
import com.drarator.aurora.ui.view.helpers.NavigableElementHelper;
import com.drarator.aurora.ui.view.helpers.PositionMemoryDialog;
import com.drarator.aurora.ui.view.query.ActiveFilterInfo;
import com.drarator.aurora.ui.view.query.CriteriaChangeListener;
import com.drarator.aurora.ui.view.query.CriteriaCoordinator;
import com.drarator.aurora.ui.view.query.FilterInfo;
import com.drarator.aurora.ui.view.query.FiltrationContext;
import com.drarator.aurora.ui.view.query.FiltrationContextFactory;
import com.drarator.aurora.ui.view.query.TreeFilterer;
import com.drarator.aurora.ui.view.query.integrated.FilterDefinitionDialog;
import com.drarator.aurora.ui.view.reports.AutoFilterableTabularReport;
import com.drarator.aurora.ui.view.table.TableSorter;
import com.drarator.aurora.ui.view.table.autofilter.AutoFilterableTableModel;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.border.BevelBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Listeners, renderers and actions in this class read _tableModel, _tableSorter and _dialog, so
 * they are only usable once generateReport has assigned those fields.
 */
public class GraphReductionReport extends AutoFilterableTabularReport<GraphReductionReport.ReportRedundantConstraint, JComponent, Object>
{
   /**
    * Chooses which end of a constraint must pass the job filter for its row to stay visible: the
    * parent alone, the child alone, at least one of them, or both.
    */
   public enum MatchType
   {
      PREDECESSOR,
      SUCCESSOR,
      EITHER,
      BOTH
   }

   /**
    * Keeps the report rows in step with the filter criteria. Any criteria change or match-type
    * change recomputes the set of rows that fail, and that set becomes the report's prefiltered
    * rows.
    */
   private class RedundantConstraintTableModel extends AutoFilterableTableModel<ReportRedundantConstraint>
   {
      private static final long serialVersionUID = 4021992067637721464L;
      private final ActiveFilterInfo _filterInfo;
      private final FiltrationContext _filtrationContext;
      private MatchType _matchType = MatchType.EITHER;

      /**
       * Created on the first update and cleared on later ones, so the same set instance is handed
       * to setPrefilteredRows every time.
       */
      private Set<ReportRedundantConstraint> _prefiltered = null;

      public RedundantConstraintTableModel(List<ReportRedundantConstraint> redundantConstraints, ActiveFilterInfo filterInfo,
            FiltrationContext filtrationContext)
      {
         super(redundantConstraints);
         _filterInfo = filterInfo;
         _filtrationContext = filtrationContext;
         // A changed or replaced criteria coordinator can change which rows pass, so both
         // recompute the rows; a renamed filter set cannot, so that callback does nothing.
         _filterInfo.addCriteriaChangeListener(new CriteriaChangeListener()
         {
            @Override
            public void criteriaChanged()
            {
               updateTableData();
            }

            @Override
            public void criteriaReplaced(CriteriaCoordinator newCriteria)
            {
               updateTableData();
            }

            @Override
            public void filterSetNameChanged()
            {
               // not needed for this
            }
         });
         // Runs once at construction so the prefiltered set exists before the table is first
         // shown.
         updateTableData();
      }

      /**
       * Tests every row, not only the visible ones, because a row hidden under the old criteria
       * may pass under the new ones.
       */
      private void updateTableData()
      {
         if (_prefiltered == null)
            _prefiltered = new HashSet<ReportRedundantConstraint>();
         else
            _prefiltered.clear();
         SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
         for (ReportRedundantConstraint constraint : getAllRows())
         {
            GuiModelElementWrapper parent = dataModel.getElement(constraint.getParentId());
            GuiModelElementWrapper child = dataModel.getElement(constraint.getChildId());

            // Fetched inside the loop from the filter info, so a coordinator swapped in by
            // criteriaReplaced is used.
            CriteriaCoordinator criteria = _filterInfo.getCriteriaCoordinator();
            boolean matches;
            // With EITHER, a parent that passes and a child that fails gives true and the row is
            // kept; with BOTH the same row gives false and is collected below.
            switch (_matchType)
            {
               case PREDECESSOR:
                  matches = criteria.passesFilters(parent);
                  break;
               case SUCCESSOR:
                  matches = criteria.passesFilters(child);
                  break;
               case EITHER:
                  matches = criteria.passesFilters(parent) || criteria.passesFilters(child);
                  break;
               case BOTH:
               // Any unlisted value is treated like BOTH.
               default:
                  matches = criteria.passesFilters(parent) && criteria.passesFilters(child);
                  break;
            }
            // Only failing constraints are collected.
            if (!matches)
            {
               _prefiltered.add(constraint);
            }
         }
         GraphReductionReport.this.setPrefilteredRows(_prefiltered);

         // Reapplies the column auto-filters on top of the new prefiltered set when a manager is
         // present, then tells the table that all data changed.
         if (_autoFilterManager != null)
            _autoFilterManager.getAutoFilterFeature().reapplyFilters();
         fireTableDataChanged();
      }

      @Override
      public int getColumnCount()
      {
         // Column count, names and classes come from the two parallel static arrays, so a new
         // column needs an entry in both and a matching case in getValue.
         return COLUMN_NAMES.length;
      }

      @Override
      public String getColumnName(int columnIndex)
      {
         return COLUMN_NAMES[columnIndex];
      }

      @Override
      public Class<?> getColumnClass(int columnIndex)
      {
         return COLUMN_CLASSES[columnIndex];
      }

      @Override
      protected Object getValue(ReportRedundantConstraint redundantConstraint, int columnIndex)
      {
         // Index 0 is the remove checkbox, 1 and 2 are display names of the parent and child, 3 is
         // the formatted path, 4 to 6 are properties of the original constraint, and 7 and 8 are
         // the soft flags; any other index yields null.
         switch (columnIndex)
         {
            case 0:
               return redundantConstraint.isSelected();
            case 1:
               return formatElement(redundantConstraint.getParentId());
            case 2:
               return formatElement(redundantConstraint.getChildId());
            case 3:
               return formatPath(redundantConstraint);
            case 4:
               // These properties are read from the constraint element that
               // ReportRedundantConstraint looked up when it was built.
               return redundantConstraint._origConstraint.getPropertyValue("relation");
            case 5:
               return redundantConstraint._origConstraint.getPropertyValue("justification");
            case 6:
               return redundantConstraint._origConstraint.getPropertyValue("note");
            case 7:
               return redundantConstraint.isConstraintSoft();
            case 8:
               return redundantConstraint.isPathSoft();
            default:
               return null;
         }
      }

      private String formatElement(Identifier id)
      {
         // Converts an identifier to its element in the GUI data model and asks the terminology
         // manager for that element's display name.
         GuiModelElementWrapper element = GuiFacade.getGuiDataModel().getElement(id);
         return GuiFacade.getTerminologyManager().getDisplayName(element);
      }

      private String formatPath(RedundantConstraint constraint)
      {
         // A path of three jobs becomes their three display names joined by ", ". A constraint
         // without a path is labelled "self-referential" when parent and child are equal, and
         // "duplicate" otherwise.
         StringBuilder pathString = new StringBuilder();
         if (constraint.getAlternatePath() != null)
         {
            boolean first = true;
            for (Identifier pathId : constraint.getAlternatePath())
            {
               if (!first)
                  pathString.append(", ");
               first = false;
               pathString.append(formatElement(pathId));
            }
         }
         else if (Objects.equal(constraint.getParentId(), constraint.getChildId()))
         {
            // Objects.equal tolerates null identifiers, so this comparison cannot throw.
            pathString.append("self-referential");
         }
         else
         {
            pathString.append("duplicate");
         }
         return pathString.toString();
      }

      public boolean isSelected(int selRow)
      {
         // Row indexes passed to these helpers are model indexes; the renderers convert view rows
         // before calling in.
         ReportRedundantConstraint redundantConstraint = getRow(selRow);
         return redundantConstraint.isSelected();
      }

      public void setSelected(int selRow, boolean selected)
      {
         ReportRedundantConstraint redundantConstraint = getRow(selRow);
         redundantConstraint.setSelected(selected);
         // Only column 0 changes, so only that cell is repainted.
         fireTableCellUpdated(selRow, 0);
      }

      public void setRemoved(int row, boolean removed)
      {
         ReportRedundantConstraint redundantConstraint = getRow(row);
         redundantConstraint.setRemoved(removed);
         // The whole row is refreshed because the removed flag changes the font of the text cells
         // and hides the checkbox.
         fireTableRowsUpdated(row, row);
      }

      public boolean isRemoved(int row)
      {
         ReportRedundantConstraint redundantConstraint = getRow(row);
         return redundantConstraint.isRemoved();
      }

      @Override
      public boolean isCellEditable(int row, int column)
      {
         // Only the remove checkbox can be edited, and only until the row's constraint has been
         // removed.
         if (column == 0 && !isRemoved(row))
            return true;
         return false;
      }

      @Override
      public void setValueAt(Object value, int row, int column)
      {
         if (column == 0)
         {
            // Column 0 is declared Boolean in COLUMN_CLASSES, so the editor supplies a Boolean
            // here; edits to other columns are ignored.
            setSelected(row, (Boolean) value);
         }
      }

      public void setMatchType(MatchType matchType)
      {
         // Recomputes only when the value actually changes, so selecting the radio button that is
         // already active costs nothing.
         if (_matchType != matchType)
         {
            _matchType = matchType;
            updateTableData();
         }
      }
   }

   public static final String REPORT_NAME = "Redundant Constraint Report";
   private static final String REMOVE_COLUMN = "Remove";
   private static final String PREDECESSOR_COLUMN = "Predecessor";
   private static final String SUCCESSOR_COLUMN = "Successor";
   private static final String ALTERNATE_PATH_COLUMN = "Alternate Path";
   private static final String REL_TYPE = "Relation";
   private static final String JUSTIFICATION = "Justification";
   private static final String NOTES = "Notes";
   private static final String CONSTRAINT_IS_PREFERENCE = "Constraint is Preference";
   private static final String ALT_PATH_INCLUDES_PREFERENCE = "Alt Path Includes Preference";
   /**
    * Order must match the switch in getValue and the entries of COLUMN_CLASSES; REMOVE_COLUMN is
    * also used to look up the checkbox column for its renderer.
    */
   private static final String[] COLUMN_NAMES
      = { REMOVE_COLUMN, PREDECESSOR_COLUMN, SUCCESSOR_COLUMN, ALTERNATE_PATH_COLUMN, REL_TYPE, JUSTIFICATION,NOTES,CONSTRAINT_IS_PREFERENCE, ALT_PATH_INCLUDES_PREFERENCE };

   /**
    * The Boolean entries make JTable draw columns 0, 7 and 8 as checkboxes.
    */
   private static final Class<?>[] COLUMN_CLASSES = new Class<?>[]
   {
      Boolean.class,
      String.class,
      String.class,
      String.class,
      String.class,
      String.class,
      String.class,
      Boolean.class,
      Boolean.class
   };

   /**
    * Static, so every PositionMemoryDialog built by this report receives the same Rectangle
    * instance.
    */
   private static final Rectangle _savedBounds = new Rectangle();

   private JDialog _dialog;
   private FilterDefinitionDialog _filterDialog;
   private RedundantConstraintTableModel _tableModel;
   private TableSorter _tableSorter;

   public GraphReductionReport(boolean subscribe)
   {
      super(subscribe);
   }

   @Override
   public void generateReport(AuroraMessage message)
   {
      // first reset any existing redundant paths
      List<GuiModelElementWrapper> constraints = GuiFacade.getGuiDataModel().getElementsOfType("constraint");
      // Clears paths left by an earlier run on each temporal constraint; without this, the append
      // further down would add this run's paths to the old ones.
      for (GuiModelElementWrapper constraintEl : constraints)
      {
         if (!(constraintEl instanceof TemporalConstraintWrapper))
            continue;
         TemporalConstraintWrapper temporalConstraint = (TemporalConstraintWrapper) constraintEl;
         temporalConstraint.setRedundantPaths(null);
      }

      // Holds the redundant constraints carried by the message
      List<RedundantConstraint> redundantConstraints = (List) message.getField("redundantConstraints");

      // Non-modal 1000 by 500 dialog owned by the main window.
      _dialog = new PositionMemoryDialog(GuiFacade.getMainWindow(), getReportName(),
            false, 1000, 500, _savedBounds);
      ActiveFilterInfo filterInfo = new ActiveFilterInfo();

      SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
      // The job filter runs over the flow tree data of the current GUI model.
      TreeFilterer filter = new TreeFilterer(dataModel.getFlowTreeData());
      filterInfo.setCurrentFilter(filter);
      FiltrationContext filtrationContext = FiltrationContextFactory.create("QueryFilter");

      List<ReportRedundantConstraint> allConstraints = new ArrayList<ReportRedundantConstraint>(redundantConstraints.size());
      // wrap each redundant constraint for the report and add it to a list
      for (RedundantConstraint constraint : redundantConstraints)
      {
         // Every redundant constraint gets a row, even when its element below is not a temporal
         // constraint and so gets no path recorded.
         allConstraints.add(new ReportRedundantConstraint(constraint));

         // associate the alternate path with the constraint
         GuiModelElementWrapper constraintEl = dataModel.getElement(constraint.getConstraintId());
         if (!(constraintEl instanceof TemporalConstraintWrapper))
            continue;
         TemporalConstraintWrapper temporalConstraint = (TemporalConstraintWrapper) constraintEl;
         List<List<Identifier>> redundantPaths = temporalConstraint.getRedundantPaths();
         if (redundantPaths == null)
         {
            // Arrays.asList turns the single path into a one-element list of paths; it is copied
            // into an ArrayList because the fixed-size list from Arrays.asList would reject the
            // add used when the same constraint appears again.
            temporalConstraint.setRedundantPaths(new ArrayList<List<Identifier>>(Arrays.asList(constraint.getAlternatePath())));
         }
         else
         {
            // A second record for the same constraint identifier appends its path, so one wrapper
            // can hold several alternate paths.
            redundantPaths.add(constraint.getAlternatePath());
         }
      }

      // creates new table of filtered elements
      _tableModel = new RedundantConstraintTableModel(allConstraints, filterInfo, filtrationContext);

      // The table built by the superclass has a TableSorter as its model, kept so renderers can
      // map sorted view rows back to model rows.
      JTable table = getTable(_tableModel);
      _tableSorter = (TableSorter) table.getModel();

      JComponent reportPane = getTablePane(table);

      // Italicize removed rows
      table.setDefaultRenderer(String.class, new ItalicizeRemovedRowsRenderer());

      // Hide checkboxes for removed rows
      table.getColumn(REMOVE_COLUMN).setCellRenderer(new HideRemovedRowsRenderer(table.getDefaultRenderer(Boolean.class)));

      GuiUtil.setPreferredColumnWidths(table);

      // Create buttons
      JPanel buttonPane = new JPanel();
      JButton removeButton = new JButton("Remove Constraints");
      removeButton.addActionListener(new RemoveConstraintsAction());
      removeButton.setEnabled(!redundantConstraints.isEmpty()); // Enable 'Remove Constraints' only if there are redundant constraints
      JButton closeButton = new JButton("Close");
      closeButton.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent e)
         {
            // Hiding and disposing releases the dialog; the next report builds a new one.
            _dialog.setVisible(false);
            _dialog.dispose();
         }
      });

      buttonPane.add(removeButton);
      buttonPane.add(closeButton);

      JPanel contentPane = new JPanel(new BorderLayout());
      contentPane.add(reportPane, BorderLayout.CENTER);
      contentPane.add(buttonPane, BorderLayout.SOUTH);

      _dialog.setContentPane(contentPane);
      _dialog.setVisible(true);
   }

   @Override
   protected JToolBar getToolBar(JTable table)
   {
      // The filter button toggles the filter dialog: a click while it is visible closes and
      // forgets it, and any other click builds a fresh one.
      JButton filters = new JButton("Define Filters");
      filters.setToolTipText("Determine which jobs will be included in this display");
      filters.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent e)
         {
            if (_filterDialog != null && _filterDialog.isVisible())
            {
               _filterDialog.setVisible(false);
               _filterDialog.dispose();
               _filterDialog = null;
            }
            else
            {
               // The dialog edits the same filter info and context the table model listens to, so
               // each criteria change re-filters the rows straight away.
               FiltrationContext context = _tableModel._filtrationContext;
               ActiveFilterInfo filterInfo = _tableModel._filterInfo;
               _filterDialog = new AnyAllFilterDialog(_dialog, "Filter Redundant Constraints by Job", filterInfo, context, false);
               filterInfo.refreshFilteredData();

               // Places the filter dialog just under the toolbar button and 3 pixels inside the
               // report dialog's edges. With the report at (100, 50), size 1000 by 500, and the
               // button's bottom at screen y 120, the bounds are x 103, y 120, width 1097 minus
               // 103 = 994, height 547 minus 120 = 427.
               Point startPoint = new Point(_dialog.getLocationOnScreen().x + 3, filters.getLocationOnScreen().y + filters.getHeight());
               Point endPoint = new Point(_dialog.getX() + _dialog.getWidth() - 3, _dialog.getY() + _dialog.getHeight() - 3);

               _filterDialog.setBounds(startPoint.x, startPoint.y, endPoint.x - startPoint.x, endPoint.y - startPoint.y);
               _filterDialog.setVisible(true);
            }
         }
      });

      JButton selectAll = new JButton("All");
      selectAll.setToolTipText("Select all redundant constraints for removal");
      selectAll.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent e)
         {
            // Walks model rows and marks each one, including rows already removed; the remove
            // action skips those anyway.
            for (int i = 0; i < _tableModel.getRowCount(); i++)
               _tableModel.setSelected(i, true);
         }
      });

      JButton selectNone = new JButton("None");
      selectNone.setToolTipText("Select no redundant constraints for removal");
      selectNone.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent e)
         {
            for (int i = 0; i < _tableModel.getRowCount(); i++)
               _tableModel.setSelected(i, false);
         }
      });

      JButton selectInverse = new JButton("Inverse");
      selectInverse.setToolTipText("Select currently unselected redundant constraints for removal");
      selectInverse.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent e)
         {
            // Flips every row's flag, so checked rows become unchecked and the other way round.
            for (int i = 0; i < _tableModel.getRowCount(); i++)
               _tableModel.setSelected(i, !_tableModel.isSelected(i));
         }
      });

      // The superclass toolbar is built first and these buttons are appended after a separator.
      JToolBar toolbar = super.getToolBar(table);
      toolbar.addSeparator();
      toolbar.add(filters);
      toolbar.addSeparator();
      toolbar.add(selectAll);
      toolbar.add(selectNone);
      toolbar.add(selectInverse);

      return toolbar;
   }

   /**
    * Sets each String cell's font to italic when its model row is removed and to plain otherwise.
    */
   private class ItalicizeRemovedRowsRenderer extends DefaultTableCellRenderer
   {
      private static final long serialVersionUID = -1342433471220638373L;


      @Override
      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
      {
         Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
         // The renderer gets a view row, which differs from the model row once the table is
         // sorted, so it is mapped through the sorter before asking about the removed flag.
         boolean removed = _tableModel.isRemoved(_tableSorter.modelIndex(row));
         setFont(getFont().deriveFont(removed ? Font.ITALIC : Font.PLAIN));
         return component;
      }
   }

   /**
    * Draws a removed row's checkbox cell as an empty panel and otherwise returns the wrapped
    * renderer's component.
    */
   private class HideRemovedRowsRenderer extends JPanel implements TableCellRenderer
   {
      private static final long serialVersionUID = -854496805237162325L;
      private final TableCellRenderer _wrapped;

      public HideRemovedRowsRenderer(TableCellRenderer wrapped)
      {
         _wrapped = wrapped;
      }

      @Override
      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
      {
         // The wrapped renderer is called first so its background and border, which reflect
         // selection and focus, can be copied onto the blank panel.
         JComponent wrappedComponent = (JComponent) _wrapped.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

         if (_tableModel.isRemoved(_tableSorter.modelIndex(row)))
         {
            setBackground(wrappedComponent.getBackground());
            setBorder(wrappedComponent.getBorder());
            // Returning this panel shows no checkbox while keeping the row's highlight.
            return this;
         }
         else
            return wrappedComponent;
      }
   }

   @Override
   public String getReportName()
   {
      return REPORT_NAME;
   }

   @Override
   protected void respondToUserSelection(JTable table, int selRow)
   {
      // A selected row navigates to the constraint's predecessor, using the best available view.
      RedundantConstraint redundantConstraint = _tableModel.getRow(selRow);
      if (redundantConstraint == null)
         return;

      Identifier selectedId = redundantConstraint.getParentId();
      GuiModelElementWrapper element = GuiFacade.getGuiDataModel().getElement(selectedId); // convert selected Id to selected element
      NavigableElementHelper navHelper = new NavigableElementHelper(element);
      navHelper.selectElementBestAvailable(_dialog);
   }

   @Override
   protected void showPopupMenu(JTable table, MouseEvent me, int selIndex)
   {
      // Builds a context menu for one row with tree, window and plot actions for its predecessor,
      // successor and alternate path.
      RedundantConstraint redundantConstraint = _tableModel.getRow(selIndex);
      if (redundantConstraint == null)
         return;

      JPopupMenu popupMenu = new JPopupMenu();

      JMenuItem item = new JMenuItem("Find Predecessor in Selected Tree");
      GuiModelElementWrapper element = GuiFacade.getGuiDataModel().getElement(redundantConstraint.getParentId()); // convert selected Id to selected element
      NavigableElementHelper clnm = new NavigableElementHelper(element);
      item.addActionListener(new SelectInFlowTree(clnm));
      // Tree search is offered only when the element exists in the tree.
      item.setEnabled(clnm.elementIsInTree());
      popupMenu.add(item);

      item = new JMenuItem("Find Successor in Selected Tree");
      element = GuiFacade.getGuiDataModel().getElement(redundantConstraint.getChildId());
      clnm = new NavigableElementHelper(element);
      item.addActionListener(new SelectInFlowTree(clnm));
      item.setEnabled(clnm.elementIsInTree());
      popupMenu.add(item);

      item = new JMenuItem("Open Predecessor in New Window");
      item.addActionListener(new ShowInPopup(redundantConstraint.getParentId()));
      popupMenu.add(item);

      item = new JMenuItem("Open Successor in New Window");
      item.addActionListener(new ShowInPopup(redundantConstraint.getChildId()));
      popupMenu.add(item);

      popupMenu.add(new JPopupMenu.Separator());

      item = new JMenuItem("Select Constraint on Plot");
      item.addActionListener(new SelectConstraintOnPlot(redundantConstraint.getConstraintId()));
      popupMenu.add(item);

      item = new JMenuItem("Select All " + getActivityString() + " on Plot");
      // The path may be null for duplicate and self-referential rows; SelectOnPlot then selects
      // nothing.
      item.addActionListener(new SelectOnPlot(redundantConstraint.getAlternatePath()));
      popupMenu.add(item);

      popupMenu.show(me.getComponent(), me.getX(), me.getY());
   }

   protected String getActivityString()
   {
      // The domain's translated type name for "activity" is used in the menu label.
      String actTypeForDomain = GuiFacade.getTerminologyManager().getTranslatedTypeName("activity", true);
      return actTypeForDomain;
   }

   private static class SelectInFlowTree implements ActionListener
   {
      private final NavigableElementHelper _navHelper;

      public SelectInFlowTree(NavigableElementHelper navHelper)
      {
         _navHelper = navHelper;
      }

      @Override
      public void actionPerformed(ActionEvent e)
      {
         // Delegates to the helper built for the predecessor or successor element.
         _navHelper.selectElementInTree();
      }
   }

   private static class ShowInPopup implements ActionListener
   {
      private final Identifier _id;

      public ShowInPopup(Identifier id)
      {
         _id = id;
      }

      @Override
      public void actionPerformed(ActionEvent e)
      {
         GuiModelElementWrapper element = GuiFacade.getGuiDataModel().getElement(_id); // convert selected Id to selected element
         // The clicked menu item is the component the popup dialog is shown relative to.
         new NavigableElementHelper(element).showElementInPopupDialog((Component) e.getSource());
      }
   }

   private static class SelectOnPlot implements ActionListener
   {
      private final List<Identifier> _path;

      public SelectOnPlot(List<Identifier> path)
      {
         _path = path;
      }

      @Override
      public void actionPerformed(ActionEvent e)
      {
         // Does nothing unless the main tab's current plugin is a plot plugin.
         MainSchedulingTab tab = (MainSchedulingTab) GuiFacade.getGui().getMainTab();
         if (tab.getPlugin() instanceof AbstractPlotPlugin)
         {
            AbstractPlotPlugin plugin = (AbstractPlotPlugin) tab.getPlugin();
            PlotSelectionModel selectionModel = plugin.getPlotPanel().getSelectionModel();
            PlotLogic plotLogic = plugin.getPlotLogic();
            List<PlotElement> elements = new ArrayList<>();
            // duplicate and self-referential constraints have no alternate path
            if (_path != null)
            {
               for (Identifier id : _path)
               {
                  // Each path identifier maps to a plot entity, and all of that entity's plot
                  // elements are selected.
                  PlotEntity entity = plotLogic.lookupEntity(id);
                  elements.addAll(entity.getPlotElements());
               }
            }
            // With no path the list stays empty, so the plot selection is set to nothing.
            selectionModel.setSelection(elements, false);
         }
      }
   }

   private static class SelectConstraintOnPlot implements ActionListener
   {
      private final Identifier _constraintId;

      public SelectConstraintOnPlot(Identifier constraintId)
      {
         _constraintId = constraintId;
      }

      @Override
      public void actionPerformed(ActionEvent e)
      {
         MainSchedulingTab tab = (MainSchedulingTab) GuiFacade.getGui().getMainTab();
         if (tab.getPlugin() instanceof AbstractPlotPlugin)
         {
            AbstractPlotPlugin plugin = (AbstractPlotPlugin) tab.getPlugin();
            ConstraintSelectionModel constraintModel = null;
            // Only PERT and Gantt plot panels have a constraint layer; for any other panel
            // constraintModel stays null and nothing is selected.
            if (plugin.getPlotPanel() instanceof PertPlotPanel)
            {
               PertPlotPanel panel = (PertPlotPanel) plugin.getPlotPanel();
               constraintModel = panel.getConstraintLayer().getSelectionModel();
            }
            else if (plugin.getPlotPanel() instanceof GanttPlotPanel)
            {
               GanttPlotPanel panel = (GanttPlotPanel) plugin.getPlotPanel();
               constraintModel = panel.getConstraintLayer().getSelectionModel();
            }
            if (constraintModel != null)
            {
               SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
               ConstraintWrapper constraint = dataModel.getConstraint(_constraintId);
               constraintModel.setSelectedConstraint(constraint);
            }
         }
      }
   }

   // **************************************************************************
   // INNER CLASS - RemoveConstraintsAction
   // **************************************************************************
   private class RemoveConstraintsAction implements ActionListener
   {
      @Override
      public void actionPerformed(ActionEvent e)
      {
         // Builds one destroy message for all checked rows that have not been removed yet.
         List<Identifier> rawConstraints = new ArrayList<Identifier>();
         AuroraMessage aMessage = new AuroraMessage("GuiDestroyConstraints");

         for (int i = 0; i < _tableModel.getRowCount(); i++)
         {
            RedundantConstraint redundantConstraint = _tableModel.getRow(i);

            boolean selected = _tableModel.isSelected(i);
            boolean removed = _tableModel.isRemoved(i);

            // Already removed rows are skipped, so clicking the button twice never sends an
            // identifier twice.
            if (selected && !removed)
            {
               rawConstraints.add(redundantConstraint.getConstraintId());

               // The row is marked removed and unchecked, which italicizes it and hides its
               // checkbox.
               _tableModel.setRemoved(i, true);
               _tableModel.setSelected(i, false);
            }
         }

         // The message is sent even when the list is empty.
         aMessage.setField("constraints", rawConstraints);
         GuiFacade.getDispatcher().sendMessage(aMessage);

         // With five rows, three checked and one of those removed earlier, two identifiers are
         // sent and the dialog reports 2.
         String message = String.format("Graph reduction removed %d redundant constraints", rawConstraints.size());
         JOptionPane.showConfirmDialog(_dialog, message, "Removed Constraints", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
      }
   }

   // **************************************************************************
   // STATIC CLASS - ReportRedundantConstraint
   // **************************************************************************
   static public class ReportRedundantConstraint extends RedundantConstraint
   {
      private static final long serialVersionUID = 5293974878687285428L;

      /**
       * Every row starts checked, so clicking Remove without changes removes every listed
       * constraint.
       */
      private boolean _selected = true;
      private boolean _removed = false;
      /**
       * The data-model element for the constraint, looked up once here and used for the relation,
       * justification and note columns.
       */
      private GuiModelElementWrapper _origConstraint;

      public ReportRedundantConstraint(RedundantConstraint constraint)
      {
         // The superclass is built from the given redundant constraint, and its constraint
         // identifier is then used to find the element.
         super(constraint);
         _origConstraint = GuiFacade.getGuiDataModel().getElement(constraint.getConstraintId());
      }

      public boolean isSelected()
      {
         return _selected;
      }

      public void setSelected(boolean selected)
      {
         _selected = selected;
      }

      public boolean isRemoved()
      {
         return _removed;
      }

      public void setRemoved(boolean removed)
      {
         _removed = removed;
      }
   }

   // **************************************************************************
   // NESTED CLASS - AnyAllFilterDialog
   // **************************************************************************
   private class AnyAllFilterDialog extends FilterDefinitionDialog
   {
      private static final long serialVersionUID = -8020522871849145277L;

      public AnyAllFilterDialog(Dialog owner, String title, FilterInfo filterInfo, FiltrationContext filtrationContext, boolean modal)
            throws HeadlessException
      {
         super(owner, title, filterInfo, filtrationContext, modal);
      }

      @Override
      protected JComponent layoutComponents()
      {
         // Wraps the standard filter layout with the match-type radio panel.
         return new AnyAllWrapperPanel(super.layoutComponents());
      }
   }

   // static so it will persist across invocations
   static MatchType _matchType = null;

   // **************************************************************************
   // NESTED CLASS - AnyAllWrapperPanel
   // **************************************************************************
   private class AnyAllWrapperPanel extends JPanel
   {
      private static final long serialVersionUID = 3680925992472370301L;

      /**
       * Puts the wrapped filter layout in the centre and a row of four match-type radio buttons
       * below it.
       */
      @SuppressWarnings("synthetic-access")
      public AnyAllWrapperPanel(JComponent wrapped)
      {
         super(new BorderLayout());
         JRadioButton pred = new JRadioButton("Predecessor");
         JRadioButton succ = new JRadioButton("Successor");
         JRadioButton any = new JRadioButton("Either");
         JRadioButton all = new JRadioButton("Both");
         ItemListener listener = new ItemListener()
         {
            @Override
            public void itemStateChanged(ItemEvent e)
            {
               // A change fires a deselect for the old button and a select for the new one; only
               // the select is acted on.
               if (e.getStateChange() == ItemEvent.SELECTED)
               {
                  MatchType matchType;
                  if (e.getSource() == pred)
                  {
                     matchType = MatchType.PREDECESSOR;
                  }
                  else if (e.getSource() == succ)
                  {
                     matchType = MatchType.SUCCESSOR;
                  }
                  else if (e.getSource() == any)
                  {
                     matchType = MatchType.EITHER;
                  }
                  else
                  {
                     matchType = MatchType.BOTH;
                  }
                  // Stored in the static field first so the choice survives this dialog, then
                  // applied to the current table model.
                  _matchType = matchType;
                  _tableModel.setMatchType(matchType);
               }
            }
         };

         // Listeners are attached before the initial selection below, so that selection also
         // pushes its match type into the table model; on first use "Both" is selected and the
         // model switches from its EITHER default to BOTH.
         pred.addItemListener(listener);
         succ.addItemListener(listener);
         any.addItemListener(listener);
         all.addItemListener(listener);
         ButtonGroup group = new ButtonGroup();
         group.add(pred);
         group.add(succ);
         group.add(any);
         group.add(all);

         // No earlier choice selects "Both"; otherwise the remembered choice is restored.
         if (_matchType == null)
            all.setSelected(true);
         else if (MatchType.PREDECESSOR.equals(_matchType))
            pred.setSelected(true);
         else if (MatchType.SUCCESSOR.equals(_matchType))
            succ.setSelected(true);
         else if (MatchType.EITHER.equals(_matchType))
            any.setSelected(true);
         else if (MatchType.BOTH.equals(_matchType))
            all.setSelected(true);

         Box box = Box.createHorizontalBox();
         box.add(new JLabel("Match:"));
         box.add(pred);
         box.add(succ);
         box.add(any);
         box.add(all);
         JPanel husk = new JPanel();
         husk.add(box);
         // The radio row sits in a lowered bevel border to set it apart from the filter definition
         // above.
         husk.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
         add(wrapped, BorderLayout.CENTER);
         add(husk, BorderLayout.SOUTH);
      }
   }
}
