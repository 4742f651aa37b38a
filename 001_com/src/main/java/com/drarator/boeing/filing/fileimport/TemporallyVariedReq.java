/*
 * Groups resource requirements by the hour window they apply to. addRequirement files each
 * requirement under a key built from its offset and duration, or under one shared full-span key.
 * split returns the groups sorted by offset, and breakTimes turns the edges of the variable
 * windows into cut points. getNumCombos and getAllReqsForCombo enumerate the alternative sets
 * inside the groups by index.
 */
package com.drarator.boeing.filing.fileimport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public class TemporallyVariedReq {
	
	/**
	 * One window group, ordered by offset alone, so groups with equal offsets compare as equal.
	 */
	public class VariedReq implements Comparable<VariedReq>{

		
		
		public int compareTo(VariedReq req2) {
			if (this._offset < req2._offset) return -1;
			if (this._offset > req2._offset) return 1;
			return 0;
		}
		public boolean intersectsTimeframe(double start, double end) {
			// Non-variable groups match any frame.
			if (_isVariable == false) return true;
			// overlap must exceed one second (expressed in hours)
			if (getOverlap(start,end) > 0.0002777777777777778) return true;
			else return false;
			
		}
		/**
		 * The result is negative when the frame and the window are disjoint. Example: offset 2,
		 * duration 3 and frame 4 to 10 give min(10,5) - max(4,2) = 1.
		 */
		protected double getOverlap(double start, double end) {

			double thisEnd = _offset + _duration;  
			double maxStart = Math.max(start, _offset);
			double minEnd = Math.min(end, thisEnd);
			return minEnd - maxStart;
		}
		public String getKey() {
			return _key;
		}
		String _key;
		boolean _isVariable = false;
		double _offset;
		double _duration;
		ArrayList<ResourceRequirement> _requirements = new ArrayList<ResourceRequirement>();
	}
	
	/**
	 * Cut points run from 0 to fullDuration, plus the start and end of each variable window.
	 */
	public ArrayList<Double> breakTimes(double fullDuration, ArrayList<VariedReq> supportReqs) {
		ArrayList<Double> times = new ArrayList<Double>();
		times.add(new Double(0));
		times.add(fullDuration);
		
		// add the start and end times of all the variable support requirements
		for (VariedReq req : supportReqs) {
			if (req._isVariable) {
				times.add(req._offset);
				times.add(req._offset + req._duration);
			}
		}
		Collections.sort(times);
		
		// cull out times that are too close together
		for (int ii=1; ii < times.size(); ii++) {
			// Removing an item shifts the later items left, so ii steps back and the next time is
			// compared with the last kept one. For example, 0, 0.0001, 2 keeps 0 and 2, because
			// the middle value is 0.36 seconds after 0.
			if (tooClose(times.get(ii-1), times.get(ii))) {
				times.remove(ii);
				ii--;
			}
		}
		return times;
	}
	
	
	protected boolean tooClose(double time1, double time2) {
		// Converts hours to seconds; because the input is sorted, the difference is never
		// negative.
		double secondTime1 = time1 * 60 * 60;
		double secondTime2 = time2 * 60 * 60;
		double secondDiff = secondTime2 - secondTime1;
		if (secondDiff < 1) return true;
		else return false;
	}
	public ArrayList<VariedReq> split() {
		ArrayList<VariedReq> splitList = new ArrayList<VariedReq>();
		for (String variation : _variationMap.keySet()) {
			
			splitList.add(_variationMap.get(variation));
		}
		Collections.sort(splitList);
		return splitList;
	}
	public TemporallyVariedReq() {
		
	}
	protected void addRequirement(ResourceRequirement req, boolean isVariable, double offset, double duration) {
		// All non-variable requirements share the key "full" and keep the first call's offset and
		// duration. Variable ones are grouped by exact values, so offset 1.5 and duration 2.0 give
		// "o1.5_d2.0".
		String key = isVariable ? "o" + offset + "_" + "d" + duration : "full";
		VariedReq requirements = _variationMap.get(key);
		if (requirements == null) {
			requirements = new VariedReq();
			requirements._duration = duration;
			requirements._offset = offset;
			requirements._isVariable = isVariable;
			requirements._key = key;
			_variationMap.put(key, requirements);
		}
		requirements._requirements.add(req);
	}	
	
	public boolean isVariable() {
		// A single group reports false, whether or not it is variable.
		if (_variationMap.size() > 1) return true;
		else return false;
	}
	protected boolean hasMultipleCombos() {
		if (getNumCombos() != 1) return true;
		else return false;
		
	}
	/**
	 * Uses the first alternative set met in HashMap order. An empty set gives 0, which
	 * hasMultipleCombos counts as multiple.
	 */
	public int getNumCombos() {
		// assume 1 as default
		int numCombos = 1;
		
		// search through variation map for any that have an alternative set
		for (VariedReq req : _variationMap.values()) {
			for (ResourceRequirement indiv : req._requirements) {
				// if found one, get count and break out
				if (indiv instanceof AlternativeResourceRequirements) {
					AlternativeResourceRequirements alternatives = (AlternativeResourceRequirements)indiv;
					return alternatives._alternatives.size();
				}
			}
		}
		return numCombos;
	}
	/**
	 * Plain requirements are always included, and each alternative set adds its entry at
	 * comboIndex. A set too short for the index is reported and skipped. The order follows the
	 * map.
	 */
	public ArrayList<ResourceRequirement> getAllReqsForCombo(int comboIndex) {
		ArrayList<ResourceRequirement> comboReqs = new ArrayList<ResourceRequirement>();
		for (VariedReq reqSet  : _variationMap.values()) {
			for (ResourceRequirement req : reqSet._requirements) {
				if (req instanceof AlternativeResourceRequirements) {
					AlternativeResourceRequirements alternatives = (AlternativeResourceRequirements)req;
					if (comboIndex >= alternatives._alternatives.size()) {
						System.out.println("Trying to find combination beyond end");
						continue;
					}
					comboReqs.add(alternatives._alternatives.get(comboIndex));
				} else {
					comboReqs.add(req);
				}
					
			}
		}
			
		
		return comboReqs;
	}
	/**
	 * Returns the live map, not a copy.
	 */
	public HashMap<String, VariedReq> getVariationMap() {
		return _variationMap;
	}

	HashMap<String, VariedReq> _variationMap = new HashMap<String, VariedReq>();
		
}
