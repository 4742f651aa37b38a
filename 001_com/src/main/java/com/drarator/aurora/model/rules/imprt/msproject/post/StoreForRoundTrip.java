package com.drarator.aurora.model.rules.imprt.msproject.post;

import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.rules.imprt.msproject.data.ActivityData;
import com.drarator.aurora.model.rules.imprt.msproject.data.CalendarData;
import com.drarator.aurora.model.rules.imprt.msproject.data.ResourceData;

import java.util.List;

import net.sf.mpxj.ProjectFile;

/**
 * This processor is responsible for caching data structures as globals, 
 * for later use to be able to do a round trip on them through exportation to msproject 
 * format. 
 * 
 * The specific data structures are: ActivityData, ResourceData and CalendarData. It will also cache 
 * the transformed projects for use in exporting.
 *
 */
public class StoreForRoundTrip implements I_PostImport {

	/**
	 * Receives the globals read back later when exporting to msproject format.
	 */
	protected SchedulingRuleActionHandler srah;
	
	protected ActivityData actData;
	protected ResourceData resData;
	protected CalendarData calData;
	
	public StoreForRoundTrip(SchedulingRuleActionHandler srah,
			ActivityData actData, ResourceData resData, CalendarData calData) {
		super();
		this.srah = srah;
		
		this.actData = actData;
		this.resData = resData;
		this.calData = calData;
	}

	/**
	 * Cache the projects and relevant data for exporting.
	 */
	@Override
	public void process(List<ProjectFile> projects) throws DomainException {

		// The global names are keys that the export side must look up with exactly the same
		// strings.
		srah.setGlobal("cached project file", projects);
		
		// Stores the maps returned by the data holders as they are at the time process runs, after
		// the other import steps have filled them.
		srah.setGlobal("cached activity map", actData.getData());
		srah.setGlobal("cached resource map", resData.getData());
		srah.setGlobal("cached calendar map", calData.getData());
	}

}
