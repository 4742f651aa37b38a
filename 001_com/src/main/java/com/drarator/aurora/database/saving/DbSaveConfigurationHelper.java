/*
 * Builds, and caches as static state, the ordered list of TableSavers used to save a model. The
 * list starts with a saver for the ModelElement table and continues with savers for each mapped
 * subclass. When collections are included, it ends with one collection saver per collection table
 * owned by a ModelElement or ResourceCombination type. Classes in LET_HIBERNATE_SAVE are left out
 * of this list.
 */
package com.drarator.aurora.database.saving;

import com.drarator.aurora.database.hibernate.HibernateUtil;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.elements.HolidaySet;
import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.model.elements.SchedulingCalendar;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.hibernate.cfg.Configuration;
import org.hibernate.mapping.Collection;
import org.hibernate.mapping.PersistentClass;

public class DbSaveConfigurationHelper {
	/**
	 * Working list filled by createTableSavers and returned by getTableSavers. It is shared static
	 * state, so building the list is not reentrant.
	 */
	private static List<TableSaver> _tableSavers;
	private static List<TableSaver> _withCollectionTableSavers;
	private static List<TableSaver> _withoutCollectionTableSavers;
	
	/**
	 * Exact classes whose tables are left out here; the match uses equals, so subclasses are not
	 * matched directly.
	 */
	protected static Class<?>[] LET_HIBERNATE_SAVE = {SchedulingCalendar.class, HolidaySet.class};
	protected static boolean letHibernateSave(Class<?> mappedClass) {
		for (Class<?> clazz : LET_HIBERNATE_SAVE) {
			if (clazz.equals(mappedClass))
				return true;
		}
		return false;
	}

	protected static List<TableSaver> getTableSavers(SqlGenerationHelper tableSqlHelper, SqlGenerationHelper classSqlHelper,
			BatchSaveExecutor saveExecutor, Connection conn, ArrayDescriptorGetter descGetter, boolean includeCollections) {

		// There is one cache per includeCollections value. After the first build, later calls
		// return the cached list and ignore the helpers, executor and connection they pass.
		_tableSavers = (includeCollections ? _withCollectionTableSavers : _withoutCollectionTableSavers);
		if (_tableSavers == null) {
			createTableSavers(tableSqlHelper, classSqlHelper, saveExecutor, conn, descGetter, includeCollections);
			if (includeCollections) {
				_withCollectionTableSavers = _tableSavers;
			} else {
				_withoutCollectionTableSavers = _tableSavers;
			}
		}
	  	return _tableSavers;
	}
	private static void createTableSavers(SqlGenerationHelper tableSqlHelper, SqlGenerationHelper classSqlHelper,
			BatchSaveExecutor saveExecutor, Connection conn,
			ArrayDescriptorGetter descGetter, boolean saveCollections) {
		_tableSavers = new ArrayList<TableSaver>();
		
		Configuration cfg = HibernateUtil.getConfiguration();
		PersistentClass meClass = cfg.getClassMapping(ModelElement.class.getName());
		// The root ModelElement table goes first, before any subclass table.
		_tableSavers.add(new TableSaver(new ClassSaver(classSqlHelper, meClass, descGetter, conn), saveExecutor));

		addChildrenTableSavers(classSqlHelper, saveExecutor, meClass, cfg, conn, descGetter);
		
		Iterator<Collection> collIt = cfg.getCollectionMappings();
		while (collIt.hasNext()) {
			Collection c = collIt.next();
			
			Class<?> ownerClass = c.getOwner().getMappedClass();
			// A collection is skipped if collections are off or if its owner class is listed in
			// LET_HIBERNATE_SAVE.
			if (saveCollections && (!letHibernateSave(ownerClass))) {
				// Only collections owned by model element or resource combination types get a
				// saver.
				if ((ModelElement.class.isAssignableFrom(ownerClass)) ||
					(ResourceCombination.class.isAssignableFrom(ownerClass))) {
					_tableSavers.add(new TableSaver(CollectionSaver.createCollectionSaverHelper(tableSqlHelper,
							c, descGetter, cfg, conn), saveExecutor));
				} 
			}
		}
	}
	private static void addChildrenTableSavers(SqlGenerationHelper classSqlHelper, BatchSaveExecutor saveExecutor,
			PersistentClass clazz, Configuration cfg, Connection conn, ArrayDescriptorGetter descGetter) {
		// All direct subclasses of a class are added before any of their descendants. For a root A
		// with children B and C, where B has child D, the order is A, B, C, D.
		Iterator<PersistentClass> childrenIt = clazz.getDirectSubclasses();
		while (childrenIt.hasNext()) {
			PersistentClass child = childrenIt.next();
			if (!letHibernateSave(child.getMappedClass()))
				_tableSavers.add(new TableSaver(new ClassSaver(classSqlHelper, child, descGetter, conn), saveExecutor));
		}
		
		childrenIt = clazz.getDirectSubclasses();
		while (childrenIt.hasNext()) {
			PersistentClass child = childrenIt.next();
			// An excluded class is not recursed into, so the savers for its own subclasses are
			// left out as well.
			if (!letHibernateSave(child.getMappedClass()))
				addChildrenTableSavers(classSqlHelper, saveExecutor, child, cfg, conn, descGetter);
		}
	}
}
