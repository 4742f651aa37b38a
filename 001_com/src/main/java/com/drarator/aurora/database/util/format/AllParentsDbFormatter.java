package com.drarator.aurora.database.util.format;

import com.drarator.aurora.database.hibernate.HibernateUtil;

import org.hibernate.cfg.Configuration;
import org.hibernate.mapping.PersistentClass;

/**
 * A AllParentsDbFormatter is a DatabaseFormatHelper in that it will scan an object
 * recursively and fix all of the properties to make sure they fit within the
 * format as required by the database table. AllParentsDbFormatter is different
 * from DatabaseFormatHelper in that AllParentsDbFormatter will scan the parent
 * PersistentClass.
 */
public class AllParentsDbFormatter extends DatabaseFormatHelper {
	protected static final AllParentsDbFormatter instance = new AllParentsDbFormatter();
	
	/**
	 * Allows access to the singleton instance of this class.
	 * 
	 * @return AllParentsDbFormatter singleton instance
	 */
	public static AllParentsDbFormatter getInstance() {
		return instance;
	}

	/**
	 * private constructor
	 */
	private AllParentsDbFormatter() {
		
	}

	/**
	 * Fix this object and recursively all sub objects so that nothing is too
	 * large, too small, etc.
	 * 
	 * @param obj
	 *            object to fix
	 */
	public void fix(Object obj) {
		// The persistent class is looked up from the runtime class name, so a null object yields a
		// null class and the base fix only prints a message.
		this.fix(obj, getPersistentClass(obj));
	}
	
	/**
	 * Fix this object and recursively all sub objects so that nothing is too
	 * large, too small, etc.
	 * @param obj object to fix
	 * @param clazz persistent class
	 * @param propName name of property to target, or null for all
	 */
	@Override
	protected void fix(Object obj, PersistentClass clazz, String propName, boolean ignoreCollections) {
		super.fix(obj, clazz, propName, ignoreCollections);
		
		// After the fields mapped on this class, walk up the mapped superclass chain so inherited
		// properties are fixed too; recursion ends when a class has no mapped parent.
		PersistentClass superClazz = clazz == null ? null : clazz.getSuperclass();
		if(superClazz != null) {
			this.fix(obj, superClazz, propName, ignoreCollections);
		}
	}
	
	
	/**
	 * Returns the mapping registered under the object's exact runtime class name, so a subclass or
	 * proxy with another name may find none.
	 */
	protected PersistentClass getPersistentClass(Object obj) {
		if(obj == null) {
			return null;
		}
		
		Configuration config = HibernateUtil.getConfiguration();
		return config.getClassMapping(obj.getClass().getName());
	}
}
