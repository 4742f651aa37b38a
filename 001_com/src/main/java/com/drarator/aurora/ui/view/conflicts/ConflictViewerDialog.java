/*
 * Shows the scheduling model's conflicts in a shared dialog with tabs, either for the whole
 * schedule or for one element's id. Each display call rebuilds every tab. It shows ordered,
 * by-resource and by-activity views, then one tab per conflict type in the ConflictManager's
 * display order. Conflicts come from the manager, are optionally filtered by participant id, and
 * are split into resource and task groups by looking up each participant in the data model. Each
 * tab is a ConflictsPanel subclass that gets its list through setConflicts after being added.
 */
package com.drarator.aurora.ui.view.conflicts;

import com.drarator.aurora.model.conflicts.Conflict;
import com.drarator.aurora.model.conflicts.ResourceRequirementConflict;
import com.drarator.aurora.ui.logic.ConflictManager;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.SchedulableWrapper;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.ui.view.tabs.HighlightedTabbedPane;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.terminology.TerminologyManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;

public class ConflictViewerDialog extends HighlightedDialog {

  /**
   * Created on the first getInstance call and kept for the rest of the run.
   */
  private static ConflictViewerDialog _singleton;

  protected SchedulingGuiDataModel _dataModel;

  protected JLabel _idLabel;

  protected JTabbedPane _conflictTabs;

  /**
   * Only the first call's dataModel is used. Later calls return the existing dialog and ignore
   * their argument.
   */
  public static ConflictViewerDialog getInstance(
      SchedulingGuiDataModel dataModel) {
    if (_singleton == null) {
      _singleton = new ConflictViewerDialog(dataModel);
    }
    return _singleton;
  }

  protected ConflictViewerDialog(SchedulingGuiDataModel dataModel) {
    // The dialog is owned by the main window and titled "Conflicts".
    super(GuiFacade.getMainWindow(), "Conflicts", false);
    _dataModel = dataModel;

    initGraphics();
  }

  protected void initGraphics() {
    // The tabbed pane is created once here and emptied and refilled on each display call.
    JTabbedPane tabbedPane = new HighlightedTabbedPane();
    _conflictTabs = tabbedPane;
    _idLabel = new JLabel();

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(_idLabel, BorderLayout.NORTH);
    getContentPane().add(tabbedPane, BorderLayout.CENTER);

    // The starting size of 600 by 400 is what display uses to center the dialog, unless the user
    // resizes it.
    setSize(600, 400);
    setResizable(true);

    highlightContents();
  }

  public void display() {
    display(null);
  }

  /**
   * A null id means every conflict in the schedule. Otherwise only conflicts with id among their
   * participants are shown.
   */
  public void display(Identifier id) {
    ConflictManager conflictMgr = _dataModel.getConflictManager();
    List<Conflict> allConflicts = getConflicts(id);
    Pair<List<Conflict>, List<Conflict>> categorizedConflicts = getCategorizedConflicts(
        (allConflicts == null) ? new ArrayList<Conflict>() : allConflicts);
    List<Conflict> rsrcConflicts = categorizedConflicts.getFirst();
    List<Conflict> taskConflicts = categorizedConflicts.getSecond();

    List<String> types = conflictMgr.getConflictDisplayOrder();
    List<ConflictManager.ConflictInfo> conflictTypes = new ArrayList<ConflictManager.ConflictInfo>(
        types.size());
    List<List<Conflict>> conflictsByType = new ArrayList<List<Conflict>>(
        types.size());
    // Only types with at least one matching conflict get an entry. The conflictTypes and
    // conflictsByType lists stay aligned by index for the loop further down.
    for (String type : types) {
      List<Conflict> conflicts = getConflicts(type, id);
      if ((conflicts != null) && (conflicts.size() > 0)) {
        conflictTypes.add(conflictMgr.getConflictInfoForType(type));
        conflictsByType.add(conflicts);
      }
    }

    // The label is set before the tabs are rebuilt, from the same unfiltered-by-type list.
    setIdLabel(id, allConflicts);

    // remove any existing tabs
    while (_conflictTabs.getTabCount() > 0) {
      _conflictTabs.removeTabAt(0);
    }

    if ((allConflicts != null) && (allConflicts.size() > 0)) {
      // Note that OrderedConflictsPanel sorts the list it is given in place.
      OrderedConflictsPanel orderedConflicts = new OrderedConflictsPanel(
          _dataModel);
      addConflictPanel(orderedConflicts, allConflicts, "Ordered Conflicts",
          "All conflicts in the current schedule, in the order that "
              + "they were found.");
    }
    if (rsrcConflicts.size() > 0) {
      ResourceConflictsPanel rsrcConflictPanel = new ResourceConflictsPanel(
          _dataModel);
      addConflictPanel(
          rsrcConflictPanel,
          rsrcConflicts,
          "Conflicts by Resource",
          "All conflicts in the current schedule that involve " +
          "resources, by resource.");
    }
    // Uses the configured display name for "activity", so the tab title follows the site's
    // terminology.
    String activitiesAreCalled = GuiFacade.getTerminologyManager()
        .getTranslatedTypeName("activity");
    if (taskConflicts.size() > 0) {
      ClientConflictPanel taskConflictPanel = new ClientConflictPanel(
          _dataModel);
      addConflictPanel(taskConflictPanel, taskConflicts,
          "Conflicts by " + activitiesAreCalled,
          "All conflicts in the current schedule, by "
              + activitiesAreCalled.toLowerCase() + ".");
    }
    for (int ii = 0; ii < conflictTypes.size(); ii++) {
      ConflictManager.ConflictInfo conflictDisplayInfo = conflictTypes.get(ii);
      List<Conflict> conflicts = conflictsByType.get(ii);

      ClientConflictPanel conflictPanel = new ClientConflictPanel(_dataModel);
      // The tab title is the type's display name with an "s" added.
      addConflictPanel(conflictPanel, conflicts,
          conflictDisplayInfo.getDisplayName() + "s",
          conflictDisplayInfo.getDescription());
    }

    // Centers the dialog using the main window's size and clamps each offset at zero. For example,
    // a 1000 by 800 parent and a 600 by 400 dialog give (200, 200).
    Dimension parentSize = GuiFacade.getMainWindow().getSize();
    Dimension mySize = getSize();
    int x = Math.max((parentSize.width - mySize.width) / 2, 0);
    int y = Math.max((parentSize.height - mySize.height) / 2, 0);
    setLocation(x, y);
    setVisible(true);
  }

  protected void addConflictPanel(ConflictsPanel conflictPanel,
      List<Conflict> conflicts, String tabName, String toolTip) {
    // The index is read before addTab, so it is the new tab's index and the tooltip goes on the
    // right tab.
    int newTabIndex = _conflictTabs.getTabCount();
    _conflictTabs.addTab(tabName, conflictPanel);
    _conflictTabs.setToolTipTextAt(newTabIndex, toolTip);
    // The conflicts are set after the panel is added to the tabs.
    conflictPanel.setConflicts(conflicts);
  }

  /**
   * With no conflicts it shows "No Conflicts", even when an id was given.
   */
  protected void setIdLabel(Identifier id, List<Conflict> allConflicts) {
    if ((allConflicts == null) || (allConflicts.size() == 0)) {
      _idLabel.setText("No Conflicts");
    } else if (id != null) {
      SchedulableWrapper schedWrapper = _dataModel.getSchedulableElement(id);
      // Falls back to "unknown" when the id is not a schedulable element. It prefers the
      // terminology manager's name when both the manager and the element are present.
      String displayName = (schedWrapper == null) ? "unknown" : schedWrapper
          .getDescriptiveName();
      TerminologyManager terminologyManager = GuiFacade
          .getTerminologyManager();
      if ((terminologyManager != null) && (schedWrapper != null)) {
        displayName = terminologyManager.getDisplayName(schedWrapper);
      }
      _idLabel.setText("Conflicts for: " + displayName);
    } else {
      _idLabel.setText("All Conflicts");
    }

  }

  /**
   * Sorts conflicts into a pair of lists: first resource conflicts, then task conflicts. A
   * conflict can land in both lists, or in neither.
   */
  protected Pair<List<Conflict>, List<Conflict>> getCategorizedConflicts(
      List<Conflict> allConflicts) {
    List<Conflict> rsrcConflicts = new LinkedList<Conflict>();
    List<Conflict> taskConflicts = new LinkedList<Conflict>();
    for (Conflict conflict : allConflicts) {
      List<Identifier> participants = conflict.getConflictParticipants();
      // A ResourceRequirementConflict counts as a resource conflict even if no participant is a
      // resource.
      boolean isRsrcConflict = conflict instanceof ResourceRequirementConflict;
      boolean isTaskConflict = false;
      for (Identifier participant : participants) {
        if (participant == null) {
          continue;
        }
        GuiModelElementWrapper element = _dataModel.getElement(participant);
        // Any participant whose element is missing, or whose type is not "resource", marks the
        // conflict as a task conflict. For example, one resource and one activity put the conflict
        // in both lists.
        if ((element != null) && "resource".equals(element.getElementType())) {
          isRsrcConflict = true;
        } else {
          isTaskConflict = true;
        }
      }
      if (isRsrcConflict) {
        rsrcConflicts.add(conflict);
      }
      if (isTaskConflict) {
        taskConflicts.add(conflict);
      }
    }
    return new Pair<List<Conflict>, List<Conflict>>(rsrcConflicts,
        taskConflicts);
  }

  protected List<Conflict> getConflicts(Identifier id) {
    return getConflicts(null, id);
  }

  /**
   * A null type asks the manager for all conflicts. A null id returns the manager's list itself,
   * which may be null, while a non-null id always builds a new list.
   */
  protected List<Conflict> getConflicts(String type, Identifier id) {
    List<Conflict> allConflictsOfType = null;
    if (type == null) {
      allConflictsOfType = _dataModel.getConflictManager().getAllConflicts();
    } else {
      allConflictsOfType = _dataModel.getConflictManager()
          .getConflictsOfType(type);
    }
    List<Conflict> matchingConflicts;
    if (id == null) {
      matchingConflicts = allConflictsOfType;
    } else {
      matchingConflicts = new ArrayList<Conflict>();
      if (allConflictsOfType != null) {
        for (Conflict conflict : allConflictsOfType) {
          // A conflict is added once for each participant entry equal to id.
          for (Identifier partId : conflict.getConflictParticipants()) {
            if (id.equals(partId)) {
              matchingConflicts.add(conflict);
            }
          }
        }
      }
    }
    return matchingConflicts;
  }
}
