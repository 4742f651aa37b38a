/*
 * Holds the column mappings for five import tables (jobs, resource requirements, constraints,
 * projects and resources) and serializes them as one unit. Each TableMappingInfo names a table and
 * maps property names both to column names and to column writers. Serialization is Externalizable,
 * so writeExternal and readExternal must handle the same fields in the same order, at both the
 * outer and the per-table level. A new instance has all five mappings null until readExternal, the
 * package constructor or initEmptyMappings fills them.
 */
package com.drarator.boeing.ui.integrations.dbimport;

import com.google.common.collect.Maps;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TableMappingsInput implements Externalizable{

	/**
	 * An Externalizable stream still records this id, and a class with a different id cannot read
	 * the stream.
	 */
	private static final long serialVersionUID = 1L;

	JobsMappingInfo _jobsMappingInfo;
	ResourceRequirementsMappingInfo _resourceRequirementsMappingInfo;
	ConstraintsMappingInfo _constraintsMappingInfo;
	ProjectsMappingInfo _projectsMappingInfo;
	ResourcesMappingInfo _resourcesMappingInfo;
	
	public TableMappingsInput() {
		
		//default (no-arg) constructor required for Externalizable
	}
	
	/**
	 * Stores the given mappings as they are; a null one is written and read back as null.
	 */
	TableMappingsInput(JobsMappingInfo jobsMappingInfo, ResourceRequirementsMappingInfo resourceRequirementsMappingInfo,
			ConstraintsMappingInfo constraintsMappingInfo, ProjectsMappingInfo projectsMappingInfo, ResourcesMappingInfo resourcesMappingInfo) {

		_jobsMappingInfo = jobsMappingInfo;
		_resourceRequirementsMappingInfo = resourceRequirementsMappingInfo;
		_constraintsMappingInfo = constraintsMappingInfo;
		_projectsMappingInfo = projectsMappingInfo;
		_resourcesMappingInfo = resourcesMappingInfo;
	}

	/**
	 * Discards any existing mappings and replaces all five with empty ones.
	 */
	public void initEmptyMappings() {
		
		_jobsMappingInfo = new JobsMappingInfo();
		_resourceRequirementsMappingInfo = new ResourceRequirementsMappingInfo();
		_constraintsMappingInfo = new ConstraintsMappingInfo();
		_projectsMappingInfo = new ProjectsMappingInfo();
		_resourcesMappingInfo = new ResourcesMappingInfo();
	}
	
	public JobsMappingInfo getJobsMappingInfo() {
		
		return _jobsMappingInfo;
	}

	public void setJobsMappingInfo(JobsMappingInfo jobsMappingInfo) {
		
		_jobsMappingInfo = jobsMappingInfo;
	}

	public ResourceRequirementsMappingInfo getResourceRequirementsMappingInfo() {
		
		return _resourceRequirementsMappingInfo;
	}

	public void setResourceRequirementsMappingInfo(ResourceRequirementsMappingInfo resourceRequirementsMappingInfo) {
		
		_resourceRequirementsMappingInfo = resourceRequirementsMappingInfo;
	}

	public ConstraintsMappingInfo getConstraintsMappingInfo() {
		
		return _constraintsMappingInfo;
	}

	public void setConstraintsMappingInfo(ConstraintsMappingInfo constraintsMappingInfo) {
		
		_constraintsMappingInfo = constraintsMappingInfo;
	}

	public ProjectsMappingInfo getProjectsMappingInfo() {
		
		return _projectsMappingInfo;
	}

	public void setProjectsMappingInfo(ProjectsMappingInfo projectsMappingInfo) {
		
		_projectsMappingInfo = projectsMappingInfo;
	}

	public ResourcesMappingInfo getResourcesMappingInfo() {
		
		return _resourcesMappingInfo;
	}

	public void setResourcesMappingInfo(ResourcesMappingInfo resourcesMappingInfo) {
		
		_resourcesMappingInfo = resourcesMappingInfo;
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {

		// The order here must match readExternal, which casts each object to the type expected at
		// that position.
		out.writeObject(_jobsMappingInfo);
		out.writeObject(_resourceRequirementsMappingInfo);
		out.writeObject(_constraintsMappingInfo);
		out.writeObject(_projectsMappingInfo);
		out.writeObject(_resourcesMappingInfo);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		
		_jobsMappingInfo = (JobsMappingInfo) in.readObject();
		_resourceRequirementsMappingInfo = (ResourceRequirementsMappingInfo) in.readObject();
		_constraintsMappingInfo = (ConstraintsMappingInfo) in.readObject();
		_projectsMappingInfo = (ProjectsMappingInfo) in.readObject();
		_resourcesMappingInfo = (ResourcesMappingInfo) in.readObject();
	}
	
	/**
	 * Base for one table's mapping; the subclasses add no serialized state, so they all share this
	 * stream layout.
	 */
	public static abstract class TableMappingInfo implements Externalizable {
		
		private static final long serialVersionUID = 1L;

		String _table;
		/**
		 * A null column value here makes TableMappingInfoLogic report the mapping as incomplete.
		 */
		Map<String, String> _propertyToColumnMap = Maps.newHashMap();
		/**
		 * Writers are keyed by property name, not by column.
		 */
		Map<String, ColumnMappingInfo.ColumnWriter<?>> _propertyToWriterMap = Maps.newHashMap();
		
		public List<String> getPropertiesToTransfer() {
			
			// Returns a copy, so callers may change the list; its order follows the HashMap and is
			// unspecified.
			return new ArrayList<>(_propertyToColumnMap.keySet());
		}
		
		void mapProperty(String propertyName, String column) {
			
			_propertyToColumnMap.put(propertyName, column);
		}

		public String getTable() {
			
			return _table;
		}
		
		public void setTable(String table) {
			
			_table = table;
		}

		/**
		 * Keeps the caller's map itself rather than a copy, so later changes to that map show up
		 * here.
		 */
		public void setPropertyToColumnMap(Map<String, String> propertyToColumnMap) {
			
			_propertyToColumnMap = propertyToColumnMap;
		}

		public String getColumn(String propertyName) {
			
			return _propertyToColumnMap.get(propertyName);
		}

		public void addPropertyToWriterInfo(String property, ColumnMappingInfo.ColumnWriter<?> writer) {
			
			_propertyToWriterMap.put(property, writer);
		}
		
		/**
		 * Looks up by property name and returns null when no writer was added for it.
		 */
		public ColumnMappingInfo.ColumnWriter<?> getWriterForColumn(String property) {
			
			return _propertyToWriterMap.get(property);
		}
		
		@Override
		public void writeExternal(ObjectOutput out) throws IOException {

			out.writeObject(_table);
			out.writeObject(_propertyToColumnMap);
			// The maps are written whole, so every writer stored must be serializable, or this
			// throws NotSerializableException.
			out.writeObject(_propertyToWriterMap);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {

			_table = (String) in.readObject();
			_propertyToColumnMap = (Map<String, String>) in.readObject();
			// A failure while reading the writers is printed and swallowed. The writer map then
			// keeps its initial empty value, while the table and column map stay restored.
			try {
				_propertyToWriterMap = (Map<String, ColumnMappingInfo.ColumnWriter<?>>) in.readObject();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static class JobsMappingInfo extends TableMappingInfo {

		private static final long serialVersionUID = 1L;

		/**
		 * Adds nothing to the base layout; both overrides only delegate.
		 */
		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			
			super.writeExternal(out);
		}
		
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			
			super.readExternal(in);
		}
	}
	
	/**
	 * Relies entirely on the base class for serialization, as do the three classes below.
	 */
	public static class ResourceRequirementsMappingInfo extends TableMappingInfo {

		private static final long serialVersionUID = 1L;

		public static final String IP_NUMBER_PROP = "IP_NUMBER";
		public static final String RESOURCE_PROP = "RESOURCE";
		public static final String QUANTITY_PROP = "QUANTITY";
		
	}
	
	public static class ConstraintsMappingInfo extends TableMappingInfo {

		private static final long serialVersionUID = 1L;

		public static final String IP_1_PROP = "IP_1";
		public static final String IP_2_PROP = "IP_2";
		public static final String RELATIONSHIP_PROP = "RELATIONSHIP";
		
	}
	
	public static class ProjectsMappingInfo extends TableMappingInfo {

		private static final long serialVersionUID = 1L;

		public static final String NAME_PROP = "NAME";
		public static final String CONTROL_STATION_PROP = "CONTROL_STATION";
		public static final String LINE_NUMBER_PROP = "LINE_NUMBER";
	}
	
	public static class ResourcesMappingInfo extends TableMappingInfo {

		private static final long serialVersionUID = 1L;

		/**
		 * Same value, "NAME", as ProjectsMappingInfo.NAME_PROP.
		 */
		public static final String NAME_PROP = "NAME";
		public static final String TYPE_PROP = "TYPE";
		public static final String CAPACITY_PROP = "CAPACITY";
		
	}
}
