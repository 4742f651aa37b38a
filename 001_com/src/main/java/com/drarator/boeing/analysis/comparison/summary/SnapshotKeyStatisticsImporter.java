/*
 * Computes key schedule statistics for one named snapshot of a model's activity instances.
 * analyzeModelStatistics walks the activities once, folding each qualifying snapshot's dates into
 * an earliest start and latest end, and adding to a schedule-duration sum and a labor-duration
 * sum. It then builds per-resource histograms from the same snapshot through the static
 * DeltaCapacityPlanExporter and hands them to setRsrcStatistics. setTargetSnapshot must be called
 * first, because the loop dereferences _targetSnapshot for each instance activity that has a
 * snapshot map.
 */
package com.drarator.boeing.analysis.comparison.summary;

import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.model.DomainModel;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.model.elements.Resource;
import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.model.elements.Snapshot;
import com.drarator.aurora.model.elements.SnapshotName;
import com.drarator.aurora.util.Duration;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.histogram.Histogram;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.filing.fileexport.DeltaCapacityPlanExporter;

import java.util.List;
import java.util.Map;

public class SnapshotKeyStatisticsImporter extends KeyStatisticsImporter {
  /**
   * Snapshot whose data is read. Its unique id is the key into each activity's "snapshots" map.
   */
  protected SnapshotName _targetSnapshot;

  public SnapshotKeyStatisticsImporter(DomainModel primaryModel, Dispatcher dispatcher) {
    super(primaryModel, dispatcher);
  }

  public void setTargetSnapshot(SnapshotName snapshotName) {
    this._targetSnapshot = snapshotName;
  }

  @Override
  public KeyModelStatistics analyzeModelStatistics(DomainModel targetModel) {
    KeyModelStatistics statistics = new KeyModelStatistics();
    List<ModelElement> activities = targetModel.getElementsOfType("activity");
    Integer earliestFlowStart = null;
    Integer latestFlowEnd = null;
    ShaiCalendar earliestStart = null;
    ShaiCalendar latestEnd = null;
    Duration summedScheduleDuration = Duration.hours(0.0);
    Duration summedLaborDuration = Duration.hours(0.0);
    // An activity contributes only if it is flagged isInstance and has an entry for the target
    // snapshot. If that snapshot lacks a start or an end date, the activity adds nothing, not even
    // labor.
    for(ModelElement act : activities) {
      Boolean isInstance = act.getPropertyValue("isInstance", Boolean.FALSE);
      if(!isInstance) {
        continue;
      }
      Map<String, Snapshot> snapshots = act.getPropertyValue("snapshots", null);
      if(snapshots == null) {
        continue;
      }
      Snapshot snapshot = snapshots.get(_targetSnapshot.getUniqueId());
      if(snapshot == null) {
        continue;
      }
      ShaiCalendar startDate = snapshot.getStartDate();
      ShaiCalendar endDate = snapshot.getEndDate();
      if(startDate != null && endDate != null) {
        if(earliestStart == null || startDate.before(earliestStart)) {
          earliestStart = startDate;
        }
        if(latestEnd == null || endDate.after(latestEnd)) {
          latestEnd = endDate;
        }
        // Schedule duration is the calendar span minus the inactive spans. For example, start to
        // end of 10 days with one 2-day inactive pair gives 8 days.
        Duration schedDuration = Duration.millis(endDate.getMilliDifference(startDate));
        List<ShaiCalendar> inactiveDates = snapshot.getInactiveDates();
        if(inactiveDates != null) {
          // inactiveDates is read as consecutive start/end pairs. Because size / 2 rounds down, an
          // odd trailing entry is ignored: 5 entries give 2 pairs.
          for(int ii = 0; ii < inactiveDates.size() / 2; ii++) {
            int startIndex = ii * 2;
            int endIndex = (ii * 2) + 1;
            ShaiCalendar inactiveStart = inactiveDates.get(startIndex);
            ShaiCalendar inactiveEnd = inactiveDates.get(endIndex);
            Duration inactiveDuration = Duration.millis(inactiveEnd.getMilliDifference(inactiveStart));
            schedDuration = schedDuration.subtract(inactiveDuration);
          }
        }
        summedScheduleDuration = summedScheduleDuration.add(schedDuration);
        Duration laborDuration = Duration.hours(0.0);
        List<ResourceAssignment> rsrcAssns = snapshot.getResourceAssignments();
        // Each assignment to a resource whose "resource type" equals "Labor" (ignoring case) adds
        // its span times its quantity. For example, 8 hours at quantity 2 adds 16 hours.
        // Assignments whose resource is not in targetModel are skipped.
        for(ResourceAssignment assn : rsrcAssns) {
          Identifier rsrcId = assn.getResourceId();
          ModelElement rsrcEl = targetModel.getElement(rsrcId);
          if(rsrcEl == null) {
            continue;
          }
          String rsrcType = rsrcEl.getPropertyValue("resource type", null);
          if(rsrcType != null && "Labor".equalsIgnoreCase(rsrcType)) {
            Duration workDur = Duration.millis(assn.getEndDate().getMilliDifference(assn.getStartDate()));
            workDur = workDur.multiply(assn.getQuantity());
            laborDuration = laborDuration.add(workDur);
          }
        }
        summedLaborDuration = summedLaborDuration.add(laborDuration);
      }
    }
    statistics.setEarliestStart(earliestStart);
    statistics.setLatestEnd(latestEnd);
    Integer flowTime = null;
    if(latestFlowEnd != null && earliestFlowStart != null) {
      flowTime = Integer.valueOf(latestFlowEnd - earliestFlowStart);
    }
    statistics.setFlowTime(flowTime);
    statistics.setSummedScheduleDuration(summedScheduleDuration);
    statistics.setSummedLaborDuration(summedLaborDuration);
    // Plane-specific data is included only while building these histograms
    DeltaCapacityPlanExporter.setIncludePlaneSpecific(true);
    // The cast requires targetModel to be a SchedulingDomainModel, or a ClassCastException is
    // thrown.
    Map<Resource, Histogram> histogramsByRsrc = DeltaCapacityPlanExporter.buildHistogramMapFromSnapshots((SchedulingDomainModel)targetModel, _targetSnapshot);
    setRsrcStatistics(statistics, histogramsByRsrc);
    // The static flag is turned back off once the resource statistics are set, so later exporter
    // calls do not include plane-specific data.
    DeltaCapacityPlanExporter.setIncludePlaneSpecific(false);
    return statistics;
  }
}
