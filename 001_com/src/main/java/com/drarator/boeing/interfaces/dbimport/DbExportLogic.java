/*
 * Exports the scheduling model into mapped database tables over a JDBC connection. When the
 * settings ask for it, the contents of each mapped table are deleted first. It then writes
 * projects (flow elements), resources, jobs (activities), resource requirements and temporal
 * constraints. Each writer builds one insert statement from the table's column mapping, fills its
 * parameters per element and sends all rows as one batch. Projects, resources and jobs include
 * only elements whose isInstance property is true. The job set returned by writeJobs decides which
 * activities get requirement and constraint rows, so jobs must be written before those two.
 */
package com.drarator.boeing.interfaces.dbimport;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.util.MarkTracker;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.ui.integrations.dbimport.ColumnMappingInfo;
import com.drarator.boeing.ui.integrations.dbimport.GenDbConnectionSettingsInput;
import com.drarator.boeing.ui.integrations.dbimport.TableMappingInfoLogic;
import com.drarator.boeing.ui.integrations.dbimport.TableMappingsInput;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Abstract class that holds a lot of shared logic between different kinds of databases
 */
public abstract class DbExportLogic extends DbIoLogic {

	public DbExportLogic(Dispatcher dispatcher, SchedulingDomainModel dataModel, String triggerMsg) {
		super(dispatcher, dataModel, triggerMsg);
	}
	
	@Override
	protected String getOperation() {
		return "export";
	}

	@Override
	protected void doProcessing(Connection connection, TableMappingsInput tableMappingsInput,
			GenDbConnectionSettingsInput connectionSettings) throws SQLException, DomainException {
		// The delete-contents flag in the connection settings decides whether every mapped table
		// is emptied before new rows are inserted.
		dumpToTables(connection, tableMappingsInput, connectionSettings.isDeleteContents());
	}

	protected void dumpToTables(Connection connection, TableMappingsInput tableMappings, boolean clearExisting) throws SQLException {
		//clear existing data?
		if(clearExisting){
			// One statement serves all the deletes. A failed delete on any table other than jobs
			// propagates out and stops the export before anything is written.
			try(Statement statement = connection.createStatement()){
				if(tableMappings.getProjectsMappingInfo() != null  &&  tableMappings.getProjectsMappingInfo().getTable() != null){
					// The deletes use the mapped table name as it stands, while the inserts built
					// by getSQL put the getDbPrefix value in front of it.
					statement.executeUpdate("delete from "+tableMappings.getProjectsMappingInfo().getTable());
				}
				if(tableMappings.getResourcesMappingInfo() != null  &&  tableMappings.getResourcesMappingInfo().getTable() != null){
					statement.executeUpdate("delete from "+tableMappings.getResourcesMappingInfo().getTable());
				}
				if(tableMappings.getJobsMappingInfo() != null  &&  tableMappings.getJobsMappingInfo().getTable() != null){
					System.out.println("Clearing "+tableMappings.getJobsMappingInfo().getTable());
					try{
						statement.executeUpdate("delete from "+tableMappings.getJobsMappingInfo().getTable());
					}catch(Exception e){
						// If deleting jobs is refused for lack of privilege, showPrivilegeWarning
						// is used; any other failure is only printed. Either way the export goes
						// on and the old job rows stay in place.
						if(e.getMessage().contains("privilege")){
							showPrivilegeWarning(e, "delete");
						}else{
							e.printStackTrace();
						}
					}
				}
				if(tableMappings.getResourceRequirementsMappingInfo() != null  &&  tableMappings.getResourceRequirementsMappingInfo().getTable() != null){
					statement.executeUpdate("delete from "+tableMappings.getResourceRequirementsMappingInfo().getTable());
				}
				if(tableMappings.getConstraintsMappingInfo() != null  &&  tableMappings.getConstraintsMappingInfo().getTable() != null){
					statement.executeUpdate("delete from "+tableMappings.getConstraintsMappingInfo().getTable());
				}
			}
		}
		
		//write new table data of each type
		MarkTracker.markStart("MsSqlExportLogic.populateDb");
		long start = System.currentTimeMillis();
		int executionsWritten = 0;
		
		//Projects
		TableMappingsInput.ProjectsMappingInfo projectsMappingInfo = tableMappings.getProjectsMappingInfo();
		// Projects and resources are written only when TableMappingInfoLogic reports their mapping
		// complete, but jobs, requirements and constraints are attempted regardless.
		if(new TableMappingInfoLogic(projectsMappingInfo).inputIsComplete()){
			writeProjects(connection, projectsMappingInfo, _dataModel.getElementsOfType("flow"));
		}
			
		//Resources
		TableMappingsInput.ResourcesMappingInfo resourcesMappingInfo = tableMappings.getResourcesMappingInfo();
		if(new TableMappingInfoLogic(resourcesMappingInfo).inputIsComplete()){
			writeResources(connection, resourcesMappingInfo, _dataModel.getElementsOfType("resource"));
		}
			
		//Jobs
		Set<ModelElement> writtenJobs = writeJobs(connection, tableMappings.getJobsMappingInfo(), _dataModel.getElementsOfType("activity"));
			
		// resource assignments
		writeRsrcReqs(connection, tableMappings.getResourceRequirementsMappingInfo(), writtenJobs);
			
		// constraints
		writeConstraints(connection, tableMappings.getConstraintsMappingInfo(), writtenJobs);

		MarkTracker.markEnd("MsSqlExportLogic.populateDb");
		System.out.println("Wrote "+writtenJobs.size()+ " jobs");
		long diff = System.currentTimeMillis() - start;
		// Prints the elapsed time in seconds; for example, a difference of 2500 ms prints 2.5.
		System.out.println(diff*1.0/1000.0);
	}
	
	private void writeProjects(Connection connection, TableMappingsInput.ProjectsMappingInfo dbInfo, List<ModelElement> allFlows) throws SQLException {
		if(dbInfo != null  &&  dbInfo.getTable() != null){
			TableMappingsInput.TableMappingInfo mappingInfo = dbInfo;
			List<String> properties = mappingInfo.getPropertiesToTransfer();
			String sql = getSQL(properties, mappingInfo);
			try (PreparedStatement psProjects = connection.prepareStatement(sql);){
				for(ModelElement flowEl : allFlows){
					// The default of false covers elements that lack the property, and the null
					// check guards the unboxing.
					Boolean isInstance = flowEl.getPropertyValue("isInstance", false);
					if(isInstance != null  &&  isInstance){
						//only write it if it matters
						String name = (String) flowEl.getPropertyValue("name");
						// An instance with no name produces no row.
						if(name == null){
							continue;
						}
						// JDBC parameter indexes start at 1, and the columns are filled in the
						// same order as getSQL lists them, so each value lands in its mapped
						// column.
						int column = 1;
						for(String property : properties){
							ColumnMappingInfo.ColumnWriter<?> writer = mappingInfo.getWriterForColumn(property);
							writer.writeValue(psProjects, column++, flowEl);
						}
						psProjects.addBatch();
					}
				}
				// All rows go to the database in one batch when the loop ends.
				psProjects.executeBatch();
			}
		}
	}

	/**
	 * Builds a parameterized insert with one placeholder per property. For example, properties [a,
	 * b] mapped to columns A and B on table T with prefix p_ give "insert into p_T (A, B) values
	 * (?, ?)". A null prefix leaves the table name unchanged.
	 */
	private String getSQL(List<String> props, TableMappingsInput.TableMappingInfo mappingInfo){
		StringBuilder sqlFormat = new StringBuilder();
		String table = mappingInfo.getTable();
		String tablePrefix = getDbPrefix();
		if(tablePrefix != null){
			table = tablePrefix+table;
		}
		sqlFormat.append("insert into "+table+" (");
		StringBuilder cols = new StringBuilder();
		StringBuilder vals = new StringBuilder();
		boolean isFirst = true;
		for(String prop: props){
			if(isFirst){
				isFirst = false;
			}else{
				cols.append(", ");
				vals.append(", ");
			}
			cols.append(mappingInfo.getColumn(prop));
			vals.append("?");
		}
		sqlFormat.append(cols.toString());
		sqlFormat.append(") values (");
		sqlFormat.append(vals);
		sqlFormat.append(")");
		return sqlFormat.toString();
	}

	/**
	 * Works the same way as writeProjects, but over resource elements.
	 */
	private void writeResources(Connection connection, TableMappingsInput.ResourcesMappingInfo dbInfo, List<ModelElement> allResources) throws SQLException {
		if(dbInfo != null  &&  dbInfo.getTable() != null){
			TableMappingsInput.TableMappingInfo mappingInfo = dbInfo;
			List<String> properties = mappingInfo.getPropertiesToTransfer();
			String sql = getSQL(properties, mappingInfo);
			try (PreparedStatement psProjects = connection.prepareStatement(sql);){
				for(ModelElement resourceEl : allResources){
					Boolean isInstance = resourceEl.getPropertyValue("isInstance", false);
					if(isInstance != null  &&  isInstance){
						//only write it if it matters
						String name = (String) resourceEl.getPropertyValue("name");
						if(name == null){
							continue;
						}
						int column = 1;
						for(String property : properties){
							ColumnMappingInfo.ColumnWriter<?> writer = mappingInfo.getWriterForColumn(property);
							writer.writeValue(psProjects, column++, resourceEl);
						}
						psProjects.addBatch();
					}
				}
				psProjects.executeBatch();
			}
		}
	}
	
	/**
	 * Unlike the other writers, this one does not check the mapping or its table for null. Any
	 * exception is passed to handleSqlException, and the set gathered so far is still returned.
	 */
	protected Set<ModelElement> writeJobs(Connection connection, TableMappingsInput.JobsMappingInfo dbInfo, List<ModelElement> allActivities) throws SQLException {
		Set<ModelElement> writtenJobs = new HashSet<>();

		TableMappingsInput.TableMappingInfo mappingInfo = dbInfo;
		List<String> properties = mappingInfo.getPropertiesToTransfer();
		String sql = getSQL(properties, mappingInfo);
		try{ PreparedStatement psProjects = connection.prepareStatement(sql);
			int numJobs = 0;
			for(ModelElement actEl : allActivities){
				Boolean isInstance = actEl.getPropertyValue("isInstance", false);
				if(isInstance != null  &&  isInstance){
					//write it
					numJobs++;
					int column = 1;
					for(String property : properties){
						ColumnMappingInfo.ColumnWriter<?> writer = mappingInfo.getWriterForColumn(property);
						// A property without a writer gets a null in its placeholder so the
						// following columns stay aligned.
						if(writer == null){
							System.out.println("WARNING: no writer found for "+property);
							// Writing a null here keeps the placeholder count equal to the columns
							// in the insert.
							psProjects.setNull(column++, Types.NULL);
							continue;
						}
						writer.writeValue(psProjects, column++, actEl);
					}
					psProjects.addBatch();
					
					//track it
					writtenJobs.add(actEl);
				}
			}
			System.out.println("Trying to write "+numJobs+" jobs using "+sql);
			psProjects.executeBatch();
			
			//show completion message
			AuroraMessage msg = new AuroraMessage("ShowMessage");
			msg.setField("title", "Export Complete");
			// Builds the singular or plural wording, so 1 gives "Exported 1 job." and 3 gives
			// "Exported 3 jobs.".
			msg.setField("message", "Exported "+numJobs+" job"+(numJobs == 1? "" : "s")+".");
			_dispatcher.acceptMsg(msg);
		}catch(Exception e){
			handleSqlException(e);
		}
		return writtenJobs;
	}
	
	/**
	 * For each written job, writes one row per requirement of its first active resource
	 * combination: the job's IP Number, the name of the required resource or set, and the
	 * quantity.
	 */
	protected int writeRsrcReqs(Connection connection, TableMappingsInput.ResourceRequirementsMappingInfo dbInfo, Set<ModelElement> activities) throws SQLException {
		int numWritten = 0;
		if(dbInfo != null  &&  dbInfo.getTable() != null){
			try(PreparedStatement psAssignments = connection.prepareStatement("insert into "+dbInfo.getTable()+" ("
					+dbInfo.getColumn("IP_NUMBER")+", "+dbInfo.getColumn("RESOURCE")+", "+dbInfo.getColumn("QUANTITY")+") values (?, ?, ?)");){
				//write the resource requirements
				for(ModelElement actEl : activities){
					final String COL_RAT = "resource requirement";
					@SuppressWarnings("unchecked")
					List<ResourceCombination> reqs = (List<ResourceCombination>) actEl.getPropertyValue(COL_RAT);
					for(ResourceCombination combo : reqs){
						if(combo.isActive()){
							for(Identifier reqId : combo.getRequirements()){
								ModelElement roe = _dataModel.getModelElement(reqId);
								// Requirements whose element, or whose referenced resource or set,
								// is not in the model are skipped without a row.
								if(roe == null){
									continue;
								}
								Identifier rsrcOrSetId = (Identifier) roe.getPropertyValue("resource");
								ModelElement rsrcOrSet = _dataModel.getModelElement(rsrcOrSetId);
								if(rsrcOrSet == null){
									continue;
								}
								
								//write it
								int column = 1;
								psAssignments.setString(column++, (String) actEl.getPropertyValue("IP Number"));
								psAssignments.setString(column++, (String) rsrcOrSet.getPropertyValue("name"));
								Double quantity = (Double) roe.getPropertyValue("quantity");
								psAssignments.setDouble(column++, quantity);
								psAssignments.addBatch();
							}
							//only the first active combination is written
							break;
						}
					}
				}
				psAssignments.executeBatch();
			}
		}
		return numWritten;
	}

	/**
	 * Writes one row per temporal constraint reachable from the written jobs: the IP Numbers of
	 * both ends and the relation. Constraint ids already written are skipped, so a constraint
	 * listed on several activities is inserted once.
	 */
	protected int writeConstraints(Connection connection, TableMappingsInput.ConstraintsMappingInfo dbInfo, Set<ModelElement> activities) throws SQLException {
		if(dbInfo != null  &&  dbInfo.getTable() != null){
			Set<Identifier> writtenConstraints = new HashSet<>();
			try(PreparedStatement psAssignments = connection.prepareStatement("insert into "+dbInfo.getTable()+" ("
					+dbInfo.getColumn("IP_1")+", "+dbInfo.getColumn("IP_2")+", "+dbInfo.getColumn("RELATIONSHIP")+") values (?, ?, ?)");){
				//write the constraints
				for(ModelElement actEl : activities){
					final String COL_RAT = "constraints";
					@SuppressWarnings("unchecked")
					List<Identifier> constraints = (List<Identifier>) actEl.getPropertyValue(COL_RAT);
					for(Identifier constraintId : constraints){
						if(writtenConstraints.contains(constraintId)){
							continue;
						}
						ModelElement constraint = _dataModel.getModelElement(constraintId);
						if(constraint == null){
							continue;
						}
						ModelElement el1 = _dataModel.getModelElement((Identifier) constraint.getPropertyValue("first"));
						ModelElement el2 = _dataModel.getModelElement((Identifier) constraint.getPropertyValue("second"));
						// Both ends only have to exist in the model; they are not checked against
						// the set of written jobs.
						if(el1 == null  ||  el2 == null){
							continue;
						}
						
						String constraintType = (String) constraint.getPropertyValue("type");
						// Constraints that are not temporal are printed and skipped without being
						// recorded, so each time another activity lists one it is checked again.
						if(!"temporalConstraintType".equals(constraintType)){
							System.out.println("Skipping non-temporal-constraint between "+el1+" and "+el2);
							continue;
						}
						
						//write it
						int column = 1;
						psAssignments.setString(column++, (String) el1.getPropertyValue("IP Number"));
						psAssignments.setString(column++, (String) el2.getPropertyValue("IP Number"));
						String rel = (String) constraint.getPropertyValue("relation");
						String qual = (String) constraint.getPropertyValue("qualifier");
						// The relation and qualifier are joined with no separator; for example,
						// "A" and "B" give "AB".
						String relation = rel + qual;
						psAssignments.setString(column++, relation);
						psAssignments.addBatch();
						writtenConstraints.add(constraintId);
					}
				}
				psAssignments.executeBatch();
			}
			// Returns the number of distinct constraint ids that got a row.
			return writtenConstraints.size();
		}
		return 0;
	}
}
