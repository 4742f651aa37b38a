package com.drarator.boeing.interfaces.cmad.jobimport.helpers;

import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.interfaces.cmad.backload.results.BackloadResultDetail;
import com.drarator.boeing.interfaces.cmad.jobimport.CmadJobResourceRequirement;
import com.drarator.boeing.model.elements.BoeingJob;
import com.dordelio.database.DatabaseConnection;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Base class for writing a job's resource requirements; subclasses decide which resources apply
 * and how a row is written.
 */
public abstract class RequirementAccessor extends CmadAccessor<CmadJobResourceRequirement>{

	public static final boolean DEBUG_MODE = true;
	/**
	 * Holds one entry per attempted write, in the same order as the iterator's calls, so callers
	 * can tell which calls really went to the database.
	 */
	protected List<Boolean> _validCallList;
	protected SchedulingDomainModel _dataModel;
	
	
	public RequirementAccessor(){}
	public RequirementAccessor(SchedulingDomainModel dataModel){
		_dataModel = dataModel;
	}
	
	@Override
	public String runUpdate(DatabaseConnection c, Object basis, Set<String> propertySet)
			throws SQLException {
		 writeRsrcRequirements(c, (BoeingJob)basis, propertySet);
		
		return "";
	}
	
	public List<Boolean> getValidCallList(){
		return _validCallList;
	}
	
	//returns whether this roe maps to a person/tool/zone
	protected boolean isOfTargetType(Identifier roeId, Set<String> propertySet){
		ModelElement roe = _dataModel.getModelElement(roeId);
		
		if (roe == null){
			return false;
		}
		
		// Throws NullPointerException if the element has no "resource" property.
		Identifier rsrcId = (Identifier)roe.getProperty("resource").getValue();
		ModelElement resourceEl = _dataModel.getModelElement(rsrcId);
		
		if (resourceEl == null){
			return false;
		}
		
		String type = (String)resourceEl.getPropertyValue("elem_type");
		
		if ("resource".equals(type)){
			return isOfTargetType(resourceEl, propertySet);
		}
		
		//TODO -- add recursion here?
		
		List<Identifier> rsrcIds = (List<Identifier>)resourceEl.getPropertyValue("resources");

		if (rsrcIds == null){
			return false;
		}
		
		for (Identifier currId : rsrcIds){
			if (isOfTargetType(_dataModel.getModelElement(currId),propertySet)){
				return true;
			}
		}
		
		return false;
	}
	
	protected boolean isOfTargetType(ModelElement rsrcEl, Set<String> propertySet){
		if (rsrcEl == null){
			return false;
		}
		
		// Only Labor, Zone and Equipment can match, each only when its "... Required" property is
		// requested, and the type comparison ignores case.
		String rsrcType = (String)rsrcEl.getPropertyValue("resource type");
		
		//we're considering de-deductively that any rsrc with an unknown
		//resource type can't be of any of the kinds we're looking for.
		//those that have other rsrc types (not labor, zone or equipment) know they're NOT
		//of any of the kinds we're looking for.
		if (rsrcType == null){
			return false;
		}
		
		if (
			    (propertySet.contains("Labor Required") && 
			    rsrcType.equalsIgnoreCase("Labor") )
			    ||
			    (propertySet.contains("Zones Required") && 
			    rsrcType.equalsIgnoreCase("Zone")  )
			    ||
			    (propertySet.contains("Equipment Required") &&
			    rsrcType.equalsIgnoreCase("Equipment") )
		){
			return true;
		}
	
		
			
		return false;
	}
	
	protected String printRoe(Identifier roeId){
		ModelElement roe = _dataModel.getModelElement(roeId);
		
		if (roe == null){
			return "null";
		}
		
		Identifier rsrcId = (Identifier)roe.getProperty("resource").getValue();
		ModelElement resourceEl = _dataModel.getModelElement(rsrcId);
		if (resourceEl == null){
			return "null";
		}
		return resourceEl.getName();
	}
	
	
	public void writeRsrcRequirements(DatabaseConnection c, BoeingJob job, Set<String> propertySet) throws SQLException{
		// The list is reset at the start of every call, before any early return, so it only covers
		// the current job.
		_validCallList = new ArrayList<Boolean>();
		
		//can't write requirements for a job unless it has a CMAD id
		Integer cmadId = job.getCmadJobId();
		if (cmadId == null || cmadId == -1){
			recordReportingInfo(BackloadResultDetail.DetailType.WARNING, getMissingJobText(job, "resource requirements"));
			return;
		}
		
		List<ResourceCombination> rsrcReqs = (List<ResourceCombination>)job.getPropertyValue("resource requirement");
		
		if (rsrcReqs == null || rsrcReqs.size() == 0){
			return;
		}
		
		//just use the first backlog layer if there are multiple.
		ResourceCombination backloadLayer = rsrcReqs.get(0);
		
		if (backloadLayer.hasRequirements()){
			//for each requirement. hit CMAD to write it.
			for (Identifier roe : backloadLayer.getRequirements()){
				//only backload those rows that have a resource type CMAD accepts
				if (!isOfTargetType(roe,propertySet)){
					
					if(DEBUG_MODE)System.out.println("Skipping "+printRoe(roe));
					continue;
				}
				else{
					if(DEBUG_MODE)System.out.println("Writing "+printRoe(roe));
				}
				
				
				boolean writeSuccessful = tryWriteRequirement(c, cmadId, roe);
				
				if (!writeSuccessful){
					// A failed write adds a placeholder call so the call list stays index-aligned
					// with _validCallList.
					_iterator.addCall(null,null);
				}
				
				_validCallList.add(writeSuccessful);
			}
		}
		
		if (_iterator._calls.size() != _validCallList.size()){
			if (DEBUG_MODE)System.out.println("WARNING: had "+_iterator._calls.size()+" calls listed, "+
					_validCallList.size()+" of known validity");
			//repair the mismatch so both lists line up again.
			while (_iterator._calls.size() < _validCallList.size()){
				_iterator.addCall(null,null);
			}
			
			while (_iterator._calls.size() > _validCallList.size()){
				_validCallList.add(false);
			}
		}
	}
	
	public boolean tryWriteRequirement(DatabaseConnection c, Integer cmadId, Identifier roeId) throws SQLException{
		ModelElement roe = _dataModel.getModelElement(roeId);
		
		// Throws NullPointerException if the roe is not in the model or has no "quantity"
		// property.
		Double quantity = (Double)roe.getProperty("quantity").getValue();
		
		//entries without a quantity are not written to the DB.
		if (quantity == null){
			return false;
		}
		
		
		//get the resource associated with this requirement
		Identifier rsrcId = (Identifier)roe.getProperty("resource").getValue();
		ModelElement resourceEl = _dataModel.getModelElement(rsrcId);
		
		// Returns false when the element does not fit this writer, so the caller records a
		// placeholder call instead of a write.
		boolean validReq = isApplicable(resourceEl);
		
		if (validReq){
			writeRequirement(c,cmadId,quantity,resourceEl);
		}
		
		return validReq;	
	}
	
	/**
	 * Determines whether this type of requirement applies to
	 * the purpose of this type of writer.
	 */
	protected abstract boolean isApplicable(ModelElement resourceEl);
	protected abstract void writeRequirement(DatabaseConnection c, Integer cmadId, Double quantity, ModelElement resourceEl) throws SQLException;
	
	
	
	@Override
	public String getPropInfo() {
		return "resource requirements";
	}
	
}
