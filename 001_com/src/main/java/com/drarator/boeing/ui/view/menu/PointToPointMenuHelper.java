/*
 * Keeps point-to-point job selection state across separate context-menu openings. The first pick
 * is stored, the second pick sends a report message with both activity ids and clears the stored
 * pick, and cancel clears it too. addMenuItems reads that state each time to choose which items to
 * offer and whether they are enabled. Reports are requested by sending a show-report message
 * through the GUI dispatcher.
 */
package com.drarator.boeing.ui.view.menu;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.view.menu.ContextMenuBuilder;
import com.drarator.aurora.ui.view.reports.Report;
import com.drarator.aurora.util.RunnableAction;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.List;

public class PointToPointMenuHelper {

  private static final String SELECT_JOB_1_TEXT = "Select First Job for Point-to-Point Analysis";
  private static final String SELECT_JOB_2_TEXT = "Select Second Job for Point-to-Point Analysis";
  private static final String CANCEL_SELECTION_TEXT = "Cancel Selection for Point-to-Point Analysis";

  /**
   * The first selected job; null means no selection is pending, so the next menu offers "Select
   * First Job".
   */
  private ActivityWrapper _pointToPointAnalysisJob1;

  public void addMenuItems(ActivityWrapper activity, BoeingContextMenuBuilder.MenuItemAdder menuItemAdder) {

    // Only one select item is added per menu: the first-job item when nothing is pending,
    // otherwise the second-job item.
    if (_pointToPointAnalysisJob1 == null) {
      RunnableAction selectAction = new RunnableAction(SELECT_JOB_1_TEXT,
                                                       () -> selectFirstJobForPointToPointAnalysis(activity));
      menuItemAdder.add(selectAction,
             true,
             false,
             ContextMenuBuilder.Category.REPORT);
    } else {
      RunnableAction selectAction = new RunnableAction(SELECT_JOB_2_TEXT,
                                                       () -> selectSecondJobForPointToPointAnalysis(activity));
      // we disable this option if the activity would be the same as activity 1:
      final boolean enabled = activity != _pointToPointAnalysisJob1;
      menuItemAdder.add(selectAction, enabled, false, ContextMenuBuilder.Category.REPORT);
    }

    RunnableAction cancelAction = new RunnableAction(CANCEL_SELECTION_TEXT, this::cancelFirstSelectionForPointToPointAnalysis);
    // It should only be an enabled option if job 1 was already selected.
    final boolean enabled = _pointToPointAnalysisJob1 != null;
    menuItemAdder.add(cancelAction, enabled, false, ContextMenuBuilder.Category.REPORT);

  }

  private void selectFirstJobForPointToPointAnalysis(ActivityWrapper activity) {
    _pointToPointAnalysisJob1 = activity;
  }

  /**
   * The list order follows the order of selection, first then second; the stored pick is cleared
   * afterwards so the next menu starts over.
   */
  private void selectSecondJobForPointToPointAnalysis(ActivityWrapper activity) {
    final List<Identifier> idList = new ArrayList<>(2);
    idList.add(_pointToPointAnalysisJob1.getUniqueName());
    idList.add(activity.getUniqueName());
    generateReport(idList);
    _pointToPointAnalysisJob1 = null;
  }

  /**
   * The receiver of SHOW_REPORT_MESSAGE picks the report by its name field and reads the ids from
   * the "activities" field.
   */
  private void generateReport(List<Identifier> idList) {
    AuroraMessage message = new AuroraMessage(Report.SHOW_REPORT_MESSAGE);
    message.setField(Report.REPORT_NAME_FIELD, "Point-to-point Jobs Report");
    message.setField("activities", idList);
    GuiFacade.getDispatcher().sendMessage(message);
  }


  /**
   * Besides clearing the pending pick, this also sends the report message, with a single
   * UNKNOWN_ID entry as its activity list.
   */
  private void cancelFirstSelectionForPointToPointAnalysis() {
    _pointToPointAnalysisJob1 = null;
    List<Identifier> idList = new ArrayList<>(1);
    idList.add(Identifier.UNKNOWN_ID);
    generateReport(idList);
  }
}
