/*
 * Builds a summary of a schedule. getScheduleSummary makes an empty ScheduleSummary and a
 * ScheduleSummarizer and passes both to populateScheduleSummary, whose body is empty here, so the
 * summary comes back with its defaults. ScheduleSummarizer sends each element to a handler by type
 * name, and only the activity handler writes anything: the earliest scheduled start and latest
 * scheduled end among activities without actual dates.
 */
package com.drarator.boeing.api.modules;

import com.drarator.aurora.domain.api.impl.AuroraInterfaceImpl;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.util.ShaiCalendar;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ApiDataModule extends AbstractApiModule
{
	public ApiDataModule(AuroraInterfaceImpl client)
	{
		super(client);
	}

	/*****************************************************************
	 *************************************************************
	 * SUMMARY METHODS; DESCRIBE BROAD ASPECTS OF A GIVEN SCHEDULE ATTEMPT
	 */
	public ScheduleSummary getScheduleSummary()
	{
		ScheduleSummary summary = new ScheduleSummary();

		ScheduleSummarizer summarizer = new ScheduleSummarizer();

		populateScheduleSummary(summary, summarizer);

		return summary;
	}

	/**
	 * Public and non-final, so a subclass can override it to walk the elements and feed them to
	 * the summarizer.
	 */
	public void populateScheduleSummary(ScheduleSummary summary, ScheduleSummarizer summarizer)
	{
	}

	/**
	 * Fields are package-private and start as zero conflicts and nulls. They are written directly
	 * by ScheduleSummarizer.
	 */
	public static class ScheduleSummary
	{
		int _numConflicts = 0;
		Map<String, Integer> _conflictsByType;
		Date _earliestJobStart;
		Date _latestJobEnd;
	}

	public static class ScheduleSummarizer
	{
		/**
		 * Only "activity" is listed, even though analyzeElement also handles "resource" and
		 * "flow".
		 */
		public List<String> getElementTypesToAnalyze()
		{
			return Arrays.asList("activity");
		}

		/**
		 * Each known type returns right after its handler runs, so only unmatched type names reach
		 * analyzeOtherType.
		 */
		public void analyzeElement(ScheduleSummary summary, String type, GuiModelElementWrapper el)
		{
			switch(type)
			{
				case "activity": analyzeActivity(summary, el); return;
				case "resource": analyzeResource(summary, el); return;
				case "flow"    : analyzeFlow(summary, el); return;
			}

			analyzeOtherType(summary, type, el);
		}

		public void analyzeActivity(ScheduleSummary summary, GuiModelElementWrapper el)
		{
			ShaiCalendar schedStart = (ShaiCalendar) el.getPropertyValue("start date");
			ShaiCalendar schedEnd = (ShaiCalendar) el.getPropertyValue("end date");

			// An activity missing either its scheduled start or its scheduled end adds nothing to
			// the summary.
			if(schedStart == null || schedEnd == null) return;

			ShaiCalendar actualStart = null;
			if(el.hasProperty("actual start"))
			{
				actualStart = (ShaiCalendar) el.getPropertyValue("actual start");
			}
			// Only an activity with no actual start counts toward the earliest start. For example,
			// unstarted activities scheduled for day 5 and then day 2 leave day 2, while a started
			// activity scheduled for day 1 is ignored.
			if(actualStart == null && (summary._earliestJobStart == null || schedStart.getTime().before(summary._earliestJobStart)))
			{
				summary._earliestJobStart = schedStart.getTime();
			}

			ShaiCalendar actualEnd = null;
			if(el.hasProperty("actual end"))
			{
				actualEnd = (ShaiCalendar) el.getPropertyValue("actual end");
			}
			// The same rule applies to ends: an activity with an actual end is ignored, and
			// otherwise the later scheduled end replaces the stored one.
			if(actualEnd == null && (summary._latestJobEnd == null || schedEnd.getTime().after(summary._latestJobEnd)))
			{
				summary._latestJobEnd = schedEnd.getTime();
			}
		}

		/**
		 * These handlers have empty bodies, so flows, resources and other types leave the summary
		 * unchanged.
		 */
		public void analyzeFlow(ScheduleSummary summary, GuiModelElementWrapper el)
		{

		}

		public void analyzeResource(ScheduleSummary summary, GuiModelElementWrapper el)
		{

		}

		public void analyzeOtherType(ScheduleSummary summary, String type, GuiModelElementWrapper el)
		{

		}
	}
}
