/*
 * Records a snapshot when the "SaveBaselineAsSnapshot" message arrives, reusing the inherited
 * snapshot procedure with changed inputs. The name and date passed in are replaced by ones built
 * from the current time. For BoeingActivity tasks the overridden hooks take the baseline start and
 * end dates rather than the inherited ones, and they supply no resource assignments.
 */
package com.drarator.boeing.model.rules;

import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.model.rules.AddSchedSnapshot;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.boeing.model.elements.BoeingActivity;

import java.util.List;

public class AddBaselineSnapshot extends AddSchedSnapshot
{
	public static final String BASELINE_SNAPSHOT_MSG = "SaveBaselineAsSnapshot";

	public AddBaselineSnapshot()
	{
		super(BASELINE_SNAPSHOT_MSG);
	}

	@Override
	protected void takeSnapshot(SchedulingRuleActionHandler srah, String name, ShaiCalendar date)
            throws DomainException
	{
		// The incoming name and date arguments are ignored, so every baseline snapshot is named
		// and dated by the moment it is taken.
		ShaiCalendar now = new ShaiCalendar();
		// The pattern gives month/day/year and a 24-hour hour:minute, so two snapshots taken
		// within the same minute get identical names.
		name = "Baseline Snapshot " + now.format("MM/dd/yyyy HH:mm");
		super.takeSnapshot(srah, name, now);
	}

	@Override
	protected List<ResourceAssignment> getSnapshotResourceAssignments(Activity task)
	{
		// Don't save resource assignments for baseline
		return null;
	}

	@Override
	protected ShaiCalendar getSnapshotStartDate(Activity task)
	{
		// Only BoeingActivity carries baseline dates, so any other activity type falls back to the
		// inherited start date.
		if(task instanceof BoeingActivity)
		{
			ShaiCalendar baselineStart = ((BoeingActivity)task).getBaselineStartDate();
			return baselineStart;
		}
		return super.getSnapshotStartDate(task);
	}

	@Override
	protected ShaiCalendar getSnapshotEndDate(Activity task)
	{
		// Mirrors the start-date hook so both ends of the snapshot come from the same source.
		if(task instanceof BoeingActivity)
		{
			ShaiCalendar baselineEnd = ((BoeingActivity)task).getBaselineEndDate();
			return baselineEnd;
		}
		return super.getSnapshotEndDate(task);
	}
}
