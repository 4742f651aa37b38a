/*
 * Imports scheduling data from database tables into the domain model through a single connection.
 * The import runs in a fixed order: first it makes sure a flow exists, then it reads projects,
 * resources, jobs, resource requirements and constraints. Each pass builds a SELECT from its table
 * mapping, turns every row into attribute values through per-column readers, and hands them to the
 * creation utilities. The jobs pass records each new activity in the inherited _idMap, keyed by
 * its IP number. The requirement and constraint passes look jobs up there, so jobs must be
 * imported before them.
 */
package com.drarator.boeing.interfaces.dbimport;

import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.rules.imprt.CreationUtilities;
import com.drarator.aurora.model.rules.imprt.EditUtilities;
import com.drarator.aurora.model.rules.imprt.LookupUtilities;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.ui.integrations.dbimport.ColumnMappingInfo;
import com.drarator.boeing.ui.integrations.dbimport.GenDbConnectionSettingsInput;
import com.drarator.boeing.ui.integrations.dbimport.TableMappingsInput;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class DbImportLogic extends DbIoLogic {
	
	public DbImportLogic(Dispatcher dispatcher, SchedulingDomainModel dataModel, String triggerMsg) {
		super(dispatcher, dataModel, triggerMsg);
	}
	
	@Override
	protected String getOperation() {
		return "import";
	}
	
	@Override
	protected void doProcessing(Connection connection, 
								TableMappingsInput tableMappingsInput, 
								GenDbConnectionSettingsInput connectionSettings) 
	  		throws SQLException, DomainException {
	
		doProcessTableMappings(connection, tableMappingsInput);
	}
	
	private void doProcessTableMappings(Connection connection, TableMappingsInput tableMappingsInput) 
			throws SQLException, DomainException {
		
		// A single action handler, taken from the model's curator, is shared by every pass below.
		SchedulingRuleActionHandler srah = 
					(SchedulingRuleActionHandler) _dataModel.getCurator().getActionHandler();
	
		//as long as we are doing only one flow, we can retrieve the first existing and use that:
		Identifier flowId = null;
		// Only one flow is used. When several already exist, the map's iteration order decides
		// which one all imported jobs go into, and a flow named "Flow" is created only when none
		// exists.
		Map<String, Identifier> flows = LookupUtilities.mapFlows(srah, true);
		if (flows.size() > 0) flowId = flows.values().iterator().next();
		
		if (flowId == null) 
			flowId = CreationUtilities.createFlow(srah, null, "Flow", null, true);  
		  
		// All passes share this one Statement, and under JDBC each executeQuery closes the
		// statement's previous ResultSet. Each pass therefore reads all its rows before the next
		// pass starts.
		Statement statement = connection.createStatement();
		
		// Resources come before requirements so that the requirement pass finds them as known
		// resources. Jobs come before requirements and constraints because both resolve IP numbers
		// through _idMap.
		createProjects(srah, statement, tableMappingsInput);
		createResources(srah, statement, tableMappingsInput);
		createJobs(srah, statement, tableMappingsInput, flowId);
		createRequirements(srah, statement, tableMappingsInput);
		createConstraints(srah, statement, tableMappingsInput);
	}
	
	private void createProjects(SchedulingRuleActionHandler srah, Statement statement, 
							TableMappingsInput tableMappingsInput) 
					throws SQLException, DomainException {
		
		TableMappingsInput.TableMappingInfo mappingInfo = tableMappingsInput.getProjectsMappingInfo();
		// A missing mapping or table means the source has no projects, and the pass is skipped
		// without querying.
		if ((mappingInfo == null) || (mappingInfo.getTable() == null)) return;

		List<String> properties = mappingInfo.getPropertiesToTransfer();
		String sql = getSQL(properties, mappingInfo);		
		ResultSet resultSetProjects = statement.executeQuery(sql);
		
		while (resultSetProjects.next()) { 
			// With useColumnProp false, each attribute keeps the name its column reader gave it,
			// so the "name" lookup below depends on that naming.
			List<AttributeValue> slotsChanged = getAttributes( resultSetProjects, mappingInfo, properties, false );
			// Every project row becomes its own flow. Its name comes from the "name" slot, or null
			// when no such slot exists.
			CreationUtilities.createFlow(srah, null, (String) getValueFromSlotsChanged(slotsChanged, "name"), slotsChanged, true);
		}
	}
					
	/**
	 * Columns appear in the same order as props, and getAttributes relies on that order for its
	 * column indices. For example, props [name, start] mapped to NAME and START_DT, with table
	 * PROJ and prefix "dbo.", give "SELECT NAME, START_DT FROM dbo.PROJ".
	 */
	private String getSQL(List<String> props, TableMappingsInput.TableMappingInfo mappingInfo) {

		StringBuilder sqlFormat = new StringBuilder();
		sqlFormat.append("SELECT ");
        
        boolean isFirst = true;
        for (String prop : props) {
            // Only the first column goes in without a leading comma.
            if (isFirst) isFirst = false;
            else sqlFormat.append(", ");
            sqlFormat.append(mappingInfo.getColumn(prop));
        }
        
        String table = mappingInfo.getTable();
        String tablePrefix = getDbPrefix();
        // A null prefix leaves the table name unqualified.
        if (tablePrefix != null) table = tablePrefix + table;
        
        sqlFormat.append(" FROM " + table);
        return sqlFormat.toString();
		
	}
	
	private List<AttributeValue> getAttributes(ResultSet resultSetProjects, 
								TableMappingsInput.TableMappingInfo mappingInfo, 
								List<String> properties, 
								boolean useColumnProp) 
				throws SQLException {
		
		// This list is passed to every reader and returned without the loop adding to it, so its
		// entries come only from the readers.
		List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>();
	
		String property;
		// JDBC column indices start at 1 and follow the SELECT order built by getSQL.
		int column = 1;
		for (Iterator iter = properties.iterator(); iter.hasNext();) {
			property = (String)iter.next();
			// A "flow" column is still selected, but it is not read. The index still advances so
			// later properties stay aligned: for [name, flow, duration], name reads column 1,
			// column 2 is skipped, and duration reads column 3.
			if ("flow".equals(property)) { //if flow, just bypass, this is only a target field:
				++column;
				continue;
			}
			ColumnMappingInfo.ColumnWriter reader = mappingInfo.getWriterForColumn(property);
			AttributeValue attribute = reader.readValue(resultSetProjects, column++, slotsChanged);          
			// Renaming the attribute to its mapping property lets later passes find values under
			// fixed keys such as "IP_NUMBER", whatever the reader called them.
			if (useColumnProp) attribute.setAttribute(property);
		}
		return slotsChanged;
	}
	
	/**
	 * This is a linear search in which the first slot with a matching attribute name wins. It
	 * returns null when none matches.
	 */
	private Object getValueFromSlotsChanged(List<AttributeValue> slotsChanged, String targetProp) {
		AttributeValue slot;
		for (Iterator e = slotsChanged.iterator(); e.hasNext();) {
			slot = (AttributeValue)e.next();
			if (targetProp.equals(slot.getAttribute())) return slot.getValue();
		}
		return null;
	}
	
	private void createResources(SchedulingRuleActionHandler srah, Statement statement, 
			TableMappingsInput tableMappingsInput) 
			throws SQLException, DomainException 
	{
		TableMappingsInput.TableMappingInfo mappingInfo = tableMappingsInput.getResourcesMappingInfo();
		if ((mappingInfo == null) || (mappingInfo.getTable() == null)) return;
			
		List<String> properties = mappingInfo.getPropertiesToTransfer();
		String sql = getSQL(properties, mappingInfo);		
		ResultSet resultSetProjects = statement.executeQuery(sql);
	
		while (resultSetProjects.next()) { 
				List<AttributeValue> slotsChanged = getAttributes( resultSetProjects, mappingInfo, properties, false );
				// Each row creates a new resource named from its "name" slot.
				CreationUtilities.createResource(srah, null, (String) getValueFromSlotsChanged(slotsChanged, "name"), slotsChanged, true);
		}
	}

	private void createJobs(SchedulingRuleActionHandler srah, Statement statement, 
			TableMappingsInput tableMappingsInput,
			Identifier flowId) 
			throws SQLException, DomainException 
	{
		TableMappingsInput.TableMappingInfo mappingInfo = tableMappingsInput.getJobsMappingInfo();
		
		List<String> properties = mappingInfo.getPropertiesToTransfer();
		String sql = getSQL(properties, mappingInfo);		
		ResultSet resultSetProjects = statement.executeQuery(sql);
		
		while (resultSetProjects.next()) { 
				List<AttributeValue> slotsChanged = getAttributes( resultSetProjects, mappingInfo, properties, false );
				// Because useColumnProp is false here, the key is the reader-given name "IP
				// Number", not a mapping property.
				String ipNumber = (String) getValueFromSlotsChanged(slotsChanged, "IP Number");
				// The first row with a given IP number wins. Later rows with the same number, or
				// numbers already in _idMap, are reported and skipped.
				if (_idMap.containsKey(ipNumber)) {
					System.out.println("Duplicate definition for " + ipNumber + "; skipping");
					continue;
				}
		  	// A failed creation is printed and the job stays out of _idMap. Later requirements or
		  	// constraints naming it are then reported as unknown instead of stopping the import.
		  	try {
				Identifier newAct = CreationUtilities.createActivityInFlow(ipNumber, srah, flowId, null, slotsChanged);
				_idMap.put(ipNumber, newAct);
     		} catch (Exception e) {
				System.out.println("Could not create job " + ipNumber + ": " + e);
    		}
		}	  	
	}
	
	private void createRequirements(SchedulingRuleActionHandler srah, Statement statement, 
			TableMappingsInput tableMappingsInput) 
			throws SQLException, DomainException 
	{
		// These lookups are taken once, after the resources pass, so they include resources
		// created by that pass.
		Map<String, Identifier> knownResources = LookupUtilities.compileRsrcHash(srah, true);
		Map<String, Identifier> knownRsrcSets = LookupUtilities.compileRsrcSetHash(srah);
		
		TableMappingsInput.TableMappingInfo mappingInfo = tableMappingsInput.getResourceRequirementsMappingInfo();
		if ((mappingInfo == null) || (mappingInfo.getTable() == null)) return;
			
		List<String> properties = mappingInfo.getPropertiesToTransfer();
		String sql = getSQL(properties, mappingInfo);		
		ResultSet resultSetProjects = statement.executeQuery(sql);
		
		// These keys match mapping property names, because attributes are renamed when
		// useColumnProp is true.
		String propName_IpNumber = "IP_NUMBER";
		String propName_Resource = "RESOURCE";
		String propName_Quantity = "QUANTITY";

		while (resultSetProjects.next()) { 
				List<AttributeValue> slotsChanged = getAttributes( resultSetProjects, mappingInfo, properties, true );
				String ipNumber = (String) getValueFromSlotsChanged( slotsChanged, propName_IpNumber); 
				String rsrcName = (String) getValueFromSlotsChanged( slotsChanged, propName_Resource ); 
				// The quantity column's reader must produce a Double for this cast to succeed.
				Double quantity = (Double) getValueFromSlotsChanged( slotsChanged, propName_Quantity);
				
				Identifier jobId = _idMap.get(ipNumber);
				if (jobId == null) {
					System.out.println("Could not process requirement for unknown IP " + ipNumber);
					continue;
				}
				
				//try known resource sets:
				Identifier rsrcId = knownRsrcSets.get(rsrcName);
				if (rsrcId == null) {
					//try known resources:
					rsrcId = knownResources.get(rsrcName);
				}
				
				// An unknown resource name creates a new resource. It is added to knownResources
				// so later rows with the same name reuse it instead of creating duplicates.
				if (rsrcId == null) {
					rsrcId = CreationUtilities.createResource(srah, null, rsrcName, null, true);
					knownResources.put(rsrcName, rsrcId);
				}
				
				EditUtilities.setResourceRequirement(srah, jobId, rsrcId, quantity.doubleValue());
		}   
	}

	private void createConstraints(SchedulingRuleActionHandler srah, Statement statement, 
			TableMappingsInput tableMappingsInput) 
			throws SQLException, DomainException 
	{
		TableMappingsInput.TableMappingInfo mappingInfo = tableMappingsInput.getConstraintsMappingInfo();
		if ((mappingInfo == null) || (mappingInfo.getTable() == null)) return;
			
		List<String> properties = mappingInfo.getPropertiesToTransfer();
		String sql = getSQL(properties, mappingInfo);		
		ResultSet resultSetProjects = statement.executeQuery(sql);
		
		String propName_Ip1 = "IP_1";
		String propName_Ip2 = "IP_2";
		String propName_Relationship = "RELATIONSHIP";

		while (resultSetProjects.next()) { 
				List<AttributeValue> slotsChanged = getAttributes( resultSetProjects, mappingInfo, properties, true );
				String ip1 = (String) getValueFromSlotsChanged( slotsChanged, propName_Ip1); 
				String ip2 = (String) getValueFromSlotsChanged( slotsChanged, propName_Ip2); 
				String relationship = (String) getValueFromSlotsChanged( slotsChanged, propName_Relationship );
				
				// Both IP numbers must map to jobs imported by the jobs pass. A row missing either
				// one is warned about and skipped.
				Identifier id1 = _idMap.get(ip1);
				if (id1 == null) {
					System.out.println("WARNING: could not find first IP " + ip1);
					continue;
				}
				Identifier id2 = _idMap.get(ip2);
				if (id2 == null) {
					System.out.println("WARNING: could not find second IP " + ip2);
					continue;
				}
				
				// Every constraint runs from id1 to id2 with the same fixed arguments, 0 and the
				// label "imported from SQL".
				CreationUtilities.createConstraint(srah, id1, id2, 0, "imported from SQL");
		}   
	}
	
}
