/*
 * Holds the summary figures computed for one model in a statistics comparison: the span of
 * activity dates, a flow-time difference, summed schedule and labor hours, and resource usage
 * keyed by resource type. Each type entry is the root of a ResourceStatistics tree whose children
 * are skill-code groups, and below those single resources, each carrying a usage histogram and its
 * peak. Instances are plain serializable holders filled through setters, and nothing is computed
 * here.
 */
package com.drarator.boeing.analysis.comparison.summary;

import com.drarator.aurora.util.Duration;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.histogram.Histogram;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class KeyModelStatistics implements Serializable {

	protected ShaiCalendar _earliestStart;

	protected ShaiCalendar _latestEnd;

	/**
	 * Latest flow end minus earliest flow start across the analysed activities; null when either
	 * bound was never found.
	 */
	protected Integer _flowTime;

	protected Duration _summedScheduleDuration;

	protected Duration _summedLaborDuration;

	/**
	 * Null until set, and getResourceUsageForType treats a null map the same as a missing type.
	 */
	protected Map<String, ResourceStatistics> _resourceUsageByType;

	public KeyModelStatistics() {
	}

	public ShaiCalendar getEarliestStart() {
		return _earliestStart;
	}

	public void setEarliestStart(ShaiCalendar earliestStart) {
		_earliestStart = earliestStart;
	}

	public ShaiCalendar getLatestEnd() {
		return _latestEnd;
	}

	public void setLatestEnd(ShaiCalendar latestEnd) {
		_latestEnd = latestEnd;
	}

	public Integer getFlowTime() {
		return _flowTime;
	}

	public void setFlowTime(Integer flowTime) {
		_flowTime = flowTime;
	}

	public Duration getSummedScheduleDuration() {
		return _summedScheduleDuration;
	}

	public void setSummedScheduleDuration(Duration summedScheduleDuration) {
		_summedScheduleDuration = summedScheduleDuration;
	}

	public Duration getSummedLaborDuration() {
		return _summedLaborDuration;
	}

	public void setSummedLaborDuration(Duration summedLaborDuration) {
		_summedLaborDuration = summedLaborDuration;
	}

	public Map<String, ResourceStatistics> getResourceUsageByType() {
		return _resourceUsageByType;
	}

	public void setResourceUsageByType(Map<String, ResourceStatistics> resourceUsageByType) {
		_resourceUsageByType = resourceUsageByType;
	}

	/**
	 * Returns null both when no map has been set and when the map has no entry for the type.
	 */
	public ResourceStatistics getResourceUsageForType(String type) {
		if (_resourceUsageByType == null) {
			return null;
		}
		return _resourceUsageByType.get(type);
	}

	public static class ResourceStatistics implements Serializable {

		protected String _name;

		/**
		 * Copied from the histogram's maximum value when the node is built, so it is not
		 * recomputed if the histogram is replaced later.
		 */
		protected double _peakUsage;

		protected Histogram _histogram;

		/**
		 * Created lazily by addChild, so it stays null on leaf nodes that never receive a child.
		 */
		protected List<ResourceStatistics> _children;

		public ResourceStatistics() {
		}

		public String getName() {
			return _name;
		}

		public void setName(String name) {
			_name = name;
		}

		public double getPeakUsage() {
			return _peakUsage;
		}

		public void setPeakUsage(double peakUsage) {
			_peakUsage = peakUsage;
		}

		public Histogram getHistogram() {
			return _histogram;
		}

		public void setHistogram(Histogram histogram) {
			_histogram = histogram;
		}

		public List<ResourceStatistics> getChildren() {
			return _children;
		}

		public void setChildren(List<ResourceStatistics> children) {
			_children = children;
		}

		public void addChild(ResourceStatistics child) {
			if (_children == null) {
				_children = new ArrayList();
			}
			_children.add(child);
		}
	}
}
