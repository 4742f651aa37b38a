/*
 * Builds a row converter for the target class of a one-to-many mapping, covering that class's
 * mapped properties and its identifier property.
 */
package com.drarator.aurora.database.saving;

import java.util.Iterator;

import org.hibernate.mapping.OneToMany;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.Property;

public class OneToManyValueToRow extends ClassValueToRow {

    /**
     * Class.forName on the mapped class name can fail, which is why the constructor throws. The
     * identifier property is added through addProperty with the flag true after init has handled
     * the other properties.
     */
    public OneToManyValueToRow(OneToMany val) throws Exception {
        PersistentClass persistentClass = val.getAssociatedClass();
        String className = persistentClass.getClassName();

        Class classToUse = Class.forName(className);
        Iterator<Property> propItr = persistentClass.getPropertyIterator();
        init(classToUse, propItr);

        Property idProp = persistentClass.getIdentifierProperty();
        addProperty(classToUse, idProp, true);
    }
}
