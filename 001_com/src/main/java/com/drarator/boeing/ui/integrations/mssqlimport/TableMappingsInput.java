/*
 * Deprecated store of up to five table mappings: jobs, resource requirements, constraints,
 * projects and resources. Each mapping holds a table name and a property-to-column map.
 * readExternal and writeExternal handle the five mappings in a fixed order.
 * getConvertedTableMappingsInput copies whatever was loaded into the current dbimport
 * TableMappingsInput.
 */
package com.drarator.boeing.ui.integrations.mssqlimport;

import com.google.common.collect.Maps;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Map;

@Deprecated
public class TableMappingsInput implements Externalizable {


    private static final long serialVersionUID = 1L;

    /**
     * Any of these may be null, for example when null was written for it; the conversion skips
     * null entries.
     */
    JobsMappingInfo _jobsMappingInfo;
    ResourceRequirementsMappingInfo _resourceRequirementsMappingInfo;
    ConstraintsMappingInfo _constraintsMappingInfo;
    ProjectsMappingInfo _projectsMappingInfo;
    ResourcesMappingInfo _resourcesMappingInfo;


    /**
     * Starts from initEmptyMappings, then copies the table and map of each non-null entry into the
     * matching mapping. Null entries keep the empty mapping, so the result always has all five
     * mappings set.
     */
    public com.drarator.boeing.ui.integrations.dbimport.TableMappingsInput getConvertedTableMappingsInput()
    {
        final com.drarator.boeing.ui.integrations.dbimport.TableMappingsInput converted = new com.drarator.boeing.ui.integrations.dbimport.TableMappingsInput();
        converted.initEmptyMappings();
        if (_jobsMappingInfo != null)
        {
            converted.getJobsMappingInfo().setTable(_jobsMappingInfo._table);
            converted.getJobsMappingInfo().setPropertyToColumnMap(_jobsMappingInfo._propertyToColumnMap);
        }
        if (_resourceRequirementsMappingInfo != null) {
            converted.getResourceRequirementsMappingInfo().setTable(_resourceRequirementsMappingInfo._table);
            converted.getResourceRequirementsMappingInfo().setPropertyToColumnMap(_resourceRequirementsMappingInfo._propertyToColumnMap);
        }
        if (_constraintsMappingInfo != null) {
            converted.getConstraintsMappingInfo().setTable(_constraintsMappingInfo._table);
            converted.getConstraintsMappingInfo().setPropertyToColumnMap(_constraintsMappingInfo._propertyToColumnMap);
        }
        if (_projectsMappingInfo != null) {
            converted.getProjectsMappingInfo().setTable(_projectsMappingInfo._table);
            converted.getProjectsMappingInfo().setPropertyToColumnMap(_projectsMappingInfo._propertyToColumnMap);
        }
        if (_resourcesMappingInfo != null) {
            converted.getResourcesMappingInfo().setTable(_resourcesMappingInfo._table);
            converted.getResourcesMappingInfo().setPropertyToColumnMap(_resourcesMappingInfo._propertyToColumnMap);
        }
        return converted;
    }


    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // The slot order here is the format; readExternal casts each slot to the type written at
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
        // If reading either of the last two entries throws any exception, both are set to new
        // empty infos. This lets a stream holding only the first three entries still load. If
        // projects reads but resources fails, the projects value read is discarded as well.
        try
        {
            _projectsMappingInfo = (ProjectsMappingInfo) in.readObject();
            _resourcesMappingInfo = (ResourcesMappingInfo) in.readObject();
        }
        catch (Exception e)
        {
            _projectsMappingInfo = new ProjectsMappingInfo();
            _resourcesMappingInfo = new ResourcesMappingInfo();
        }
    }


    /**
     * Shared state and format for every mapping type: the table name and then the
     * property-to-column map. The map starts as an empty HashMap.
     */
    static abstract class TableMappingInfo implements Externalizable {


        private static final long serialVersionUID = 1L;

        String _table;
        Map<String, String> _propertyToColumnMap = Maps.newHashMap();


        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            out.writeObject(_table);
            out.writeObject(_propertyToColumnMap);
        }


        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            // Replaces the initial empty map with the stored object, which is null if null was
            // written.
            _table = (String) in.readObject();
            //noinspection unchecked
            _propertyToColumnMap = (Map<String, String>) in.readObject();
        }
    }


    /**
     * The subclasses add nothing; they exist as separate types so the casts in readExternal check
     * that each slot holds the expected mapping kind.
     */
    public static class ResourcesMappingInfo extends TableMappingInfo {

        private static final long serialVersionUID = 1L;
    }

    
    public static class ConstraintsMappingInfo extends TableMappingInfo {

        private static final long serialVersionUID = 1L;
    }


    public static class ProjectsMappingInfo extends TableMappingInfo {

        private static final long serialVersionUID = 1L;
    }


    public static class ResourceRequirementsMappingInfo extends TableMappingInfo {

        private static final long serialVersionUID = 1L;
    }


    public static class JobsMappingInfo extends TableMappingInfo {

        private static final long serialVersionUID = 1L;
    }
}
