package com.drarator.aurora.database.hibernate;

import com.drarator.aurora.AuroraException;
import com.drarator.aurora.util.Pair;
import com.drarator.boeing.database.hibernate.BoeingHibernateConfigFactory;

import java.util.LinkedList;
import java.util.StringTokenizer;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.cfg.Settings;
import org.hibernate.engine.Mapping;
import org.hibernate.engine.SessionFactoryImplementor;
import org.hibernate.mapping.Collection;
import org.hibernate.mapping.Component;
import org.hibernate.mapping.Property;
import org.hibernate.mapping.Value;
import org.hibernate.property.Getter;
import org.hibernate.property.Setter;

/**
 * Holds the application's one Hibernate configuration and session factory. {@link #init} builds
 * them from a {@link HibernateConfigFactory}; sessions are then taken with
 * {@link #getCurrentSession()}, and {@link #shutdown()} closes the factory. The command-line tools
 * only set the connection values (DatabaseUtility.setAccessInfo) before their first session or
 * configuration: without init, the first use builds them from the application's
 * BoeingHibernateConfigFactory.
 */
public class HibernateUtil {

	private static Configuration _configuration;
	private static SessionFactory _sessionFactory;

	private HibernateUtil() {
	}

	/**
	 * Builds the configuration and the session factory, replacing (and closing) any earlier one.
	 *
	 * @throws AuroraException if the configuration cannot be read or the factory cannot be built
	 */
	public static synchronized void init(HibernateConfigFactory configFactory) throws AuroraException {
		Configuration configuration;
		SessionFactory sessionFactory;
		// Both objects are built before shutdown runs, so a failed init leaves the earlier factory
		// open and in use.
		try {
			configuration = configFactory.createConfiguration();
			sessionFactory = configuration.buildSessionFactory();
		} catch (HibernateException e) {
			throw new AuroraException("Could not initialize Hibernate: " + e.getMessage(), e);
		}
		// The old factory is closed only now, once a new one exists.
		shutdown();
		_configuration = configuration;
		_sessionFactory = sessionFactory;
	}

	/**
	 * @return the configuration built by init, or by the first use without init.
	 * @throws IllegalStateException if, without init, it cannot be built
	 */
	public static Configuration getConfiguration() {
		// The configuration and the factory are set together, so a null configuration means no
		// init has succeeded yet.
		if (_configuration == null) {
			initDefault();
		}
		return _configuration;
	}

	/**
	 * @return the session bound to the calling thread, opened if needed.
	 * @throws IllegalStateException if, without init, the session factory cannot be built
	 */
	public static Session getCurrentSession() {
		return getSessionFactory().getCurrentSession();
	}

	/**
	 * @return the settings (dialect etc.) the session factory runs with.
	 * @throws IllegalStateException if, without init, the session factory cannot be built
	 */
	public static Settings getSettings() {
		// The cast relies on the factory being Hibernate's own SessionFactoryImplementor, as
		// buildSessionFactory returns it.
		return ((SessionFactoryImplementor) getSessionFactory()).getSettings();
	}

	/**
	 * @return the mapping information, as needed to resolve column types.
	 * @throws IllegalStateException if, without init, the session factory cannot be built
	 */
	public static Mapping getMapping() {
		return (SessionFactoryImplementor) getSessionFactory();
	}

	/**
	 * Closes the session factory, if there is one. The configuration stays available.
	 */
	public static synchronized void shutdown() {
		if (_sessionFactory != null) {
			_sessionFactory.close();
			_sessionFactory = null;
		}
	}

	private static SessionFactory getSessionFactory() {
		// The field is read once into a local, so the null check and the return use the same
		// value.
		SessionFactory sessionFactory = _sessionFactory;
		if (sessionFactory == null) {
			initDefault();
			sessionFactory = _sessionFactory;
		}
		return sessionFactory;
	}

	/**
	 * Synchronized and checked again, so threads that race on the first use build only one
	 * factory. The checked AuroraException becomes unchecked because the getters declare none.
	 */
	private static synchronized void initDefault() {
		if (_sessionFactory == null) {
			try {
				init(new BoeingHibernateConfigFactory());
			} catch (AuroraException e) {
				throw new IllegalStateException("Hibernate has not been initialized: " + e.getMessage(), e);
			}
		}
	}

	/**
	 * Resolves the property path of a mapped collection from its owning entity. The collection
	 * may sit inside components, e.g. the role "Activity.properties.constraints".
	 *
	 * @return the getters to apply one after the other, starting with the owning entity, to
	 * reach the collection value (the last getter returns the collection itself), and the setter
	 * that sets the collection on the object returned by the next-to-last getter.
	 */
	public static Pair<LinkedList<Getter>, Setter> gettersAndSetter(Collection collection) {
		String entityName = collection.getOwner().getEntityName();
		// The role is the entity name, a dot and the property path; e.g. role
		// "Activity.properties.constraints" with entity "Activity" leaves
		// "properties.constraints".
		String path = collection.getRole().substring(entityName.length() + 1);

		LinkedList<Getter> getters = new LinkedList<Getter>();
		Class<?> currentClass = collection.getOwner().getMappedClass();
		Component currentComponent = null;
		Setter setter = null;

		StringTokenizer tokens = new StringTokenizer(path, ".");
		while (tokens.hasMoreTokens()) {
			String name = tokens.nextToken();
			// Only the first segment is looked up on the entity; each later one on the component
			// reached so far.
			Property property = (currentComponent == null)
					? collection.getOwner().getRecursiveProperty(name)
					: currentComponent.getProperty(name);
			getters.add(property.getGetter(currentClass));
			// The last segment is the collection itself, so its setter is taken on the class that
			// holds it.
			if (!tokens.hasMoreTokens()) {
				setter = property.getSetter(currentClass);
				break;
			}
			Value value = property.getValue();
			// Every segment but the last has to be a component, since only components can be
			// walked into.
			if (!(value instanceof Component)) {
				throw new IllegalArgumentException("Property " + name + " of role "
						+ collection.getRole() + " is not a component");
			}
			currentComponent = (Component) value;
			currentClass = currentComponent.getComponentClass();
		}
		return new Pair<LinkedList<Getter>, Setter>(getters, setter);
	}
}
