package com.drarator.aurora.database.saving;

import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.database.ColumnDescriptor;
import com.drarator.aurora.database.hibernate.AuroraUserType;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.util.eventlog.EventLogger;

import java.util.List;

import org.hibernate.mapping.Component;
import org.hibernate.mapping.OneToMany;
import org.hibernate.mapping.Value;

/**
 * Some beans require more work than others when saving them. There is a set of common 
 * functionality but  there are also special tables to which only some beans will need 
 * to write. This class defines the methods subclasses must add.
 *
 */
public abstract class TableSaverHelper  {

    private static SimpleValueToRow simple = new SimpleValueToRow();
    private static SerializableValueToRow serializable = new SerializableValueToRow();

    protected SqlGenerationHelper _sqlHelper;
    protected String _insertSql;
    protected List<ColumnDescriptor<?>> _arrayDescriptors;
    
    public TableSaverHelper (SqlGenerationHelper sqlHelper) {
        _sqlHelper = sqlHelper;
    }
    
    /**
     * The array descriptors must be assigned before this is called, because they are passed
     * through to the generated insert statement.
     */
    protected void makeSQL(String rootTableName, List<String> columnNames) {
        _insertSql = _sqlHelper.makeSQL(rootTableName, columnNames, _arrayDescriptors);
    }
    
    public abstract void setData(List<ModelElement> data);

    
    public abstract void fixData();
    
    public abstract String getInsertSQL();

    public abstract List<Object> getNextRow(); 
    
    public abstract List<ColumnDescriptor<?>> getColumnDescriptors();
    

    /**
     * Picks the row converter for a Hibernate mapping value. Components and one-to-many
     * collections get a new converter each call, plain and serializable values share the static
     * instances. Null is returned when a converter cannot be built.
     */
    public static ValueToRow getValueToRow(Value val) {
        if (val instanceof Component) {
            return new ComponentValueToRow( (Component)val );
        } else if (val instanceof OneToMany) {
            try {
                return new OneToManyValueToRow( (OneToMany)val);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            
            // Type names in the com.drarator namespace are taken to be custom user types and are
            // instantiated by reflection with a no-argument constructor.
            String typeName = val.getType().getName();
            
            if (isAuroraType(typeName)) {
                
                try {
                    Object obj = Class.forName(typeName).newInstance();
                    if (obj instanceof AuroraUserType) {
                        return new AuroraTypeValueToRow( (AuroraUserType)obj );
                    } else {
                        // A com.drarator class that is not an AuroraUserType falls through to the
                        // serializable or simple converter below.
                        System.out.println("Expected " + typeName + " to be an Aurora type; trying defaults instead" );
                    }
                } catch (Exception e) {
                    String message = "Error creating Aurora Database Type:";
                    EventLogger.getEventLogger().logEvent(1,  CoreFacade.getEnvironment(), 4099, message + " " + e.getMessage());
                    System.out.println(message);
                    e.printStackTrace();
                    // A failure while creating the custom type yields null, not a default
                    // converter, so callers must handle null.
                    return null;
                }
            } 
            
            // The literal "serializable" type name is matched exactly and is case-sensitive.
            if ("serializable".equals(typeName)) {
                return serializable;
            }
            
            return simple;
        }
    }
    
    private static boolean isAuroraType(String type) {
        return type.startsWith("com.drarator");
    }
    
    
}
