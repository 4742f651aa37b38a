/*
 * Reads and writes job-to-job relationship rows for CMAD through the AuroraJobRelationshipTemp
 * table. Reading maps each result row, by column position, into a CmadJobRelationship. Writing
 * starts at runUpdate, which passes a BoeingJob to writeJobConstraints. That method walks the
 * job's constraint ids in the shared scheduling model, filters them by the Successors/Predecessors
 * properties and by constraint kind, and hands each one left to writeConstraint. writeConstraint
 * builds matching column and value lists and issues one call per constraint, recording the second
 * job of each written constraint in _iterativeAccessList, which writeJobConstraints recreates for
 * each job that has a constraint list.
 */
package com.drarator.boeing.interfaces.cmad.jobimport.helpers;

import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.model.elements.Constraint;
import com.drarator.aurora.model.elements.TemporalConstraint;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.interfaces.cmad.CmadDatabaseUtil;
import com.drarator.boeing.interfaces.cmad.backload.results.BackloadResultDetail;
import com.drarator.boeing.interfaces.cmad.jobimport.CmadJobRelationship;
import com.drarator.boeing.model.elements.BoeingJob;
import com.drarator.boeing.model.rules.SetPreferenceConstraintsActiveFlag;
import com.dordelio.database.DatabaseConnection;
import com.dordelio.database.format.DatabaseResultFormat;
import com.dordelio.database.format.DatabaseResultFormatList;
import com.dordelio.database.format.DatabaseResultFormatRow;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class RelationAccessor extends CmadAccessor<CmadJobRelationship>{
	/**
	 * Static and not final, so an assignment here changes the table name for every instance.
	 */
	protected static String TEMP_TABLE_NAME = "AuroraJobRelationshipTemp";
	
	
	/**
	 * Every identifier is resolved through this model; the no-argument constructor leaves it
	 * unset, so it must be supplied before any write method runs.
	 */
	protected SchedulingDomainModel _dataModel;
	
	//filled with the related jobs of the constraints written.
	protected LinkedList<BoeingJob> _iterativeAccessList;
	
	public RelationAccessor(){}
	public RelationAccessor(SchedulingDomainModel dataModel){
		_dataModel = dataModel;
	}
	
	@Override
	public DatabaseResultFormat getResultFormat() {
		DatabaseResultFormat cmadJobRelationshipFormatList = 
			new DatabaseResultFormatList(new DatabaseResultFormatRow(){
				@Override
				public <T> T getResultRow(ResultSet resultSet)
						throws SQLException {
					// Columns are read by 1-based position in this fixed order: job id, related
					// job id, type, offset, notes, last modified, bridging flag, hard flag; the
					// query feeding this format must select them in the same order.
					int counter = 1;
					CmadJobRelationship ret = new CmadJobRelationship();
					ret.setJobId(CmadDatabaseUtil.getInteger(resultSet,counter++));
					ret.setRelatedJobID(CmadDatabaseUtil.getInteger(resultSet,counter++));
					ret.setRelationshipType(CmadDatabaseUtil.getString(resultSet,counter++));
					ret.setOffset(CmadDatabaseUtil.getInteger(resultSet,counter++));
					ret.setNotesAboutTheRelationship(CmadDatabaseUtil.getString(resultSet,counter++));
					ret.setLastModifiedDate(CmadDatabaseUtil.getShaiCalendar(resultSet,counter++));
					ret.setBridgingConstraint(interpretBooleanAsStringProperty(CmadDatabaseUtil.getString(resultSet,counter++)));
					
					String isHard = (CmadDatabaseUtil.getString(resultSet,counter++));
					// A missing hard flag counts as "Y", so such rows come back as hard
					// relationships.
					if (isHard == null){
						isHard = "Y";
					}
					
					ret.setHardRelationship(interpretBooleanAsStringProperty(isHard));
					
					return AuroraUtil.cast(ret);
				}
			});
		
		return cmadJobRelationshipFormatList;
	}

	@Override
	public String getTempTableName() {
		return TEMP_TABLE_NAME;
	}
	
	public LinkedList<BoeingJob> getIterativeAccessList(){
		return _iterativeAccessList;
	}

	@Override
	public String runUpdate(DatabaseConnection c, Object basis, Set<String> propertySet)
	throws SQLException {
		// The basis must be a BoeingJob for the cast to succeed; the returned string is empty in
		// every case.
		writeJobConstraints(c, (BoeingJob)basis, propertySet);
		
		return "";
	}
	
	
	public void writeJobConstraints(DatabaseConnection c,BoeingJob job, Set<String> propertySet) throws SQLException{
		//can't write relationships for a job unless it has a CMAD id
		Integer cmadId = job.getCmadJobId();
		// -1 is treated like null, as "no CMAD id": a warning is recorded, nothing is written and
		// _iterativeAccessList keeps whatever the previous job left in it.
		if (cmadId == null || cmadId == -1){
			recordReportingInfo(BackloadResultDetail.DetailType.WARNING, getMissingJobText(job, "constraints"));
			return;
		}
		
		List<Identifier> constraints = job.getConstraints();
		
		//no constraints to write -- success
		if (constraints == null){
			// A null list writes nothing and also leaves _iterativeAccessList unchanged from the
			// previous job.
			return;
		}
		
		_iterativeAccessList = new LinkedList<BoeingJob>();
		
		boolean writeIfJobIsFirst = propertySet.contains("Successors");
		boolean writeIfJobIsSecond = propertySet.contains("Predecessors");
		
		// With both Successors and Predecessors every constraint passes unchecked; with only
		// Successors, only constraints whose first element is this job pass; with neither,
		// relationMatchesRequirement returns false for each constraint, so nothing is written.
		boolean checkJobRelation = !writeIfJobIsFirst || !writeIfJobIsSecond;
		
		for (Identifier constraintId : constraints){
			ModelElement constraintEl = _dataModel.getModelElement(constraintId);
			boolean validRelation = !checkJobRelation || relationMatchesRequirement(job, constraintId, writeIfJobIsFirst, writeIfJobIsSecond);
			
			if (!validRelation){
				continue;
			}
			
			// Casting a null element succeeds, so a constraint id missing from the model is
			// dropped by the null test below rather than failing here.
			Constraint constraint = (Constraint)constraintEl;
			
			
			//only temporal, non-bridging constraints are written.
			boolean validToWrite = constraint != null && constraint instanceof TemporalConstraint 
									&& !constraint.isBridgingConstraint();
			if (validToWrite){
				writeConstraint(c, constraint, propertySet);
			}
		}
	}
	
	/**
	 * True when the job is the first element and successors are wanted, or the second and
	 * predecessors are wanted; a missing constraint or a missing end gives false.
	 */
	protected boolean relationMatchesRequirement(BoeingJob job, Identifier constraintId,
			   boolean writeIfJobIsFirst, boolean writeIfJobIsSecond){
		Constraint constraint = (Constraint)_dataModel.getModelElement(constraintId);
		
		if (constraint == null){
			return false;
		}
		
		Identifier first = constraint.getFirstElement();
		Identifier second = constraint.getSecondElement();
		
		if (first == null || second == null){
			return false;
		}
		
		
		if (writeIfJobIsFirst && first.equals(job.getId())){
			return true;
		}
		else if (writeIfJobIsSecond && second.equals(job.getId())){
			return true;
		}
		
		return false;
	}
	
	public void writeConstraint(DatabaseConnection c, Constraint constraint, Set<String> propertySet) throws SQLException{
		ModelElement el1 = _dataModel.getModelElement(constraint.getFirstElement());
		ModelElement el2 = _dataModel.getModelElement(constraint.getSecondElement());
		
		// Constraints whose ends are not both BoeingJobs are skipped without a warning, unlike
		// ends that lack a CMAD id.
		if (el1 == null || el2 == null || !(el1 instanceof BoeingJob) || !(el2 instanceof BoeingJob)){
			return;
		}
		
		BoeingJob job1 = (BoeingJob)el1;
		BoeingJob job2 = (BoeingJob)el2;
		
		Integer cmadId1 = job1.getCmadJobId();
		//can't write relationships for a job unless it has a CMAD id
		if (cmadId1 == null || cmadId1 == -1){
			recordReportingInfo(BackloadResultDetail.DetailType.WARNING, getMissingJobText(job1, "constraints"));
			return;
		}
		
		Integer cmadId2 = job2.getCmadJobId();
		//can't write relationships for a job unless it has a CMAD id
		if (cmadId2 == null || cmadId2 == -1){
			recordReportingInfo(BackloadResultDetail.DetailType.WARNING, getMissingJobText(job2, "constraints"));
			return;
		}
		
		StringBuilder columns = new StringBuilder();
		StringBuilder vals = new StringBuilder();
		
		// The Boolean is true only for the GEQ qualifier; see getRelationType.
		Pair<String,Boolean> relation = getRelationType((TemporalConstraint)constraint);
		
		//reverse the job ordering if CMAD wants it that way.
		//i.e. if CMAD interprets "X START >= Y FINISH" as "Jx is the second job", not the first.
		if (relation.getSecond()){
			Integer temp = cmadId1;
			cmadId1 = cmadId2;
			cmadId2 = temp;
		}
		
		// Each add call increases columnCount, so the flag passed is true only until the first
		// column has been added.
		int columnCount = 0;
		
		// Without a swap, JOBID gets the second element's CMAD id and RELATEDJOBID the first's.
		// Example: first job 10, second job 20, relation "SS" with "GEQ" swaps them, giving JOBID
		// 10, RELATEDJOBID 20, type "START <= START".
		columnCount += addProperty(columns, vals, "JOBID", cmadId2, columnCount == 0);
		columnCount += addProperty(columns, vals, "RELATEDJOBID", cmadId1, columnCount == 0);
		columnCount += addStringProperty(columns, vals, "RELATIONSHIPTYPE", relation.getFirst(), columnCount == 0, 20);
		
		Double dayOffset = ((TemporalConstraint)constraint).getOffset();
		// Days become minutes by a cast that drops the fraction: 1.5 days gives 2160, and 0.0001
		// days (0.144 minutes) gives 0. A null offset leaves the column out entirely.
		if (dayOffset != null){
			//convert from days into minutes.
			Integer offsetInMinutes = (int)(dayOffset*60.0*24.0);
			
			columnCount += addProperty(columns, vals, "OFFSET", offsetInMinutes, columnCount==0);
		}
		
		Double importance = constraint.getImportance();
		if (importance != null){
			// A null importance leaves IsHardRelationship out of the row.
			Boolean isHard = SetPreferenceConstraintsActiveFlag.isHard(importance);
			columnCount += addBooleanAsStringProperty(columns, vals, "IsHardRelationship", isHard, columnCount==0);
		}
		
		columnCount += addStringProperty(columns, vals,
										 "NOTESABOUTTHERELATIONSHIP",
										 getCmadConstraintNote(constraint),
										 columnCount == 0, 200);
			
		
		//add the related BoeingJob when we read it in.		
		this._iterativeAccessList.add(job2);
		
		// job2 is the second model element before any swap, and it is recorded before the call is
		// made; the list must already exist, which writeJobConstraints ensures.
		makeCall(c, columns.toString(), vals.toString());
	}
	
	//returns notes, justification, and max offset.
	protected String getCmadConstraintNote(Constraint constraint){
		// Returns null only when notes, justification and max offset are all absent; a max offset
		// of zero or below still yields text, just without the Max Offset part.
		String notes = constraint.getNote();
		String justification = (String)constraint.getPropertyValue("justification");
		
		Double maxOffset = null;
		if (constraint.hasProperty("max offset")){
			maxOffset = (Double)constraint.getPropertyValue("max offset");
		}
		
		if (notes == null && justification == null && maxOffset == null){
			return null;
		}
		
		if (notes == null){
			notes = "";
		}
		
		if (justification == null){
			justification = "";
		}
		
		if (maxOffset == null || maxOffset <= 0){
			return new StringBuilder("Justification: ").append(justification)
							   .append("; Notes: ").append(notes)
							   .toString();
		}
		
		// Days to hours: a max offset of 0.5 gives 12.0, producing "Max Offset: 12.0;
		// Justification: ; Notes: x" when only the note x is set.
		Double maxOffsetHours = maxOffset*24;
		
		return new StringBuilder("Max Offset: ").append(maxOffsetHours)
											    .append("; Justification: ").append(justification)
											    .append("; Notes: ").append(notes)
											    .toString();
	}
	
	//returns the relation type, and true if the jobs need to be swapped. These
	//relations always store the first constraint argument into column "job", the 2nd into "relatedjob", I believe.
	protected Pair<String,Boolean> getRelationType(TemporalConstraint constraint){
		String relation = constraint.getRelation();
		String qualifier = constraint.getQualifier();
		
		Pair<String,Boolean> relationInfo = new Pair<String,Boolean>("",false);
		String relationString = "";
		
		// CC and XC ignore the qualifier and never swap. Other relations are read by their first
		// and last letters, S meaning START and anything else FINISH, so "FS" gives FINISH then
		// START.
		if ("CC".equals(relation)){
			relationString = "CONCURRENT";
		}
		else if ("XC".equals(relation)){
			relationString = "NON-CONCURRENT";
		}
		else{
			String firstRel = relation.startsWith("S") ? "START" : "FINISH";
			String secondRel = relation.endsWith("S") ? "START" : "FINISH";
			
			// GEQ maps to "<=" and sets the swap flag; LEQ maps to "<=" without a swap; any other
			// qualifier keeps "=". Example: "SF" with GEQ gives "START <= FINISH", swap true.
			String cmadQualifier = "=";
			if ("GEQ".equals(qualifier)){
				//like "X START = Y FINISH",
				//or "X START or after Y FINISH",
				//reverses argument order.
				relationInfo.setSecond(true);
				cmadQualifier = "<=";
			}
			if ("LEQ".equals(qualifier)){
				cmadQualifier = "<=";
			}
			
			relationString = new StringBuilder(firstRel).append(" ").append(cmadQualifier)
												 	   .append(" ").append(secondRel).toString();
		}
		relationInfo.setFirst(relationString);
		
		return relationInfo;
	}

	@Override
	public String getPropInfo() {
		return "constraints";
	}
	
	

}
