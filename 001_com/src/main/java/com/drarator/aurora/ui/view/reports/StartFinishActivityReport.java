/*
 * Task report that lists only activities lacking predecessors or successors. passesFilter picks
 * the elements, and each one becomes a NetworkHealthRow. NetworkHealthTableModel shows five fixed
 * columns. The rows classify each activity's constraint status and read the control station and
 * line number from the parent flow.
 */
package com.drarator.aurora.ui.view.reports;

import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;

import java.util.List;

public class StartFinishActivityReport extends TaskReport {

  public static final String REPORT_NAME = "Start/Finish Activities";

  public static final String EVENT_ID_COLUMN = "Event ID";
  public static final String CONSTRAINT_STATUS_COLUMN = "Constraint Status";
  public static final String EVENT_TYPE_COLUMN = "Event Type";
  public static final String CS_COLUMN = "Control Station";
  public static final String LN_COLUMN = "Line #";

  public StartFinishActivityReport(boolean subscribe) {
    super(subscribe);
  }

  public String getReportName() {
    return REPORT_NAME;
  }

  public Pair<String, String> getCommentary() {
    String shortHint = "Displays information about activities that have either no predecessors or no successors";
    String longHint = null;
    return new Pair<String, String>(shortHint, longHint);
  }

  protected boolean passesFilter(GuiModelElementWrapper el) {
    if (el instanceof ActivityWrapper) {
      ActivityWrapper activity = (ActivityWrapper) el;
      // An activity with both lists empty also passes and is shown as "isolated". Non-activity
      // elements are always excluded.
      if ((activity.getPredecessors().size() == 0) || (activity.getSuccessors().size() == 0)) {
        return true;
      }
    }
    return false;
  }

  protected TaskElementRow createRow(GuiModelElementWrapper el) {
    return new NetworkHealthRow(el);
  }

  @Override
  protected ElementTableModel createModel(List<TaskElementRow> rows) {
    return new NetworkHealthTableModel(rows);
  }

  protected class NetworkHealthTableModel extends ElementTableModel {

    /**
     * The array's order defines the column indices used by getColumnName and getColumnCount.
     */
    String[] COLUMN_NAMES = {EVENT_ID_COLUMN, CONSTRAINT_STATUS_COLUMN, EVENT_TYPE_COLUMN, CS_COLUMN, LN_COLUMN};

    public NetworkHealthTableModel(List<TaskElementRow> allRows) {
      super(allRows);
      // Maps the displayed names to model properties: Event ID to the primary id property and
      // Event Type to "job type".
      registerNameTranslation(EVENT_ID_COLUMN, _primaryIdProperty);
      registerNameTranslation(EVENT_TYPE_COLUMN, "job type");
    }

    public String getColumnName(int column) {
      return COLUMN_NAMES[column];
    }

    public int getColumnCount() {
      return COLUMN_NAMES.length;
    }

    /**
     * The translated property name picks the class: "start date" gives ShaiCalendar, the
     * line-number column gives Integer and anything else gives String.
     */
    public Class<?> getColumnClass(int columnIndex) {
      String propertyName = getPropertyName(columnIndex);
      if ("start date".equals(propertyName)) {
        return ShaiCalendar.class;
      }
      if (LN_COLUMN.equals(propertyName)){
        return Integer.class;
      }
      return String.class;
    }

  }

  public class NetworkHealthRow extends TaskElementRow {

    public NetworkHealthRow(GuiModelElementWrapper element) {
      super(element);
    }

    /**
     * For example, 0 predecessors and 3 successors gives "no predecessors", and 0 and 0 gives
     * "isolated". Any predecessors give "no successors", since filtered rows must lack one side.
     * Non-activities give null.
     */
    public String getConstraintStatus() {
      if (_element instanceof ActivityWrapper) {
        ActivityWrapper activity = (ActivityWrapper) _element;
        if (activity.getPredecessors().size() == 0) {
          if (activity.getSuccessors().size() == 0) {
            return "isolated";
          } else {
            return "no predecessors";
          }
        } else {
          return "no successors";
        }
      }
      return null;
    }


    public Object getValue(String propertyName) {
      // Uses the same classification as getConstraintStatus. For a non-activity element it falls
      // through to super.getValue.
      if (CONSTRAINT_STATUS_COLUMN.equals(propertyName)) {
        if (_element instanceof ActivityWrapper) {
          ActivityWrapper activity = (ActivityWrapper) _element;
          if (activity.getPredecessors().size() == 0) {
            if (activity.getSuccessors().size() == 0) {
              return "isolated";
            } else {
              return "no predecessors";
            }
          } else {
            return "no successors";
          }
        }
      } else if (CS_COLUMN.equals(propertyName)) {
        // A row without a parent flow shows an empty string in the control station and line-number
        // columns.
        if (_parentFlow == null) {
          return "";
        }
        return _parentFlow.getPropertyValue("control station");
      } else if (LN_COLUMN.equals(propertyName)) {
        if (_parentFlow == null) {
          return "";
        }
        return _parentFlow.getPropertyValue("line number");
      }
      return super.getValue(propertyName);
    }
  }
}
