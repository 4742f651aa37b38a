/*
 * Builds the list of collection loaders used when a model is read: each collection mapping in the
 * Hibernate configuration whose owner's root class is ModelElement or ResourceCombination gets one
 * helper, chosen by its collection type. The list is built on the first request and kept in a
 * static field, so later loads reuse the same helpers.
 */
package com.drarator.aurora.database.loading;

import com.drarator.aurora.database.hibernate.HibernateUtil;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.elements.ResourceCombination;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.hibernate.cfg.Configuration;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.mapping.Collection;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.RootClass;
import org.hibernate.type.CollectionType;
import org.hibernate.type.ListType;
import org.hibernate.type.MapType;

public class DbLoadConfigurationHelper {
	private static List<CollectionLoadingHelper> _collectionLoaders;

	protected static List<CollectionLoadingHelper> getCollectionLoaders(SessionImplementor session) {
		// Only the session passed on the first call is used; the map helpers read their index type
		// through it at construction.
		if (_collectionLoaders == null) {
			createCollectionLoaders(session);
		}
		return _collectionLoaders;
	}

	
	private static void createCollectionLoaders(SessionImplementor session) {
		_collectionLoaders = new ArrayList<CollectionLoadingHelper>();
		Configuration config = HibernateUtil.getConfiguration();
		Iterator<Collection> collectionIt = config.getCollectionMappings();
		while (collectionIt.hasNext()) {
			Collection c = collectionIt.next();
			
			PersistentClass ownerClass = c.getOwner(); // when we want to set the collection, we can do it on an instance of this class
			RootClass rootClass = ownerClass.getRootClass(); 
			
			// we just want collections of certain sorts
			if (ModelElement.class.equals(rootClass.getMappedClass()) ||
				ResourceCombination.class.equals(rootClass.getMappedClass())) {

				// List types get a helper that orders rows by the list index, map types need the
				// session to find their index type, and any other collection type uses the base
				// helper.
				CollectionType ct = c.getCollectionType();
				
				if (ct instanceof ListType) {
					_collectionLoaders.add(new ListLoadingHelper(c));
				}
				else if (ct instanceof MapType) {
					_collectionLoaders.add(new MapLoadingHelper(c, session));
				}
				else {
					_collectionLoaders.add(new CollectionLoadingHelper(c));
				}
			}
		}
	}
	

}
