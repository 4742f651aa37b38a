/*
 * Handles jobs marked for partial usage by treating their zone resource requirements as one set.
 * Zone names are upper-cased, sorted and joined with underscores, so "b2" and "a1" give "A1_B2".
 * getZoneSet packages that name with the resolved resource ids.
 * replaceZoneRequirementsWithComposite removes the zone requirements from the job and adds a
 * single requirement under the same name for the job's partial zone quantity.
 */
package com.drarator.boeing.filing.fileimport.objextraction;

import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.interfaces.cmad.jobimport.CmadJob;
import com.drarator.boeing.interfaces.cmad.jobimport.CmadJobResourceRequirement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PartialUsageHelper {
	
	public boolean hasPartialSetRequirement(CmadJob job) {
		return job.isPartialUsage();
	}
	
	/**
	 * The output is logging only. The packet is built even when there are no zone requirements,
	 * and then it has no components.
	 */
	public SetPacket getZoneSet(CmadJob job, JobExtractionCoordinator extractor) {
		List <CmadJobResourceRequirement> zoneReqs = getZoneRequirements(job);
	
		if (zoneReqs != null && zoneReqs.size() > 0) {
			System.out.print(job.getJobNumber()+" has zone requirements: ");
			for (CmadJobResourceRequirement req : zoneReqs) {
				System.out.print(req.getResourceName()+" ");
			}
			System.out.println();
		} else {
			System.out.println("Partial usage designated for "+job.getJobNumber()+", which has no zone reqs");
		}
		
		return convertReqsToPackets(zoneReqs, extractor);
	}
	
	public void replaceZoneRequirementsWithComposite(CmadJob job) {
		// first, pull out the real list of reqs
		System.out.println("Replacing zone requirements with partial usage requirement for "+job.getJobNumber());
		List <CmadJobResourceRequirement> zoneReqs = getZoneRequirements(job);
		// then remove the originals from this job
		
		System.out.println("Removing "+zoneReqs.size()+" requirements out of "+job.getRsrcRequirement().size());
		// Removal relies on the requirements' equality, so a requirement is removed only if it
		// matches an element of the collected list.
		job.getRsrcRequirement().removeAll(zoneReqs);
		System.out.println("\nLeaving "+job.getRsrcRequirement().size());
		
		// now generate the composite
		if (zoneReqs.size() > 0)
			job.addRsrcRequirement(generateComposite(job, zoneReqs));		
	}
	
	/**
	 * Keeps the job's own order and returns a new list, so removing items from the job's list
	 * later does not change it.
	 */
	protected List <CmadJobResourceRequirement> getZoneRequirements(CmadJob job) {
		List <CmadJobResourceRequirement> requirements = job.getRsrcRequirement();
		List <CmadJobResourceRequirement> zoneReqs = new ArrayList <CmadJobResourceRequirement> (requirements.size());
		for (CmadJobResourceRequirement req : requirements) {
			if (req.isZoneRequirement()) {
				zoneReqs.add(req);
			}
		}
		return zoneReqs;
	}
	
	protected SetPacket convertReqsToPackets(List <CmadJobResourceRequirement> zoneReqs, JobExtractionCoordinator extractor) {
		String name = getRealName(zoneReqs);
		List <Identifier> contents = getResourceIds(zoneReqs, extractor);
		SetPacket packet = new SetPacket(name, contents);
		return packet;
	}
	
	protected List <Identifier> getResourceIds(List <CmadJobResourceRequirement> zoneReqs, JobExtractionCoordinator extractor) {
		List <Identifier> reqIds = new ArrayList <Identifier> (zoneReqs.size());
		
		for (CmadJobResourceRequirement req : zoneReqs) {
			// Names the coordinator cannot resolve are dropped, so the id list can be shorter than
			// the requirement list.
			Identifier rsrcId = extractor.findResourceByName(req.getResourceName(), false);
			if (rsrcId != null)
				reqIds.add(rsrcId);
		}
		
		return reqIds;
	}
	
	protected CmadJobResourceRequirement generateComposite(CmadJob job, List <CmadJobResourceRequirement> zoneReqs) {
		CmadJobResourceRequirement compositeReq = new CmadJobResourceRequirement();
		compositeReq.setJobId(job.getJobId());
		// A missing quantity defaults to a usage level of 1 and prints a warning.
		Integer quantity = job.getPartialZoneQuantity();
		if (quantity == null) {
			System.out.println("Warning: No quantity set for partial usage in job "+job.getJobNumber());
			quantity = 1;
		}
		compositeReq.setResourceAmountQuantity(quantity.doubleValue());
		String name = getRealName(zoneReqs);
		compositeReq.setResourceName(name);
		System.out.println("\nGenerating composite "+name+", requiring a usage level of "+quantity);
		return compositeReq;
	}
	
	protected String getRealName(List <CmadJobResourceRequirement> zoneReqs) {
		return getSetContentName(zoneReqs);
	}
	
	protected String getSetContentName(List <CmadJobResourceRequirement> zoneReqs) {
		List <String> nameList = new ArrayList <String> (zoneReqs.size());
		for (CmadJobResourceRequirement req : zoneReqs) {
			nameList.add(getNameForContent(req.getResourceName()));
		}
		return generateContentName(nameList);
	}
	
	protected String getNameForContent(String realName) {
		return realName.toUpperCase();
	}	
	
	/**
	 * Sorts the given list in place, so the name does not depend on requirement order. For
	 * example, ["ZB", "ZA"] yields "ZA_ZB".
	 */
	protected String generateContentName(List<String> zoneNames) {
		Collections.sort(zoneNames);
		
		StringBuilder buffer = new StringBuilder();
		boolean first = true;
		for (String name : zoneNames) {
			if (first)
				first = false;
			else
				buffer.append("_");
			
			buffer.append(name);
		}
		
		return buffer.toString();
	}
	
	protected class SetPacket {
		protected String _name;
		protected List <Identifier> _components;
		
		public SetPacket(String name, List <Identifier> contents ) {
			_name = name;
			_components = contents;
		}
		
		protected boolean _isMissing = true;
	}
}
