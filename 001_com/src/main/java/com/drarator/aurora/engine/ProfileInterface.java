/*
 * Declares resource profile queries returning string-keyed maps; the null and do-nothing engine
 * interfaces answer both with new empty maps.
 */
package com.drarator.aurora.engine;

import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Map;

/**
 * Provides resource profile analyses for the engine.
 *   
 */

public interface ProfileInterface {
	
	public Map<String,Object> getProfileSafe(Identifier resourceId, ShaiCalendar startDate, ShaiCalendar endDate);
	/**
	 * Unlike getProfileSafe, takes only the resource, with no date range.
	 */
	public Map<String,Object> getUseProfileSafe(Identifier resourceId);
	
}
