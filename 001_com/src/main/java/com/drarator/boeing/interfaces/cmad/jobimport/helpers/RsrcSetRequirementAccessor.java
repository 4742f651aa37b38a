/*
 * Reads and writes resource-set job requirement rows for CMAD through AuroraJobResourceSetTemp, as
 * the RequirementAccessor for requirements that name a whole set. Any element of type resource_set
 * qualifies, whatever its member count, and is written as job id, set name and amount in one call.
 * Rows read back become CmadJobResourceRequirement objects marked as set requirements.
 */
package com.drarator.boeing.interfaces.cmad.jobimport.helpers;

import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.model.elements.ResourceSet;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.boeing.interfaces.cmad.CmadDatabaseUtil;
import com.drarator.boeing.interfaces.cmad.backload.CmadRsrcRequirementBackload;
import com.drarator.boeing.interfaces.cmad.jobimport.CmadJobResourceRequirement;
import com.dordelio.database.DatabaseConnection;
import com.dordelio.database.format.DatabaseResultFormat;
import com.dordelio.database.format.DatabaseResultFormatList;
import com.dordelio.database.format.DatabaseResultFormatRow;

import java.sql.ResultSet;
import java.sql.SQLException;

public class RsrcSetRequirementAccessor extends RequirementAccessor{

	public RsrcSetRequirementAccessor(){
		super();
	}
	
	public RsrcSetRequirementAccessor(SchedulingDomainModel dataModel){
		super(dataModel);
	}
	
	@Override
	public String getTempTableName() {
		return "AuroraJobResourceSetTemp";
	}

	@Override
	public DatabaseResultFormat getResultFormat() {
		DatabaseResultFormat formatList = 
			new DatabaseResultFormatList(new DatabaseResultFormatRow(){
				@Override
				public <T> T getResultRow(ResultSet resultSet)
						throws SQLException {
					CmadJobResourceRequirement ret = new CmadJobResourceRequirement();
					
					// Four columns: job id first, then row id, which is the reverse of the
					// single-resource format. The type is fixed to "Set" and is not read from the
					// row.
					int currIndex = 1;
					
					ret.setJobId(CmadDatabaseUtil.getInteger(resultSet, currIndex++));
					ret.setJobResId(CmadDatabaseUtil.getInteger(resultSet, currIndex++));
					ret.setResourceType("Set");
					ret.setIsSetRequirement(true);
					ret.setResourceName(CmadDatabaseUtil.getString(resultSet, currIndex++));
					ret.setResourceAmountQuantity(CmadDatabaseUtil.getDouble(resultSet, currIndex++));
					
					return AuroraUtil.<T>cast(ret);
				}
			});
		return formatList;
	}

	@Override
	protected boolean isApplicable(ModelElement resourceEl) {
		// Only the element type string is checked; writeRequirement then casts to ResourceSet, so
		// an element with this type must be a ResourceSet.
		return "resource_set".equals(resourceEl.getElementType());
	}

	@Override
	protected void writeRequirement(DatabaseConnection c, Integer cmadId,
			Double quantity, ModelElement resourceEl) throws SQLException {
		
		ResourceSet resourceSet = (ResourceSet)resourceEl;
		
		StringBuilder columns = new StringBuilder();
		StringBuilder vals = new StringBuilder();
		
		// The quantity is written to AMOUNT; as elsewhere, the flag is true only for the first
		// column added.
		int columnCount = 0;
		columnCount += addProperty(columns, vals, "JobID", cmadId, columnCount == 0);
		columnCount += addStringProperty(columns, vals, "RESOURCESETNAME", resourceSet.getName(), columnCount == 0, 100);
		columnCount += addProperty(columns, vals, "AMOUNT", quantity, columnCount == 0);
		
		if (CmadRsrcRequirementBackload.DEBUG_RSRC_REQ_BACKLOAD){
			System.out.println(vals);
		}
		
		
		makeCall(c, columns.toString(), vals.toString());
	}

}
