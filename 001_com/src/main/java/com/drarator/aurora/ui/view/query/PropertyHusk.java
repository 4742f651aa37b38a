/*
 * Abstract base for filter property values that can be ordered, compared for equality and saved
 * through a Hibernate session. Ordering, equality and hashing all depend only on getValue(), so
 * husks of different subclasses with equal values count as equal.
 */
package com.drarator.aurora.ui.view.query;

import com.google.common.base.Objects;
import com.drarator.aurora.database.HibernateRoot;
import com.drarator.aurora.model.ElementProperty;

import java.util.Comparator;

import org.hibernate.Session;

public abstract class PropertyHusk extends HibernateRoot implements Comparable<PropertyHusk> {
    
    /**
     * Null values sort first: comparing null with "a" gives -1. Comparable values use their own
     * compareTo, which can throw ClassCastException when the other value's type does not match.
     * All other values are compared by their toString text.
     */
    private static class DefaultPropertyHuskComparator implements Comparator<PropertyHusk> {

        @SuppressWarnings({ "unchecked", "rawtypes" })
        @Override
        public int compare(PropertyHusk o1, PropertyHusk o2) {
            Object value1 = o1.getValue();
            Object value2 = o2.getValue();
            if (value1 == null && value2 == null) {
                return 0;
            }
            
            if (value1 == null) {
                return -1;
            }
            
            if (value2 == null) {
                return 1;
            }
            
            if (value1 instanceof Comparable) {
                return ((Comparable) value1).compareTo(value2);
            }
            else {
                return value1.toString().compareTo(value2.toString());
            }
        }
    }

    private static Comparator<PropertyHusk> DEFAULT_COMPARATOR =
            new DefaultPropertyHuskComparator();


    public abstract ElementProperty getProperty();

    public abstract Object getValue();
    
    public abstract PropertyHusk copy();
    
    public abstract void finalizeLoad(FiltrationContext context);

    @Override
    public abstract String toString();
    
    
    
    /**
     * Subclasses can override this to change the order that compareTo uses.
     */
    protected Comparator<PropertyHusk> getComparator() {
        return DEFAULT_COMPARATOR;
    }
    
    @Override
    public int compareTo(PropertyHusk husk) {
        return getComparator().compare(this, husk);
    }

    /**
     * {@inheritDoc}
     * 
     * <p>
     * Override of Object.equals for a PropertyHusk, the Objects in the Husks
     * must be equivalent to indicate a match.
     * 
     * 
     */
    @Override
    public boolean equals(Object compareHusk) {
        // Only the values are compared, not property names or types.
        if (compareHusk instanceof PropertyHusk && Objects.equal(getValue(), ((PropertyHusk)compareHusk).getValue())) {
            return true;
        } else {
            return false;
        }
    }
    
    @Override
    public int hashCode() {
        Object obj = getValue();
        // Matches equals: equal values give equal hashes, and a null value gives 0.
        return obj == null ? 0 : obj.hashCode();
    }
    
    public void saveToHibernate(Session session) {
        // Saves this husk through the session the caller passes in.
        session.save(this); 
    }

}
