package com.drarator.boeing.interfaces.cmad.jobimport.helpers;

import com.drarator.aurora.util.Pair;
import com.drarator.boeing.filing.fileimport.objextraction.ResourceDefinitionModel;
import com.drarator.boeing.filing.fileimport.objextraction.ResourceDefinitionPacket;
import com.drarator.boeing.interfaces.cmad.CmadDatabaseUtil;
import com.drarator.boeing.interfaces.cmad.backload.CmadBackloadManager;
import com.drarator.boeing.interfaces.cmad.backload.results.BackloadResultDetail;
import com.drarator.boeing.interfaces.cmad.jobimport.CmadExclusivityByAttribute;
import com.drarator.boeing.interfaces.cmad.jobimport.CmadExclusivityByResource;
import com.drarator.boeing.interfaces.cmad.jobimport.CmadExclusivityByType;
import com.drarator.boeing.interfaces.cmad.jobimport.CmadExclusivitySpecification;
import com.drarator.boeing.interfaces.cmad.jobimport.CmadJobAccessor;
import com.drarator.boeing.model.elements.BoeingJob;
import com.drarator.boeing.model.exclusivity.Exclusivity;
import com.drarator.boeing.model.exclusivity.ExclusivityRelationType;
import com.dordelio.database.DatabaseConnection;
import com.dordelio.database.DatabaseStatement;
import com.dordelio.database.format.DatabaseResultFormat;
import com.dordelio.database.format.DatabaseResultFormatList;
import com.dordelio.database.format.DatabaseResultFormatRow;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** <p>
 *  Control class for CMAD job exclusivity backload.  Initiate the process first with
 *  retrieveExlusivityInfo to read the info from the CMAD temp tables.
 *  Then call writeExclusivityInfo to parcel out the info for each job.
 *  </p>
 */
public class ExclusivityAccessor
{
	protected final CmadJobAccessor _jobAccessor;
	protected final List<ExclusivityWriteHelper> _accessHelpers = new ArrayList<ExclusivityWriteHelper>();
	public static final String CMAD_EXCLUSIVITY_GENERAL = "UNIVERSALLY EXCLUSIVE";
	public static final String CMAD_EXCLUSIVITY_NONE = "NONE";
	public static final String CMAD_EXCLUSIVITY_SPECIFIC = "SPECIFICALLY EXCLUSIVE";
	
	/** Constructor which takes an instance of the owning job backload accessor.
	 * 
	 * @param accessor
	 */
	public ExclusivityAccessor(CmadJobAccessor accessor)
	{
		// Each helper in the list is used both to read its temp table in retrieveExlusivityInfo
		// and to write items in writeExclusivityInfo, so the list order decides the read order as
		// well as the write order.
		_jobAccessor = accessor;
		
		// ORDER MATTERS; the order returned in _accessHelpers is the order
		// in which they will be processed
		_accessHelpers.add(new AttributeExclusivityWriteHelper());
		_accessHelpers.add(new ResourceExclusivityWriteHelper());
		_accessHelpers.add(new ResourceTypeExclusivityWriteHelper());
		_accessHelpers.add(new JobTypeExclusivityWriteHelper());
	}
	
	/**
	 * 	<p>
	 * Retrieves exclusivity data from CMAD. First, the data is read from the
	 * temp tables. Second, the job Aurora ID is looked up to the CMAD unique ID
	 * and stored.
	 * </p>
	 * 
	 * @param c CMAD database connection
	 * @throws SQLException
	 */
	public void retrieveExlusivityInfo(DatabaseConnection c) throws SQLException
	{
		// One assigner is created per retrieval and shared by every helper, so cross-references
		// from all four temp tables are made through the same instance.
		CmadJobAccessor.ExclusivityAssigner exclusivityAssigner = _jobAccessor.new ExclusivityAssigner();
		
	    for (ExclusivityWriteHelper accessHelper : _accessHelpers)
	    {
			// ResourceTypeExclusivityWriteHelper inherits its table and row format from
			// ResourceExclusivityWriteHelper, so the resource temp table is read twice in this
			// loop.
			List<CmadExclusivitySpecification> exclusivities = accessHelper.getExclusivitySpecifications(c);
			exclusivityAssigner.performExclusivityCrossRef(exclusivities);
	    }
	}
	
	/**
	 * 	<p>
	 * Write a job's exclusivity data to CMAD. 
	 * </p>
	 * 
	 * @param c CMAD database connection
	 * @param job The job that has an exclusivity spec to write
	 * @param cmadId Cmad job ID
	 * @return The CMAD exclusivity level of the job
	 * @throws SQLException
	 */
	public String writeExclusivityInfo(DatabaseConnection c, BoeingJob job, Integer cmadId) throws SQLException
	{
		List<Exclusivity> exclusivities = job.getExclusivity();
		// A null or empty exclusivity list is reported as no exclusivity, and nothing is written.
		if (exclusivities == null || exclusivities.size() == 0)
		{
			return CMAD_EXCLUSIVITY_NONE;
		}
		
		// check for generally exclusive first: if it is the case, don't 
		// bother backloading more specific info, and just mark the job as 
		// generally exclusive
		for (Exclusivity exclusivity : exclusivities)
		{
			// A single universal item decides the result, even if it comes after specific items;
			// no specific rows are written for such a job.
			if (ExclusivityRelationType.UNIVERSAL.equals(exclusivity.getRelationType()))
			{
				return CMAD_EXCLUSIVITY_GENERAL;
			}				
		}
		
		// get those items that can be written and write them
		boolean wroteSpecific = false;
		for (Exclusivity item : exclusivities)
		{
		    // Every helper is asked about every item, so an item whose relation type no helper
		    // accepts is skipped without notice, and the job can still come back as NONE.
		    for (ExclusivityWriteHelper accessHelper : _accessHelpers)
		    {
		    	if (accessHelper.applicable(item))
		    	{
		    		boolean success = accessHelper.writeExclusivity(c, cmadId, item);
		    		// The flag is never reset once true, so one successful write among several
		    		// items is enough to mark the job as specifically exclusive.
		    		wroteSpecific = wroteSpecific || success;
		    	}
		    }
		}

		if (wroteSpecific)
		{
			return CMAD_EXCLUSIVITY_SPECIFIC;
		}
		else
		{
			return CMAD_EXCLUSIVITY_NONE;
		}
	}
	
	/** Abstract base class that provides common infrastructure
	 * for writing and managing each of the different types of exclusivities
	 */
	protected abstract class ExclusivityWriteHelper extends CmadAccessor<CmadExclusivitySpecification>
	{
		/** Test whether this helper should be used to process the specific
		 * exclusivity specification.
		 * 
		 * @param exclusivity
		 * @return Whether this helper works on this exclusivity
		 */
		public abstract boolean applicable(Exclusivity exclusivity);

		@Override
		public String getPropInfo()
		{
			return "exclusivities";
		}
		
		@Override
		public String runUpdate(DatabaseConnection c, Object basis, Set<String> propertySet) throws SQLException
		{
			// Exclusivities are written through writeExclusivityInfo rather than the generic
			// update path, so this always returns null.
			return null;
		}

		/** Form the query statement for retrieving this type of exclusivity info
		 * from CMAD
		 * 
		 * @return The query
		 */
		protected DatabaseStatement getDatabaseStatement()
		{
			DatabaseStatement queryStatement = new DatabaseStatement("SELECT * FROM " + getTempTableName());
			return queryStatement;
		}
		
		/** Get all the exclusivity specifications for the jobs, batched together
		 * in one list.
		 * 
		 * @param c The database resource
		 * @return All relevant exclusivities in CMAD
		 * @throws SQLException
		 */
		protected List<CmadExclusivitySpecification> getExclusivitySpecifications(DatabaseConnection c) throws SQLException
		{
			DatabaseStatement queryStatement = getDatabaseStatement();

			// The unchecked cast depends on getResultFormat in each subclass building a list whose
			// rows are CmadExclusivitySpecification objects.
			return (List<CmadExclusivitySpecification>) c.sqlQuery(queryStatement).getObject(getResultFormat());
		}
		
		/** Write the exclusivity data for a CMAD job to the DB
		 * 
		 * @param c The database resource
		 * @param cmadId The CMAD job ID
		 * @param exclusivity The exclusivity to write
		 * @return Whether exclusivity was in fact written for this job
		 * @throws SQLException
		 */
		public boolean writeExclusivity(DatabaseConnection c, 
				                        Integer cmadId,
				                        Exclusivity exclusivity) throws SQLException
		{	
			// A job without a CMAD ID gets no row, and false here keeps it from counting as
			// specifically exclusive.
			if (cmadId == null)
			{
				return false;
			}
			StringBuilder columns = new StringBuilder();		
			StringBuilder vals = new StringBuilder();
			int columnCount = 0;

			// The job ID goes in first, so it is the only property written with the first-column
			// flag; columns that subclasses add later pass false.
			columnCount += addProperty(columns, vals, getJobIdColumn(), cmadId, (columnCount == 0));
			
			// Subclasses return false when the item has no usable target, and then no call is made
			// even though the job ID has already been added.
			boolean readyForCall = writeExclusivityColumns(c, columns, vals, exclusivity);
			
			if (readyForCall)
			{
				makeCall(c, columns.toString(), vals.toString());
				return true;
			}
			return false;
		}
		
		/** Name of the column that holds the CMAD job ID
		 * 
		 * @return The name (overridden in subclasses as needed)
		 */
		protected String getJobIdColumn()
		{
			return "JobID";
		}
		
		/** Write the columns for each type of helper, based on the differing processing
		 *  it needs in order to handle the different kinds of target conditions
		 *  
		 * @param c The DB resource
		 * @param columns The columns are gathered for the SQL string here
		 * @param vals The values are gathered for the SQL strings here
		 * @param exclusivity
		 * @return Whether the columns were written and the call can be made
		 * 
		 * @throws SQLException
		 */
		protected boolean writeExclusivityColumns(
				DatabaseConnection c, 
				StringBuilder columns, 
				StringBuilder vals,
				Exclusivity exclusivity
				) throws SQLException
				{
			// The base version adds no columns and always allows the call, so a row would hold
			// only the job ID.
			return true;
		}
	}
	
	/** Accessor for writing out attribute exclusivities for a job
	 * 
	 */
	protected class AttributeExclusivityWriteHelper extends ExclusivityWriteHelper
	{
		@Override
		public boolean applicable(Exclusivity exclusivity)
		{
			ExclusivityRelationType type = exclusivity.getRelationType();
			// The null check is redundant with equals, but it keeps the test readable; a null type
			// is never applicable.
			if ((type != null) && ExclusivityRelationType.USER_ATTRIBUTES.equals(type))
			{
				return true;
			}
			return false;
		}
	
		public String getTempTableName()
		{
			return "AuroraJobExclusivityAttrTemp";
		}

	    public DatabaseResultFormat getResultFormat()
	    {
	    	return new DatabaseResultFormatList(new DatabaseResultFormatRow()
	    	{
	    		public Object getResultRow(ResultSet resultSet) throws SQLException 
	    		{
	    			CmadExclusivityByAttribute ret = new CmadExclusivityByAttribute();
	                int currIndex = 1;

	                ret.setJobId(CmadDatabaseUtil.getInteger(resultSet, currIndex++));
	                ret.setAttributeCategory(CmadDatabaseUtil.getString(resultSet, currIndex++));
	                ret.setAttributeSetting(CmadDatabaseUtil.getString(resultSet, currIndex++));

	                return ret;
	    		}
	    	});
	    }
		
	    protected String getJobIdColumn()
		{
			// two id columns are available, drawingId and jobId;
			// we don't want to assign by drawing Id
			return "JOBID";
		}
	    
		protected boolean writeExclusivityColumns(DatabaseConnection c, 
				StringBuilder columns, StringBuilder vals, Exclusivity exclusivity) throws SQLException
		{
			// The target is expected to be a category and setting pair; any other type makes this
			// cast throw ClassCastException.
			Pair<String, String> exclusivityValue = (Pair<String, String>) exclusivity.getTargetForProcessing();
			if (exclusivityValue == null)
			{
				return false;
			}
			// the values can become too long for CMAD, hence the max size params
				System.out.println("Writing exclusivity by attribute - " + exclusivityValue);
				// Column limits are 20 characters for the category and 64 for the setting.
				addStringProperty(columns, vals, "ATTRIBUTECATEGORY", exclusivityValue.getFirst(), false, 20);
				addStringProperty(columns, vals, "ATTRIBUTESETTING", exclusivityValue.getSecond(), false, 64);
			return true;
		}
	}
	
	/** Accessor for writing out resource exclusivities for a job
	 * 
	 */
	protected class ResourceExclusivityWriteHelper extends ExclusivityWriteHelper
	{
		@Override
		public boolean applicable(Exclusivity exclusivity)
		{
			ExclusivityRelationType type = exclusivity.getRelationType();
			if ((type != null) && ExclusivityRelationType.RESOURCE_NAME.equals(type))
			{
				return true;
			}
			return false;
		}


		/**
		 * Nothing in this class calls this method; the retrieval step goes through
		 * getExclusivitySpecifications.
		 */
		protected List<CmadExclusivitySpecification> getExclusivityByAttribute(DatabaseConnection c) throws SQLException
		{
			DatabaseStatement JOB_EXCLUSIVE_BY_ATT_QUERY_STATEMENT = new DatabaseStatement("SELECT * FROM " + getTempTableName());
			
			return (List<CmadExclusivitySpecification>) c.sqlQuery(JOB_EXCLUSIVE_BY_ATT_QUERY_STATEMENT).getObject(getResultFormat());
		}

		public String getTempTableName()
		{
			return "AuroraJobExclusivityResTemp";
		}

	    public DatabaseResultFormat getResultFormat()
	    {
	    	return new DatabaseResultFormatList(new DatabaseResultFormatRow()
	    	{
	    		public Object getResultRow(ResultSet resultSet) throws SQLException 
	    		{
	    			CmadExclusivityByResource ret = new CmadExclusivityByResource();
	                int currIndex = 1;

	                ret.setJobId(CmadDatabaseUtil.getInteger(resultSet, currIndex++));
	                ret.setResourceType(CmadDatabaseUtil.getString(resultSet, currIndex++));
	                ret.setResourceName(CmadDatabaseUtil.getString(resultSet, currIndex++));
	                ret.setResourceDescription(CmadDatabaseUtil.getString(resultSet, currIndex++));

	                return ret;
	    		}
	    	});
	    }	
	    
	    protected boolean writeExclusivityColumns(DatabaseConnection c, 
				StringBuilder columns, StringBuilder vals, Exclusivity exclusivity) throws SQLException
		{
	    	String target = (String) exclusivity.getTargetForProcessing();
			if (target == null)
			{
				return false;
			}
			String targetColumn = "RESOURCENAME";
			
			// Resource names are written with a limit of 100 characters.
			addStringProperty(columns, vals, targetColumn, target, false, 100);
			return true;
		}
	}
	
	/** Write out a resource exclusivity for a specific resource type, where
	 * the specific kind of resource or all of them are covered
	 * 
	 */
	protected class ResourceTypeExclusivityWriteHelper extends ResourceExclusivityWriteHelper
	{
		/**
		 * This cache maps Aurora types to CMAD resource names. It only stores successful lookups,
		 * so a type that failed is searched again each time. It lives for as long as this helper
		 * does.
		 */
		protected Map<String, String> _rsrcTypeConversion = 
			new HashMap<String, String>();
		
		@Override
		public boolean applicable(Exclusivity exclusivity)
		{
			ExclusivityRelationType type = exclusivity.getRelationType();
			if ((type != null) && ExclusivityRelationType.RESOURCE_TYPE.equals(type))
			{
				return true;
			}
			return false;
		}

	    protected boolean writeExclusivityColumns(DatabaseConnection c, 
				StringBuilder columns, StringBuilder vals, Exclusivity exclusivity) throws SQLException
		{
	    	String target = (String) exclusivity.getTargetForProcessing();
			if (target == null)
			{
				return false;
			}
			// A resource type is written to the same RESOURCENAME column as a named resource,
			// using the first matching resource found in the tree.
			String targetColumn = "RESOURCENAME";
			
			String convertedName = getAuroraTypeAsCmadRsrc(target);

			System.out.println("Converted exclusive resource type from " +
					 target + " to " + convertedName);
			
			if (convertedName == null)
			{
				// A type with no match is reported as an error and skipped, so it adds nothing to
				// the specific-exclusivity result.
				recordReportingInfo(BackloadResultDetail.DetailType.ERROR, "Could not find CMAD " +
						"equivalent for Aurora resource type " + target + 
						"; skipping excluvity backload");
				return false;
			}

			addStringProperty(columns, vals, targetColumn, convertedName, false, 100);
			return true;
		}

	    /** Converts an Aurora resource type
	     * 
	     * @param auroraType The name of the resource type in Aurora
	     * @return The resource name to use in CMAD that matches the type
	     */
		protected String getAuroraTypeAsCmadRsrc(String auroraType)
		{
			if (_rsrcTypeConversion.containsKey(auroraType))
			{
				return _rsrcTypeConversion.get(auroraType); 
			}
			
			// This relies on the resource tree that the backload manager has already loaded; if
			// that lookup failed, every conversion returns null.
			ResourceDefinitionModel rsrcModel = CmadBackloadManager._mgr.getResourceTree();
			if (rsrcModel == null)
			{
				System.out.println("No cached resource model available for resource type conversion; earlier lookup probably failed");
				return null;
			}
			
			LinkedList<String> packetsToProcess = new LinkedList<String>();
			// The search starts at the root's children, so the root itself is never matched.
			packetsToProcess.addAll(rsrcModel.getChildren(rsrcModel.getRootResource().getResourceName()));
			
			System.out.println("Roots = " + packetsToProcess);
			
			// This is a breadth-first search, so the shallowest matching packet wins. Example: if
			// both a level-1 and a level-3 packet match, the level-1 name is used.
			while (packetsToProcess.size() > 0)
			{
				String currName = packetsToProcess.removeFirst();
				ResourceDefinitionPacket packet = rsrcModel.getResourcePacket(currName);
				String rsrcType = ResourceDefinitionPacket.getResourceType(packet.getResourceName());
				// When a packet's name yields no type, the name itself is compared, so a type can
				// match a packet that has the same name.
				if ((rsrcType == null) &&
					auroraType.equalsIgnoreCase(packet.getResourceName()))
				{
					rsrcType = packet.getResourceName();
				}
				System.out.println(packet.getResourceName() + " (" + packet.getResourceType() + ")-->" + rsrcType);
				if ((rsrcType != null) &&
					auroraType.equalsIgnoreCase(rsrcType))
				{
					_rsrcTypeConversion.put(auroraType, packet.getResourceName());
					return _rsrcTypeConversion.get(auroraType);
				}
				
				List<String> children = rsrcModel.getChildren(currName);
				System.out.println(currName + ": " + children);
				packetsToProcess.addAll(children);
			}
			
			return null;
		}
	}
	
	/** Writes out job exclusivity by the job type
	 * 
	 */
	protected class JobTypeExclusivityWriteHelper extends ExclusivityWriteHelper
	{
		@Override
		public boolean applicable(Exclusivity exclusivity)
		{
			ExclusivityRelationType type = exclusivity.getRelationType();
			if ((type != null) && ExclusivityRelationType.JOB_TYPE.equals(type))
			{
				return true;
			}
			return false;
		}

		public String getTempTableName()
		{
			return "AuroraJobExclusivityJobTypTemp";
		}

	    public DatabaseResultFormat getResultFormat()
	    {
	    	return new DatabaseResultFormatList(new DatabaseResultFormatRow()
	    	{
	    		public Object getResultRow(ResultSet resultSet) throws SQLException 
	    		{
	    			CmadExclusivityByType ret = new CmadExclusivityByType();
	                int currIndex = 1;

	                ret.setJobId(CmadDatabaseUtil.getInteger(resultSet, currIndex++));
	                ret.setJobType(CmadDatabaseUtil.getString(resultSet, currIndex++));

	                return ret;
	    		}
	    	});
	    }	
	    
	    protected boolean writeExclusivityColumns(DatabaseConnection c, 
				StringBuilder columns, StringBuilder vals, Exclusivity exclusivity) throws SQLException
		{
	    	String target = (String) exclusivity.getTargetForProcessing();
			if (target == null)
			{
				return false;
			}
			System.out.println("Writing exclusivity by job type - " + target);
			// Job types are written with a limit of 50 characters.
			addStringProperty(columns, vals, "JOBTYPE", target, false, 50);
			return true;
		}
	}
}
