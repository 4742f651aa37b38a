/*
 * Reads and writes single-resource job requirement rows for CMAD through AuroraJobResourceTemp, as
 * the RequirementAccessor for plain resources. A requirement qualifies when its resource element
 * is a BoeingResource, or a resource set with exactly one member, which is resolved to that
 * member. writeRequirement then sends the job id, the resource's type and name, and the quantity
 * as one call. Rows read back are mapped by column position into CmadJobResourceRequirement
 * objects.
 */
package com.drarator.boeing.interfaces.cmad.jobimport.helpers;

import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.interfaces.cmad.CmadDatabaseUtil;
import com.drarator.boeing.interfaces.cmad.backload.CmadRsrcRequirementBackload;
import com.drarator.boeing.interfaces.cmad.jobimport.CmadJobResourceRequirement;
import com.drarator.boeing.model.elements.BoeingResource;
import com.dordelio.database.DatabaseConnection;
import com.dordelio.database.format.DatabaseResultFormat;
import com.dordelio.database.format.DatabaseResultFormatList;
import com.dordelio.database.format.DatabaseResultFormatRow;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class RsrcRequirementAccessor extends RequirementAccessor{

	public RsrcRequirementAccessor(){
		super();
	}
	
	public RsrcRequirementAccessor(SchedulingDomainModel dataModel){
		super(dataModel);
	}
	
	@Override
	public String getTempTableName() {
		return "AuroraJobResourceTemp";
	}

	@Override
	public DatabaseResultFormat getResultFormat() {
		DatabaseResultFormat formatList = 
			new DatabaseResultFormatList(new DatabaseResultFormatRow(){
				@Override
				public <T> T getResultRow(ResultSet resultSet)
						throws SQLException {
					CmadJobResourceRequirement ret = new CmadJobResourceRequirement();
					
					// Seven columns by position: requirement row id, job id, type, name, quantity,
					// description, primary flag; the query must select them in this order.
					int currIndex = 1;
					ret.setJobResId(CmadDatabaseUtil.getInteger(resultSet, currIndex++));
					ret.setJobId(CmadDatabaseUtil.getInteger(resultSet, currIndex++));
					ret.setResourceType(CmadDatabaseUtil.getString(resultSet, currIndex++));
					ret.setResourceName(CmadDatabaseUtil.getString(resultSet, currIndex++));
					ret.setResourceAmountQuantity(CmadDatabaseUtil.getDouble(resultSet, currIndex++));
					
					String description = CmadDatabaseUtil.getString(resultSet, currIndex++);
					ret.setResourceDescription(description);
					
					ret.setIsPrimary(CmadDatabaseUtil.getBoolean(resultSet, currIndex++));
					
					return AuroraUtil.<T>cast(ret);
				}
			});
		return formatList;
	}

	/**
	 * The decision rests entirely on getResource, so changing getResource also changes which
	 * requirements are written.
	 */
	@Override
	protected boolean isApplicable(ModelElement resourceEl) {
		//return whether we got a resource out
		BoeingResource resource = getResource(resourceEl);
		
		if (resource != null){
			return true;
		}
		
		return false;
	}

	@Override
	protected void writeRequirement(DatabaseConnection c, Integer cmadId,
			Double quantity, ModelElement resourceEl) throws SQLException {
		
		// Reached from tryWriteRequirement only after isApplicable returned true, so resolving the
		// resource again gives the same non-null result for an unchanged model.
		BoeingResource resource = getResource(resourceEl);
		
		StringBuilder columns = new StringBuilder();
		StringBuilder vals = new StringBuilder();
		
		// The flag is true only for the first column added, as columnCount is still 0 then.
		int columnCount = 0;
		columnCount += addProperty(columns, vals, "JobID", cmadId, columnCount == 0);
		columnCount += addStringProperty(columns, vals, "ResourceType", resource.getResourceType(), columnCount == 0, 100);
		columnCount += addStringProperty(columns, vals, "ResourceName", resource.getName(), columnCount == 0, 100);
		columnCount += addProperty(columns, vals, "ResourceAmountQuantity", quantity, columnCount == 0);
		
		// Only the value list is printed, not the column names.
		if (CmadRsrcRequirementBackload.DEBUG_RSRC_REQ_BACKLOAD){
			System.out.println(vals);
		}
		
		makeCall(c, columns.toString(), vals.toString());
	}
	
	//a resource directly, or the single member of a resource set
	protected BoeingResource getResource(ModelElement resourceEl){
		// A set with zero members, or with two or more, gives null and is skipped here;
		// RsrcSetRequirementAccessor accepts any resource_set, including single-member ones. A
		// single member is cast to BoeingResource.
		if (resourceEl instanceof BoeingResource){
			return (BoeingResource)resourceEl;
		}
		if ("resource_set".equals(resourceEl.getElementType())){
			List<Identifier> resources = (List<Identifier>)resourceEl.getPropertyValue("resources");
			
			if (resources != null && resources.size() == 1){
				return (BoeingResource)_dataModel.getModelElement(resources.get(0));
			}
			else{
				return null;
			}
		}
		
		return null;
	}

}
