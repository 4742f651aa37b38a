/*
 * Describes how a new model's control station and line number positions overlap an old one, as an
 * overlap kind plus the set of overlapped positions. getOverlapText groups those positions by
 * control station and line number and produces one sorted, readable line.
 */
package com.drarator.boeing.database.merge;

import com.drarator.aurora.database.CsLnPos;
import com.drarator.aurora.util.Pair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OverlapInfo implements Serializable {

	private static final long serialVersionUID = 3881099645013591201L;

	/** Describes degree of overlap between two CS/LN combinations */
	public enum OverlapType {
		PERFECT_OVERLAP,
		NEW_COVERS_ALL_OF_OLD,
		NEW_COVERS_SOME_OF_OLD,
		NONE
	}
	
	protected OverlapType _overlapType;
	/**
	 * Positions shared by the two models; getOverlapText requires it to be non-null.
	 */
	protected Set<CsLnPos> _overlap;
	
	public OverlapInfo() {}
	
	public OverlapInfo(OverlapType overlapType, Set<CsLnPos> overlap) {
		_overlapType = overlapType;
		_overlap = overlap;
	}
	
	@Override
	public String toString() {
		return _overlapType + ", " + _overlap;
	}
	
	public OverlapType getOverlapType() {
		return _overlapType;
	}
	public void setOverlapType(OverlapType overlapType) {
		_overlapType = overlapType;
	}
	
	public Set<CsLnPos> getOverlap() {
		return _overlap;
	}
	public void setOverlap(Set<CsLnPos> overlap) {
		_overlap = overlap;
	}
	
	/** Returns list of all positions overlapped, by control station/line number */
	public String getOverlapText() {
		
		// Maps each control station and line number pair to its positions; keySet records each
		// pair once, the first time it is seen.
		Map<Pair<String,Integer>,List<String>> posByCsLn = new HashMap<Pair<String,Integer>,List<String>>();
		List<Pair<String,Integer>> keySet = new ArrayList<Pair<String,Integer>>();
		for(CsLnPos posInfo : _overlap) {
			Pair<String,Integer> csLn = new Pair<String,Integer>(posInfo.getControlStation(), posInfo.getLineNumber());
			List<String> posForCsLn = posByCsLn.get(csLn);
			if(posForCsLn == null) {
				posForCsLn = new ArrayList<String>();
				posByCsLn.put(csLn, posForCsLn);
				
				keySet.add(csLn);
			}
			posForCsLn.add(posInfo.getPosition());
		}
		
		// Pairs are ordered by Pair's natural ordering, which must therefore be comparable.
		Collections.sort(keySet);
		
		StringBuilder builder = new StringBuilder();
		boolean firstCsLn = true;
		for(Pair<String,Integer> csLn : keySet) {
			if(firstCsLn)
				firstCsLn = false;
			else
				builder.append("; ");
			
			builder.append(csLn.getFirst() + "/" + csLn.getSecond());
			builder.append(": ");
			List<String> posForCsLn = posByCsLn.get(csLn);
			// Positions sort as strings, so "10" comes before "9".
			Collections.sort(posForCsLn);
			boolean firstPos = true;
			for(String pos : posForCsLn) {
				if(firstPos)
					firstPos = false;
				else
					builder.append(", ");
				
				builder.append(pos);
			}
		}
		
		// Groups are joined with "; ", and an empty overlap set gives an empty string.
		return builder.toString();
	}
}
